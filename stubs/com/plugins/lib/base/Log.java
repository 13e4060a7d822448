/* Replacement for the maker's base library log (com.plugins.lib.base, not served here). */
package com.plugins.lib.base;

public class Log {

    private static boolean sDebug;

    public static void setDebug(boolean debug) {
        sDebug = debug;
    }

    public static void i(String tag, String msg) {
        if (sDebug) {
            android.util.Log.i(tag, msg);
        }
    }
}
