package org.cocos2dx.javascript;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.android.billingclient.api.BillingClient;
import com.framework.pay.GooglePay;

import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import payserver.PayServer;

/** Starts the game as Android does, with the store's products and the pay server up. */
@RunWith(RobolectricTestRunner.class)
public abstract class GameTestBase {

    static final String PAY = "cc.talefun.SDKManager.payManager.";
    static final String FAILED = PAY + "purchaseCallback({\"failed\" : 1})";

    protected PayServer payServer;
    protected AppActivity activity;

    @Before
    public void startGame() throws Exception {
        Cocos2dxJavascriptJavaBridge.SCRIPTS.clear();
        BillingClient.resetStore();
        BillingClient.addStoreProduct("coins_100", BillingClient.SkuType.INAPP, 0.99);
        BillingClient.addStoreProduct("no_ads", BillingClient.SkuType.INAPP, 2);
        BillingClient.addStoreProduct("vip_week", BillingClient.SkuType.SUBS, 4.99);
        payServer = PayServer.start();
        activity = launch(new Intent());
    }

    @After
    public void stopGame() {
        GooglePay.destroy();
        payServer.stop();
    }

    static AppActivity launch(Intent intent) {
        return Robolectric.buildActivity(AppActivity.class, intent.setClass(
                org.robolectric.RuntimeEnvironment.getApplication(), AppActivity.class)).setup().get();
    }

    static String shopConfig() throws Exception {
        try (InputStream in = PayServer.class.getResourceAsStream("shop_config.json")) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static List<String> scripts(String start) {
        List<String> found = new ArrayList<>();
        synchronized (Cocos2dxJavascriptJavaBridge.SCRIPTS) {
            for (String script : Cocos2dxJavascriptJavaBridge.SCRIPTS) {
                if (script.startsWith(start)) {
                    found.add(script);
                }
            }
        }
        return found;
    }

    /** The first script handed to JS that starts so, waiting up to 10 s for it. */
    static String awaitScript(String start) throws InterruptedException {
        for (int i = 0; i < 500; i++) {
            idle();
            List<String> found = scripts(start);
            if (!found.isEmpty()) {
                return found.get(0);
            }
            Thread.sleep(20);
        }
        fail("no script " + start + " in " + Cocos2dxJavascriptJavaBridge.SCRIPTS);
        return null;
    }

    /** The first log message under tag that starts so, waiting up to 10 s for it. */
    static String awaitLog(String tag, String start) throws InterruptedException {
        for (int i = 0; i < 500; i++) {
            idle();
            for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
                if (item.msg.startsWith(start)) {
                    return item.msg;
                }
            }
            Thread.sleep(20);
        }
        fail("no log " + tag + ": " + start);
        return null;
    }

    /** The argument of a script such as f(arg). */
    static String arg(String script) {
        return script.substring(script.indexOf('(') + 1, script.lastIndexOf(')'));
    }
}
