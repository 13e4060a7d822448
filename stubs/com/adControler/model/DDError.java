/* Stand-in for the ad controller SDK's error (com.adControler, not served here). */
package com.adControler.model;

public class DDError {

    private final int mCode;
    private final String mMessage;

    public DDError(int code, String message) {
        mCode = code;
        mMessage = message;
    }

    public String getAdLoadFailureInfo() {
        return mMessage;
    }

    public String getMessage() {
        return mMessage;
    }

    public int getCode() {
        return mCode;
    }

    public String getWaterfall() {
        return "";
    }
}
