/*
 * Reuses RegisterActivity's form, checks and code countdown, and changes only the title, the
 * verifysms type and the final request.
 */
package com.syridex.core.activity;

import com.syridex.bus.LoadingSubscriber;
import com.syridex.core.ToastUtils;
import com.syridex.net.ApiConfig;
import com.syridex.net.ApiRequest;

/**
 * Forgotten password: phone, SMS code and a new password (forget_password); then the user signs
 * in with the new one.
 */
public class ResetPasswordActivity extends RegisterActivity {

    @Override
    protected String getFormTitle() {
        return "重置密码";
    }

    @Override
    protected String getSmsType() {
        return "forget_password";
    }

    @Override
    protected void submit(String phone, String code, String password) {
        // Unlike registration, the answer is not parsed and no profile or sign-in flag is stored.
        // Completion shows a toast and closes the screen.
        ApiRequest.create(ApiRequest.MODE_SUBMIT, ApiConfig.userUrl)
                .setUseCache(false)
                .addParams("action", "forget_password",
                        "mobile", phone,
                        "sms_code", code,
                        "newpwd", password)
                .subscribe(new LoadingSubscriber<Object>() {
                    @Override
                    public void onComplete() {
                        // The loading subscriber's completion handling runs first, then the toast,
                        // then finish().
                        super.onComplete();
                        ToastUtils.showToast("密码已重置，请重新登录");
                        finish();
                    }
                }.setShowLoading(true));
    }
}
