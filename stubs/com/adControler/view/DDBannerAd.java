/*
 * Stand-in for the ad controller SDK's banner (com.adControler, not served here): loadAd puts the
 * banner view in the layout (at the bottom, 50 dp high, when no layout params are given) and
 * reports it loaded; showAd shows it and reports it displayed.
 */
package com.adControler.view;

import android.app.Activity;
import android.view.View;
import android.widget.RelativeLayout;

import com.adControler.listener.DDBannerAdViewListener;
import com.adControler.model.DDAd;
import com.applovin.mediation.ads.MaxAdView;

public class DDBannerAd {

    private final DDAd mAd = new DDAd();
    private final MaxAdView mAdView;
    private DDBannerAdViewListener mListener;

    public DDBannerAd(String adUnitId, Activity activity) {
        mAdView = new MaxAdView(adUnitId, activity);
    }

    public void setBannerAdViewListener(DDBannerAdViewListener listener) {
        mListener = listener;
    }

    public void loadAd(RelativeLayout layout, RelativeLayout.LayoutParams params) {
        if (params == null) {
            int height = (int) (50 * layout.getResources().getDisplayMetrics().density);
            params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, height);
            params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        }
        layout.addView(mAdView, params);
        mListener.onAdLoaded(mAd);
    }

    public void showAd() {
        mAdView.setVisibility(View.VISIBLE);
        mListener.onAdDisplayed(mAd);
    }

    public MaxAdView getAdView() {
        return mAdView;
    }
}
