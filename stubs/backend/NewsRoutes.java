// Stand-in for the backend's news and video endpoints: channel lists, the reading ring's coins and
// red envelopes, read counts, the SDK news reading task and the lucky bag (福袋).
package backend;

import static backend.Backend.map;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

class NewsRoutes {

    /** Ring: seconds a turn lasts, coins it pays, turns a day, turns to a red envelope, turns a page. */
    static final int TIME = 10;
    static final int COIN = 10;
    static final int CAP = 20;
    static final int TARGET = 5;
    static final int SINGLE = 3;
    static final int ENVELOPE_COIN = 50;
    static final double ENVELOPE_CASH = 0.1;
    /** SDK news task: seconds an article must be read, articles that complete it. */
    static final int READ_SECONDS = 10;
    static final int READS = 5;
    /** Lucky bag: openings a day, seconds between two. */
    static final int POCKETS = 3;
    static final int POCKET_WAIT = 600;

    static final String[] NEWS = {"推荐", "娱乐", "体育", "财经", "汽车", "科技"};
    static final String[] VIDEO = {"小视频", "搞笑"};

    static void register() {
        Backend.route("/api/v2/news/channels/android", false, r -> channels(r, "news", NEWS));
        Backend.route("/api/v2/video/channels/android", false, r -> channels(r, "video", VIDEO));
        for (String area : new String[]{"news", "video"}) {
            Backend.route("/api/v2/" + area + "/coin", true, r -> coin(r, area));
            Backend.route("/api/v2/" + area + "/redenv", true, r -> envelope(r, area));
            Backend.route("/api/v2/" + area + "/count", true, r -> {
                Map<String, Object> d = today(r.user, area);
                d.put("reads", n(d, "reads") + Math.max(0, r.getInt("v", 0)));
                return map("reads", d.get("reads"));
            });
        }
        Backend.route("/api/v2/news/sdk/zhuan/count", true, r -> {
            Map<String, Object> d = today(r.user, "zhuan");
            if (r.getInt("isfirstopen", 1) == 0 && n(d, "count") < READS) {
                d.put("count", n(d, "count") + 1);
                TaskRoutes.step(r.user, r.getInt("fid", 0) > 1000 && r.getInt("fid", 0) <= 1000 + NEWS.length ? 24 : 26);
            }
            return map("interval", READ_SECONDS, "max", READS, "count", n(d, "count"));
        });
        Backend.route("/api/v2/reward/pocket", true, NewsRoutes::pocket);
        // The red envelopes' ads (news 6, video 7) pay nothing themselves: the envelope claim that follows pays.
        Backend.slot(6, r -> map());
        Backend.slot(7, r -> map());
    }

    static Map<String, Object> channels(Backend.Request r, String area, String[] titles) {
        List<Object> list = new ArrayList<>();
        for (int i = 0; i < titles.length; i++) {
            list.add(map("title", titles[i], "channel", 1001 + i,
                    "url", "https://" + area + ".example/list/" + (i + 1) + "?catid=" + r.get("catid"),
                    "pattern", "^https?://" + area + "\\.example/list/"));
        }
        return map("list", list);
    }

    /** The ring's state; with a ticket, first claims the turn that ticket was given for. */
    static Map<String, Object> coin(Backend.Request r, String area) throws Backend.Refusal {
        Map<String, Object> d = today(r.user, area);
        int reward = 0;
        if (!r.get("ticket").isEmpty()) {
            if (n(d, "claims") >= CAP) {
                throw new Backend.Refusal(40360, "今天的金币已领完，明天再来");
            }
            if (!r.get("ticket").equals(d.get("ticket"))) {
                throw new Backend.Refusal(40361, "领取已失效");
            }
            reward = COIN;
            Backend.add(r.user, "point", reward);
            TaskRoutes.step(r.user, area.equals("news") ? 8 : 7);
            d.put("coins", n(d, "coins") + reward);
            d.put("claims", n(d, "claims") + 1);
            d.put("count", Math.min(TARGET, n(d, "count") + 1));
            d.remove("ticket");
        }
        d.putIfAbsent("ticket", UUID.randomUUID().toString());
        return ring(d, area, reward);
    }

    static Map<String, Object> envelope(Backend.Request r, String area) throws Backend.Refusal {
        Map<String, Object> d = today(r.user, area);
        if (n(d, "count") < TARGET) {
            throw new Backend.Refusal(40362, "还没有可领的红包");
        }
        d.put("count", 0);
        d.put("coins", n(d, "coins") + ENVELOPE_COIN);
        Backend.add(r.user, "point", ENVELOPE_COIN);
        Backend.addMoney(r.user, "cash_balance", ENVELOPE_CASH);
        Map<String, Object> m = ring(d, area, ENVELOPE_COIN);
        m.put("coupon", Backend.money(ENVELOPE_CASH));
        return m;
    }

    /** type 2 while a red envelope waits; status 1 at the day's cap, 2 while the envelope waits. */
    static Map<String, Object> ring(Map<String, Object> d, String area, int reward) {
        boolean full = n(d, "count") >= TARGET;
        return map("type", full ? 2 : 1, "status", n(d, "claims") >= CAP ? 1 : full ? 2 : 0,
                "time", TIME, "ticket", d.get("ticket"), "count", n(d, "count"), "target", TARGET,
                "single_num", SINGLE, "today_" + area + "_coin", n(d, "coins"), "today_" + area + "_total", n(d, "claims"),
                "reward", reward, "tip", (area.equals("news") ? "浏览资讯" : "观看视频") + "，进度条转满一圈即可领取金币");
    }

    /** GET: status 0 when today's bags are opened, interval the seconds until the next; POST opens one. */
    static Map<String, Object> pocket(Backend.Request r) throws Backend.Refusal {
        Map<String, Object> d = today(r.user, "pocket");
        Object next = d.get("next");
        long wait = next == null ? 0 : Math.max(0, ((Long) next - System.currentTimeMillis() + 999) / 1000);
        if ("POST".equals(r.method)) {
            if (n(d, "opened") >= POCKETS) {
                throw new Backend.Refusal(40363, "明天再领");
            }
            if (wait > 0) {
                throw new Backend.Refusal(40364, "福袋还未开启");
            }
            d.put("opened", n(d, "opened") + 1);
            d.put("next", System.currentTimeMillis() + POCKET_WAIT * 1000L);
            int coin = 50 * n(d, "opened");
            Backend.add(r.user, "point", coin);
            Backend.addMoney(r.user, "cash_balance", 0.05);
            return map("coin", coin, "coupon", Backend.money(0.05));
        }
        return map("status", n(d, "opened") >= POCKETS ? 0 : 1, "interval", wait);
    }

    @SuppressWarnings("unchecked")
    static Map<String, Object> today(Backend.User user, String area) {
        return (Map<String, Object>) user.state.computeIfAbsent(area + "/" + LocalDate.now(), k -> new HashMap<String, Object>());
    }

    static int n(Map<String, Object> d, String key) {
        Object v = d.get(key);
        return v == null ? 0 : (Integer) v;
    }
}
