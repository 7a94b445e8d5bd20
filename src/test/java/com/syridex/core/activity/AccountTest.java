/*
 * Robolectric tests of signing in, registering and resetting a password against the test server's
 * store. Each test starts with no session cookie and no selfInfo and drives the screens through
 * CoreTest's helpers. It then checks the cookie, CoreApplication.selfInfo, saved preferences, bus
 * events or the latest toast. Registration and reset take their SMS code from
 * AccountActions.SMS_CODES by phone.
 */
package com.syridex.core.activity;

import com.syridex.base.http.SessionManager;
import com.syridex.base.prefs.PrefsManager;
import com.syridex.bus.RxBus;
import com.syridex.bus.event.LoginEvent;
import com.syridex.core.CoreApplication;
import com.syridex.core.R;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.disposables.Disposable;
import stubserver.AccountActions;
import stubserver.User;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class AccountTest extends CoreTest {

    /**
     * Both the cookie and selfInfo are static, so clearing them keeps one test's sign-in out of
     * the next.
     */
    @Before
    public void signedOut() {
        SessionManager.clearCookie();
        CoreApplication.selfInfo = null;
    }

    private LoginActivity login(String phone, String password) {
        LoginActivity a = start(LoginActivity.class);
        type(a, R.id.edt_username, phone);
        type(a, R.id.edt_password, password);
        click(a, R.id.bt_login);
        return a;
    }

    @Test
    public void phoneLoginSignsInAndAsksForHome() {
        final List<Object> events = new ArrayList<>();
        // Subscribes before logging in so the LoginEvent posted on success is caught; exactly one
        // must arrive.
        Disposable d = RxBus.getInstance().toObservable(LoginEvent.class).subscribe(events::add);
        LoginActivity a = login("13800138000", "123456");
        waitFor(finishing(a));
        d.dispose();
        assertEquals("10001", CoreApplication.selfInfo.user_id);
        assertTrue(SessionManager.getCookie().startsWith("session="));
        assertTrue(PrefsManager.getInstance().getString("selfinfo", "").contains("10001"));
        assertTrue(PrefsManager.getInstance().getBoolean("signin", false));
        assertEquals(1, events.size());
        // The home screen class belongs to another module, so the started-activity check runs only
        // when that class is on the classpath.
        try {
            Class<?> home = Class.forName("com.syridex.english.activity.HimiMainActivity");
            assertEquals(home.getName(), org.robolectric.Shadows.shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        } catch (ClassNotFoundException notBuiltHere) {
            // the home screen is another module's
        }
    }

    @Test
    public void loginRefusesBadInputAndShowsServerText() {
        // A ten-digit phone and then an empty password are each refused on the spot with a toast,
        // and the null cookie shows neither signed in.
        LoginActivity a = login("1380013800", "123456");
        assertEquals("请输入正确的手机号码", ShadowToast.getTextOfLatestToast());
        a = login("13800138000", "");
        assertEquals("密码不能为空", ShadowToast.getTextOfLatestToast());
        assertNull(SessionManager.getCookie());
        // A wrong password brings the server's error text, while the screen stays open and
        // selfInfo stays null.
        a = login("13800138000", "wrong");
        waitForToast("手机号或密码错误");
        assertFalse(a.isFinishing());
        assertNull(CoreApplication.selfInfo);
    }

    @Test
    public void qqLoginReachesQqLoginAndWechatIsNotInstalled() {
        LoginActivity a = start(LoginActivity.class);
        // WeChat is not installed in the test environment, so its button only toasts; the QQ
        // button signs in with a nickname starting with QQ.
        click(a, R.id.bt_wechat);
        waitForToast("用户未安装微信");
        click(a, R.id.bt_qq);
        waitFor(finishing(a));
        assertTrue(CoreApplication.selfInfo.nickname.startsWith("QQ"));
        assertTrue(SessionManager.getCookie().startsWith("session="));
    }

    @Test
    @Config(qualifiers = "w640dp-h360dp-land-mdpi")
    public void registerAndFindPasswordShowTheirWords() {
        LoginActivity a = start(LoginActivity.class);
        assertEquals("注册", text(a.findViewById(R.id.bt_register)));
        assertTrue(a.findViewById(R.id.bt_register).isShown());
        type(a, R.id.edt_username, "138");
        assertFalse(a.findViewById(R.id.bt_register).isShown());
        assertEquals("忘记密码", text(a.findViewById(R.id.bt_findpassword)));
        assertTrue(a.findViewById(R.id.bt_findpassword).isShown());
    }

    /**
     * Waits for the code-sent toast before typing the code, because the code is issued for the
     * phone only when the send request is answered.
     */
    private void fillForm(RegisterActivity a, String phone, String password) {
        type(a, R.id.edt_phone, phone);
        click(a, R.id.btn_send_code);
        waitForToast("验证码已发送");
        type(a, R.id.edt_sms_code, AccountActions.SMS_CODES.get(phone));
        type(a, R.id.edt_new_password, password);
    }

    @Test
    public void registerWithSmsCodeSignsIn() {
        RegisterActivity a = start(RegisterActivity.class);
        type(a, R.id.edt_phone, "139");
        click(a, R.id.btn_send_code);
        assertEquals("请输入正确的手机号码", ShadowToast.getTextOfLatestToast());
        String phone = newPhone();
        fillForm(a, phone, "");
        click(a, R.id.btn_submit);
        assertEquals("密码不能为空", ShadowToast.getTextOfLatestToast());
        // A wrong code is refused by the server; the right one registers and signs in, giving
        // selfInfo the user id the store holds for the phone.
        type(a, R.id.edt_new_password, "secret");
        type(a, R.id.edt_sms_code, "x");
        click(a, R.id.btn_submit);
        waitForToast("验证码错误");
        type(a, R.id.edt_sms_code, AccountActions.SMS_CODES.get(phone));
        click(a, R.id.btn_submit);
        waitFor(finishing(a));
        assertEquals(String.valueOf(server.store.users.get(phone).user_id), CoreApplication.selfInfo.user_id);
        assertTrue(SessionManager.getCookie().startsWith("session="));
    }

    @Test
    public void resetPasswordThenSignInWithTheNewOne() {
        String phone = newPhone();
        ResetPasswordActivity a = start(ResetPasswordActivity.class);
        type(a, R.id.edt_phone, phone);
        click(a, R.id.btn_send_code);
        waitForToast("该手机号未注册");
        User u;
        // The store is shared with the server, so the user is added under its lock; before that,
        // sending a code fails because the phone is unregistered.
        synchronized (server.store) {
            u = server.store.addUser(phone, "old");
        }
        fillForm(a, phone, "new1");
        click(a, R.id.btn_submit);
        waitFor(finishing(a));
        assertEquals("new1", u.password);
        LoginActivity login = login(phone, "new1");
        waitFor(finishing(login));
        assertEquals(String.valueOf(u.user_id), CoreApplication.selfInfo.user_id);
    }
}
