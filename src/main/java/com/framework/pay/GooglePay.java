/*
 * Wraps the Play Billing client in a process-wide singleton driven through static entry points.
 * initPaySDK stores the activity, starts a periodic timer and opens the billing connection.
 * requestGoogleProducts loads in-app and then subscription SKU details and restores owned
 * purchases. payForProductWithId runs through startPay, payInSDK and payWithSkuDetails to
 * launchBillingFlow. Results arrive in mPurchasesUpdatedListener, which matches them against
 * mPayInfoMap and reports through noticePayCallBack to the OnPayListener. Static flags stop
 * connection, product and server requests from overlapping, and the timer callback reads them to
 * time out product requests and retry lost connections.
 */
package com.framework.pay;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.PendingPurchasesParams;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryPurchasesParams;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.plugin.analytics.AnalyticsControl;
import com.plugins.lib.base.NetWorkHelper;
import com.plugins.lib.base.NetWorkListener;
import com.plugins.lib.base.OnCallBackListener;
import com.plugins.lib.base.SharedPreferencesUtils;
import com.plugins.lib.base.TimerTools;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements TPPurchasesResponseListener so reStoreGoods and querySubsProducts can send their own
 * owned-purchase query results back to onTPQueryPurchasesResponse.
 */
public class GooglePay implements TPPurchasesResponseListener {

    /**
     * Receives the result of requestDetail; the list is never null because requestDetail replaces
     * a null list with an empty one.
     */
    interface DetailCallBack {
        void shoppingDetail(List<SkuDetails> skuDetailsList, int code, String msg);
    }


    /**
     * skipGooglePlayDetail appends a product id and then "&package=" plus the app package name to
     * this base.
     */
    private static final String GOOGLE_URL = "https://play.google.com/store/account/subscriptions?sku=";
    /**
     * Keyed by shop item id. An entry is added only when launchBillingFlow returns OK and is
     * removed when a matching purchase arrives. The map is created lazily in payForProductWithId
     * and set to null by destroy.
     */
    private static Map<String, Product> mPayInfoMap; //用于存储当前支付中的商品信息
    private static GooglePay mInstance;
    /**
     * Holds the Activity passed to initPaySDK; startPay and payWithSkuDetails cast it back to
     * Activity, and getBillingClient needs it to build the client.
     */
    private static Context mContext;
    /**
     * requestServerData picks this key when mUseCnServer is false and passes it through
     * NetWorkHelper.log1 before using it as the request target.
     */
    static String NET_WORK_ID = "GnIK+FLFNHVeoxQGdUoHx0vtVMqTos8qaOijQ1zHp8XUDXM1Or0i1CNodfI=";
    static String NET_WORK_ID_CN = "9UkETo2qSln1cUDjdCDbKhUQPRp9Cew0qEJBVYpdWucqC6cblhzMXJ+vHnt2Cud0";
    /**
     * These three tags go with each getOwnedProducts_ query and come back to
     * onTPQueryPurchasesResponse, where they select how the results are handled.
     */
    private static String GETOWNED_PRODUCTS = "getOwnedProducts";
    private static String QUERY_SUBS_PRODUCTS = "querySubsProducts";
    private static String RESTORE_GOODS = "reStoreGoods";
    /**
     * Set while a server config request is in flight; both the success and failure callbacks clear
     * it, so a second requestServerData call before either one is ignored.
     */
    private static boolean SERVER_REQUESTING = false;

    /**
     * Set by requestGoogleProducts. It is cleared when the subscription detail query completes or
     * when the timer times the request out.
     */
    private static boolean GOOGLE_REQUESTING = false;//是否正在请求google商品详情
    private static boolean GOOGLE_INITIALIZING = false;//正在初始化中

    /**
     * Set when products are requested before the client is ready; onBillingSetupFinished clears it
     * and runs requestProducts.
     */
    private static boolean mNeedRequest = false;
    /**
     * Armed by the first disconnect of a connection attempt. While it is set, the timer counts
     * ticks toward a reconnect.
     */
    private static boolean mNeedReconnect = false;

    /**
     * Both flags are re-armed by every initServiceConnection call, so only the first setup
     * callback and the first disconnect callback of each attempt are acted on.
     */
    private static boolean mFirstConnect = false;
    private static boolean mFirstDisConnect = false;
    private static int mDisconnectTime = 0;
    /**
     * Result types for noticePayCallBack. Raw non-OK billing response codes are also passed as the
     * type, so they must not collide with the success values.
     */
    private static int PAY_SUCCESS = 0;
    private static int PAY_RE_SUCCESS = 1;
    private static int PAY_FAILED = -1;
    private static int PAY_USER_CANCELED = -2;
    private static int PAY_USER_PENDING = -3;
    private static int mTryConnect = 3;
    /**
     * Counts timer ticks while GOOGLE_REQUESTING is set. Once it exceeds REQUEST_GOOGLE_TIMEOUT,
     * the request is abandoned and the cached details are reported.
     */
    private static int mRequestGoogleTime = 0;
    private static int REQUEST_GOOGLE_TIMEOUT = 35;//请求google商品详情的超时轮询次数


    //标记true用于国内服务器,默认false 用于国外服务器
    protected static boolean mUseCnServer = false;

