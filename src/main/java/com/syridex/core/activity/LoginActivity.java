/*
 * Signs the user in by phone number and password, through QQ, or by starting a WeChat
 * authorization. A successful phone or QQ login stores the returned profile app-wide, sets the
 * signin preference, posts LoginEvent and opens the main screen. The loggingIn flag allows one
 * attempt at a time: each entry point sets it, and its callbacks or onResume clear it. The QQ
 * login runs in steps: the SDK's result, routed through onActivityResult, gives a token and open
 * id; the SDK then fetches the QQ profile, and that profile goes to the server as a qq_login. Any
 * LoginEvent on the bus closes this screen.
 */
package com.syridex.core.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.reflect.TypeToken;
import com.syridex.net.ApiConfig;
import com.syridex.net.ApiRequest;
import com.syridex.bus.LoadingSubscriber;
import com.syridex.bus.RxBus;
import com.syridex.bus.RxUtils;
import com.syridex.bus.event.LoginEvent;
import com.syridex.base.prefs.PrefsManager;
import com.syridex.base.util.ValidateUtil;
import com.syridex.core.CoreApplication;
import com.syridex.core.ToastUtils;
import com.syridex.core.R;
import com.syridex.core.bean.Config;
import com.syridex.core.bean.Selfinfo;
import com.tencent.connect.UserInfo;
import com.tencent.connect.auth.QQToken;
import com.tencent.connect.common.Constants;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;
import com.umeng.analytics.MobclickAgent;

