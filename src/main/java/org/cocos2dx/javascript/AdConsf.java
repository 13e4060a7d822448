/*
 * Holds string constants read by the ad bridge: a JSON config blob for the JS layer, ad unit ids
 * for the banner, interstitial and rewarded video units, and the store page address given to the
 * ad SDK. AdsBridge.getConfigConstant returns ConstantConf, and AdsBridge.start passes it into the
 * script engine. The unit ids go into the DD ad constructors in the three AdsBridge load methods.
 */
package org.cocos2dx.javascript;

public class AdConsf {

	/**
	 * Every value is a JSON string, including numeric and boolean ones such as "30" and "false",
	 * so the JS side must convert them itself. start() pastes this text unquoted into a JS call,
	 * so it must stay a valid object literal, and one unescaped quote makes the whole evaluation
	 * fail. JSON keys are case-sensitive, so pairs like rewardVideo and rewardvideo, or joinReward
	 * and joinreward, are separate entries with different values.
	 */
	public static final String ConstantConf = "{\"config042\":\"0.5\",\"loadVideoMaxTime\":\"30\",\"shopUrl\":\"\",\"discardNative\":\"1800\",\"config050\":\"https://www.deckplay.example/terms\",\"interstitialNPV\":\"-1\",\"config051\":\"https://www.deckplay.example/privacy\",\"config060\":\"0\",\"config001\":\"1800\",\"config005\":\"3\",\"nativeTemplateId\":\"1\",\"discardInterstitial\":\"1800\",\"discardRewardVideo\":\"1800\",\"aolBannerRefreshTime\":\"40\",\"config048\":\"false\",\"delayToNextCache\":\"60\",\"loadTimeCD\":\"0\",\"adLoadWaitingTime\":\"5\",\"interstitialTimeCD\":\"0\",\"config002\":\"3\",\"config003\":\"3\",\"tryCacheTimes\":\"0\",\"videoLoadWaitingTime\":\"10\",\"InterstitialCoverTime\":\"1.5\",\"config043\":\"0\",\"discardMenu\":\"1800\",\"discardVideo\":\"1800\",\"discardBanner\":\"1800\",\"config004\":\"3\",\"config040\":\"false\",\"bannerTimeCD\":\"15\",\"config061\":\"0\",\"config052\":\"\",\"delayToChangeText\":\"5\",\"nativeRefreshInterval\":\"1\",\"interstitialCD\":\"0\",\"config041\":\"\",\"nativeMenuTimeCD\":\"0\",\"nativeAdsCloseTime\":\"3\",\"bannerRefreshTime\":\"20\",\"config068\":\"43200\",\"weightGroup\":\"condition27_Fc2_native_default\",\"point\":\"0\",\"rewardVideo\":\"10000\",\"game_guide_switch_hint\":\"0\",\"StarRace_reward\":\"1;1500|2;1000|3;700|4;500|6;300|11;150|20;50\",\"Push_Time\":\"12;30;00;24\",\"returnAdsreward_Switch\":\"5\",\"game_guide_switch_playButton\":\"0\",\"game_interstitial\":\"60\",\"videoButton\":\"1\",\"rateappear\":\"9\",\"dailyChallengeReward\":\"100;1\",\"dailyTask_Reward\":\"50;100;150\",\"rateinterval\":\"50\",\"levelCompleteVideo\":\"10;39;4|40;79;3|80;9999;2\",\"Star_chest_reward\":\"15;10\",\"policy_switch\":\"1\",\"dailyChallenge\":\"100,466;500;866;50,416\",\"starTournamentAI_levelweight\":\"10;10;80;1\",\"starTournamentAI_time\":\"2;20;1;2\",\"FlyBox_Switch\":\"5;120;150\",\"StarRace_time\":\"7;23;24|1;23;48|3;23;48|5;23;48\",\"mapReward\":\"25\",\"magic\":\"100\",\"banneradstime\":\"6\",\"Rate_switch\":\"1\",\"RandomMap\":\"6,30\",\"videoReward\":\"100\",\"starTournamentAI_super\":\"2;50;1;2\",\"dailyTask_Times\":\"1;2;1\",\"StarRace_switch\":\"16\",\"newdailytask\":\"1;2;6\",\"intervaladstime\":\"4\",\"viewUpSwitch\":\"4;4;4\",\"fixedMap\":\"5\",\"wheel_switch\":\"5\",\"joinReward\":\"240\",\"chestReward\":\"1;1;1|3;1;1\",\"feedbackMail\":\"support@deckplay.example\",\"activity\":\"20181220,20181230,1\",\"CompleteVideo\":\"16;50;4;2|51;150;3;2|151;9999;2;1\",\"rewardvideo\":\"20\",\"foregroundAdCD\":\"120\",\"CoinVideo\":\"500\",\"CompleteVideoSwitch\":\"1\",\"comments\":\"15\",\"joinreward\":\"5000\",\"enterForegroundInterstitial\":\"0\",\"dailyCoins\":\"400,800,1600\",\"daily-time\":\"0,300,600,900,1800\",\"ReceiveVideoSwitch\":\"1\",\"ChestVideoReward\":\"30;40;15;10;5|200;400;600;800;1000\",\"daily-reward\":\"200,400,600,800,1000\",\"VideoWeight\":\"34;33;33\",\"ChestSwitch\":\"1\",\"CoinSwitch\":\"1\"}";

	/**
	 * Ad unit id passed to the DDBannerAd constructor in AdsBridge.bannerAdLoad. The interstitial
	 * and rewarded ids below feed interstitialAdLoad and rewardVideoAdLoad the same way.
	 */
	public static final String BANNERAD = "YOUR_BANNER_AD_UNIT_ID";

	public static final String INTERSTITIALAD = "YOUR_INTERSTITIAL_AD_UNIT_ID";

	public static final String REWARDVIDEOAD = "YOUR_REWARD_VIDEO_AD_UNIT_ID";

	//	-----------------------------------亚马逊相关渠道参数

	public static final String AMAZONAPPID = "YOUR_AMAZON_APP_ID";

    public static final String AMAZONBANNERID = "YOUR_AMAZON_BANNER_ID";

    public static final String AMAZONINTERID = "YOUR_AMAZON_INTERSTITIAL_ID";

	/**
	 * Given to AdControler.setAppInfo in AdsBridge.init, which runs before AdControler.init.
	 */
	public static final String StoreUrl = "https://play.google.com/store/apps/details?id=com.cardgames.solitaire.fun.free.freecell.classic";
}
