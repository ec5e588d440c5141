// Stand-in for the backend's task-centre endpoints: the task list and its claims, the video-download,
// watch-video, voice, link, web-page and app-trial tasks, the lucky wheel, and what the rewarded ads
// of their slots pay. A coupon is a hundredth of a yuan of cash_balance.
package backend;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;

import static backend.Backend.map;

/**
 * Registers the task-centre routes and ad slots on Backend, keeping each user's progress in maps
 * and sets under user.state: "steps" counts the steps done per task id (task 2 instead counts 1
 * once has_phone is set), "waits" holds cooldown end times, and "claimed" holds the ids already
 * paid. open() refuses a task once its step count reaches the steps column of TASKS. Tasks whose
 * last column is true pay their coin and redbag once, through zhuan2/done; the others pay on each
 * step through pay(), which adds coins to point and yuan to cash_balance. Most paying routes
 * demand a random ticket that an earlier call stored in state, and most remove it on use. Task 27
 * pays half at index and the rest after 60 s summed over start/end pairs. Tasks 30 and 31 pay once
 * the time read from the client's t parameter reaches 60 s.
 */
class TaskRoutes {

    /** id, title, desc, coin, redbag (yuan), steps, claimed (true: zhuan2/done pays once all steps are done; false: each step pays). */
    private static final Object[][] TASKS = {
            {10, "每日签到", "签到领金币和红包", 0, "0", 1, false},
            {1, "邀请好友", "分享给好友或朋友圈", 100, "0", 1, true},
            {2, "绑定手机号", "绑定手机号，账户更安全", 200, "0", 1, true},
            {3, "开启日历提醒", "每天提醒你来领奖励", 100, "0", 1, true},
            {4, "幸运转盘", "每天可转5次", 100, "0.30", 5, false},
            {6, "看视频下载APP", "看完视频并试玩APP", 300, "0.10", 1, false},
            {11, "看视频试玩APP", "看完视频并试玩APP", 300, "0.10", 1, false},
            {13, "看视频体验APP", "看完视频并试玩APP", 300, "0.10", 1, false},
            {7, "刷小视频", "看小视频领金币", 100, "0", 1, true},
            {8, "阅读赚红包", "阅读文章领红包", 100, "0.05", 1, true},
            {9, "看视频", "看完视频领金币", 100, "0.05", 5, false},
            {14, "刷抖音赚钱", "浏览抖音视频", 150, "0", 3, true},
            {15, "语音红包", "读出口令领金币", 500, "0", 3, false},
            {16, "支付宝红包", "打开支付宝领红包", 100, "0", 1, true},
            {17, "外卖红包", "浏览外卖页面", 100, "0", 1, true},
            {18, "美团红包", "打开美团领红包", 100, "0", 1, true},
            {21, "看点", "浏览看点列表", 100, "0", 1, true},
            {22, "看视频赚金币", "浏览视频页面", 200, "0", 5, true},
            {24, "百度新闻", "阅读新闻领金币", 100, "0", 1, true},
            {25, "截图任务", "完成截图任务", 300, "0", 1, true},
            {26, "资讯", "阅读资讯领金币", 100, "0", 1, true},
            {27, "试玩APP", "下载APP并试玩60秒", 600, "0.30", 1, false},
            {30, "注册体验APP", "下载APP并注册体验60秒", 800, "0.50", 1, false},
            {31, "试玩体验APP", "下载APP并体验60秒", 800, "0.50", 1, false},
    };
    private static final Object[][] PRIZES = {{"10金币", 10, "0"}, {"50金币", 50, "0"}, {"0.1元", 0, "0.10"},
            {"100金币", 100, "0"}, {"20金币", 20, "0"}, {"0.3元", 0, "0.30"}};
    private static final int PAGE_INTERVAL = 10;
    private static final long VIDEO_WAIT = 30000;
    private static final Random random = new Random();

