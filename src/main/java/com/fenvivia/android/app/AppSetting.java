/*
 * Wraps one private SharedPreferences file in typed get/set pairs keyed by string. Each setter
 * writes with apply, and each getter returns the caller's default when the key is absent.
 */
package com.fenvivia.android.app;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 应用设置存储：登录状态与用户信息的键值对，保存在 SharedPreferences 中。
 */
public class AppSetting {

    private static final String PREFS_NAME = "app_setting";

    private SharedPreferences prefs;

    public AppSetting(Context context) {
        this.prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public void setSetting(String key, boolean value) {
        // apply returns at once and writes to disk in the background; reads in this process see
        // the new value immediately.
        prefs.edit().putBoolean(key, value).apply();
    }

    public boolean getSetting(String key, boolean defValue) {
        return prefs.getBoolean(key, defValue);
    }

    public void setSetting(String key, String value) {
        prefs.edit().putString(key, value).apply();
    }

    public String getSetting(String key, String defValue) {
        return prefs.getString(key, defValue);
    }

    public void setSetting(String key, int value) {
        prefs.edit().putInt(key, value).apply();
    }

    public int getSetting(String key, int defValue) {
        return prefs.getInt(key, defValue);
    }

    /**
     * A null value removes the key, so the next read answers the caller's default.
     */
    public void setSetting(String key, Long value) {
        if (value == null) {
            prefs.edit().remove(key).apply();
        } else {
            prefs.edit().putLong(key, value).apply();
        }
    }

    /**
     * contains is checked first because getLong needs a primitive default. This way an absent key
     * yields defValue, which may be null, and the 0L is never returned for a missing key.
     */
    public Long getSetting(String key, Long defValue) {
        if (!prefs.contains(key)) {
            return defValue;
        }
        return prefs.getLong(key, 0L);
    }

    /**
     * 清除所有数据（退出登录时调用）
     */
    public void clearAllData() {
        // Removes every key in this file, whatever its type, so every later read returns its
        // default.
        prefs.edit().clear().apply();
    }
}
