/*
 * Plays the game JS's part against the activity that GameTestBase.startGame launched, calling the
 * ad bridges, then the pay bridges, then the notification path. Between calls it prints what the
 * bridges report, so the output reads as one session. The steps run in order and share that one
 * activity, its views and the list of scripts handed to JS. Each wait polls the main looper, so
 * work posted there runs before the next step. Asking for prices runs only after the shop config
 * callback has reached JS.
 */
package org.cocos2dx.javascript;

import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;

import org.junit.Test;
import org.robolectric.Robolectric;

/**
 * The start: Android (Robolectric) launches AppActivity with the store's products and the pay
 * server stand-in up (GameTestBase), then this plays the game JS's part, calling the bridges as
 * the JS would. Every script handed to JS is printed as "JS <- ...". Run it with
 * mvn -q -B test -Dtest=GameExample
 */
public class GameExample extends GameTestBase {

    /**
     * Prints a blank line and a "== " heading, so each phase's output stands apart from the
     * scripts printed during it.
     */
    private static void step(String what) {
        System.out.println();
        System.out.println("== " + what);
    }

    @Test
    public void play() throws Exception {
        step("config to JS");
        AdsBridge.start();

        step("banner: ready " + AdsBridge.isBannerReady());
        AdsBridge.showBottomADBannar("");
        // The banner is the first child of the last view in the content frame, which is the layout
        // AppActivity added once the ads SDK was ready.
        System.out.println("shown: visible " + AdsBridgeTest.banner(activity).isShown());
        AdsBridge.hiddenBottomADBannar();
        System.out.println("hidden: visible " + AdsBridgeTest.banner(activity).isShown());

        step("interstitial: ready " + AdsBridge.isInterstitialReady());
        AdsBridge.showInterstitialAD();
        System.out.println("showing: ready " + AdsBridge.isInterstitialReady());
        // Runs the work posted to the main looper, where the shown interstitial closes and loads
        // again, so the readiness printed next is true again.
        idle();
        System.out.println("closed and loaded again: ready " + AdsBridge.isInterstitialReady());

        step("rewarded video: ready " + AdsBridge.isRewardVideoReady());
        AdsBridge.showRewardVideo("");
        // The prefix has no closing parenthesis, so the callback matches whatever argument it
        // carries; the wait gives up after about 10 s.
        awaitScript("cc.talefun.SDKManager.onRewardVideoCallback(");

        step("shop config from the pay server");
        GooglePayBridge.getSeverShopConfig();
        awaitScript(PAY + "onSeverShopConfigCallback(");

        step("prices of the shop config's products");
        // Passes GooglePay.getServerData() when the config callback above has already reached JS,
        // not before.
        GooglePayBridge.getShopMoneyLocal(com.framework.pay.GooglePay.getServerData(), "shop");
        awaitScript(PAY + "loadProductsCallback(");

        step("purchase of a known item: the store answers unpaid, so it is cancelled");
        GooglePayBridge.purchaseByShopItemId("{\"shopItemId\":\"shop_coins_100\",\"scene\":\"shop\"}");
        // Runs the main looper's posted work, so the cancelled purchase is handled before the next
        // purchase starts.
        idle();

        step("purchase of an unknown item");
        // Nothing waits here, but the next step's wait idles the main looper each round, so any
        // script this purchase posts is printed there.
        GooglePayBridge.purchaseByShopItemId("{\"shopItemId\":\"shop_unknown\",\"scene\":\"shop\"}");

        step("owned products, about 3 s later");
        GooglePayBridge.getOwnedProducts();
        awaitScript(PAY + "getOwnedProductsCallBack(");
        Thread.sleep(500);

        step("notification: scheduled in 60 s with tag 1, then its job runs");
        Notification.setNotice("60", "1");
        JobScheduler scheduler = activity.getSystemService(JobScheduler.class);
        // The pending job is looked up by id 1 because AlarmService reads its job id as the notice
        // tag.
        System.out.println("job " + scheduler.getPendingJob(1).getId() + " after "
                + scheduler.getPendingJob(1).getMinLatencyMillis() + " ms");
        // Starts the job at once instead of after its latency; the 1 in the JobParameters
        // arguments is the job id, so the notice is built for tag 1.
        Robolectric.setupService(AlarmService.class).onStartJob(new JobParameters(null, null, 1,
                null, null, null, 0, false, false, false, null, null, null));
        android.app.Notification shown = shadowOf(activity.getSystemService(NotificationManager.class))
                .getNotification(0);
        System.out.println("notification: " + shown.extras.getCharSequence("android.title") + " / "
                + shown.extras.getCharSequence("android.text"));
        // Relaunching with the tap's saved intent runs onCreate, which turns the int extra "tag" 1
        // into the push-open value "1".
        launch(shadowOf(shown.contentIntent).getSavedIntent());
        System.out.println("tapped: getPushOpenValue() = " + Notification.getPushOpenValue());
    }
}