    static void register() {
        Backend.route("/api/v3/zhuan2/index", false, r -> {
            List<Object> items = new ArrayList<>();
            for (Object[] t : TASKS) {
                items.add(item(r.user, t));
            }
            return map("items", items);
        });
        Backend.route("/api/v3/zhuan2/done", true, r -> {
            Object[] t = task(r.getInt("id", -1));
            int id = (int) t[0];
            if (!(boolean) t[6] || count(r.user, id) < (int) t[5] || !set(r.user, "claimed").add(String.valueOf(id))) {
                throw new Backend.Refusal(40001, "任务未完成或已领取");
            }
            pay(r.user, (int) t[3], (String) t[4]);
            return map("double", 1, "coin", t[3], "redbag", t[4], "ticket", RewardRoutes.doubleTicket(r.user, (int) t[3]));
        });
        Backend.route("/api/v3/zhuan2/video", true, r -> {
            open(r.user, 9);
            if (wait(r.user, 9) > 0) {
                throw new Backend.Refusal(40001, "请稍后再来");
            }
            String ticket = ticket();
            r.user.state.put("videoticket", ticket);
            return map("ticket", ticket);
        });
        Backend.slot(9, r -> {
            if (r.user == null || !r.get("ticket").equals(r.user.state.remove("videoticket"))) {
                throw new Backend.Refusal(40001, "请按要求完成任务");
            }
            Object[] t = open(r.user, 9);
            step(r.user, 9);
            state(r.user, "waits").put("9", System.currentTimeMillis() + VIDEO_WAIT);
            pay(r.user, (int) t[3], (String) t[4]);
            return map("reward", t[3], "redbag", t[4]);
        });
        // These ads pay nothing themselves: the task they belong to pays once its own steps are done.
        for (int slot : new int[]{11, 16, 20, 25, 29, 30}) {
            Backend.slot(slot, r -> map("reward", 0, "redbag", "0"));
        }
        Backend.route("/api/v2/videodown/index", true, r -> {
            int id = r.getInt("id", -1);
            if (!Arrays.asList(6, 11, 13).contains(id)) {
                throw new Backend.Refusal(40400, "任务不存在");
            }
            Object[] t = open(r.user, id);
            if (!r.get("ticket").isEmpty()) {
                if (!set(r.user, "nonces").remove(r.get("ticket"))) {
                    throw new Backend.Refusal(40001, "请按要求完成任务");
                }
                step(r.user, id);
                pay(r.user, (int) t[3], (String) t[4]);
                if (id == 6) {
                    RewardRoutes.videoTaskDone(r.user);
                }
            }
            return map("coin", t[3], "coupon", coupon((String) t[4]));
        });
        Backend.route("/api/v2/zhuan/aliaaa", true, r -> link(r.user, 16, "alipays://platformapi/startapp"));
        Backend.route("/api/v2/zhuan/mt", true, r -> link(r.user, 18, "imeituan://www.meituan.com/home"));
        Backend.route("/api/v2/zhuan/web", true, r -> {
            int id = r.getInt("id", -1);
            String url = id == 14 ? "https://www.douyin.com/" : id == 17 ? "https://h5.waimai.meituan.com/" : id == 22 ? "https://www.ixigua.com/" : null;
            if (url == null) {
                throw new Backend.Refusal(40400, "任务不存在");
            }
            Object[] t = task(id);
            if (r.get("read").equals("1") && count(r.user, id) < (int) t[5]) {
                step(r.user, id);
            }
            return map("title", t[1], "url", url, "interval", PAGE_INTERVAL, "max", t[5], "count", Math.min(count(r.user, id), (int) t[5]));
        });
        Backend.route("/api/v2/voice/index", true, r -> {
            open(r.user, 15);
            if (r.get("sign").isEmpty()) {
                String ticket = ticket();
                r.user.state.put("voiceticket", ticket);
                return map("ticket", ticket);
            }
            if (!r.get("ticket").equals(r.user.state.get("voiceticket")) || !r.get("sign").equals(md5(r.get("tagid") + r.get("icpm")))
                    || !set(r.user, "voicetags").add(r.get("tagid"))) {
                throw new Backend.Refusal(40001, "请按要求完成任务");
            }
            float ecpm = Float.parseFloat(r.get("icpm"));
            int coin = Math.round(ecpm * 5);
            int coupon = ecpm > 10 ? Math.round(ecpm * 0.4f) : 0;
            step(r.user, 15);
            pay(r.user, coin, Backend.money(coupon / 100.0));
            return map("coin", coin, "coupon", coupon, "message", "获得" + coin + "金币");
        });
        trial2();
        trial3();
        Backend.route("/api/v2/zhuanpan/index", true, r -> {
            List<Object> names = new ArrayList<>();
            for (Object[] p : PRIZES) {
                names.add(p[0]);
            }
            return map("prizes", names, "num", (int) task(4)[5] - count(r.user, 4));
        });
        Backend.route("/api/v2/zhuanpan/draw", true, r -> {
            Object[] t = open(r.user, 4);
            int index = random.nextInt(PRIZES.length);
            step(r.user, 4);
            pay(r.user, (int) PRIZES[index][1], (String) PRIZES[index][2]);
            return map("index", index, "coin", PRIZES[index][1], "redbag", PRIZES[index][2], "num", (int) t[5] - count(r.user, 4));
        });
    }

