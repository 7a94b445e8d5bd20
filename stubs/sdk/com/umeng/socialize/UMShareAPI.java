// Stand-in for Umeng share's UMShareAPI: hands out the WeChat handler; shares need no result pass-back here.
package com.umeng.socialize;

import android.content.Context;
import android.content.Intent;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.handler.UMSSOHandler;
import com.umeng.socialize.handler.UMWXHandler;

public class UMShareAPI {
    private static UMShareAPI instance;
    private final Context context;
    private UMWXHandler wxHandler;

    private UMShareAPI(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized UMShareAPI get(Context context) {
        if (instance == null) {
            instance = new UMShareAPI(context);
        }
        return instance;
    }

    public UMSSOHandler getHandler(SHARE_MEDIA platform) {
        // Umeng gives a handler for each configured platform, but here QQ and QZONE get null.
        if (platform != SHARE_MEDIA.WEIXIN && platform != SHARE_MEDIA.WEIXIN_CIRCLE) {
            return null;
        }
        if (wxHandler == null) {
            wxHandler = new UMWXHandler(context, PlatformConfig.weixinId);
        }
        return wxHandler;
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public void release() {
    }
}
