// Stand-in for the backend's account endpoints: login and the user's profile.
package backend;

import static backend.Backend.map;

class AccountRoutes {

    static void register() {
        Backend.route("/api/v2/auth/jiguang", false, r -> {
            if (r.get("code").isEmpty()) {
                throw new Backend.Refusal(40303, "登录失败");
            }
            return map("access_token", Backend.newUser().token);
        });
        Backend.route("/api/v2/member/info", true, r -> r.user.profile);
    }
}
