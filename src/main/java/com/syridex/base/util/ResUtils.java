/*
 * Reads resources through the application context stored by BaseApplication, so it works without
 * an Activity once the application has started.
 */
package com.syridex.base.util;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;

import com.syridex.base.BaseApplication;

public class ResUtils {

    public static Resources getResources() {
        return BaseApplication.context.getResources();
    }

    public static String getString(int id) {
        return getResources().getString(id);
    }

    public static float getDimension(int id) {
        // A float pixel size; getDimensionPixelSize rounds to an int, and a non-zero size never
        // becomes 0.
        return getResources().getDimension(id);
    }

    public static int getDimensionPixelSize(int id) {
        return getResources().getDimensionPixelSize(id);
    }

    public static Drawable getDrawable(int id) {
        return getResources().getDrawable(id);
    }
}
