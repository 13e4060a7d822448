/*
 * Stand-in for the ad controller SDK's interstitial (com.adControler, not served here). A load
 * always succeeds; showAd uses the loaded ad up, reports it displayed and, once the user has closed
 * it (posted to the main thread), hidden. An ad that is not loaded, or an activity that is
 * finishing, fails the display.
 */
package com.adControler.view;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.adControler.listener.DDAdListener;
import com.adControler.listener.DDInterstitialAdListener;
import com.adControler.model.DDAd;
import com.adControler.model.DDError;

public class DDInterstitialAd {

    protected final DDAd mAd = new DDAd();
    private final Activity mActivity;
    private DDAdListener mListener;
    private boolean mReady;

    public DDInterstitialAd(String adUnitId, Activity activity) {
        mActivity = activity;
    }

    public void setInterstitialListener(DDInterstitialAdListener listener) {
        mListener = listener;
    }

    void setListener(DDAdListener listener) {
        mListener = listener;
    }

    public void loadAd() {
        mReady = true;
        mListener.onAdLoaded(mAd);
    }

    public boolean isReady() {
        return mReady;
    }

    public void showAd() {
        if (!mReady || mActivity.isFinishing()) {
            mListener.onAdDisplayFailed(mAd, new DDError(-23, "the ad can't be shown now"));
            return;
        }
        mReady = false;
        mListener.onAdDisplayed(mAd);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                watched();
                mListener.onAdHidden(mAd);
            }
        });
    }

    /** What happens while the user watches, before closing the ad. */
    void watched() {
    }
}
