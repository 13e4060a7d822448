/*
 * Launches a second AppActivity carrying a notification tag and checks what onCreate sets up: the
 * static activity and context references, the push-open value, subscription support, the analytics
 * init logs, all three ads loaded with the banner hidden, and an answer from the pay server.
 */
package org.cocos2dx.javascript;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

public class AppActivityTest extends GameTestBase {

    @Test
    public void startSetsUpNotificationsPayAnalyticsAndLoadsTheAds() throws Exception {
        // The int extra 7 goes through takePushOpenValue and comes back as the string "7".
        AppActivity started = launch(new Intent().putExtra("tag", 7));

        assertSame(started, AppActivity.app);
        assertSame(started, Notification.ctxt);
        assertEquals("7", Notification.getPushOpenValue());
        assertTrue(GooglePayBridge.supportSubs());
        awaitLog("AnalyticsControl", "p_event {\"init_google\":\"success\"}");
        awaitLog("AnalyticsControl", "init " + GameConstants.thinking_key + " " + GameConstants.channel_type);
        assertTrue(AdsBridge.isBannerReady());
        assertTrue(AdsBridge.isInterstitialReady());
        assertTrue(AdsBridge.isRewardVideoReady());
        assertEquals(View.GONE, AdsBridgeTest.banner(started).getVisibility());
        GooglePayBridge.getSeverShopConfig();
        awaitScript(PAY + "onSeverShopConfigCallback(");
    }
}
