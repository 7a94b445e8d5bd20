/*
 * Application startup wires up the shared services the rest of the app reads through static
 * fields. onCreate runs its steps in a fixed order: HTTP client identity, Fresco image pipeline,
 * audio cache, cached user profile, test server switch, remote config fetch, then QQ and WeChat
 * share setup. Only config arrives asynchronously, so it stays null until the config request
 * delivers a response. The class is also an uncaught-exception handler that logs, notifies
 * analytics and ends the process.
 */
package com.syridex.core;

import android.content.Intent;
import android.os.Build;

import com.facebook.common.internal.Supplier;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.backends.okhttp3.OkHttpImagePipelineConfigFactory;
import com.facebook.imagepipeline.cache.MemoryCacheParams;
import com.facebook.imagepipeline.core.ImagePipelineConfig;
import com.facebook.imagepipeline.core.ImageTranscoderType;
import com.facebook.imagepipeline.core.MemoryChunkType;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.syridex.base.BaseApplication;
import com.syridex.base.http.HttpClient;
import com.syridex.base.log.AppLogger;
import com.syridex.base.prefs.PrefsManager;
import com.syridex.base.util.ResUtils;
import com.syridex.bus.LoadingSubscriber;
import com.syridex.core.audio.AudioService;
import com.syridex.core.bean.Config;
import com.syridex.core.bean.Selfinfo;
import com.syridex.core.bean.VersionInfo;
import com.syridex.core.util.AudioCacheUtils;
import com.syridex.net.ApiConfig;
import com.syridex.net.ApiRequest;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.tauth.Tencent;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.PlatformConfig;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.handler.UMWXHandler;

public class CoreApplication extends BaseApplication implements Thread.UncaughtExceptionHandler {
    /**
     * Set only from the config response in loadConfig, so it is null until that request completes.
     */
    public static Config config;
    /**
     * Restored from the "selfinfo" preference at startup; stays null when no profile has been
     * saved.
     */
    public static Selfinfo selfInfo;
    /**
     * Comes from the is_test boolean resource and decides whether the API base URL is replaced
     * with the test server.
     */
    public static boolean isTest;
    public static Tencent tencent;
    public static IWXAPI wxApi;
    public static String wechatAppSecret;
    public static String wechatAppId;
    public static VersionInfo versionInfo;
    private static String qqAppKey;
    private static String qqAppId;

    @Override
    public void onCreate() {
        super.onCreate();
        // Runs before initFresco, which hands this same HttpClient's OkHttpClient to the image
        // pipeline.
        reportDeviceInfo();
        initFresco();
        AudioCacheUtils.init();

        loadSelfInfo();

        isTest = getResources().getBoolean(R.bool.is_test);
        // Base URL is changed and refreshUrls is called before loadConfig so the config request
        // goes to the test server.
        if (isTest) {
            ApiConfig.baseUrl = "http://172.16.1.10/api/v1.2";
            ApiConfig.refreshUrls();
        }
        // ApiConfig.himiUrl is read here, after the test base URL above is applied.
        loadConfig();
        qqAppId = ResUtils.getString(R.string.QQ_APP_ID);
        qqAppKey = ResUtils.getString(R.string.QQ_APP_KEY);
        wechatAppId = ResUtils.getString(R.string.WECHAT_APP_ID);
        wechatAppSecret = ResUtils.getString(R.string.WECHAT_APP_SECRET);
//        初始化第三方分享
        tencent = Tencent.createInstance(qqAppId, this);
        PlatformConfig.setQQZone(qqAppId, qqAppKey);
        PlatformConfig.setWeixin(wechatAppId, wechatAppSecret);
        UMWXHandler wxHandler = (UMWXHandler) UMShareAPI.get(this).getHandler(SHARE_MEDIA.WEIXIN);
        // Holds the WeChat API object owned by the share SDK's WeChat handler, so it is available
        // to other classes.
        wxApi = wxHandler.getWXApi();
    }

