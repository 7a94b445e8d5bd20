// Stand-in for Umeng share's PlatformConfig: keeps the platform keys for the other share stand-ins.
package com.umeng.socialize;

public class PlatformConfig {
    static String weixinId;

    public static void setQQZone(String id, String key) {
    }

    public static void setWeixin(String id, String secret) {
        weixinId = id;
    }
}
