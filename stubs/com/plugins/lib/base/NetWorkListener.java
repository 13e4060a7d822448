/* Replacement for the maker's base library (com.plugins.lib.base, not served here): an HTTP answer. */
package com.plugins.lib.base;

public interface NetWorkListener {
    void onRequestSuccess(String result);

    void onRequestFailed(int errorCode, String errorMsg);
}
