package com.syridex.core.util;

import java.util.Locale;

/**
 * Player times as text.
 */
public class TimeUtils {

    /**
     * Milliseconds as mm:ss, or h:mm:ss from one hour on. Negative values count as 0.
     */
    public static String formatTime(int millis) {
        int seconds = Math.max(millis, 0) / 1000;
        int hours = seconds / 3600;
        if (hours > 0) {
            return String.format(Locale.US, "%d:%02d:%02d", hours, seconds / 60 % 60, seconds % 60);
        }
        return String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60);
    }
}
