package org.cocos2dx.javascript;

import android.content.Intent;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.adControler.listener.SdkInitializationListener;
import com.plugin.analytics.AnalyticsControl;

import org.cocos2dx.lib.Cocos2dxActivity;

/**
 * The game's activity, started by Android. It sets up notifications, the pay SDK, analytics and
 * the ads SDK; the banner, interstitial and rewarded video load once the ads SDK is ready.
 */
public class AppActivity extends Cocos2dxActivity {

    public static AppActivity app;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set first, so the setups below can reach the activity through app.
        app = this;
        Notification.init(this);
        takePushOpenValue(getIntent());
        GooglePayBridge.initPaySdk(this);
        GooglePayBridge.setPayLisenter();
        AnalyticsControl.init(this, GameConstants.thinking_key, GameConstants.channel_type);
        // The ad layout is added only once the SDK is ready. It covers the whole content and is
        // added last, which the tests rely on.
        AdsBridge.init(this, new SdkInitializationListener() {
            @Override
            public void onSdkInitialized() {
                RelativeLayout adLayout = new RelativeLayout(AppActivity.this);
                addContentView(adLayout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT));
                AdsBridge.bannerAdLoad(adLayout);
                AdsBridge.interstitialAdLoad();
                AdsBridge.rewardVideoAdLoad();
            }
        });
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // So that a later getIntent() returns the notice's intent and not the first one.
        setIntent(intent);
        takePushOpenValue(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        GooglePayBridge.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * A notification opens the game with the int extra "tag" (NotificationBuilder.showNotification);
     * without it the push-open value stays as it is.
     */
    private static void takePushOpenValue(Intent intent) {
        if (intent != null && intent.hasExtra("tag")) {
            // -1 appears only when "tag" holds something other than an int.
            Notification.setPushOpenValue(String.valueOf(intent.getIntExtra("tag", -1)));
        }
    }
}