    /** Task 27: the ad (its click gives the ticket, an install seen meanwhile is reported) pays half, then 60 s in the installed app the rest. */
    private static void trial2() {
        Backend.route("/api/v2/videodown2/click", true, r -> {
            open(r.user, 27);
            String ticket = ticket();
            r.user.state.put("v2ticket", ticket);
            r.user.state.remove("v2down");
            return map("ticket", ticket);
        });
        Backend.route("/api/v2/videodown2/down", true, r -> {
            if (r.user.state.containsKey("v2ticket")) {
                r.user.state.put("v2down", true);
            }
            return map("down", r.user.state.containsKey("v2down") ? 1 : 0);
        });
        Backend.route("/api/v2/videodown2/index", true, r -> {
            Object[] t = open(r.user, 27);
            int coin = (int) t[3];
            int coupon = coupon((String) t[4]);
            if (r.get("ticket").isEmpty()) {
                return map("coin", coin, "coupon", coupon);
            }
            if (!r.get("ticket").equals(r.user.state.remove("v2ticket"))) {
                throw new Backend.Refusal(40001, "请按要求完成任务");
            }
            pay(r.user, coin / 2, Backend.money(coupon / 2 / 100.0));
            if (r.user.state.remove("v2down") == null) {
                step(r.user, 27);
                return map("coin", coin / 2, "coupon", coupon / 2);
            }
            int[] budget = {coin - coin / 2, coupon - coupon / 2, 0};
            r.user.state.put("v2budget", budget);
            return map("coin", coin / 2, "coupon", coupon / 2, "budget_coin", budget[0], "budget_coupon", budget[1], "time", 0);
        });
        Backend.route("/api/v2/videodown2/start", true, r -> {
            if (!r.user.state.containsKey("v2budget")) {
                throw new Backend.Refusal(40001, "请先完成视频任务");
            }
            String ticket = ticket();
            r.user.state.put("v2start", ticket);
            r.user.state.put("v2startat", System.currentTimeMillis());
            return map("ticket", ticket);
        });
        Backend.route("/api/v2/videodown2/end", true, r -> {
            int[] budget = (int[]) r.user.state.get("v2budget");
            if (budget == null || !r.get("ticket").equals(r.user.state.remove("v2start"))) {
                throw new Backend.Refusal(40001, "请按要求完成任务");
            }
            budget[2] += (int) ((System.currentTimeMillis() - (long) r.user.state.get("v2startat")) / 1000);
            if (budget[2] < 60) {
                return map("budget_coin", budget[0], "budget_coupon", budget[1], "time", budget[2]);
            }
            r.user.state.remove("v2budget");
            step(r.user, 27);
            pay(r.user, budget[0], Backend.money(budget[1] / 100.0));
            return map("coin", budget[0]);
        });
    }

    /** Tasks 30 and 31: start gives the ticket; index with it and the time used (t) pays once that reaches 60 s. */
    private static void trial3() {
        Backend.route("/api/v3/videodown3/start", true, r -> {
            int id = trial3id(r);
            open(r.user, id);
            String ticket = ticket();
            r.user.state.put("v3ticket" + id, ticket);
            return map("ticket", ticket);
        });
        Backend.route("/api/v3/videodown3/index", true, r -> {
            int id = trial3id(r);
            Object[] t = open(r.user, id);
            if (r.get("ticket").isEmpty()) {
                return map("coin", t[3], "redbag", t[4], "coupon", coupon((String) t[4]));
            }
            if (!r.get("ticket").equals(r.user.state.get("v3ticket" + id))) {
                throw new Backend.Refusal(40001, "请按要求完成任务");
            }
            // t is the time used in ms, then two random digits, then the user's uuid.
            String used = r.get("t");
            String uuid = String.valueOf(r.user.profile.get("uuid"));
            used = used.endsWith(uuid) ? used.substring(0, used.length() - uuid.length()) : used;
            long ms;
            try {
                ms = Long.parseLong(used.substring(0, used.length() - 2));
            } catch (RuntimeException e) {
                ms = 0;
            }
            if (ms < 60000) {
                return map("time", Math.max(0, ms / 1000));
            }
            r.user.state.remove("v3ticket" + id);
            step(r.user, id);
            pay(r.user, (int) t[3], (String) t[4]);
            return map("coin", t[3], "redbag", t[4]);
        });
    }