    /**
     * 定时回调：处理google商品请求超时以及断开后的重连
     */
    private static OnCallBackListener mCallBackListener = new OnCallBackListener() {
        // Runs on every TimerTools tick and handles two independent counters: the product request
        // timeout and the reconnect delay.
        @Override
        public void onCallBack(String s) {
            if (GOOGLE_REQUESTING) {
                mRequestGoogleTime++;
                // With the limit of 35, the 36th tick after the request started triggers the
                // timeout. The listener then gets whatever SKU details are already cached, so it
                // is not left waiting for Google.
                if (mRequestGoogleTime > REQUEST_GOOGLE_TIMEOUT) {
                    sendPayEvent("request_google", "6.1");
                    GOOGLE_REQUESTING = false;
                    mRequestGoogleTime = 0;
                    if (getInstance().mPayListener != null) {
                        ArrayList<String> arrayList = new ArrayList<>();
                        Iterator<SkuDetails> it = ProductSystem.mSkuDetailsMap.values().iterator();
                        while (it.hasNext()) {
                            arrayList.add(it.next().getOriginalJson());
                        }
                        getInstance().mPayListener.onRequestProducts(arrayList);
                    }
                }
            }
            // A pending reconnect waits until the counter passes 10, which is the 11th tick.
            // initServiceConnection then clears mNeedReconnect, so the counting stops unless the
            // new attempt disconnects again.
            if (mNeedReconnect) {
                mDisconnectTime++;
                if (mDisconnectTime > 10) {
                    mDisconnectTime = 0;
                    getInstance().initServiceConnection();
                }
            } else {
                // Resetting the counter whenever no reconnect is pending makes each new disconnect
                // start counting from zero.
                mDisconnectTime = 0;
            }
        }
    };


    /**
     * Becomes true only after a successful setup reports the SUBSCRIPTIONS feature as OK. It is
     * reset to false at the start of every connection attempt.
     */
    private boolean mSupportSub = false;
    private BillingClient mBillingClient;
    private OnPayListener mPayListener = null;


    /**
     * Created lazily. destroy sets the instance to null, so a later call builds a fresh instance
     * with no listener and no billing client.
     */
    public static GooglePay getInstance() {
        if (mInstance == null) {
            mInstance = new GooglePay();
        }
        return mInstance;
    }

    /**
     * The context must be stored before ProductSystem.init and before initServiceConnection,
     * because getBillingClient builds the client from mContext. A null activity leaves everything
     * uninitialised.
     */
    public static void initPaySDK(Activity activity) {
        if (activity == null) {
            return;
        }
        getInstance();
        mContext = activity;
        ProductSystem.init(mContext);
        TimerTools.startTimer(mCallBackListener);
        getInstance().initServiceConnection();
        OrderSystem.init(mContext);
        OrderSystem.postOrder(mContext);
    }

    public static void setPayListener(OnPayListener listener) {
        getInstance().mPayListener = listener;
    }

    static OnPayListener getPayListener() {
        return getInstance().mPayListener;
    }

    /*
     * 释放当前功能占用的内存
     */
    public static void destroy() {
        GOOGLE_INITIALIZING = false;
        mContext = null;
        mNeedRequest = false;
        try {
            if (getInstance().mBillingClient != null) {
                getInstance().mBillingClient.endConnection();
            }
        } catch (Exception e) {
        }
        if (mPayInfoMap != null) {
            mPayInfoMap.clear();
        }
        mPayInfoMap = null;
        getInstance().mBillingClient = null;
        getInstance().mPayListener = null;
        mInstance = null;
        ProductSystem.destroy();
    }

    public static String getServerData() {
        return ProductSystem.getConfig();
    }

    public static void useCnServer() {
        mUseCnServer = true;
    }

    public static boolean supportSubs() {
        return getInstance().mSupportSub;
    }

    /**
     * 开始支付时调用的方法，需要传入商品 id。
     *
     * @param shopId 商品id
     * @param scene  支付场景，用于统计
     */
    public static void payForProductWithId(String shopId, String scene) throws JSONException {
        // Requires initPaySDK first. A null shopId or a missing context returns without any
        // callback, while an unknown shop id reports PAY_FAILED.
        if (shopId == null || mContext == null) {
            return;
        }
        sendPayEvent("step", "1");
        if (mPayInfoMap == null) {
            mPayInfoMap = new HashMap<String, Product>();
        }
        Product product = ProductSystem.getProductFromShopId(shopId);
        if (product == null) {
            getInstance().noticePayCallBack(PAY_FAILED, "no get product");
            return;
        }
        sendPayEvent("step", "2");
        product.setScene(scene);
        // skuDetails may still be null here; it is used only for the analytics bundle, and
        // payInSDK fetches it again if needed.
        SkuDetails skuDetails = ProductSystem.getSkuDetails(product.getProductId());
        Bundle bundle = product.getBaseBundle(skuDetails);
        bundle.putInt("sdk_purchase_count", OrderSystem.getPayCount(mContext));
        AnalyticsControl.sendThinkingDataEvent("sdk_purchase_submit", bundle);
        getInstance().startPay(product);
    }


    public static boolean inspect(String purchaseJson) {
        if (mContext == null) {
            return false;
        }
        return OrderSystem.inspect(purchaseJson);
    }

