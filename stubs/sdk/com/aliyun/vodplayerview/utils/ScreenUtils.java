// Stand-in for ScreenUtils of the Aliyun player's view module (the old name getWight is kept).
package com.aliyun.vodplayerview.utils;

import android.content.Context;

public class ScreenUtils {
    public static int getWight(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }
}
