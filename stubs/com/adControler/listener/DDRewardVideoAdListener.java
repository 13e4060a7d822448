/* Stand-in for the ad controller SDK's rewarded video listener (com.adControler, not served here). */
package com.adControler.listener;

import com.adControler.model.DDAd;
import com.applovin.mediation.MaxReward;

public interface DDRewardVideoAdListener extends DDAdListener {
    void onRewardedVideoStarted(DDAd ddAd);

    void onRewardedVideoCompleted(DDAd ddAd);

    void onUserRewarded(DDAd ddAd, MaxReward reward);
}
