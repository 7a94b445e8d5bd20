/*
 * Holds one integer string-resource id constant, nested under StringRes.
 */
package com.syridex.download;

public final class Resources2 {

    public static final class StringRes {

        public static final int app_name = 2131230771;
    }
}
