// Stand-in for the Umeng analytics SDK (6.x API): plain, it only logs what the app reports.
package com.umeng.analytics;

import android.content.Context;
import android.util.Log;

public class MobclickAgent {
    private static final String TAG = "MobclickAgent";

    public enum EScenarioType {
        E_UM_NORMAL
    }

    public static class UMAnalyticsConfig {
        final String appKey;
        final String channelId;

        /**
         * This stub drops crashEnable and the scenario type, while Umeng uses the flag to turn its
         * crash reporting on or off.
         */
        public UMAnalyticsConfig(Context context, String appKey, String channelId,
                                 EScenarioType type, boolean crashEnable) {
            this.appKey = appKey;
            this.channelId = channelId;
        }
    }

    public static void startWithConfigure(UMAnalyticsConfig config) {
        Log.d(TAG, "start " + config.appKey + " channel " + config.channelId);
    }

    public static void onResume(Context context) {
        Log.d(TAG, "resume " + context.getClass().getSimpleName());
    }

    public static void onPause(Context context) {
        Log.d(TAG, "pause " + context.getClass().getSimpleName());
    }

    public static void onEvent(Context context, String eventId) {
        Log.d(TAG, "event " + eventId);
    }

    public static void onProfileSignIn(String provider, String puid) {
        Log.d(TAG, "sign in " + provider + " " + puid);
    }

    public static void onKillProcess(Context context) {
        Log.d(TAG, "kill process");
    }
}
