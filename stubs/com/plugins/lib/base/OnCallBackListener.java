/* Replacement for the maker's base library (com.plugins.lib.base, not served here): a timer tick. */
package com.plugins.lib.base;

public interface OnCallBackListener {
    void onCallBack(String s);
}
