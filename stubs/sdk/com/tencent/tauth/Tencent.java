// Stand-in for the Tencent QQ connect SDK's Tencent: a plain sign-in with no real account; login
// reports a token derived from the app id through the listener.
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.tencent.connect.auth.QQToken;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class Tencent {
    private final QQToken token;

    private Tencent(String appId) {
        token = new QQToken(appId);
    }

    public static Tencent createInstance(String appId, Context context) {
        return new Tencent(appId);
    }

    public int login(Activity activity, String scope, final IUiListener listener) {
        Map<String, Object> values = new HashMap<>();
        values.put("ret", 0);
        values.put("openid", hex("openid:" + token.getAppId()));
        values.put("access_token", hex("token:" + token.getAppId()));
        values.put("expires_in", "7776000");
        final JSONObject result = new JSONObject(values);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onComplete(result);
            }
        });
        return 0;
    }

    /** The stand-in login already reported; there is no result screen to read. */
    public void handleLoginData(Intent data, IUiListener listener) {
    }

    public void setAccessToken(String accessToken, String expiresIn) {
        token.setAccessToken(accessToken, expiresIn);
    }

    public void setOpenId(String openId) {
        token.setOpenId(openId);
    }

    public QQToken getQQToken() {
        return token;
    }

    private static String hex(String seed) {
        return UUID.nameUUIDFromBytes(seed.getBytes()).toString().replace("-", "").toUpperCase();
    }
}
