package com.syridex.base.http;

import com.syridex.base.prefs.PrefsManager;

/**
 * Keeps the session cookie the server sets on sign-in and sends it with every request.
 */
public class SessionManager {

    private static final String KEY_COOKIE = "cookie";

    public static void saveCookie(String setCookie) {
        if (setCookie != null && !setCookie.isEmpty()) {
            PrefsManager.getInstance().putString(KEY_COOKIE, setCookie.split(";")[0]);
        }
    }

    public static String getCookie() {
        return PrefsManager.getInstance().getString(KEY_COOKIE, null);
    }

    public static void clearCookie() {
        PrefsManager.getInstance().putString(KEY_COOKIE, null);
    }
}
