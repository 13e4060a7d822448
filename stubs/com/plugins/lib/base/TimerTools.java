/*
 * Replacement for the maker's base library timer (com.plugins.lib.base, not served here): one
 * daemon timer that calls the listener given last about once a second.
 */
package com.plugins.lib.base;

import java.util.Timer;
import java.util.TimerTask;

public class TimerTools {

    private static Timer sTimer;
    private static volatile OnCallBackListener sListener;

    public static synchronized void startTimer(OnCallBackListener listener) {
        sListener = listener;
        if (sTimer != null) {
            return;
        }
        sTimer = new Timer("TimerTools", true);
        sTimer.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                sListener.onCallBack("");
            }
        }, 1000, 1000);
    }
}
