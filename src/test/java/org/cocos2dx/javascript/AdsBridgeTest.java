/*
 * Tests the ad bridges on the activity GameTestBase launched. They cover the config script sent to
 * JS, banner visibility, an interstitial reloading after it closes, and rewarded video callbacks
 * on success and on failure. The revenue test sets a per-impression value through a system
 * property and counts the analytics events it produces. The helpers show an interstitial and run
 * its close, and count revenue log lines.
 */
package org.cocos2dx.javascript;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

public class AdsBridgeTest extends GameTestBase {

    /** The banner view in the layout that AppActivity added over its content. */
    static View banner(Activity activity) {
        ViewGroup content = activity.findViewById(android.R.id.content);
        // Relies on AppActivity's ad layout being the last view added to the content frame; a view
        // added after it would be picked instead.
        ViewGroup adLayout = (ViewGroup) content.getChildAt(content.getChildCount() - 1);
        return adLayout.getChildAt(0);
    }

    @Test
    public void startHandsTheConfigToJs() {
        AdsBridge.start();

        // Index 0 holds only if launching handed no script to JS, since the list is cleared before
        // the launch.
        assertEquals("cc.talefun.SDKManager.setConfigConstant(" + AdConsf.ConstantConf + ")",
                Cocos2dxJavascriptJavaBridge.SCRIPTS.get(0));
    }

    @Test
    public void bannerIsHiddenAfterLoadAndShownOrHiddenOnCall() {
        assertTrue(AdsBridge.isBannerReady());
        assertEquals(View.GONE, banner(activity).getVisibility());

        AdsBridge.showBottomADBannar("");
        assertEquals(View.VISIBLE, banner(activity).getVisibility());
        AdsBridge.hiddenBottomADBannar();
        assertEquals(View.GONE, banner(activity).getVisibility());
    }

    @Test
    public void interstitialShowsWhenReadyAndIsLoadedAgainAfterItCloses() {
        AdsBridge.showInterstitialAD();
        assertFalse(AdsBridge.isInterstitialReady());

        // Not ready while it shows: a second call shows nothing (a failed show would load again).
        AdsBridge.showInterstitialAD();
        assertFalse(AdsBridge.isInterstitialReady());

        idle();
        assertTrue(AdsBridge.isInterstitialReady());
    }

    @Test
    public void rewardedVideoRewardsTheUserAndAFailedShowTellsJs() throws Exception {
        AdsBridge.showRewardVideo("");
        // The closing parenthesis is part of the prefix, so only the callback with no argument
        // matches.
        awaitScript("cc.talefun.SDKManager.onRewardVideoCallback()");
        assertTrue(AdsBridge.isRewardVideoReady());

        // With the activity finished the show fails: JS gets the failed callback and the video
        // stays ready.
        activity.finish();
        AdsBridge.showRewardVideo("");
        awaitScript("cc.talefun.SDKManager.onRewardVideoFailedCallback()");
        assertTrue(AdsBridge.isRewardVideoReady());
    }

    @Test
    public void adRevenueIsSentOnceItReachesATenthOfADollar() throws Exception {
        // Worked numbers: one impression at 0.04 is under 0.1, so no event. Three make 0.12, which
        // sends one event valued 0.12. The sum then restarts, so a fourth at 0.04 leaves the count
        // at 1. The finally block clears the property so other tests do not read it.
        System.setProperty("ad.revenue", "0.04");
        try {
            showInterstitial();
            assertEquals(0, revenueEvents());

            showInterstitial();
            showInterstitial();
            String event = awaitLog("AnalyticsControl", "sdk_impression_ad_0_1_fba ");
            assertEquals(0.12, new JSONObject(event.substring(event.indexOf('{'))).getDouble("value"), 1e-9);
            awaitLog("Adjust", "event '' revenue 0.12");

            // The sum went back to 0: one more impression is under 0.1 again.
            showInterstitial();
            assertEquals(1, revenueEvents());
        } finally {
            System.clearProperty("ad.revenue");
        }
    }

    private static void showInterstitial() throws InterruptedException {
        AdsBridge.showInterstitialAD();
        idle();
        Thread.sleep(300);
    }

    private static int revenueEvents() {
        int events = 0;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("AnalyticsControl")) {
            // The trailing space keeps longer event names that start the same way from being
            // counted.
            events += item.msg.startsWith("sdk_impression_ad_0_1_fba ") ? 1 : 0;
        }
        return events;
    }
}