    private static int trial3id(Backend.Request r) throws Backend.Refusal {
        int id = r.getInt("id", -1);
        if (id != 30 && id != 31) {
            throw new Backend.Refusal(40400, "任务不存在");
        }
        return id;
    }

    /** One more step of a task done; other areas' routes call it for their tasks (sign-in 10, share 1, calendar 3, news and video 8, 7, 看点 list 21, Baidu news 24, content SDK 26). */
    static void step(Backend.User user, int id) {
        Map<Object, Object> steps = state(user, "steps");
        steps.put(String.valueOf(id), count(user, id) + 1);
    }

    private static int count(Backend.User user, int id) {
        if (id == 2) {
            return Backend.num(user, "has_phone") > 0 ? 1 : 0;
        }
        Object n = state(user, "steps").get(String.valueOf(id));
        return n == null ? 0 : (int) n;
    }

    private static Map<String, Object> item(Backend.User user, Object[] t) {
        int id = (int) t[0];
        int steps = (int) t[5];
        int done = user == null ? 0 : Math.min(count(user, id), steps);
        long wait = user == null ? 0 : wait(user, id);
        int st;
        if (user == null) {
            st = 0;
        } else if ((boolean) t[6]) {
            st = set(user, "claimed").contains(String.valueOf(id)) ? 2 : done >= steps ? 1 : 0;
        } else {
            st = done >= steps ? 2 : wait > 0 ? 1 : 0;
        }
        return map("id", id, "st", st, "title", t[1], "desc", t[2], "jinbi", t[3], "redbag", t[4], "high", id == 4 || id == 15 ? 1 : 0,
                "rate", done + "$" + steps, "text", st == 2 ? "已完成" : "去完成", "time", st == 1 ? wait : 0);
    }

    /** Seconds until the task can be done again. */
    private static long wait(Backend.User user, int id) {
        Object at = state(user, "waits").get(String.valueOf(id));
        return at == null ? 0 : Math.max(0, ((long) at - System.currentTimeMillis() + 999) / 1000);
    }

    private static Object[] task(int id) throws Backend.Refusal {
        for (Object[] t : TASKS) {
            if ((int) t[0] == id) {
                return t;
            }
        }
        throw new Backend.Refusal(40400, "任务不存在");
    }

    /** The task, refused once all its steps are done. */
    private static Object[] open(Backend.User user, int id) throws Backend.Refusal {
        Object[] t = task(id);
        if (count(user, id) >= (int) t[5]) {
            throw new Backend.Refusal(40001, "今日次数已用完");
        }
        return t;
    }

    private static Map<String, Object> link(Backend.User user, int id, String url) throws Backend.Refusal {
        if (count(user, id) < (int) task(id)[5]) {
            step(user, id);
        }
        return map("url", url);
    }

    private static void pay(Backend.User user, int coin, String redbag) {
        Backend.add(user, "point", coin);
        Backend.addMoney(user, "cash_balance", Double.parseDouble(redbag));
    }

    private static int coupon(String redbag) {
        return (int) Math.round(Double.parseDouble(redbag) * 100);
    }

    private static String ticket() {
        return UUID.randomUUID().toString().replace("-", "");
    }

    @SuppressWarnings("unchecked")
    private static <K, V> Map<K, V> state(Backend.User user, String key) {
        return (Map<K, V>) user.state.computeIfAbsent(key, k -> new HashMap<>());
    }

    @SuppressWarnings("unchecked")
    private static Set<String> set(Backend.User user, String key) {
        return (Set<String>) user.state.computeIfAbsent(key, k -> new HashSet<>());
    }

    private static String md5(String text) {
        StringBuilder sb = new StringBuilder();
        try {
            for (byte b : java.security.MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"))) {
                sb.append(String.format("%02x", b));
            }
        } catch (Exception e) {
            return "";
        }
        return sb.toString();
    }
}
