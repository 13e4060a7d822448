/*
 * Connects the JS game layer to an ad mediation SDK. init stores the activity and starts the SDK.
 * Each of the three load methods then builds one banner, interstitial or rewarded ad, attaches a
 * listener and requests it. The listeners reload interstitials and rewarded videos after they
 * close or fail, send each displayed impression to sendEvent for batched revenue tracking, and
 * drive the rewarded flow by evaluating SDKManager callbacks on the GL thread. The show, hide and
 * readiness methods act on static ad fields, so they depend on the matching load method having run
 * first.
 */
package org.cocos2dx.javascript;

import android.app.Activity;
import android.view.View;
import android.widget.RelativeLayout;

import com.adControler.AdControler;
import com.adControler.listener.DDBannerAdViewListener;
import com.adControler.listener.DDInterstitialAdListener;
import com.adControler.listener.DDRewardVideoAdListener;
import com.adControler.listener.SdkInitializationListener;
import com.adControler.model.DDAd;
import com.adControler.model.DDError;
import com.adControler.view.DDBannerAd;
import com.adControler.view.DDInterstitialAd;
import com.adControler.view.DDRewardVideoAd;
import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustEvent;
import com.applovin.mediation.MaxReward;
import com.plugin.analytics.AnalyticsControl;
import com.plugins.lib.base.Log;

import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;
import org.json.JSONObject;

public class AdsBridge {
	/**
	 * Private and never reassigned here, so it stays "" and the success callback is evaluated as
	 * onRewardVideoCallback() with no argument.
	 */
	private static String rewardVideoValue = "";

	/**
	 * Carries revenue below the 0.1 reporting threshold across impressions. It is changed only
	 * inside sendEvent's lock on AdsBridge.class.
	 */
	private static double mRevenue; // 总广告收益
	/**
	 * Set only by init. The load methods and the banner show and hide methods all dereference it,
	 * so init must be called before any of them.
	 */
	static Activity mContext = null;
	private static int lastBannerHeight = 0;
	/**
	 * Set to true on the first banner load and never set back to false here, so isBannerReady
	 * stays true after a later refresh fails.
	 */
	private static boolean isReadyBanner;
	private static Activity act;
	private static float density;
	private static DDInterstitialAd ddInterstitialAd;
	// Banner ad
	private static DDBannerAd ddBannerAd;
	// Rewarded video ad
	private static DDRewardVideoAd ddRewardVideoAd;

	/**
	 * 初始化
	 */
	public static void init(final Activity activity, SdkInitializationListener
			sdkInitializationListener) {
		mContext = activity;
		Log.setDebug(false);
		Log.i("lyw", activity.getPackageName());
		AdControler.setAppInfo(
				AdConsf.StoreUrl);
		// The SDK key comes from the max_id string resource. The caller's listener learns when
		// initialization finishes.
		AdControler.init(activity,
				sdkInitializationListener, activity.getResources().getString(R
						.string.max_id));
	}

	public static void bannerAdLoad(RelativeLayout adLayout) {
		// Each call builds a new banner and replaces the previous reference. Only the newest
		// banner can be shown or hidden afterwards.
		ddBannerAd = new DDBannerAd(AdConsf.BANNERAD, mContext);
		ddBannerAd.setBannerAdViewListener(new DDBannerAdViewListener() {
			@Override
			public void onAdLoaded(DDAd ddAd) {
				android.util.Log.i("lyw","bannerAdLoad");
				isReadyBanner=true;
			}

			@Override
			public void onAdDisplayed(DDAd ddAd) {
				sendEvent(ddAd);
				android.util.Log.i("lyw","onAdDisplayed");
			}

			@Override
			public void onAdDisplayFailed(DDAd ddAd, DDError ddError) {
				android.util.Log.e("lyw",ddError.getAdLoadFailureInfo() + "====" + ddError.getMessage() + "=====" + ddError.getCode() + "====" + ddError.getWaterfall());
			}

			@Override
			public void onAdHidden(DDAd ddAd) {
				android.util.Log.i("lyw","onAdHidden");
			}

			@Override
			public void onAdClicked(DDAd ddAd) {

			}

			@Override
			public void onAdLoadFailed(String adUnitId, DDError ddError) {
				android.util.Log.e("lyw",ddError.getAdLoadFailureInfo() + "====" + ddError.getMessage() + "=====" + ddError.getCode() + "====" + ddError.getWaterfall());
			}

			@Override
			public void onAdExpanded(DDAd ddAd) {
			}

			@Override
			public void onAdCollapsed(DDAd ddAd) {
			}
		});

		// With a null layout the banner and its listener are created but never loaded, so
		// isReadyBanner stays false.
		if (adLayout != null) {
			ddBannerAd.loadAd(adLayout, null);
			ddBannerAd.showAd();
			// The hide is posted to the UI thread and runs after showAd, so the banner starts out
			// GONE with auto-refresh stopped until showBottomADBannar is called.
			hiddenBottomADBannar();
		}
	}

