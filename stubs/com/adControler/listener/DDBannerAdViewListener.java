/* Stand-in for the ad controller SDK's banner listener (com.adControler, not served here). */
package com.adControler.listener;

import com.adControler.model.DDAd;

public interface DDBannerAdViewListener extends DDAdListener {
    void onAdExpanded(DDAd ddAd);

    void onAdCollapsed(DDAd ddAd);
}
