/*
 * Wraps one private SharedPreferences file with typed setters and getters for subclasses. The
 * constructor opens the file once, and every later call reuses that handle. Writes use apply, so
 * they take effect in memory at once and reach disk in the background.
 */
package com.fenvivia.android.helper;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Key/value store behind PreferenceUtils, one SharedPreferences file. Unset keys read as null,
 * 0 or false.
 */
public class BasePreference {

    private static final String PREFS_NAME = "preference";

    private SharedPreferences sharedPreferences;

    /**
     * Protected, so only subclasses or classes in this package can create an instance. Each
     * instance opens the same named file.
     */
    protected BasePreference(Context context) {
        sharedPreferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    protected void setString(String key, String value) {
        // apply returns immediately. A getString call right after it already sees the new value,
        // but if the process dies before the background disk write finishes, the value can be
        // lost.
        sharedPreferences.edit().putString(key, value).apply();
    }

    protected String getString(String key) {
        return sharedPreferences.getString(key, null);
    }

    protected void setLong(String key, long value) {
        sharedPreferences.edit().putLong(key, value).apply();
    }

    protected long getLong(String key) {
        return sharedPreferences.getLong(key, 0L);
    }

    protected void setBoolean(String key, boolean value) {
        sharedPreferences.edit().putBoolean(key, value).apply();
    }

    protected boolean getBoolean(String key) {
        return sharedPreferences.getBoolean(key, false);
    }

    /**
     * Removes every key in the file, including keys other callers wrote, after which every getter
     * returns its default.
     */
    public void clearData() {
        sharedPreferences.edit().clear().apply();
    }
}
