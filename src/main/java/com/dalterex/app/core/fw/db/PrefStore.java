/*
 * Every call fetches the preferences through DalterexSDK's Context; writes use apply, so they show
 * in memory at once and reach disk later. A getter returns def for a missing key, and reading a
 * key stored as another type throws ClassCastException.
 */
package com.dalterex.app.core.fw.db;

import android.content.Context;
import android.content.SharedPreferences;

import com.dalterex.app.core.modules.base.DalterexSDK;

/**
 * The app's key-value settings, kept in SharedPreferences. Keys end in their type, e.g. "_tagboolean".
 */
public class PrefStore {
    public static final String PREFS_NAME = "app_prefs";

    public static SharedPreferences prefs() {
        return DalterexSDK.getContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static void put(String key, boolean value) {
        prefs().edit().putBoolean(key, value).apply();
    }

    public static void put(String key, int value) {
        prefs().edit().putInt(key, value).apply();
    }

    public static void put(String key, long value) {
        prefs().edit().putLong(key, value).apply();
    }

    public static void put(String key, String value) {
        prefs().edit().putString(key, value).apply();
    }

    /**
     * The default's type picks the overload: get(k, 0) reads an int, get(k, 0L) a long, so match
     * how the key was put.
     */
    public static int get(String key, int def) {
        return prefs().getInt(key, def);
    }

    public static long get(String key, long def) {
        return prefs().getLong(key, def);
    }

    public static String get(String key, String def) {
        return prefs().getString(key, def);
    }

    public static boolean getBoolean(String key, boolean def) {
        return prefs().getBoolean(key, def);
    }

    public static void putBoolean(String key, boolean value) {
        put(key, value);
    }
}
