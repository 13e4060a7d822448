/*
 * Connects the game's JavaScript layer to the GooglePay billing wrapper. JS calls these static
 * methods to start purchases, request product details, consume purchases and query owned items.
 * The listener installed by setPayLisenter sends the results back by evaluating payManager
 * callbacks through Cocos2dxJavascriptJavaBridge on the GL thread. initPaySdk must run first,
 * because it stores the Activity and initialises the SDK, and setPayLisenter must run before any
 * result can reach JS. The static fields resultData and localMoneyStr keep the latest callback
 * payloads.
 */
package org.cocos2dx.javascript;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.android.billingclient.api.Purchase;
import com.framework.pay.GooglePay;
import com.framework.pay.OnPayListener;
import com.framework.pay.Product;
import com.framework.pay.TPPurchasesResponseListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GooglePayBridge {

	/**
	 * Activity passed to initPaySdk; it stays null until that call.
	 */
	public static Activity context;
	/**
	 * JSON text for purchaseCallback, written by the listener and read later inside the posted GL
	 * runnable, so the runnable sees whatever value the field holds when it runs.
	 */
	public static String resultData = "";

	public static int payListenerFuncId = -1;

	public static String dataStr = "";
	public static String localDataStr = "";
	/**
	 * Last product list wrapped in double quotes, for example products [a, b] give "\"[a, b]\"";
	 * it stays empty until the first onRequestProducts.
	 */
	public static String localMoneyStr = "";

	public static void initPaySdk(Activity activity) {
		context = activity;
		GooglePay.initPaySDK(context);
		Log.e("pay300", "initPaySDK");
	}

	/**
	 * Starts the purchase of the item "code" in "scene"; "scene", "code", "price" and "price_usd"
	 * must be present or get throws JSONException, and the string casts require string values.
	 */
	public static void purchaseProductWithIndentifier(String args, String scene) throws JSONException {
		Log.e("devuser", args);
		JSONObject jsonObject = new JSONObject(args);
		String shopScene = (String) jsonObject.get("scene");
		if (shopScene != null) {
			String shopItemId = (String) jsonObject.get("code");
			Float price = Float.parseFloat((String) jsonObject.get("price"));
			Float usdPrice = Float.parseFloat((String) jsonObject.get("price_usd"));
			// The price fields are parsed above but only the id and scene are passed; the outcome
			// arrives later through the OnPayListener set by setPayLisenter.
			GooglePay.payForProductWithId(shopItemId, shopScene);
		}
	}

	/**
	 * Same flow as purchaseProductWithIndentifier but reads the "shopItemId" key, for example
	 * {"shopItemId":"gem_1","scene":"shop"}; a missing key throws JSONException.
	 */
	public static void purchaseByShopItemId(String args) throws JSONException {
		Log.e("pay300", args);
		JSONObject jsonObject = new JSONObject(args);
		String shopItemId = (String) jsonObject.get("shopItemId");
		String shopScene = (String) jsonObject.get("scene");
		GooglePay.payForProductWithId(shopItemId, shopScene);
	}

	public static void setPayLisenter() {
		// Each callback that reaches JS posts a Runnable to the GL thread, because evalString must
		// run on the thread that owns the JS engine.
		GooglePay.setPayListener(new OnPayListener() {
			@Override
			public void onRequestProducts(final ArrayList<String> products) {
				Log.e("pay300", ": onRequestProducts 777 = " + products);
				localMoneyStr = "\"" + products.toString() + "\"";

				try {
					// Unlike localMoneyStr, the raw "[x, y]" text from toString is spliced
					// straight into the JS source, so the joined elements must form a valid JS
					// expression.
					final String resultValue = products.toString();
					AppActivity.app.runOnGLThread(new Runnable() {
						@Override
						public void run() {
							Cocos2dxJavascriptJavaBridge.evalString(
									String.format("cc.talefun.SDKManager.payManager.loadProductsCallback(%s)", resultValue));
						}
					});

				} catch (Exception e) {
				}
			}

			@Override
			public void onPaySuccess(String orderInfo) {
				Log.i("pay300", "onPaySuccess:=====================" + orderInfo);
				// orderInfo is inserted unquoted as the argument to purchaseCallback, so it must
				// already be a JS expression such as a JSON object.
				resultData = orderInfo;
				AppActivity.app.runOnGLThread(new Runnable() {

					@Override
					public void run() {
						String jsStr = String.format("cc.talefun.SDKManager.payManager.purchaseCallback(%s)", resultData);
						Cocos2dxJavascriptJavaBridge.evalString(jsStr);
					}
				});
			}

			@Override
			public void onPayFailed(String errCode) {
				// Failures reuse purchaseCallback with the fixed object {"failed" : 1}; errCode is
				// only logged, so JS tells failure apart by the failed key.
				resultData = "{\"failed\" : 1}";
				Log.e("pay300", "onPayFailed: " + errCode);
				AppActivity.app.runOnGLThread(new Runnable() {

					@Override
					public void run() {
						String jsStr = String.format("cc.talefun.SDKManager.payManager.purchaseCallback(%s)", resultData);
						Cocos2dxJavascriptJavaBridge.evalString(jsStr);
					}
				});
			}

			// Cancel and order-upload events are not forwarded to JS.
			@Override
			public void onPayCancel() {


			}

			@Override
			public void onOrderUploaded() {


			}

			@Override
			public void onOrderUploadedFailed() {


			}


			@Override
			public void onSeverConfigDataFailed(String config, String error) {
				Log.e("pay300", "onSeverConfigDataFailed" + config);
				Log.e("pay300", "onSeverConfigDataFailed error = " + error);
			}

			@Override
			public void onSeverConfigDataSuccess(final String data) {
				Log.e("pay300", "onSeverConfigDataSuccess data = " + data);
				// Pass the config to JS as a properly escaped string literal
				final String resultValue = JSONObject.quote(data);

				AppActivity.app.runOnGLThread(new Runnable() {
					@Override
					public void run() {
						Log.e("pay300", "onSeverConfigDataSuccess resultValue = " + resultValue);
						Cocos2dxJavascriptJavaBridge.evalString(
								String.format("cc.talefun.SDKManager.payManager.onSeverShopConfigCallback(%s)", resultValue));
					}
				});
			}
		});
	}

	/**
	 * args must be a JSON array whose entries have string name, shopItemId, productId and
	 * consumable plus a numeric price_usd, which is read as a double even when it is a whole
	 * number.
	 */
	public static void getShopMoneyLocal(String args, String pay_channel) throws JSONException {
		//================解析传参===================================
		ArrayList<Product> productArr = new ArrayList<>();
		JSONArray paramsA = new JSONArray(args);
		// Covers indices 0 to length-1; an empty array sends an empty product list to the SDK.
		for (int i = 0; i <= paramsA.length() - 1; i++) {
			JSONObject productJson = paramsA.getJSONObject(i);
			String name = (String) productJson.get("name");
			String shopItemId = (String) productJson.get("shopItemId");
			String productId = (String) productJson.get("productId");
			String consumable = (String) productJson.get("consumable");
			Double usdPrice = productJson.getDouble("price_usd");
			Product product = new Product(name, shopItemId, productId, consumable, usdPrice);
			productArr.add(product);
		}
		Log.e("pay300", "groupIndex 6666 groupIndex = " + productArr.size());
		// Prices come back asynchronously through onRequestProducts.
		GooglePay.requestGoogleProducts(productArr, pay_channel);

	}

	/**
	 * Returns "" before the first product response.
	 */
	public static String getMoneyLocalData() {
		return localMoneyStr;
	}

	public static boolean supportSubs() {
		return GooglePay.supportSubs();
	}

	/**
	 * The success flag is not read; paramString goes to consumePurchase in every case.
	 */
	public static void setPayProcessComplete(String paramString, boolean success) {
		GooglePay.consumePurchase(paramString);
	}

	public static void getOwnedProducts() {


		// The new thread only creates the Timer; the query itself runs on the Timer's own thread
		// 3000 ms later.
		new Thread(new Runnable() {
			@Override
			public void run() {
				Timer timer = new Timer();

				// Query the owned purchases after a 3 second delay
				timer.schedule(new TimerTask() {
								   @Override
								   public void run() {
									   GooglePay.getOwnedProducts(new TPPurchasesResponseListener() {
													@Override
													public void onTPQueryPurchasesResponse(final List<Purchase> list, String type) {
														ArrayList<String> products = new ArrayList<>();
														// Flattens the product ids of all purchases into one
														// list, for example purchases [a] and [b, c] give
														// [a, b, c].
														for (Purchase purchase : list) {
															if(purchase.getProducts().size() != 0){
																products.addAll(purchase.getProducts());
															}
														}

														Log.i("未消耗定单数量", "run: " + list.toString());

														AppActivity.app.runOnGLThread(new Runnable() {
															@Override
															public void run() {
																// Emptiness is tested on the purchase list; when it
																// is empty, "" is substituted, so JS sees
																// getOwnedProductsCallBack() called with no
																// argument.
																if (!list.isEmpty()) {
																	Cocos2dxJavascriptJavaBridge.evalString(
																			String.format("cc.talefun.SDKManager.payManager.getOwnedProductsCallBack(%s)", new JSONArray(products).toString()));
																} else {
																	Cocos2dxJavascriptJavaBridge.evalString(
																			String.format("cc.talefun.SDKManager.payManager.getOwnedProductsCallBack(%s)", ""));
																}
															}
														});
													}
												}
									   );
								   }
							   },
						3000);
			}
		}

		).start();
	}

	/**
	 * The reply arrives in onSeverConfigDataSuccess or onSeverConfigDataFailed.
	 */
	public static void getSeverShopConfig() {
		Log.e("pay300", ": getSeverShopConfig = ");
		GooglePay.requestServerData();
	}

	public static void useCnServer() {
		GooglePay.useCnServer();
	}

	public static void onActivityResult(int requestCode, int resultCode, Intent data) {
	}
}
