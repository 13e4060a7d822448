/*
 * Before each test it clears the scripts handed to JS, fills the store with three products, starts
 * the pay server and launches AppActivity; after each test it tears down the pay SDK and stops the
 * server. The helpers find scripts and log lines by prefix. The waits poll them while running the
 * main looper, so callbacks posted there are delivered. arg takes the argument out of a script.
 */
package org.cocos2dx.javascript;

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
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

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
        // Without this, scripts from an earlier test could satisfy awaitScript.
        Cocos2dxJavascriptJavaBridge.SCRIPTS.clear();
        BillingClient.resetStore();
        // Two in-app products and one subscription, vip_week, are in the store.
        BillingClient.addStoreProduct("coins_100", BillingClient.SkuType.INAPP, 0.99);
        BillingClient.addStoreProduct("no_ads", BillingClient.SkuType.INAPP, 2);
        BillingClient.addStoreProduct("vip_week", BillingClient.SkuType.SUBS, 4.99);
        payServer = PayServer.start();
        // Launched last, because onCreate sets up the pay SDK, which finds the store and the
        // server already there.
        activity = launch(new Intent());
    }

    @After
    public void stopGame() {
        GooglePay.destroy();
        payServer.stop();
    }

    static AppActivity launch(Intent intent) {
        // setClass makes any passed intent target AppActivity; setup takes the activity through
        // create, start and resume.
        return Robolectric.buildActivity(AppActivity.class, intent.setClass(
                RuntimeEnvironment.getApplication(), AppActivity.class)).setup().get();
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
        // Holds the list's lock while it copies matches, so scripts added under the same lock do
        // not interleave with the loop.
        synchronized (Cocos2dxJavascriptJavaBridge.SCRIPTS) {
            for (String script : Cocos2dxJavascriptJavaBridge.SCRIPTS) {
                if (script.startsWith(start)) {
                    found.add(script);
                }
            }
        }
        return found;
    }

    /** The first value found, polling for up to 10 s while the main thread runs what is posted. */
    static <T> T await(String what, Supplier<T> found) throws InterruptedException {
        // 500 rounds of 20 ms give about 10 s. Each round idles the main looper before checking,
        // so posted work is seen.
        for (int i = 0; i < 500; i++) {
            idle();
            T value = found.get();
            if (value != null) {
                return value;
            }
            Thread.sleep(20);
        }
        // The message lists every script JS got, to show what arrived instead.
        throw new AssertionError("waited 10 s for " + what + "; JS got " + Cocos2dxJavascriptJavaBridge.SCRIPTS);
    }

    /** The first script handed to JS that starts so. */
    static String awaitScript(String start) throws InterruptedException {
        return await("script " + start, () -> {
            List<String> found = scripts(start);
            // Returns the earliest match in the order the scripts were handed over.
            return found.isEmpty() ? null : found.get(0);
        });
    }

    /** The first log message under tag that starts so. */
    static String awaitLog(String tag, String start) throws InterruptedException {
        return await("log " + tag + ": " + start, () -> {
            for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
                if (item.msg.startsWith(start)) {
                    return item.msg;
                }
            }
            return null;
        });
    }

    /** The argument of a script such as f(arg). */
    static String arg(String script) {
        // Cuts from the first '(' to the last ')', so inner parentheses stay:
        // purchaseCallback({"failed" : 1}) gives {"failed" : 1}.
        return script.substring(script.indexOf('(') + 1, script.lastIndexOf(')'));
    }
}