	public static void rewardVideoAdLoad() {
		ddRewardVideoAd = new DDRewardVideoAd(AdConsf.REWARDVIDEOAD, mContext);
		ddRewardVideoAd.setRewardVideoAdListener(new DDRewardVideoAdListener() {
			@Override
			public void onAdLoaded(DDAd ddAd) {
				android.util.Log.i("lyw","rewardVideoAdLoad");
			}

			@Override
			public void onAdDisplayed(DDAd ddAd) {
				sendEvent(ddAd);
			}

			@Override
			public void onAdDisplayFailed(DDAd ddAd, DDError ddError) {
				// A failed display requests a fresh ad and also tells JS the reward failed. The
				// format string has no %s, so rewardVideoValue is not used here.
				ddRewardVideoAd.loadAd();
				// evalString is wrapped in runOnGLThread so the script runs on the Cocos GL
				// thread.
				AppActivity.app.runOnGLThread(new Runnable() {
					@Override
					public void run() {
						Cocos2dxJavascriptJavaBridge.evalString(String.format("cc.talefun" +
								".SDKManager.onRewardVideoFailedCallback()", AdsBridge
								.rewardVideoValue));
					}
				});
			}

			@Override
			public void onAdHidden(DDAd ddAd) {
				android.util.Log.i("lyw","onAdHidden+rewardVideoAdLoad");
				// Requesting the next ad as soon as one closes keeps isRewardVideoReady likely to
				// be true on the next call.
				ddRewardVideoAd.loadAd();
			}

			@Override
			public void onAdClicked(DDAd ddAd) {

			}

			@Override
			public void onAdLoadFailed(String adUnitId, DDError ddError) {
				android.util.Log.e("lyw",ddError.getAdLoadFailureInfo() + "====" + ddError.getMessage() + "=====" + ddError.getCode() + "====" + ddError.getWaterfall());
				// Each load failure starts another load at once, with no delay or retry limit in
				// this code.
				ddRewardVideoAd.loadAd();
			}

			@Override
			public void onRewardedVideoStarted(DDAd ddAd) {

			}

			@Override
			public void onRewardedVideoCompleted(DDAd ddAd) {

			}

			@Override
			public void onUserRewarded(DDAd ddAd, MaxReward reward) {
				AppActivity.app.runOnGLThread(new Runnable() {
					@Override
					public void run() {
						Cocos2dxJavascriptJavaBridge.evalString(String.format("cc.talefun" +
								".SDKManager.onRewardVideoCallback(%s)", AdsBridge.rewardVideoValue));
					}
				});
			}
		});
		// The first request for this ad; all later loads come from the listener callbacks above.
		ddRewardVideoAd.loadAd();
	}

	public static void interstitialAdLoad() {
		ddInterstitialAd = new DDInterstitialAd(AdConsf.INTERSTITIALAD, mContext);
		ddInterstitialAd.setInterstitialListener(new DDInterstitialAdListener() {
			@Override
			public void onAdLoaded(DDAd ddAd) {
				android.util.Log.i("lyw","onAdLoaded");
			}
			@Override
			public void onAdLoadFailed(String adUnitId, DDError ddError) {
				android.util.Log.e("lyw",ddError.getAdLoadFailureInfo() + "====" + ddError.getMessage() + "=====" + ddError.getCode() + "====" + ddError.getWaterfall());
				// Same immediate reload rule as the rewarded ad: every load failure, close or
				// display failure asks for a new interstitial.
				ddInterstitialAd.loadAd();
			}

			@Override
			public void onAdDisplayed(DDAd ddAd) {
				sendEvent(ddAd);
			}

			@Override
			public void onAdHidden(DDAd ddAd) {
				android.util.Log.i("lyw","onAdHidden+rewardVideoAdLoad");
				ddInterstitialAd.loadAd();
			}

			@Override
			public void onAdDisplayFailed(DDAd ddAd, DDError ddError) {
				ddInterstitialAd.loadAd();
			}

			@Override
			public void onAdClicked(DDAd ddAd) {

			}
		});
		ddInterstitialAd.loadAd();
	}

	/**
	 * 将配置常量传给JS层
	 */
	public static void start() {
		// getConfigConstant's JSON goes in unquoted, so JS receives an object rather than a
		// string.
		Cocos2dxJavascriptJavaBridge.evalString(String.format("cc.talefun" +
						".SDKManager.setConfigConstant(%s)",
				getConfigConstant()));
	}


	public static void setConfigConstantListener() {
	}

	/**
	 * 设置个性化广告
	 */
	public static void setPersonalizedAds() {
	}


	/**
	 * 显示主界面插屏广告
	 */
	public static void showInterstitialAD() {
		// When no ad is loaded or none is ready this does nothing, and JS gets no callback.
		if (ddInterstitialAd != null) {
			if (ddInterstitialAd.isReady()) {
				ddInterstitialAd.showAd();
			}
		}
	}

	/**
	 * 关卡内显示请求插屏广告
	 *
	 * @param str
	 */
	public static void showInGameAD(String str) {
	}

	/**
	 * 隐藏关卡内插屏广告
	 */
	public static void hiddenInGameAD() {
	}

