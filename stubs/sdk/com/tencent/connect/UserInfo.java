// Stand-in for the Tencent QQ connect SDK's UserInfo: reports a plain profile for the signed-in open id.
package com.tencent.connect;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.tencent.connect.auth.QQToken;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

public class UserInfo {
    private final QQToken token;

    public UserInfo(Context context, QQToken token) {
        this.token = token;
    }

    public void getUserInfo(final IUiListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                String openId = token.getOpenId();
                if (openId == null || token.getAccessToken() == null) {
                    listener.onError(new UiError(100030, "not signed in", null));
                    return;
                }
                Map<String, Object> info = new HashMap<>();
                // Tencent's service returns the account's real profile. Here the nickname comes
                // from the open id, the gender is fixed and the avatar URLs are empty.
                info.put("ret", 0);
                info.put("nickname", "QQ" + openId.substring(0, 6));
                info.put("gender", "男");
                info.put("figureurl_qq_1", "");
                info.put("figureurl_qq_2", "");
                listener.onComplete(new JSONObject(info));
            }
        });
    }
}
