/*
 * Reads the system display metrics once, when the class loads, and exposes density, screen size
 * and a height-based scale as constants, plus a dp to pixel conversion.
 */
package com.syridex.base.util;

import android.content.res.Resources;
import android.util.DisplayMetrics;

public class DimenUtil {

    private static final DisplayMetrics metrics = Resources.getSystem().getDisplayMetrics();
    public static final float density = metrics.density;
    public static final int screenWidth = metrics.widthPixels;
    public static final int screenHeight = metrics.heightPixels;
    /**
     * Screen height over the 720 pixel height the layouts are drawn for.
     */
    public static final float scale = screenHeight / 720f;

    public static int dpToPx(float dp) {
        // Adding 0.5 before truncating rounds to the nearest pixel: 3 dp at density 1.5 is 4.5,
        // giving 5.
        return (int) (dp * density + 0.5f);
    }
}
