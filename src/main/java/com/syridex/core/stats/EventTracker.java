package com.syridex.core.stats;

import android.content.Context;

import com.umeng.analytics.MobclickAgent;

/**
 * Counts the user's actions in the analytics SDK.
 */
public class EventTracker {

    public static void trackEvent(Context context, String eventId) {
        MobclickAgent.onEvent(context, eventId);
    }
}
