// Stand-in for the backend's account endpoints: logins (one-key, WeChat, phone code), the user's
// profile, binding WeChat or a phone, and the share card. Each login finds the account bound to its
// phone number or WeChat account (asked of the one-key login and WeChat stand-ins for a token or
// code), or makes one bound to it. Texted codes are printed, not sent; lastCode reads them as the
// phone would.
package backend;

import static backend.Backend.map;

import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;

import cn.jiguang.verifysdk.api.JVerificationInterface;

public class AccountRoutes {

    private static final Map<String, String> codes = new HashMap<>();
    private static final Map<String, Backend.User> phones = new HashMap<>();
    private static final Map<String, Backend.User> wechats = new HashMap<>();

    static void register() {
        Backend.route("/api/v2/auth/jiguang", false, r -> {
            String phone = JVerificationInterface.phoneOf(r.get("code"));
            if (phone == null) {
                throw new Backend.Refusal(40303, "登录失败");
            }
            return map("access_token", account(phones, phone, "has_phone").token);
        });
        Backend.route("/api/v2/member/info", true, r -> r.user.profile);
        Backend.route("/api/v2/auth/wechat", false, r -> map("access_token", account(wechats, wechatAccount(r), "has_wechat").token));
        Backend.route("/api/v2/auth/sms", false, r -> {
            String phone = phone(r);
            String code = String.valueOf(100000 + new SecureRandom().nextInt(900000));
            codes.put(phone, code);
            System.out.println("SMS to " + phone + ": " + code);
            return map("phone", phone);
        });
        Backend.route("/api/v2/auth/phone", false, r -> map("access_token", account(phones, checkCode(r), "has_phone").token));
        Backend.route("/api/v2/member/bind/wechat", true, r -> {
            if (Backend.num(r.user, "has_wechat") == 1) {
                throw new Backend.Refusal(40313, "已绑定微信");
            }
            String wechat = wechatAccount(r);
            if (owner(wechats, wechat) != null) {
                throw new Backend.Refusal(40316, "该微信已绑定其他账号");
            }
            bind(wechats, r.user, wechat, "has_wechat");
            return map("has_wechat", 1);
        });
        Backend.route("/api/v2/member/bind/phone", true, r -> {
            if (Backend.num(r.user, "has_phone") == 1) {
                throw new Backend.Refusal(40314, "已绑定手机号");
            }
            String phone = checkCode(r);
            if (owner(phones, phone) != null) {
                throw new Backend.Refusal(40315, "该手机号已绑定其他账号");
            }
            bind(phones, r.user, phone, "has_phone");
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

    /** The WeChat account of the request's authorization code, which is good once. */
    private static String wechatAccount(Backend.Request r) throws Backend.Refusal {
        String wechat = WXAPIFactory.accountOf(r.get("code"));
        if (wechat == null) {
            throw new Backend.Refusal(40310, "微信授权失败");
        }
        return wechat;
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

    /** The user the number or WeChat account is bound to, if that user is still known. */
    private static Backend.User owner(Map<String, Backend.User> bound, String key) {
        Backend.User user = bound.get(key);
        return user != null && Backend.user(user.token) == user ? user : null;
    }

    /** The user bound to the number or WeChat account, or a new user bound to it. */
    private static Backend.User account(Map<String, Backend.User> bound, String key, String flag) {
        Backend.User user = owner(bound, key);
        if (user == null) {
            user = Backend.newUser();
            bind(bound, user, key, flag);
        }
        return user;
    }

    private static void bind(Map<String, Backend.User> bound, Backend.User user, String key, String flag) {
        bound.put(key, user);
        user.profile.put(flag, 1);
    }
}
