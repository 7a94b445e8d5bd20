/*
 * Wraps a single private SharedPreferences file named "prefs" behind a lazily created singleton.
 * It needs BaseApplication.context to be set before the first getInstance call.
 */
package com.syridex.base.prefs;

import android.content.Context;
import android.content.SharedPreferences;

import com.syridex.base.BaseApplication;

/**
 * The app's one preferences store.
 */
public class PrefsManager {

    private static PrefsManager instance;
    private final SharedPreferences prefs;

    private PrefsManager(Context context) {
        prefs = context.getSharedPreferences("prefs", Context.MODE_PRIVATE);
    }

    /**
     * Synchronized so two threads can't each create an instance on first use.
     */
    public static synchronized PrefsManager getInstance() {
        if (instance == null) {
            instance = new PrefsManager(BaseApplication.context);
        }
        return instance;
    }

    public String getString(String key, String defValue) {
        return prefs.getString(key, defValue);
    }

    public void putString(String key, String value) {
        // apply saves in the background. Passing a null value removes the key, which is how a
        // stored string is cleared.
        prefs.edit().putString(key, value).apply();
    }

    public boolean getBoolean(String key, boolean defValue) {
        return prefs.getBoolean(key, defValue);
    }

    public void putBoolean(String key, boolean value) {
        prefs.edit().putBoolean(key, value).apply();
    }

    public int getInt(String key, int defValue) {
        return prefs.getInt(key, defValue);
    }

    public void putInt(String key, int value) {
        prefs.edit().putInt(key, value).apply();
    }
}
