/*
 * Drives GooglePay and GooglePayBridge end to end against the store kept by the stub BillingClient
 * and the test's PayServer. It checks only what leaves Java: scripts queued in
 * Cocos2dxJavascriptJavaBridge.SCRIPTS for the pay callbacks, orders the server received,
 * SharedPreferences counters and log lines. Most tests load prices first with requestPrices,
 * because a shop item with no store details cannot be bought. The helpers share one order of
 * steps: empty SCRIPTS, make one bridge call, then wait for the callback that call must queue. buy
 * also sets the store so the next billing flow is paid, since the stub leaves every other flow
 * unpaid.
 */
package org.cocos2dx.javascript;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;

import com.android.billingclient.api.Purchase;
import com.framework.pay.GooglePay;
import com.framework.pay.OrderSystem;
import com.framework.pay.ProductSystem;

import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

import payserver.PayServer;

public class GooglePayTest extends GameTestBase {

    /**
     * Loads store details for the items of shopConfig() and waits until they have reached JS, so
     * that later purchases find their details.
     */
    private static void requestPrices() throws Exception {
        GooglePayBridge.getShopMoneyLocal(shopConfig(), "shop");
        awaitScript(PAY + "loadProductsCallback(");
    }

    /** Buys the item with the store's answer set to paid; the purchase JSON handed to JS. */
    private static String buy(String shopItemId) throws Exception {
        // Emptied first so that the purchaseCallback matched below can only come from this
        // purchase.
        Cocos2dxJavascriptJavaBridge.SCRIPTS.clear();
        // The stub store reads this state once per launchBillingFlow and then resets it, so it
        // pays for this purchase only.
        com.android.billingclient.api.BillingClient.setNextPurchaseState(Purchase.PurchaseState.PURCHASED);
        GooglePayBridge.purchaseByShopItemId("{\"shopItemId\":\"" + shopItemId + "\",\"scene\":\"shop\"}");
        return arg(awaitScript(PAY + "purchaseCallback("));
    }

    /**
     * Tries the purchase without setting the store's next state, and expects JS to get the FAILED
     * callback.
     */
    private static void assertFails(String shopItemId) throws Exception {
        Cocos2dxJavascriptJavaBridge.SCRIPTS.clear();
        GooglePayBridge.purchaseByShopItemId("{\"shopItemId\":\"" + shopItemId + "\",\"scene\":\"shop\"}");
        assertEquals(FAILED, awaitScript(PAY + "purchaseCallback("));
    }

    /** The store's owned, paid purchases, as GooglePay asks for them. */
    private static List<Purchase> owned() {
        final List<Purchase> owned = new ArrayList<>();
        // The stub store answers queryPurchasesAsync at once on the calling thread, so the list is
        // already filled when it is returned. The lambda ignores the type and gathers in-app and
        // subscription purchases alike.
        GooglePay.getOwnedProducts((purchases, type) -> owned.addAll(purchases));
        return owned;
    }

    private static String shopItemIdOf(String purchaseJson) throws Exception {
        // developerPayload is itself a JSON string, so it is parsed a second time: a payload of
        // {"shopItemId":"shop_coins_100",...} gives shop_coins_100.
        return new JSONObject(new JSONObject(purchaseJson).getString("developerPayload")).getString("shopItemId");
    }

    private void awaitUpload(String purchaseJson) throws Exception {
        // A match on purchaseToken is exact because the stub store gives every purchase a fresh
        // random UUID token.
        String token = new JSONObject(purchaseJson).getString("purchaseToken");
        await("upload of " + purchaseJson, () -> {
            // Holds the list's own lock for the whole scan; returning null means no matching order
            // has been found yet.
            synchronized (payServer.uploadedOrders) {
                for (JSONObject order : payServer.uploadedOrders) {
                    if (token.equals(order.optString("purchaseToken"))) {
                        return order;
                    }
                }
            }
            return null;
        });
    }

    @Test
    public void initReadsBackWhatWasKeptAndUploadsWaitingOrders() throws Exception {
        GooglePayBridge.getSeverShopConfig();
        awaitScript(PAY + "onSeverShopConfigCallback(");
        requestPrices();
        // Stopping the server first makes the upload of this purchase fail, so the order is left
        // waiting.
        payServer.stop();
        String purchase = buy("shop_coins_100");

        // Destroying GooglePay and launching a fresh activity forces initialization to read back
        // what was kept. The awaited upload shows that the waiting order was sent once the server
        // was back.
        GooglePay.destroy();
        payServer = PayServer.start();
        launch(new Intent());

        awaitUpload(purchase);
        assertEquals(shopConfig(), GooglePay.getServerData());
        assertNotNull(ProductSystem.getProductFromShopId("shop_coins_100"));
        assertEquals(3, new JSONArray(GooglePay.getGoogleLocalData()).length());
        assertTrue(GooglePayBridge.supportSubs());
    }