    /**
     * Starts two independent async queries, subscriptions and then in-app. The listener may
     * therefore be called up to twice, once per type and both times with the GETOWNED_PRODUCTS
     * tag, or not at all for a type whose query fails.
     */
    public static void  getOwnedProducts(TPPurchasesResponseListener listener) {
        getInstance().getOwnedProducts_(true, listener,GETOWNED_PRODUCTS);
        getInstance().getOwnedProducts_(false, listener,GETOWNED_PRODUCTS);
    }
    @Deprecated
    public void querySubsProducts(ArrayList<String> list) {
        getInstance().getOwnedProducts_(true, this,QUERY_SUBS_PRODUCTS);
    }

    /*
     * 用于发送支付过程中出问题的零碎权限的 event 统计
     */
    protected static void sendPayEvent(String key, String value) {
        Log.i("sendPayEvent", "key:" + key + " value:" + value);
        try {
            JSONObject event_object = new JSONObject();
            event_object.put(key, value);
            AnalyticsControl.sendEvent("p_event", event_object.toString());
        } catch (Exception e) {
        }
    }

    /**
     * 当使用自定义商品时的谷歌后台商品请求入口
     */
    public static void requestGoogleProducts(List<Product> list,String group_name) {
        // A second call while a request is running is dropped. The product list and group name are
        // stored before either branch, so the deferred requestProducts also sees them.
        if (GOOGLE_REQUESTING) {
            return;
        }
        GOOGLE_REQUESTING = true;
        sendPayEvent("request_google", "1");
        ProductSystem.updateProducts(list);
        ProductSystem.groupName = group_name;
        if (getInstance().getBillingClient().isReady()) {
            sendPayEvent("request_google", "2");
            requestProducts();
        } else {
            sendPayEvent("request_google", "2.1");
            // If a connection attempt is already running, initServiceConnection returns early, but
            // that attempt's setup callback still picks up mNeedRequest.
            mNeedRequest = true;
            getInstance().initServiceConnection();
        }
    }

    /**
     * Restore queries start first, then the in-app detail query. The subscription query starts
     * only inside the in-app callback, so GOOGLE_REQUESTING stays set until both have answered or
     * the timer gives up.
     */
    private static void requestProducts() {
        getInstance().reStoreGoods();
        sendPayEvent("request_google", "3");
        getInstance().requestDetail(ProductSystem.getInAppProductId(), BillingClient.SkuType.INAPP, new DetailCallBack() {
            @Override
            public void shoppingDetail(List<SkuDetails> skuDetailsList, int code, String msg) {
                // Details are merged even when the code is not OK, and in that case the list is
                // empty because requestDetail normalises null.
                ProductSystem.updateSkuDetails(skuDetailsList);
                sendPayEvent("request_google", "4");
                if (code != BillingClient.BillingResponseCode.OK) {
                    sendPayEvent("request_google", "4.1:" + code);
                }
                getInstance().requestDetail(ProductSystem.getSubProductId(), BillingClient.SkuType.SUBS, new DetailCallBack() {
                    @Override
                    public void shoppingDetail(List<SkuDetails> skuDetailsList, int code, String msg) {
                        sendPayEvent("request_google", "5");
                        if (code != BillingClient.BillingResponseCode.OK) {
                            sendPayEvent("request_google", "5.1:" + code);
                        }
                        ProductSystem.updateSkuDetails(skuDetailsList);
                        // Built from the whole mSkuDetailsMap rather than this response alone, so
                        // details cached by earlier requests are reported too.
                        ArrayList<String> arrayList = new ArrayList<>();
                        Iterator<SkuDetails> it = ProductSystem.mSkuDetailsMap.values().iterator();
                        while (it.hasNext()) {
                            arrayList.add(it.next().getOriginalJson());
                        }
                        sendPayEvent("request_google", "6");
                        GOOGLE_REQUESTING = false;
                        mRequestGoogleTime = 0;
                        if (getInstance().mPayListener != null) {
                            getInstance().mPayListener.onRequestProducts(arrayList);
                        }
                    }
                });


            }
        });
    }

    public static String getGoogleLocalData() {
        return ProductSystem.getGoogleLocalData();
    }

    /**************************************** 支付流程 **********************************************/


    /**
     * 主要功能：google支付初始化以及初始化失败时的重连
     * 通过定时回调来重连，初始化并发控制
     */
    private void initServiceConnection() {
        // Returns if the client is already connected or an attempt is in progress. Otherwise it
        // re-arms the first-callback flags and clears mNeedReconnect, which stops the timer
        // counting.
        if (getBillingClient().isReady()) {
            return;
        }
        if (GOOGLE_INITIALIZING) {
            return;
        }
        mSupportSub = false;
        GOOGLE_INITIALIZING = true;
        sendPayEvent("init_google", "start");
        mFirstConnect = true;
        mFirstDisConnect = true;
        mNeedReconnect = false;
        getBillingClient().startConnection(mBillingClientStateListener);
    }

