/*
 * Creates the typeface from one asset path on the first call and caches it. Every later call
 * returns that same instance and ignores the AssetManager it is given.
 */
package com.syridex.core.util;

import android.content.res.AssetManager;
import android.graphics.Typeface;

/**
 * The app's display font, read once from the assets.
 */
public class FontUtils {

    private static final String FONT_PATH = "fonts/app_font.ttf";
    private static Typeface typeface;

    public static Typeface getTypeface(AssetManager assets) {
        if (typeface == null) {
            typeface = Typeface.createFromAsset(assets, FONT_PATH);
        }
        return typeface;
    }
}
