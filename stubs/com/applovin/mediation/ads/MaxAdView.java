/*
 * Stand-in for AppLovin MAX's banner view (not served here): a plain view, one solid blue
 * placeholder where the banner would show. No ads rotate, so auto refresh has nothing to do.
 */
package com.applovin.mediation.ads;

import android.content.Context;
import android.graphics.Color;
import android.view.View;

public class MaxAdView extends View {

    /**
     * Ignores adUnitId, unlike MAX.
     */
    public MaxAdView(String adUnitId, Context context) {
        super(context);
        setBackgroundColor(Color.rgb(63, 81, 181));
    }

    public void startAutoRefresh() {
    }

    public void stopAutoRefresh() {
    }
}