    /**
     * Parses the JSON that was saved under "selfinfo" with Gson; a missing key leaves selfInfo as
     * it was.
     */
    private void loadSelfInfo() {
        String selfInfoString = PrefsManager.getInstance().getString("selfinfo", null);
        if (selfInfoString != null) {
            Gson gson = new Gson();
            selfInfo = gson.fromJson(selfInfoString, Selfinfo.class);
        }
    }

    /**
     * The request may be answered from cache; the cast in onNext assumes the response type set to
     * Config.
     */
    private void loadConfig() {
        ApiRequest.create(ApiRequest.MODE_QUERY, ApiConfig.himiUrl)
                .setUseCache(true)
                .setResponseType(new TypeToken<Config>() {
                }.getType())
                .addParams("action", "config")
                .subscribe(new LoadingSubscriber() {
                    @Override
                    public void onNext(Object t) {
                        applyConfig((Config) t);
                    }

                    public void applyConfig(Config config) {
                        CoreApplication.config = config;
                    }
                });
    }

    private void initFresco() {
        long maxHeapSize = Runtime.getRuntime().maxMemory();
        // One eighth of the maximum heap, e.g. a 256 MB heap gives a 32 MB (33554432 byte) image
        // memory cache.
        int maxMemoryCacheSize = (int) (maxHeapSize / 8);
        // Both byte limits and the single-image limit use the same eighth-of-heap value, and the
        // two count limits are left open at Integer.MAX_VALUE.
        final MemoryCacheParams memoryCacheParams = new MemoryCacheParams(
                maxMemoryCacheSize,  // 内存缓存中总图片的最大大小,以字节为单位。
                Integer.MAX_VALUE,   // 内存缓存中图片的最大数量。
                maxMemoryCacheSize,  // 内存缓存中准备清除但尚未被删除的总图片的最大大小,以字节为单位。
                Integer.MAX_VALUE,   // 内存缓存中准备清除的总图片的最大数量。
                maxMemoryCacheSize);// 内存缓存中单个图片的最大大小。

        // Returns the same fixed params object on every call, so the cache limits never change
        // while the app runs.
        Supplier<MemoryCacheParams> mSupplierMemoryCacheParams = new Supplier<MemoryCacheParams>() {
            @Override
            public MemoryCacheParams get() {
                return memoryCacheParams;
            }
        };

        // Images are downloaded through the app's shared OkHttp client, and the pipeline is
        // configured with buffer memory chunks and the Java transcoder.
        ImagePipelineConfig config = OkHttpImagePipelineConfigFactory.newBuilder(getApplicationContext(), HttpClient.getInstance().getOkHttpClient()).setBitmapMemoryCacheParamsSupplier(mSupplierMemoryCacheParams).setMemoryChunkType(MemoryChunkType.BUFFER_MEMORY).setImageTranscoderType(ImageTranscoderType.JAVA_TRANSCODER).build();

        Fresco.initialize(getApplicationContext(), config);
    }

    private void reportDeviceInfo() {
        // Spaces are removed from the model so the space-separated identity string keeps one token
        // per field, e.g. "Pixel 4" becomes "Pixel4".
        String phone_model = android.os.Build.MODEL.replaceAll(" ", "");
        int android_version_code = android.os.Build.VERSION.SDK_INT;

        // The identity string lists, separated by spaces: a fixed prefix, device id, version code,
        // channel, platform, device type, version name, model and SDK level.
        HttpClient.getInstance().init("syridex.com " +
                deviceId + " " +
                versionCode + " " +
                channel + " " +
                "android" + " " +
                "phone" + " " +
                versionName + " " +
                phone_model + " " +
                android_version_code
                , 10000);
    }

    @Override
    public void onTerminate() {
        AppLogger.info("HimiCoreApp onTerminate");
        stopService(new Intent(this, AudioService.class));
        super.onTerminate();
    }

    @Override
    public void uncaughtException(Thread t, Throwable e) {
        e.printStackTrace();
        AppLogger.info(" uncaughtException : " + e.getMessage());
        // 退出程序
        MobclickAgent.onKillProcess(this);
        System.exit(0);
    }
}
