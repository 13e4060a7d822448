/* Stand-in for Adjust (the Adjust SDK is not served here): trackEvent logs the event under "Adjust". */
package com.adjust.sdk;

import android.util.Log;

public class Adjust {

    public static void trackEvent(AdjustEvent event) {
        // This stub only logs the event, unlike the Adjust SDK, which sends it to Adjust.
        Log.i("Adjust", "event '" + event.token + "' revenue " + event.revenue + " " + event.currency);
    }
}