import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends BaseActivity implements View.OnClickListener {
    private static final String TAG = "LoginActivity";

    private RelativeLayout titleLayout;
    private TextView registerButton;
    private TextView forgotPasswordButton;
    private EditText usernameInput;
    private EditText passwordInput;
    private Disposable subscription;
    private UserInfo qqUserInfo;

    /**
     * True while a login is in flight; every entry point refuses a second attempt with a toast
     * while it is set.
     */
    private boolean loggingIn;

    /**
     * QQ登录
     */
    private IUiListener qqLoginListener = new IUiListener() {
        @Override
        public void onComplete(Object object) {
            Log.e(TAG, "onComplete");
            // The SDK hands over its auth result as a JSONObject holding the token, its lifetime
            // and the open id; a missing key throws JSONException, and the outer catch only prints
            // it.
            JSONObject responseObject = (JSONObject) object;
            // Cleared as soon as authorization returns, before the profile and server requests
            // that follow.
            loggingIn = false;
            try {
                final String accessToken = responseObject.getString("access_token");
                final String expiresIn = responseObject.getString("expires_in");
                final String openId = responseObject.getString("openid");
                // Storing the token and open id on the shared Tencent instance lets getQQToken
                // build the token that UserInfo needs.
                CoreApplication.tencent.setAccessToken(accessToken, expiresIn);
                CoreApplication.tencent.setOpenId(openId);
                QQToken qqToken = CoreApplication.tencent.getQQToken();

                qqUserInfo = new UserInfo(getApplicationContext(), qqToken);
                qqUserInfo.getUserInfo(new IUiListener() {
                    @Override
                    public void onComplete(Object response) {
                        Log.e(TAG, "登录成功" + response.toString());
                        try {
                            JSONObject jsonObject = (JSONObject) response;
                            Log.e(TAG, jsonObject.toString());
                            // getString throws JSONException if the QQ profile lacks nickname,
                            // figureurl_qq_2 or gender, and the catch below then only prints it.
                            String name = jsonObject.getString("nickname");

                            String picUrl = jsonObject.getString("figureurl_qq_2"); // 头像地址
                            String gender = jsonObject.getString("gender"); // 性别、男女

                            // The server login carries the QQ nickname and gender together with
                            // the open id and token from the authorization step.
                            ApiRequest.create(ApiRequest.MODE_LOGIN, ApiConfig.userUrl)
                                      .setUseCache(false)
                                      .setResponseType(new TypeToken<Selfinfo>() {
                                      }.getType())
                                      .addParams("action", "qq_login",
                                              "name", name,
                                              "openid", openId,
                                              "sex", gender,
                                              "access_token", accessToken)
                                      .subscribe(new LoadingSubscriber<Selfinfo>() {
                                          @Override
                                          public void onNext(Selfinfo selfinfo) {
                                              super.onNext(selfinfo);
                                              // From here on, the app-wide profile is the server's
                                              // reply, and the signin preference marks the session
                                              // as logged in.
                                              CoreApplication.selfInfo = selfinfo;
                                              PrefsManager.getInstance().putBoolean("signin", true);

                                              // Posting LoginEvent also reaches this activity's
                                              // own subscriber, which finishes it.
                                              RxBus.getInstance().post(new LoginEvent());
                                              openMainActivity();
                                              MobclickAgent.onProfileSignIn("QQ", selfinfo.user_id);
                                              finish();
                                          }
                                      }.setShowLoading(true));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onError(UiError error) {
                        // A failed or cancelled profile fetch only logs, so no server login takes
                        // place.
                        Log.e(TAG, "登录失败" + error.toString());
                    }

                    @Override
                    public void onCancel() {
                        Log.e(TAG, "登录取消");
                    }
                });
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onError(UiError uiError) {
            // A failed or cancelled authorization only clears loggingIn, so another attempt can
            // start.
            Log.e(TAG, "授权失败");
            loggingIn = false;
        }

        @Override
        public void onCancel() {
            loggingIn = false;
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        inflateContent(R.layout.activity_login);
        bindViews();
        // Finishes this screen whenever a LoginEvent is posted, whichever login path posted it;
        // the disposable is released in onDestroy.
        subscription = RxBus.getInstance().toObservable(LoginEvent.class).subscribe(new Consumer<LoginEvent>() {
            @Override
            public void accept(LoginEvent event) throws Exception {
                finish();
            }
        });
    }

    private void bindViews() {
        titleLayout = (RelativeLayout) findViewById(R.id.title_pop);
        registerButton = (TextView) findViewById(R.id.bt_register);
        forgotPasswordButton = (TextView) findViewById(R.id.bt_findpassword);
        usernameInput = (EditText) findViewById(R.id.edt_username);
        passwordInput = (EditText) findViewById(R.id.edt_password);

        registerButton.setOnClickListener(this);
        forgotPasswordButton.setOnClickListener(this);
        findViewById(R.id.bt_wechat).setOnClickListener(this);
        findViewById(R.id.bt_qq).setOnClickListener(this);
        findViewById(R.id.bt_login).setOnClickListener(this);

        usernameInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // With a username typed, the top pop-up offers the forgot-password action; with
                // the field empty, it offers register.
                if (!TextUtils.isEmpty(usernameInput.getText())) {
                    titleLayout.setBackgroundResource(R.drawable.pop_forget_password);
                    registerButton.setVisibility(View.GONE);
                    forgotPasswordButton.setVisibility(View.VISIBLE);
                } else {
                    titleLayout.setBackgroundResource(R.drawable.pop_register);
                    registerButton.setVisibility(View.VISIBLE);
                    forgotPasswordButton.setVisibility(View.GONE);
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.bt_register) {
            openRegister();
        } else if (v.getId() == R.id.bt_findpassword) {
            openResetPassword();
        } else if (v.getId() == R.id.bt_wechat) {
            wechatLogin();
        } else if (v.getId() == R.id.bt_qq) {
            qqLogin();
        } else if (v.getId() == R.id.bt_login) {
            phoneLogin();
        }
    }

    private void openRegister() {
        // Register replaces this screen, while reset password opens on top of it, so back returns
        // here.
        startActivity(new Intent(this, RegisterActivity.class));
        finish();
    }

    private void openResetPassword() {
        startActivity(new Intent(this, ResetPasswordActivity.class));
    }

    private void phoneLogin() {
        // Checks run in order: phone number format, then a non-empty password, then no login
        // already running; the first check that fails shows a toast and stops.
        if (!ValidateUtil.isPhoneNumber(usernameInput.getText().toString())) {
            Toast.makeText(this, "请输入正确的手机号码", Toast.LENGTH_SHORT).show();
            return;
        }

        if (TextUtils.isEmpty(passwordInput.getText().toString())) {
            Toast.makeText(this, "密码不能为空", Toast.LENGTH_SHORT).show();
            return;
        }

        if (loggingIn) {
            ToastUtils.showToast("登录中...");
            return;
        }

        // Set before the request and cleared in onComplete or onError.
        loggingIn = true;
        ApiRequest.create(ApiRequest.MODE_LOGIN, ApiConfig.userUrl)
                  .setUseCache(false)
                  .setResponseType(new TypeToken<Selfinfo>() {
                  }.getType())
                  .addParams("action", "signin",
                          "identity", usernameInput.getText().toString(),
                          "password", passwordInput.getText().toString(),
                          "password_type", "1",
                          "utype", "1",
                          "campus", "0")
                  .subscribe(new LoadingSubscriber<Selfinfo>() {
                      @Override
                      public void onNext(Selfinfo selfinfo) {
                          super.onNext(selfinfo);
                          CoreApplication.selfInfo = selfinfo;
                          PrefsManager.getInstance().putBoolean("signin", true);

                          RxBus.getInstance().post(new LoginEvent());

                          // 如果还没有配置信息，在这里获取
                          if (CoreApplication.config == null) {
                              fetchConfig();
                          }

                          openMainActivity();
                          MobclickAgent.onProfileSignIn("phone", selfinfo.user_id);
                          finish();
                      }

                      @Override
                      public void onComplete() {
                          super.onComplete();
                          // Both onComplete and onError clear loggingIn, so a failed attempt can
                          // be retried.
                          loggingIn = false;
                      }

                      @Override
                      public void onError(Throwable e) {
                          super.onError(e);
                          loggingIn = false;
                      }
                  }.setShowLoading(true));
    }

    private void wechatLogin() {
        // Stops early when the WeChat API object is missing or the app is not installed, before
        // loggingIn is touched.
        if (CoreApplication.wxApi == null || !CoreApplication.wxApi.isWXAppInstalled()) {
            ToastUtils.showToast("用户未安装微信");
            return;
        }

        if (loggingIn) {
            ToastUtils.showToast("登录中...");
            return;
        }

        loggingIn = true;
        // snsapi_userinfo asks for profile access. This class does not receive the reply, so
        // loggingIn is cleared by onResume when the user comes back.
        SendAuth.Req req = new SendAuth.Req();
        req.scope = "snsapi_userinfo";
        req.state = "app_wechat";
        CoreApplication.wxApi.sendReq(req);
    }

    private void qqLogin() {
        if (loggingIn) {
            ToastUtils.showToast("登录中...");
            return;
        }

        loggingIn = true;
        // The SDK reports back through onActivityResult, which hands the data to qqLoginListener.
        CoreApplication.tencent.login(this, "all", qqLoginListener);
    }

    /**
     * 获取初始化配置
     */
    private void fetchConfig() {
        // Stores the fetched config app-wide, and cached responses are allowed.
        ApiRequest.create(ApiRequest.MODE_QUERY, ApiConfig.himiUrl)
                  .setUseCache(true)
                  .setResponseType(new TypeToken<Config>() {
                  }.getType())
                  .addParams("action", "config")
                  .subscribe(new LoadingSubscriber<Config>() {
                      @Override
                      public void onNext(Config config) {
                          CoreApplication.config = config;
                      }
                  });
    }

    private void openMainActivity() {
        try {
            // use reflection to launch main activity
            Class<?> clazz = Class.forName("com.syridex.english.activity.HimiMainActivity");
            Intent mainIntent = new Intent(this, clazz);
            startActivity(mainIntent);
            finish();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Any resume, such as coming back from the WeChat or QQ app, clears the flag, so a pending
        // attempt no longer blocks a new one.
        loggingIn = false; // reset this flag;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops the LoginEvent subscription so the bus no longer calls into this activity.
        RxUtils.dispose(subscription);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.e(TAG, "onActivityResult");
        // Only QQ's login request code is passed to the SDK, which then calls qqLoginListener.
        if (requestCode == Constants.REQUEST_LOGIN) {
            CoreApplication.tencent.handleLoginData(data, qqLoginListener);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
}
