/* Stand-in for the ad controller SDK (com.adControler, not served here): what every ad reports. */
package com.adControler.listener;

import com.adControler.model.DDAd;
import com.adControler.model.DDError;

public interface DDAdListener {
    void onAdLoaded(DDAd ddAd);

    void onAdLoadFailed(String adUnitId, DDError ddError);

    void onAdDisplayed(DDAd ddAd);

    void onAdDisplayFailed(DDAd ddAd, DDError ddError);

    void onAdHidden(DDAd ddAd);

    void onAdClicked(DDAd ddAd);
}