    @Test
    public void shopConfigComesFromThePayServerOrFromWhatWasKept() throws Exception {
        GooglePayBridge.getSeverShopConfig();
        String script = awaitScript(PAY + "onSeverShopConfigCallback(");
        assertEquals(JSONObject.quote(shopConfig()), arg(script));
        assertEquals(shopConfig(), GooglePay.getServerData());

        // With the server down, the kept config is used instead, and the failure log ends with
        // that config.
        payServer.stop();
        GooglePayBridge.getSeverShopConfig();
        awaitLog("pay300", "onSeverConfigDataFailed" + shopConfig());
    }

    @Test
    public void pricesOfInAppAndSubscriptionProductsGoToJs() throws Exception {
        GooglePayBridge.getShopMoneyLocal(shopConfig(), "shop");

        // Three details: the in-app and subscription products of shopConfig together.
        String details = arg(awaitScript(PAY + "loadProductsCallback("));
        assertEquals(3, new JSONArray(details).length());
        assertEquals(3, new JSONArray(GooglePay.getGoogleLocalData()).length());
        // getMoneyLocalData returns the same details as a quoted JSON string.
        assertEquals("\"" + details + "\"", GooglePayBridge.getMoneyLocalData());
    }

    @Test
    public void paidPurchaseIsStoredHandedToJsUploadedAndCounted() throws Exception {
        requestPrices();
        String purchase = buy("shop_coins_100");

        assertEquals("shop_coins_100", shopItemIdOf(purchase));
        assertTrue(GooglePay.inspect(purchase));
        awaitUpload(purchase);
        SharedPreferences user = activity.getSharedPreferences("user", 0);
        // One paid shop_coins_100 purchase adds 1 to the count and its 0.99 USD price to the
        // total.
        assertEquals(1, user.getInt("sdk_purchase_count", 0));
        assertEquals(0.99f, user.getFloat("sdk_purchase_total", 0), 1e-6);
        awaitLog("AnalyticsControl", "sdk_purchase_submit ");
        awaitLog("AnalyticsControl", "sdk_purchase_success ");

        Cocos2dxJavascriptJavaBridge.SCRIPTS.clear();
        com.android.billingclient.api.BillingClient.setNextPurchaseState(Purchase.PurchaseState.PURCHASED);
        // A second entry point, where the item is named by code; the payload handed back still
        // carries it as shopItemId.
        GooglePayBridge.purchaseProductWithIndentifier(
                "{\"scene\":\"shop\",\"code\":\"shop_no_ads\",\"price\":\"2\",\"price_usd\":\"2\"}", "shop");
        assertEquals("shop_no_ads", shopItemIdOf(arg(awaitScript(PAY + "purchaseCallback("))));
    }

