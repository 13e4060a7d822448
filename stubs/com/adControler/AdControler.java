/*
 * Stand-in for the maker's ad controller SDK (com.adControler), which is not served here: no ad
 * network is reached. init reports the SDK ready on the main thread, as the SDK does once set up.
 */
package com.adControler;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.adControler.listener.SdkInitializationListener;

public class AdControler {

    private static String sStoreUrl;

    public static void setAppInfo(String storeUrl) {
        sStoreUrl = storeUrl;
    }

    public static void init(Activity activity, final SdkInitializationListener listener, String sdkKey) {
        Log.i("AdControler", "init " + activity.getPackageName() + " key " + sdkKey + " store " + sStoreUrl);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onSdkInitialized();
            }
        });
    }
}