	/**
	 * 判断插屏广告是否准备好
	 */
	public static boolean isInterstitialReady() {
		// No null check here, unlike showInterstitialAD, so interstitialAdLoad must have run
		// before this is called.
		return ddInterstitialAd.isReady();
	}

	/**
	 * 判断关卡内广告是否准备好
	 */
	public static boolean isInGameADready() {
		return false;
	}

	/**
	 * 判断开屏广告是否准备好
	 */
	public static boolean isOpenAdReady() {
		return false;
	}

	/**
	 * 显示Banner
	 *
	 * @param str
	 */
	public static void showBottomADBannar(String str) {
		android.util.Log.i("lyw","showBottomADBannar1");
		// The str argument is ignored. View changes are posted to the UI thread because the bridge
		// may be called from another thread.
		mContext.runOnUiThread(new Runnable() {
			@Override
			public void run() {
					if (ddBannerAd != null) {
						ddBannerAd.getAdView().setVisibility(View.VISIBLE);
						// Auto-refresh restarts only while visible. hiddenBottomADBannar stops it
						// again, so a hidden banner does not keep refreshing.
						ddBannerAd.getAdView().startAutoRefresh();
					}

			}
		});
	}

	/**
	 * 隐藏Banner
	 */
	public static void hiddenBottomADBannar() {
		android.util.Log.i("lyw","hiddenBottomADBannar");
		mContext.runOnUiThread(new Runnable() {
			@Override
			public void run() {
					if (ddBannerAd != null) {
						ddBannerAd.getAdView().setVisibility(View.GONE);
						ddBannerAd.getAdView().stopAutoRefresh();
					}

			}
		});
	}

	/**
	 * 显示关卡内原生广告
	 *
	 * @param str
	 */
	public static void showNativeADBannar(String str) {
	}

	/**
	 * 隐藏原生广告
	 */
	public static void hiddenNativeADBannar() {
	}

	/**
	 * Banner准备状态
	 */
	public static boolean isBannerReady() {
		return isReadyBanner;
	}

	/**
	 * 显示开屏广告
	 *
	 * @param adScene
	 */
	public static void showOpenAdWithAdScene(String adScene) {
	}


	public static boolean isNativeBannerReady() {
		return false;
	}


	/**
	 * 显示激励视频
	 */
	public static void showRewardVideo(String str) {
		if (ddRewardVideoAd != null) {
			if (ddRewardVideoAd.isReady()) {
				// Like the interstitial, an unready video is skipped silently. The JS layer should
				// check isRewardVideoReady first.
				ddRewardVideoAd.showAd();
			}
		}
	}

	/**
	 * 根据场景显示激励视频
	 */
	public static void showRewardVideoByScene(String str) {
	}

	/**
	 * 显示开屏插屏广告
	 */
	public static void showOpenInterstitialAD() {
	}


	/**
	 * 激励视频准备状态
	 */
	public static boolean isRewardVideoReady() {
		// Requires rewardVideoAdLoad to have run first, since ddRewardVideoAd has no null check
		// here.
		return ddRewardVideoAd.isReady();
	}


	public static boolean isAdReadyByScene(String adScenes) {
		return false;
	}


	/**
	 * 获取配置常量
	 */
	public static String getConfigConstant() {
		return AdConsf.ConstantConf;
	}

	public static void useCNServer() {
	}

	public static void hiddenAllAds() {
	}

	public static int EVENT_TYPE_START = 0x01;

	public static int EVENT_TYPE_STOP = 0x02;
	public static boolean s_isStart;


	public static int EVENT_TYPE_RESUME = 0x03;

	public static int EVENT_TYPE_PAUSE = 0x04;
	public static int EVENT_TYPE_DESTROY = 0x05;

	public static void onLifeCycleEvent(int type) {
	}

	/**
	 * Runs on a new thread per impression and reports revenue in batches. For example, impressions
	 * worth 0.04, 0.04 and 0.03 send a single 0.11 USD event to both analytics and Adjust.
	 * mRevenue is summed, sent and reset under a lock on AdsBridge, as impressions may overlap.
	 */
	private static void sendEvent(final DDAd maxAd) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					JSONObject jsonObject = new JSONObject();
					double revenue = maxAd.getRevenue();

					jsonObject.put("currency", "USD");
					synchronized (AdsBridge.class) {
						mRevenue += revenue;
						if (mRevenue >= 0.1) {
							android.util.Log.e("UserRevenue", String.valueOf(mRevenue));
							jsonObject.put("value", mRevenue);
							AnalyticsControl.sendAdRevenueEvent
									("sdk_impression_ad_0_1_fba", "", jsonObject.toString());
							AdjustEvent adjustEvent = new AdjustEvent("");
							adjustEvent.setRevenue(mRevenue, "USD");
							Adjust.trackEvent(adjustEvent);
							mRevenue = 0;
						}
					}
				} catch (Throwable jsonException) {
					android.util.Log.e("JSONException", String.valueOf(jsonException.getMessage()));
				}
			}
		}).start();
	}
}
