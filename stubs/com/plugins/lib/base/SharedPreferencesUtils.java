/*
 * Replacement for the maker's base library (com.plugins.lib.base, not served here): the named
 * SharedPreferences file; puts are kept until apply().
 */
package com.plugins.lib.base;

import android.content.Context;
import android.content.SharedPreferences;

public class SharedPreferencesUtils {

    private final SharedPreferences mPreferences;
    private final SharedPreferences.Editor mEditor;

    public SharedPreferencesUtils(Context context, String name) {
        mPreferences = context.getSharedPreferences(name, Context.MODE_PRIVATE);
        mEditor = mPreferences.edit();
    }

    public float get(String key, float defValue) {
        return mPreferences.getFloat(key, defValue);
    }

    public int get(String key, int defValue) {
        return mPreferences.getInt(key, defValue);
    }

    public void put(String key, float value) {
        mEditor.putFloat(key, value);
    }

    public void put(String key, int value) {
        mEditor.putInt(key, value);
    }

    public void apply() {
        mEditor.apply();
    }
}
