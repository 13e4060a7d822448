/* Stand-in for the ad controller SDK's interstitial listener (com.adControler, not served here). */
package com.adControler.listener;

public interface DDInterstitialAdListener extends DDAdListener {
}
