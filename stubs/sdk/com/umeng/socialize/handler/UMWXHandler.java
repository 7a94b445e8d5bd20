// Stand-in for Umeng share's UMWXHandler: gives a real WeChat OpenSDK IWXAPI for the configured app id.
package com.umeng.socialize.handler;

import android.content.Context;

import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public class UMWXHandler extends UMSSOHandler {
    private final IWXAPI wxApi;

    public UMWXHandler(Context context, String appId) {
        wxApi = WXAPIFactory.createWXAPI(context, appId);
        wxApi.registerApp(appId);
    }

    public IWXAPI getWXApi() {
        return wxApi;
    }
}
