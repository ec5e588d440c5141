// Stand-in for the backend's account endpoints: logins (one-key, WeChat, phone code), the user's
// profile, binding WeChat or a phone, and the share card. Texted codes are printed, not sent;
// lastCode reads them as the phone would.
package backend;

import static backend.Backend.map;

import java.security.SecureRandom;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class AccountRoutes {

    private static final Map<String, String> codes = new HashMap<>();
    private static final Map<String, Backend.User> phones = new HashMap<>();
    private static final Set<String> wechatCodes = new HashSet<>();

    static void register() {
        Backend.route("/api/v2/auth/jiguang", false, r -> {
            if (r.get("code").isEmpty()) {
                throw new Backend.Refusal(40303, "登录失败");
            }
            return map("access_token", Backend.newUser().token);
        });
        Backend.route("/api/v2/member/info", true, r -> r.user.profile);
        Backend.route("/api/v2/auth/wechat", false, r -> {
            wechatCode(r);
            Backend.User user = Backend.newUser();
            user.profile.put("has_wechat", 1);
            return map("access_token", user.token);
        });
        Backend.route("/api/v2/auth/sms", false, r -> {
            String phone = phone(r);
            String code = String.valueOf(100000 + new SecureRandom().nextInt(900000));
            codes.put(phone, code);
            System.out.println("SMS to " + phone + ": " + code);
            return map("phone", phone);
        });
        Backend.route("/api/v2/auth/phone", false, r -> {
            String phone = checkCode(r);
            Backend.User user = owner(phone);
            if (user == null) {
                user = Backend.newUser();
                bindPhone(user, phone);
            }
            return map("access_token", user.token);
        });
        Backend.route("/api/v2/member/bind/wechat", true, r -> {
            if (Backend.num(r.user, "has_wechat") == 1) {
                throw new Backend.Refusal(40313, "已绑定微信");
            }
            wechatCode(r);
            r.user.profile.put("has_wechat", 1);
            return map("has_wechat", 1);
        });
        Backend.route("/api/v2/member/bind/phone", true, r -> {
            if (Backend.num(r.user, "has_phone") == 1) {
                throw new Backend.Refusal(40314, "已绑定手机号");
            }
            String phone = checkCode(r);
            if (owner(phone) != null) {
                throw new Backend.Refusal(40315, "该手机号已绑定其他账号");
            }
            bindPhone(r.user, phone);
            return map("has_phone", 1);
        });
        Backend.route("/api/v2/app/share", true, r -> {
            TaskRoutes.step(r.user, 1);
            return map(
                    "title", r.user.profile.get("nickname") + "邀请你一起来玩",
                    "desc", "玩游戏领红包，提现秒到账",
                    "ref", "https://www.app.example/share?referrer=" + r.user.profile.get("uuid"),
                    "img_url", "android.resource://com.evsanix.xclxx/drawable/ic_launcher_r");
        });
    }

    /** The code last texted to the number and not yet spent, as the phone shows it; null when none. */
    public static String lastCode(String phone) {
        synchronized (Backend.class) {
            return codes.get(phone);
        }
    }

    /** A WeChat authorization code is good once. */
    private static void wechatCode(Backend.Request r) throws Backend.Refusal {
        if (r.get("code").isEmpty() || !wechatCodes.add(r.get("code"))) {
            throw new Backend.Refusal(40310, "微信授权失败");
        }
    }

    private static String phone(Backend.Request r) throws Backend.Refusal {
        if (!r.get("phone").matches("1\\d{10}")) {
            throw new Backend.Refusal(40311, "请输入正确的手机号");
        }
        return r.get("phone");
    }

    /** The phone number of the request, once its texted code matches; the code is then spent. */
    private static String checkCode(Backend.Request r) throws Backend.Refusal {
        String phone = phone(r);
        if (r.get("code").isEmpty() || !r.get("code").equals(codes.get(phone))) {
            throw new Backend.Refusal(40312, "验证码错误");
        }
        codes.remove(phone);
        return phone;
    }

    /** The user the number is bound to, if that user is still known. */
    private static Backend.User owner(String phone) {
        Backend.User user = phones.get(phone);
        return user != null && Backend.user(user.token) == user ? user : null;
    }

    private static void bindPhone(Backend.User user, String phone) {
        phones.put(phone, user);
        user.profile.put("has_phone", 1);
    }
}
