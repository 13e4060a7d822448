/*
 * Stand-in for the ad controller SDK's rewarded video (com.adControler, not served here): shown as
 * the interstitial is, and while it shows the video starts, completes and rewards the user.
 */
package com.adControler.view;

import android.app.Activity;

import com.adControler.listener.DDRewardVideoAdListener;
import com.applovin.mediation.MaxReward;

public class DDRewardVideoAd extends DDInterstitialAd {

    private DDRewardVideoAdListener mRewardListener;

    public DDRewardVideoAd(String adUnitId, Activity activity) {
        super(adUnitId, activity);
    }

    public void setRewardVideoAdListener(DDRewardVideoAdListener listener) {
        mRewardListener = listener;
        setListener(listener);
    }

    @Override
    void watched() {
        mRewardListener.onRewardedVideoStarted(mAd);
        mRewardListener.onRewardedVideoCompleted(mAd);
        mRewardListener.onUserRewarded(mAd, new MaxReward());
    }
}
