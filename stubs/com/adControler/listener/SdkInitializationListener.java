/* Stand-in for the ad controller SDK's init listener (com.adControler, not served here). */
package com.adControler.listener;

public interface SdkInitializationListener {
    void onSdkInitialized();
}
