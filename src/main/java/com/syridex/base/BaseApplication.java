/*
 * Fills process-wide statics when the application starts: its Context, the device's ANDROID_ID,
 * the version code and name, the app label, and the UMENG_CHANNEL meta-data value. Other code
 * reads them as plain fields, so they are valid only after this onCreate has run.
 */
package com.syridex.base;

import android.app.Application;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.provider.Settings;

/**
 * Application base: holds the process-wide app globals read by every module.
 */
public class BaseApplication extends Application {
    public static Context context;
    public static String channel;
    public static String deviceId;
    public static int versionCode;
    public static String versionName;
    public static String appName;

    @Override
    public void onCreate() {
        super.onCreate();
        // Set first, so code reading BaseApplication.context works even if the package lookups
        // below fail.
        context = this;
        deviceId = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
        try {
            PackageInfo info = getPackageManager().getPackageInfo(getPackageName(), 0);
            versionCode = info.versionCode;
            versionName = info.versionName;
            ApplicationInfo app = getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
            appName = String.valueOf(app.loadLabel(getPackageManager()));
            // Null when the manifest has no meta-data, or when this key is missing from it.
            channel = app.metaData == null ? null : app.metaData.getString("UMENG_CHANNEL");
        } catch (PackageManager.NameNotFoundException e) {
            // On failure the fields set after the failing call keep their defaults, 0 or null.
            e.printStackTrace();
        }
    }
}
