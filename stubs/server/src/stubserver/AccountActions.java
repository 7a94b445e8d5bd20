// Stand-in for the account actions of the app's HTTP API server: SMS codes, register, password reset, QQ sign-in, profile and avatar changes, app version.
package stubserver;

import com.google.gson.JsonObject;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Random;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/** Account actions (RegisterActivity, ResetPasswordActivity, LoginActivity, GuideActivity, MyAvatarActivity, VersionCheckActivity). */
public class AccountActions {

    /** The last SMS code sent to each phone (tests read it as the user reads the message). */
    public static final Map<String, String> SMS_CODES = new ConcurrentHashMap<>();
    private static final Random RANDOM = new Random();

    static void register(ApiServer s) {
        // POST /verifysms mobile, type (register: the phone must be new; forget_password: known).
        s.on("/verifysms", "", c -> {
            String phone = c.param("mobile");
            if (phone == null || !phone.matches("1[3-9]\\d{9}")) {
                throw new ApiError(1, "手机号格式不正确");
            }
            boolean known = c.store.users.containsKey(phone);
            if ("register".equals(c.param("type")) && known) {
                throw new ApiError(1, "该手机号已注册");
            }
            if ("forget_password".equals(c.param("type")) && !known) {
                throw new ApiError(1, "该手机号未注册");
            }
            String code = String.format("%04d", RANDOM.nextInt(10000));
            SMS_CODES.put(phone, code);
            // No SMS goes out: whoever runs the stand-in reads the code here.
            System.out.println("SMS code for " + phone + ": " + code);
            return null;
        });

        // POST /app/user action=register identity, sms_code, password -> signed in, the profile.
        s.on("/app/user", "register", c -> {
            String phone = c.param("identity");
            checkCode(phone, c.param("sms_code"));
            if (c.store.users.containsKey(phone)) {
                throw new ApiError(1, "该手机号已注册");
            }
            String password = c.param("password");
            if (password == null || password.isEmpty()) {
                throw new ApiError(1, "密码不能为空");
            }
            SMS_CODES.remove(phone);
            User u = c.store.addUser(phone, password);
            c.signIn(u);
            return u.profile();
        });

        // POST /app/user action=forget_password mobile, sms_code, newpwd.
        s.on("/app/user", "forget_password", c -> {
            String phone = c.param("mobile");
            checkCode(phone, c.param("sms_code"));
            User u = c.store.users.get(phone);
            String password = c.param("newpwd");
            if (u == null) {
                throw new ApiError(1, "该手机号未注册");
            }
            if (password == null || password.isEmpty()) {
                throw new ApiError(1, "密码不能为空");
            }
            SMS_CODES.remove(phone);
            u.password = password;
            return null;
        });

        // POST /app/user action=qq_login openid, name, sex, access_token: one account per open id.
        s.on("/app/user", "qq_login", c -> {
            String openId = c.param("openid");
            if (openId == null || openId.isEmpty() || c.param("access_token") == null) {
                throw new ApiError(1, "QQ登录失败");
            }
            User u = c.store.users.get("qq_" + openId);
            if (u == null) {
                u = c.store.addUser("qq_" + openId, UUID.randomUUID().toString());
                u.nickname = c.param("name") == null ? "" : c.param("name");
            }
            c.signIn(u);
            return u.profile();
        });

        // POST /app/user action=update_info birthday (yyyy-MM-dd), photo_id (first-run guide).
        s.on("/app/user", "update_info", c -> {
            User u = c.user();
            String birthday = c.param("birthday");
            if (birthday != null && birthday.matches("\\d{4}-\\d{2}-\\d{2}")) {
                u.birth_year = Integer.parseInt(birthday.substring(0, 4));
            }
            Store.Avatar a = c.store.avatar(c.intParam("photo_id", 0));
            if (a != null) {
                u.photo_id = a.id;
                u.photo = a.url;
            }
            return u.profile();
        });

        // POST /app/user action=reset_photo photo_id: a free or bought avatar becomes the photo.
        s.on("/app/user", "reset_photo", c -> {
            User u = c.user();
            Store.Avatar a = avatar(c, c.intParam("photo_id", 0));
            if (a.price != 0 && !u.buy_avatars.contains(a.id)) {
                throw new ApiError(1, "请先购买该头像");
            }
            return use(u, a);
        });

        // POST /app/user action=buy_avatar avatar: pays its price in diamonds once, then uses it.
        s.on("/app/user", "buy_avatar", c -> {
            User u = c.user();
            Store.Avatar a = avatar(c, c.intParam("avatar", 0));
            if (a.price != 0 && !u.buy_avatars.contains(a.id)) {
                if (u.diamonds < a.price) {
                    throw new ApiError(1, "钻石不足");
                }
                u.diamonds -= a.price;
                u.buy_avatars.add(a.id);
            }
            return use(u, a);
        });

        // POST /app_version version (the app's version code), app -> VersionInfo.
        s.on("/app_version", "", c -> {
            JsonObject latest = Store.data("core_app_version.json").getAsJsonObject();
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("has_new_version", c.intParam("version", 0) < latest.get("version_code").getAsInt());
            m.put("version_name", latest.get("version_name").getAsString());
            m.put("description", latest.get("description").getAsString());
            m.put("url", latest.get("url").getAsString());
            return m;
        });
    }

    private static void checkCode(String phone, String code) throws ApiError {
        if (phone == null || code == null || !code.equals(SMS_CODES.get(phone))) {
            throw new ApiError(1, "验证码错误");
        }
    }

    private static Store.Avatar avatar(Call c, int id) throws ApiError {
        Store.Avatar a = c.store.avatar(id);
        if (a == null) {
            throw new ApiError(1, "头像不存在");
        }
        return a;
    }

    private static Map<String, Object> use(User u, Store.Avatar a) {
        u.photo_id = a.id;
        u.photo = a.url;
        return u.profile();
    }
}
