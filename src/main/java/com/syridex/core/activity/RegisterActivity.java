/*
 * Collects a phone number, an SMS code and a password, then creates the account. The send-code
 * button checks only the phone, calls verifySms with getSmsType(), and locks itself until a
 * 60-second countdown ends, or unlocks at once on error. Submit checks all three fields and hands
 * their texts to submit(). On success, submit() stores the returned profile, marks the user signed
 * in, posts LoginEvent, opens the main screen and closes this one. Subclasses change the title,
 * the SMS type and the final request through the three protected hooks, and onDestroy stops any
 * running countdown.
 */
package com.syridex.core.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.reflect.TypeToken;
import com.syridex.base.prefs.PrefsManager;
import com.syridex.base.util.ValidateUtil;
import com.syridex.bus.LoadingSubscriber;
import com.syridex.bus.RxBus;
import com.syridex.bus.event.LoginEvent;
import com.syridex.core.CoreApplication;
import com.syridex.core.R;
import com.syridex.core.ToastUtils;
import com.syridex.core.bean.Selfinfo;
import com.syridex.net.ApiConfig;
import com.syridex.net.ApiRequest;
import com.umeng.analytics.MobclickAgent;

/**
 * New account: phone, SMS code (verifysms) and password; a registered user is signed in and the
 * home screen opens. ResetPasswordActivity reuses the form for a new password.
 */
public class RegisterActivity extends BaseActivity implements View.OnClickListener {

    protected EditText phoneInput;
    protected EditText codeInput;
    protected EditText passwordInput;
    private Button sendCodeButton;
    /**
     * Null until the first code is sent. The button stays disabled while a timer runs, so a new
     * timer is only made after the last one has finished.
     */
    private CountDownTimer countDown;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        inflateContent(R.layout.core_activity_register);
        ((TextView) findView(R.id.tv_form_title)).setText(getFormTitle());
        phoneInput = findView(R.id.edt_phone);
        codeInput = findView(R.id.edt_sms_code);
        passwordInput = findView(R.id.edt_new_password);
        sendCodeButton = findView(R.id.btn_send_code);
        sendCodeButton.setOnClickListener(this);
        findView(R.id.btn_submit).setOnClickListener(this);
        findView(R.id.iv_back).setOnClickListener(this);
    }

    protected String getFormTitle() {
        return "注册";
    }

    /**
     * The verifysms type: the server checks the phone is new (register) or known (forget_password).
     */
    protected String getSmsType() {
        return "register";
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_send_code) {
            sendCode();
        } else if (v.getId() == R.id.btn_submit) {
            // Checks the fields in order (phone, code, password) and stops at the first failure
            // with its toast.
            if (checkInput(true)) {
                // Reads the texts at tap time and passes them as plain strings, so an overriding
                // submit() needs no access to the views.
                submit(phoneInput.getText().toString(), codeInput.getText().toString(),
                        passwordInput.getText().toString());
            }
        } else if (v.getId() == R.id.iv_back) {
            finish();
        }
    }

    /**
     * Refuses a malformed phone, and with all set an empty code or password, by a toast like
     * LoginActivity's.
     */
    private boolean checkInput(boolean all) {
        // The phone is checked in both modes. With all false, an empty code and password still
        // pass, so sending a code needs only a well-formed number.
        if (!ValidateUtil.isPhoneNumber(phoneInput.getText().toString())) {
            Toast.makeText(this, "请输入正确的手机号码", Toast.LENGTH_SHORT).show();
            return false;
        }
        if (all && TextUtils.isEmpty(codeInput.getText().toString())) {
            Toast.makeText(this, "验证码不能为空", Toast.LENGTH_SHORT).show();
            return false;
        }
        if (all && TextUtils.isEmpty(passwordInput.getText().toString())) {
            Toast.makeText(this, "密码不能为空", Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }

    private void sendCode() {
        // Only the phone matters here; the code and password may still be empty.
        if (!checkInput(false)) {
            return;
        }
        // The button rests until the code is sent and for a minute after, or until an error.
        sendCodeButton.setEnabled(false);
        // Caching is off, so each tap reaches the server. The type tells the server which kind of
        // phone is expected.
        ApiRequest.create(ApiRequest.MODE_SUBMIT, ApiConfig.verifySmsUrl)
                .setUseCache(false)
                .addParams("mobile", phoneInput.getText().toString(), "type", getSmsType())
                .subscribe(new LoadingSubscriber<Object>() {
                    @Override
                    public void onComplete() {
                        // The loading subscriber's own completion handling runs before the toast.
                        super.onComplete();
                        ToastUtils.showToast("验证码已发送");
                        // The countdown starts only after the server accepts the request; until
                        // then the button stays disabled.
                        startCountDown();
                    }

                    @Override
                    public void onError(Throwable t) {
                        super.onError(t);
                        // A failed send re-enables the button straight away so the user can retry;
                        // no countdown starts.
                        sendCodeButton.setEnabled(true);
                    }
                }.setShowLoading(true));
    }

    private void startCountDown() {
        // Runs 60000 ms with a tick every 1000 ms. The label shows whole seconds by integer
        // division, e.g. 59990 ms left gives 59990 / 1000 = 59, shown as "59s".
        countDown = new CountDownTimer(60000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                sendCodeButton.setText(millisUntilFinished / 1000 + "s");
            }

            @Override
            public void onFinish() {
                // Restores the button's label and lets the user request another code.
                sendCodeButton.setText("获取验证码");
                sendCodeButton.setEnabled(true);
            }
        }.start();
    }

    protected void submit(String phone, String code, String password) {
        // Registers at userUrl and parses the answer into Selfinfo. The phone is sent as identity,
        // while ResetPasswordActivity sends it as mobile.
        ApiRequest.create(ApiRequest.MODE_REGISTER, ApiConfig.userUrl)
                .setUseCache(false)
                .setResponseType(new TypeToken<Selfinfo>() {
                }.getType())
                .addParams("action", "register",
                        "identity", phone,
                        "sms_code", code,
                        "password", password)
                .subscribe(new LoadingSubscriber<Selfinfo>() {
                    @Override
                    public void onSuccess(Selfinfo selfinfo) {
                        // Signed in as after a phone login.
                        CoreApplication.selfInfo = selfinfo;
                        // The profile is set before LoginEvent is posted, so any listener that
                        // reads CoreApplication.selfInfo sees the new user.
                        PrefsManager.getInstance().putBoolean("signin", true);
                        RxBus.getInstance().post(new LoginEvent());
                        // Records the sign-in in analytics with provider "phone" and the new
                        // user's id.
                        MobclickAgent.onProfileSignIn("phone", selfinfo.user_id);
                        openMainActivity();
                        finish();
                    }
                }.setShowLoading(true));
    }

    private void openMainActivity() {
        try {
            // The main screen is resolved by class name at run time. If that class is absent, the
            // exception is printed and no screen opens, but onSuccess still finishes this one.
            startActivity(new Intent(this, Class.forName("com.syridex.english.activity.HimiMainActivity")));
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // countDown is null when no code was sent. Cancelling stops ticks from touching the button
        // after the screen is gone.
        if (countDown != null) {
            countDown.cancel();
        }
    }
}