    @Test
    public void purchaseFailuresAndCancelsReachJs() throws Exception {
        // Adds a fourth item, shop_gems with product gems_5, for which the store has no details.
        GooglePayBridge.getShopMoneyLocal(new JSONArray(shopConfig()).put(new JSONObject()
                .put("name", "Gems").put("shopItemId", "shop_gems").put("productId", "gems_5")
                .put("consumable", "1").put("price_usd", 1.99)).toString(), "shop");
        awaitScript(PAY + "loadProductsCallback(");

        assertFails("shop_unknown");
        assertFails("shop_gems"); // no store details for it

        // A pending purchase fails toward JS and logs its order id, which the stub store starts
        // with GPA.
        com.android.billingclient.api.BillingClient.setNextPurchaseState(Purchase.PurchaseState.PENDING);
        assertFails("shop_coins_100");
        awaitLog("pay300", "onPayFailed: PendingOrderId:GPA.");
        assertFails("shop_coins_100"); // the pending purchase is owned: a store error

        // Left unpaid: cancelled, nothing for purchaseCallback.
        Cocos2dxJavascriptJavaBridge.SCRIPTS.clear();
        GooglePayBridge.purchaseByShopItemId("{\"shopItemId\":\"shop_no_ads\",\"scene\":\"shop\"}");
        // Step 11 is logged for the cancel; waiting for it makes sure the flow has ended before
        // the test checks that no callback was queued.
        awaitLog("AnalyticsControl", "p_event {\"step\":\"11\"}");
        assertTrue(scripts(PAY + "purchaseCallback(").isEmpty());

        shadowOf(activity.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        assertFails("shop_no_ads");
    }

    @Test
    public void completionConsumesConsumablesAcknowledgesTheRestAndLeavesPendingAlone() throws Exception {
        requestPrices();
        String coins = buy("shop_coins_100");
        String noAds = buy("shop_no_ads");

        // 4 is the JSON purchaseState of a pending purchase; completing it changes nothing, so
        // both purchases stay owned.
        GooglePayBridge.setPayProcessComplete(new JSONObject(coins).put("purchaseState", 4).toString(), true);
        assertEquals(2, owned().size());

        // On completion the consumable leaves the store, while shop_no_ads is only acknowledged,
        // which leaves one owned purchase.
        GooglePayBridge.setPayProcessComplete(coins, true);
        GooglePayBridge.setPayProcessComplete(noAds, true);
        List<Purchase> owned = owned();
        assertEquals(1, owned.size());
        assertEquals("no_ads", owned.get(0).getProducts().get(0));
        assertTrue(owned.get(0).isAcknowledged());
        assertTrue(OrderSystem.shouldConsume(coins));
        assertTrue(OrderSystem.shouldConsume(noAds));
    }

    @Test
    public void ownedProductsGoToJsAboutThreeSecondsLater() throws Exception {
        requestPrices();
        buy("shop_coins_100");
        Cocos2dxJavascriptJavaBridge.SCRIPTS.clear();

        // In-app ids come first; the second callback, with no argument, is for subscriptions.
        GooglePayBridge.getOwnedProducts();

        assertEquals(PAY + "getOwnedProductsCallBack([\"coins_100\"])",
                awaitScript(PAY + "getOwnedProductsCallBack(["));
        awaitScript(PAY + "getOwnedProductsCallBack()"); // no subscription owned
    }

    @Test
    public void askingForPricesRestoresUncompletedOrdersAndConsumesCompletedOnes() throws Exception {
        requestPrices();
        String coins = buy("shop_coins_100");
        String noAds = buy("shop_no_ads");
        // The game completed the coins, but the consume never reached the store.
        OrderSystem.consumedOrder(activity, new JSONObject(coins).getString("purchaseTime"), false);
        Cocos2dxJavascriptJavaBridge.SCRIPTS.clear();

        // Asking for prices again consumes the coins purchase and hands the uncompleted no-ads
        // purchase back to JS exactly once, with its content unchanged.
        requestPrices();

        List<String> handed = scripts(PAY + "purchaseCallback(");
        assertEquals(1, handed.size());
        assertEquals(new JSONObject(noAds).toString(), new JSONObject(arg(handed.get(0))).toString());
        List<Purchase> owned = owned();
        assertEquals(1, owned.size());
        assertEquals("no_ads", owned.get(0).getProducts().get(0));
    }

    @Test
    public void otherPayCallsWorkOnTheKeptOrdersAndProducts() throws Exception {
        requestPrices();
        String coins = buy("shop_coins_100");

        // A purchase whose token differs from the kept one is not accepted.
        assertFalse(GooglePay.inspect(new JSONObject(coins).put("purchaseToken", "other").toString()));
        List<String> listed = GooglePay.getInstance().changePurchaseListToString(owned());
        assertEquals("shop_coins_100", shopItemIdOf(listed.get(0)));

        Cocos2dxJavascriptJavaBridge.SCRIPTS.clear();
        GooglePay.getInstance().requestOwnOrder(activity, new String[]{"coins_100"});
        assertEquals(PAY + "purchaseCallback(" + coins + ")", awaitScript(PAY + "purchaseCallback("));

        // Left unpaid, this purchase gets no callback; idle lets the outcome the store posted run
        // before the store page is asked for.
        GooglePayBridge.purchaseByShopItemId("{\"shopItemId\":\"shop_vip_week\",\"scene\":\"shop\"}");
        idle();
        GooglePay.skipGooglePlayDetail("shop_vip_week");
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertTrue(store.getDataString().endsWith("sku=vip_week&package=org.cocos2dx.javascript"));

        // After destroy, a purchase queues no script and subscriptions read as unsupported.
        GooglePay.destroy();
        Cocos2dxJavascriptJavaBridge.SCRIPTS.clear();
        GooglePayBridge.purchaseByShopItemId("{\"shopItemId\":\"shop_coins_100\",\"scene\":\"shop\"}");
        idle();
        assertTrue(Cocos2dxJavascriptJavaBridge.SCRIPTS.isEmpty());
        assertFalse(GooglePayBridge.supportSubs());
    }
}
