// Stand-in for Umeng share's PlatformConfig: keeps the WeChat app id for UMWXHandler (the QQ keys go unused).
package com.umeng.socialize;

public class PlatformConfig {
    static String weixinId;

    public static void setQQZone(String id, String key) {
    }

    public static void setWeixin(String id, String secret) {
        weixinId = id;
    }
}