    private BillingClientStateListener mBillingClientStateListener = new BillingClientStateListener() {
        @Override
        public void onBillingSetupFinished(BillingResult billingResult) {
            // Clearing the initializing flag first lets the timer or a later call start another
            // attempt, whatever the result was.
            GOOGLE_INITIALIZING = false;
            if (mFirstConnect) {
                mFirstConnect = false;
                mNeedReconnect = false;
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    sendPayEvent("init_google", "success");
                    mSupportSub = false;
                    try {
                        // If the feature check throws, mSupportSub stays false and subscription
                        // purchases are refused in startPay.
                        if (getBillingClient().isFeatureSupported(BillingClient.FeatureType.SUBSCRIPTIONS).getResponseCode() == BillingClient.BillingResponseCode.OK) {
                            mSupportSub = true;
                        }
                    } catch (Exception e) {
                    }
                }else{
                    sendPayEvent("init_google", "failed:"+billingResult.getResponseCode());
                }
            }
            // Runs whatever the setup result code was, so a request deferred by
            // requestGoogleProducts is always carried out once the connection attempt reports
            // back.
            if (mNeedRequest) {
                mNeedRequest = false;
                sendPayEvent("request_google", "2.2");
                requestProducts();
            }
        }
        @Override
        public void onBillingServiceDisconnected() {
            GOOGLE_INITIALIZING = false;
            // Only the first disconnect of an attempt arms the reconnect, and only while a context
            // is set, so no reconnects are scheduled after destroy.
            if (mFirstDisConnect) {
                mFirstDisConnect = false;
                if (!mNeedReconnect && mContext != null) {
                    mNeedReconnect = true;
                }
                sendPayEvent("init_google", "disconnected");
            }
        }
    };

    /**
     * Built once, from mContext. Pending one-time purchases are enabled, so PENDING purchases can
     * reach mPurchasesUpdatedListener, which sends every purchase update through its callback.
     */
    private BillingClient getBillingClient() {
        if (mBillingClient == null) {
            mBillingClient = BillingClient.newBuilder(mContext)
                    .enablePendingPurchases(PendingPurchasesParams.newBuilder().enableOneTimeProducts().build())
                    .setListener(mPurchasesUpdatedListener).build();
        }
        return mBillingClient;
    }

    private void requestDetail(List<String> skuList, String type, DetailCallBack detailCallBack) {
        SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
        params.setSkusList(skuList).setType(type);
        getBillingClient().querySkuDetailsAsync(params.build(),
                new SkuDetailsResponseListener() {
                    @Override
                    public void onSkuDetailsResponse(BillingResult billingResult,
                                                     List<SkuDetails> skuDetailsList) {
                        // Replacing a null list with an empty one lets every DetailCallBack
                        // iterate the list without a null check.
                        detailCallBack.shoppingDetail(skuDetailsList == null ? new ArrayList<>() : skuDetailsList,
                                billingResult.getResponseCode(), billingResult.getDebugMessage());
                    }
                });
    }


    /**
     * Runs on the UI thread because launchBillingFlow needs the activity. When the client is not
     * ready, this attempt fails at once while a reconnect starts, so the caller has to retry the
     * purchase.
     */
    private void startPay(Product product) {
        sendPayEvent("step", "3");
        ((Activity) mContext).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (!getBillingClient().isReady()) {
                    initServiceConnection();
                    noticePayCallBack(PAY_FAILED, "not connect pay");
                    return;
                }
                sendPayEvent("step", "4");
                // A subscription product is refused unless the last successful setup confirmed
                // subscription support.
                if (product.isSubProduct() && !mSupportSub) {
                    noticePayCallBack(PAY_FAILED, "not support Sub");
                    return;
                }
                // No ConnectivityManager, no active network or an unavailable network all report
                // "no network" without starting the billing flow.
                ConnectivityManager cm = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
                if (cm == null) {
                    noticePayCallBack(PAY_FAILED, "no network");
                } else {
                    NetworkInfo info = cm.getActiveNetworkInfo();
                    if (info == null || !info.isAvailable()) {
                        noticePayCallBack(PAY_FAILED, "no network");
                    } else {
                        sendPayEvent("step", "5");
                        payInSDK(product);
                    }
                }
            }
        });
    }

    /**
     * 谷歌支付流程主体方案
     */
    private void payInSDK(Product product) {
        // The try covers only the synchronous part. The detail callback runs later, outside this
        // handler.
        try {
            SkuDetails skuDetails = ProductSystem.getSkuDetails(product.getProductId());
            if (skuDetails == null) {
                sendPayEvent("payInSDK", "skuDetails == null");
                //如果获取不到对应的SkuDetails，再去requestDetail一次
                final ArrayList<String> skuList = new ArrayList<>();
                skuList.add(product.getProductId());
                // Fetches just this one id, using SUBS or INAPP to match the product. On OK with a
                // non-empty list, the first entry is cached and used to launch the flow.
                requestDetail(skuList, product.isSubProduct() ? BillingClient.SkuType.SUBS : BillingClient.SkuType.INAPP, new DetailCallBack() {
                    @Override
                    public void shoppingDetail(List<SkuDetails> skuDetailsList, int code, String msg) {
                        if (code == BillingClient.BillingResponseCode.OK) {
                            if (skuDetailsList != null && skuDetailsList.size() > 0) {
                                sendPayEvent("shoppingDetail", "" + skuDetailsList.size());
                                ProductSystem.updateSkuDetails(skuDetailsList);
                                payWithSkuDetails(product, skuDetailsList.get(0));
                            } else {
                                sendPayEvent("shoppingDetail", "no get googleSkuDetails");
                                noticePayCallBack(PAY_FAILED, "no get googleSkuDetails");
                            }
                        } else {
                            sendPayEvent("shoppingDetail", "code:" + code);
                            noticePayCallBack(PAY_FAILED, code + ":no get googleSkuDetails");
                        }
                    }
                });
            } else {
                sendPayEvent("payInSDK", "skuDetails != null");
                payWithSkuDetails(product, skuDetails);
            }
        } catch (Exception e) {
            noticePayCallBack(PAY_FAILED, "pay failed");
        }
    }

    /**
     * The product is recorded in mPayInfoMap only when the flow launches OK, so that
     * mPurchasesUpdatedListener can match the purchase back to its shop item. The map was created
     * by payForProductWithId.
     */
    private void payWithSkuDetails(Product product, SkuDetails skuDetails) {
        sendPayEvent("step", "6");
        sendPayEvent("payWithSkuDetails", "product:" + product.getJsonObject() + " skuDetails:" + skuDetails.toString());
        BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder().setSkuDetails(skuDetails).build();
        int response = getBillingClient().launchBillingFlow((Activity) mContext, billingFlowParams).getResponseCode();
        sendPayEvent("step", "7 response:" + response);
        if (response == BillingClient.BillingResponseCode.OK) {
            mPayInfoMap.put(product.getShopItemId(), product);
        } else {
            String reStr = "";
            // Response codes not listed here leave reStr empty, and that empty string is still
            // passed as the failure message.
            switch (response) {
                case BillingClient.BillingResponseCode.BILLING_UNAVAILABLE:
                    reStr = "Billing API version is not supported for the type requested";
                    break;
                case BillingClient.BillingResponseCode.USER_CANCELED:
                    reStr = "User pressed back or canceled a dialog";
                    break;
                case BillingClient.BillingResponseCode.SERVICE_UNAVAILABLE:
                    reStr = "Network connection is down";
                    break;
                case BillingClient.BillingResponseCode.ITEM_UNAVAILABLE:
                    reStr = "Requested product is not available for purchase";
                    break;
                case BillingClient.BillingResponseCode.DEVELOPER_ERROR:
                    reStr = "Invalid arguments provided to the API. This error can also indicate that the application was not correctly signed or properly set up for In-app Billing in Google Play, or does not have the necessary permissions in its manifest";
                    break;
                case BillingClient.BillingResponseCode.ERROR:
                    reStr = "Fatal error during the API action";
                    break;
                case BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED:
                    reStr = "Failure to purchase since item is already owned";
                    break;
            }
            // The library value of USER_CANCELED is 1, the same as PAY_RE_SUCCESS, so passing it
            // unchanged would be reported as success; it is remapped to PAY_USER_CANCELED.
            if (response == BillingClient.BillingResponseCode.USER_CANCELED) {
                noticePayCallBack(PAY_USER_CANCELED, reStr);
            } else {
                noticePayCallBack(response, reStr);
            }
        }
    }

    /**
     * Expects purchase JSON. The product is looked up by the shopItemId in developerPayload when
     * that field exists, and by productId otherwise. Any parse error or missing product makes the
     * method return silently, so nothing is consumed or recorded.
     */
    public static void consumePurchase(String data) {
        String purchaseToken = "";
        String purchaseTime = "";
        boolean acknowledgePurchase;
        int consumeState;
        try {
            JSONObject jsonObject = new JSONObject(data);
            purchaseToken = jsonObject.getString("purchaseToken");
            purchaseTime = jsonObject.getString("purchaseTime");
            int purchaseState = jsonObject.getInt("purchaseState");
            String productId = jsonObject.getString("productId");
            Product product;
            if (jsonObject.has("developerPayload")) {
                String jsonPayload = jsonObject.getString("developerPayload");
                String shopId = new JSONObject(jsonPayload).getString("shopItemId");
                product = ProductSystem.getProductFromShopId(shopId);
            } else {
                product = ProductSystem.getProductFromProductId(productId);
            }
            // Non-consumable products are acknowledged and consumable ones are consumed. For
            // example, a consumable with purchaseState 0 gives consumeState 1 and acknowledge
            // false, which leads to consumeAsync.
            acknowledgePurchase = !product.isConsumable();
            //原始订单中 purchaseState 为 4 表示待处理，此时不消耗
            consumeState = purchaseState == 4 ? 2 : 1;
        } catch (Exception e) {
            return;
        }
        getInstance().consumeProduct(purchaseToken,
                consumeState,
                acknowledgePurchase);
        // Runs right after the async consume or acknowledge is started, not after its result, and
        // also for consumeState 2, where consumeProduct does nothing.
        OrderSystem.consumedOrder(mContext, purchaseTime, acknowledgePurchase);
    }

    void consumeProduct(final String purchaseToken,
                        final int consumeState,
                        final boolean acknowledgePurchase) {

        sendPayEvent("consumeProduct", "purchaseToken:" + purchaseToken + " state:" + consumeState + " hold:" + acknowledgePurchase);
        // Only state 1 acts; the pending state 2 is skipped, so such purchases are left alone.
        if (1 == consumeState) {
            if (acknowledgePurchase) {
                AcknowledgePurchaseParams acknowledgePurchaseParams =
                        AcknowledgePurchaseParams.newBuilder()
                                .setPurchaseToken(purchaseToken)
                                .build();
                getBillingClient().acknowledgePurchase(acknowledgePurchaseParams, new AcknowledgePurchaseResponseListener() {
                    @Override
                    public void onAcknowledgePurchaseResponse(BillingResult billingResult) {
                        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                            sendPayEvent("onAcknowledgePurchaseResponse1", billingResult.getResponseCode() + "");
                            // Only a successful response updates OrderSystem; failures are only
                            // logged and the purchase is left as it was.
                            OrderSystem.restAcknowledged(purchaseToken);
                        } else {
                            sendPayEvent("onAcknowledgePurchaseResponse2", billingResult.getResponseCode() + "");
                        }
                    }
                });
            } else {
                ConsumeParams consumeParams = ConsumeParams.newBuilder().setPurchaseToken(purchaseToken).build();
                getBillingClient().consumeAsync(consumeParams, new ConsumeResponseListener() {
                    @Override
                    public void onConsumeResponse(BillingResult billingResult, String token) {
                        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                            sendPayEvent("onConsumeResponse1", billingResult.getResponseCode() + "");
                            // Uses the token returned in the callback, whereas the acknowledge
                            // branch uses the captured token.
                            OrderSystem.restAcknowledged(token);
                        } else {
                            sendPayEvent("onConsumeResponse2", billingResult.getResponseCode() + "");
                        }
                    }
                });
            }
        }
    }

    /**
     * 下面是流程中的回调的处理，用一个回调接口来回调支付情况
     * noticePayCallBack:回调处理入口，所有的直接回调流程都要汇集到这里，[a]取消支付或者其他情况的失败[b]支付成功[c]再次支付的情况
     * <p>
     */
    private void noticePayCallBack(int type, String message) {
        if (mPayListener != null) {
            if (type == PAY_SUCCESS || type == PAY_RE_SUCCESS) {
                mPayListener.onPaySuccess(message);
                if (type == PAY_SUCCESS) {
                    sendPayEvent("success", "success");
                } else {
                    sendPayEvent("success", "success_re");
                }
            } else {
                // A null message is replaced only on the failure path; success passes the message
                // through unchanged.
                if (message == null) {
                    message = "unknown error";
                }
                sendPayEvent("error", message);
                if (type == PAY_USER_CANCELED) {
                    mPayListener.onPayCancel();
                } else {
                    mPayListener.onPayFailed(message);
                }
            }
        }
    }

    private PurchasesUpdatedListener mPurchasesUpdatedListener = new PurchasesUpdatedListener() {
        @Override
        public void onPurchasesUpdated(BillingResult billingResult,
                                       List<Purchase> purchases) {
            // Only an OK result with a list processes purchases. USER_CANCELED becomes a cancel,
            // and any other code becomes a failure carrying the response code.
            if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && purchases != null) {
                //用于以后的统一处理
                ArrayList<Order> orderList = new ArrayList<>(1);
                for (int i = 0; i < purchases.size(); i++) {
                    Purchase purchase = purchases.get(i);
                    // Only PURCHASED purchases become orders. PENDING purchases and purchases in
                    // any other state are reported per purchase as non-success callbacks.
                    if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                        sendPayEvent("step", "8");
                        String thisPurchaseData = purchase.getOriginalJson();
                        Product product = null;
                        //首先 获取这次获得的订单是否有自己的订单，有的话就处理complete事件
                        try {
                            JSONObject jo = new JSONObject(thisPurchaseData);
                            String productId = jo.getString("productId");
                            // In-flight products are matched by productId first, then the
                            // ProductSystem catalogue is tried. If mPayInfoMap is null, the lookup
                            // throws and is caught, so product stays null and the raw JSON is
                            // used.
                            for (String key : mPayInfoMap.keySet()) {
                                Product pd = mPayInfoMap.get(key);
                                if (productId.equals(pd.getProductId())) {
                                    product = pd;
                                    break;
                                }
                            }
                            if (product == null) {
                                product = ProductSystem.getProductFromProductId(productId);
                            }
                            if (product != null) {
                                // Removing the shop item ends its in-flight state, so a later
                                // purchase of the same product id is matched through the
                                // catalogue.
                                if (mPayInfoMap.containsKey(product.getShopItemId())) {
                                    mPayInfoMap.remove(product.getShopItemId()); // 从支付中的列表中清除
                                }
                                // Adds the product payload to the JSON that is stored and
                                // reported. If this step throws, the unmodified original JSON is
                                // kept.
                                thisPurchaseData = OrderSystem.addDevelopPayloadMessage(product,
                                        thisPurchaseData,
                                        ProductSystem.getSkuDetails(product.getProductId()));
                            }
                        } catch (Exception e) {
                        }
                            // Success is reported and totals are updated only when OrderSystem
                            // returns an order, so a purchase it rejects gives no callback.
                            Order order = OrderSystem.addNewOrder(thisPurchaseData);
                            if (order != null) {
                                orderList.add(order);
                                getInstance().noticePayCallBack(PAY_SUCCESS, thisPurchaseData);
                                sdkPurchaseTotalEvent(product);
                            }
                    } else if (purchase.getPurchaseState() == Purchase.PurchaseState.PENDING) {
                        sendPayEvent("step", "9");
                        getInstance().noticePayCallBack(PAY_USER_PENDING, "PendingOrderId:" + purchase.getOrderId());
                    } else {
                        sendPayEvent("step", "10");
                        getInstance().noticePayCallBack(PAY_FAILED, "code:" + "UNSPECIFIED_STATE");
                    }
                }
                // The orders gathered in this batch are posted together in one call after the
                // loop.
                if (orderList.size() > 0) {
                    OrderSystem.postOrders(mContext, orderList);
                }
            } else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.USER_CANCELED) {
                sendPayEvent("step", "11");
                getInstance().noticePayCallBack(PAY_USER_CANCELED, "code:" + billingResult.getDebugMessage());
            } else {
                sendPayEvent("step", "12");
                getInstance().noticePayCallBack(PAY_FAILED, "pay_code:" + billingResult.getResponseCode());
            }
        }
    };


    /**
     * Returns if no context is set. Only PURCHASED purchases are forwarded, and the listener is
     * not called at all when the query fails or returns a null list.
     */
    private void getOwnedProducts_(boolean subProduct,final TPPurchasesResponseListener tpPurchasesResponseListener,final String type) {
        if (GooglePay.getInstance() == null) {
            return;
        }
        if (mContext == null) {
            return;
        }
        String skuType = "";
        if (subProduct) {
            skuType = BillingClient.SkuType.SUBS;
        } else {
            skuType = BillingClient.SkuType.INAPP;
        }
        QueryPurchasesParams queryPurchasesParams = QueryPurchasesParams.newBuilder()
                .setProductType(skuType).build();
        getBillingClient().queryPurchasesAsync(queryPurchasesParams,
                new PurchasesResponseListener() {
                    @Override
                    public void onQueryPurchasesResponse(BillingResult billingResult,   List<Purchase> purchases) {
                        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && purchases != null) {
                            sendPayEvent("onQueryPurchasesResponse", "------------------start-------------------" + subProduct);
                            List<Purchase> purc = new ArrayList<Purchase>();
                            for (int i = 0; i < purchases.size(); i++) {
                                Purchase purchase = purchases.get(i);
                                if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                                    purc.add(purchase);
                                    sendPayEvent("onQueryPurchasesResponse", purchase.getOriginalJson());
                                }


                            }
                            sendPayEvent("onQueryPurchasesResponse", "------------------start_end-------------------" + subProduct + " size:"+purc.size());
                            tpPurchasesResponseListener.onTPQueryPurchasesResponse(purc,type);

                            sendPayEvent("onQueryPurchasesResponse", "------------------end-------------------" + subProduct);

                        }
                    }
                });

    }

    /**
     * Handles restore results separately for each product type, since reStoreGoods issues two
     * queries. The other tags only log an event.
     */
    @Override
    public void onTPQueryPurchasesResponse(List<Purchase> purchaseList,String type) {
        sendPayEvent("onTPQueryPurchasesResponse1", "list:"+purchaseList.size()+" type:"+type);
        if (!TextUtils.isEmpty(type)) {
            if (TextUtils.equals(type, RESTORE_GOODS)) {
                for (int i = 0; i < purchaseList.size(); i++) {
                    Purchase purchase = purchaseList.get(i);
                    String data = purchase.getOriginalJson();
                    // This is a substring test on the raw JSON. Purchases containing the text use
                    // stored or enriched data and are re-reported or consumed; the others go to
                    // the else branch.
                    if (data.contains("acknowledged")) {
                        // The stored order found by purchase time is preferred. Otherwise the
                        // payload of the catalogue product with a matching id is added.
                        Order order = OrderSystem.getOrder(purchase.getPurchaseTime());
                        if (order != null) {
                            data = order.purchaseData.toString();
                            sendPayEvent("onTPQueryPurchasesResponse1-1", data);
                        } else {
                            for (String key : ProductSystem.mProductMap.keySet()) {
                                Product pd = ProductSystem.mProductMap.get(key);
                                List<String> pdids = purchase.getProducts();
                                for (String pdid : pdids) {
                                    if (pdid.equals(pd.getProductId())) {
                                        data = OrderSystem.addDevelopPayloadMessage(pd, data, ProductSystem.getSkuDetails(pdid));
                                        sendPayEvent("onTPQueryPurchasesResponse1-2", data);
                                        break;
                                    }
                                }
                            }
                        }
                        // Purchases that should not be consumed are reported again as
                        // PAY_RE_SUCCESS. Purchases that should be consumed are consumed only if
                        // not yet acknowledged.
                        if (!OrderSystem.shouldConsume(data)) {
                            noticePayCallBack(PAY_RE_SUCCESS, data);
                            sendPayEvent("onTPQueryPurchasesResponse2-1", data);
                        } else {
                            if (!purchase.isAcknowledged()) {
                                consumePurchase(data);
                                sendPayEvent("onTPQueryPurchasesResponse2-2", data);
                            }else{
                                sendPayEvent("onTPQueryPurchasesResponse2-3", data);
                            }
                        }
                    }else{
                        sendPayEvent("onTPQueryPurchasesResponse3-1", purchase.getOriginalJson());
                        // The raw JSON is consumed when OrderSystem says so, and the stored order
                        // is re-reported only if its status is STATUS_PAID.
                        if (OrderSystem.shouldConsume(purchase.getOriginalJson())) {
                            try {
                                sendPayEvent("onTPQueryPurchasesResponse3-2", purchase.getOriginalJson());
                                consumePurchase(purchase.getOriginalJson());
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        Order order = OrderSystem.getOrder(purchase.getPurchaseTime());
                        if (order != null && order.status == Order.STATUS_PAID) {
                            noticePayCallBack(PAY_RE_SUCCESS, order.purchaseData.toString());
                        }
                    }
                }
            } else if (TextUtils.equals(type, QUERY_SUBS_PRODUCTS)) {
                sendPayEvent("onTPQueryPurchasesResponse4-1", "xxx");
            }
        } else {
            sendPayEvent("onTPQueryPurchasesResponse5-1", "xxx");
        }
    }

    /**
     * Queries subscriptions and in-app purchases separately, so onTPQueryPurchasesResponse runs
     * once for each type that returns OK.
     */
    private void reStoreGoods() {
        getOwnedProducts_(true,this,RESTORE_GOODS);
        getOwnedProducts_(false,this,RESTORE_GOODS);
    }

    /**
     * 主要功能：网络请求获取当前商品id以及展示数据
     */
    public static void requestServerData() {
        if (SERVER_REQUESTING) {
            return;
        }
        SERVER_REQUESTING = true;
        sendPayEvent("request_server", "start");
        JSONObject postData = new JSONObject();
        try {
            postData.put("_cloudApiVersion", 4);
        } catch (Exception e) {
        }
        String key = "";
        if (mUseCnServer) {
            key = NET_WORK_ID_CN;
        } else {
            key = NET_WORK_ID;
        }
        NetWorkHelper.makeHttpPostRequest(mContext, NetWorkHelper.log1(key), postData, new NetWorkListener() {
            @Override
            public void onRequestSuccess(String result) {
                SERVER_REQUESTING = false;
                sendPayEvent("request_server", "success");
                Log.i("requestServerData", "onRequestSuccess:" + result);
                // The server result is stored as the current config before the listener is told
                // about it.
                ProductSystem.setConfig(result);
                if (getInstance().mPayListener != null) {
                    Log.i("requestServerData", "onSeverConfigDataSuccess:" + result);
                    getInstance().mPayListener.onSeverConfigDataSuccess(result);
                }
            }

            @Override
            public void onRequestFailed(int errorCode, String errorMsg) {
                SERVER_REQUESTING = false;
                sendPayEvent("request_server", "failed");
                // On failure the config cached earlier is reloaded, and it is handed to the
                // listener together with the error message.
                ProductSystem.readConfig();
                String config = ProductSystem.getConfig();
                if (getInstance().mPayListener != null) {
                    getInstance().mPayListener.onSeverConfigDataFailed(config, errorMsg);
                }
            }
        });
    }

    /**
     * A null input returns an empty list. JSON that lacks "developerPayload" gets the payload of
     * the catalogue product with a matching id, and if that throws the data gathered so far is
     * kept.
     */
    public ArrayList<String> changePurchaseListToString(List<Purchase> purchases) {
        ArrayList<String> list = new ArrayList<String>();
        if (purchases != null) {
            for (int i = 0; i < purchases.size(); i++) {
                Purchase purchase = purchases.get(i);
                String data = purchase.getOriginalJson();
                if (!data.contains("developerPayload")) {
                    try {
                        for (String key : ProductSystem.mProductMap.keySet()) {
                            Product pd = ProductSystem.mProductMap.get(key);
                            List<String> pdids = purchase.getProducts();
                            for (String pdid : pdids) {
                                if (pdid.equals(pd.getProductId())) {
                                    data = OrderSystem.addDevelopPayloadMessage(pd, data, ProductSystem.getSkuDetails(pd.getProductId()));
                                    break;
                                }
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                list.add(data);
            }
        }
        return list;
    }

    /**
     * For example, with a stored total of 4.99 and a product price of 0.99, the new total is 5.98,
     * stored as a float. Any exception, such as an unparsable price, skips the stored totals and
     * both analytics calls.
     */
    private void sdkPurchaseTotalEvent(Product product) {
        if (product != null) {
            try {
                // The count is one more than the count OrderSystem reports, and it is both stored
                // and sent.
                int count = OrderSystem.getPayCount(mContext) + 1;
                SharedPreferencesUtils spu = new SharedPreferencesUtils(mContext, "user");
                float priceUsd = spu.get("sdk_purchase_total", 0f) + new BigDecimal(product.getPriceUsd()).floatValue();
                spu.put("sdk_purchase_total", priceUsd);
                spu.put("sdk_purchase_count", count);
                spu.apply();
                Bundle bundle = product.getBaseBundle(ProductSystem.getSkuDetails(product.getProductId()));
                bundle.putInt("sdk_purchase_count", count);
                AnalyticsControl.sendThinkingDataEvent("sdk_purchase_success",bundle);
                JSONObject userProperties = new JSONObject();
                userProperties.put("sdk_purchase_sum",Float.valueOf(priceUsd));
                userProperties.put("sdk_purchase_count",count);
                AnalyticsControl.setUserProperties(mContext, userProperties);
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * Works only for shop ids still in mPayInfoMap, which means launched but not yet purchased.
     * For a product id of "sub_week", the URL is GOOGLE_URL plus "sub_week&package=" plus the
     * app's package name.
     */
    public static void skipGooglePlayDetail(String shopId) {
        Product product = mPayInfoMap.get(shopId);
        if (product != null) {
            String url = GOOGLE_URL + product.getProductId() + "&package=" + mContext.getPackageName();
            Uri uri = Uri.parse(url);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            mContext.startActivity(intent);
        }
    }

    /**
     * Passes the activity and ids straight to OrderSystem.requestOwnOrder.
     */
    public  void requestOwnOrder( Activity activity,String[] ids){
        OrderSystem.requestOwnOrder(activity,ids);
    }
}
