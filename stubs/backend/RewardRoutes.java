// Stand-in for the backend's sign-in, reward, withdrawal, speed-up, 100-yuan challenge, red-packet
// group, calendar and records endpoints, and for the rewards of the ad slots those screens play.
package backend;

import static backend.Backend.map;
import static backend.Backend.money;

import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

class RewardRoutes {

    /** Coins that make one yuan. */
    static final int RATE = 10000;
    /** The video-download task (TabTaskAcitivity's id) that a sign or withdrawal may ask for first. */
    static final int VDOWN_TASK = 6;
    /** Sign tiers: streak days, cash of the tier. */
    static final int[] TIERS = {3, 7, 30, 365};
    static final String[] TIER_CASH = {"0.30", "1.00", "5.00", "1000.00"};
    /** Withdrawal items: pos, jine, badge, tip, cond_type, cond. */
    static final String[][] ITEMS = {
            {"1", "0.3", "1", "", "jinbi", "3000"},
            {"1", "1", "3", "", "jinbi", "10000"},
            {"1", "5", "0", "", "jinbi", "50000"},
            {"2", "0.3", "1", "", "jinbi", "0"},
            {"2", "5", "4", "最高", "eliminate", "30"},
            {"2", "20", "5", "", "qiandao", "7"}};
    static final int SPEEDS_A_DAY = 3;
    static final int VIDEOS_A_DAY = 10;
    static final int PACKETS_A_DAY = 5;

    static void register() {
        Backend.route("/api/v3/reward/sign", true, r -> "POST".equals(r.method) ? sign(r.user) : signInfo(r.user));
        Backend.route("/api/v2/reward/sign/red_envelope/done", true, r -> envelope(r.user, r.getInt("id", 0)));
        Backend.route("/api/v2/reward/sign/red_envelope", true, r -> sub(state(r.user, "sign"), "envelopes").containsKey(r.get("id"))
                ? envelope(r.user, r.getInt("id", 0)) : tier(r.user, r.getInt("id", 0)));
        Backend.route("/api/v2/cash/exchange/state", true, r -> payoutState(r.user));
        Backend.route("/api/v3/cash/union", true, r -> "POST".equals(r.method) ? withdraw(r.user, r.getInt("pos", 0), r.get("amount")) : cashInfo(r.user));
        Backend.route("/api/v3/speed/index", true, r -> {
            if (daily(state(r.user, "cash"), "speeds") >= SPEEDS_A_DAY) {
                throw new Backend.Refusal(40306, "今日加速次数已用完");
            }
            return map("ticket", ticket(r.user, "speed", 0));
        });
        Backend.route("/api/v2/reward/help2/index", true, r -> help2Index(r.user));
        Backend.route("/api/v2/reward/help2/click", true, r -> {
            if (btnState(challenge(r.user)) != 0) {
                throw new Backend.Refusal(40306, "今日视频已看完，明天继续");
            }
            return map("ticket", ticket(r.user, "help2", 0));
        });
        Backend.route("/api/v2/reward/help2/task", true, r -> help2Task(r.user, r.getInt("id", 0)));
        Backend.route("/api/v2/reward/help2/logs", true, r -> Backend.page(list(challenge(r.user), "logs"), r));
        Backend.route("/api/v2/reward/help2/tx", true, r -> help2Ticker(r.user));
        Backend.route("/api/v2/qun/index", true, r -> "POST".equals(r.method) ? claimPacket(r.user, r.getInt("id", 0)) : packets(r.user));
        Backend.route("/api/v2/calendar/index", true, r -> {
            TaskRoutes.step(r.user, 3);
            return calendar(r.user);
        });
        Backend.route("/api/v2/reward/detail", true, r -> {
            if (r.get("act").equals("kankan")) {
                TaskRoutes.step(r.user, 21);
            }
            Map<String, Object> page = Backend.page(records(r.user, r.get("act")), r);
            page.put("title", TITLES.getOrDefault(r.get("act"), "明细"));
            return page;
        });
        Backend.slot(1, r -> map("reward", pay(r.user, "jinbi", "翻倍奖励", redeem(r, "double")), "redbag", 0));
        Backend.slot(2, r -> {
            state(r.user, "sign").put("ad", today());
            return map("adv", 0);
        });
        Backend.slot(5, r -> {
            Map<String, Object> s = state(r.user, "sign");
            s.put("task", taskProgress(s) + 1);
            s.put("taskday", today());
            return map("progress", taskProgress(s));
        });
        Backend.slot(12, r -> {
            redeem(r, "help2");
            return help2Video(r.user);
        });
        Backend.slot(33, r -> {
            state(r.user, "qun").put("ad", true);
            return map("adv", 0);
        });
        Backend.slot(34, r -> {
            redeem(r, "speed");
            daily(state(r.user, "cash"), "speeds", 1);
            pay(r.user, "hongbao", "提现加速", 0.1);
            return map("reward", pay(r.user, "jinbi", "提现加速", 200), "redbag", "0.10");
        });
    }

    static final Map<String, String> TITLES = new HashMap<>();

    static {
        TITLES.put("tixian", "提现记录");
        TITLES.put("suipian", "碎片明细");
        TITLES.put("jinbi", "金币明细");
        TITLES.put("hongbao", "红包明细");
        TITLES.put("yaoqing", "我的邀请");
        TITLES.put("kankan", "看看赚记录");
    }

    /**
     * The video-download task was done today: the sign and withdrawal that asked for it (40360)
     * go through. The task area calls this when that task pays.
     */
    static void videoTaskDone(Backend.User user) {
        user.state.put("vdown", today());
    }

    /** A ticket for a double reward of coin coins through ad slot 1 (the reward popup's double). */
    static String doubleTicket(Backend.User user, int coin) {
        return ticket(user, "double", coin);
    }

    /**
     * Pays (or, negative, takes) an amount of a kind and records it: jinbi coins, hongbao cash,
     * suipian fragments. Gives the amount.
     */
    static int pay(Backend.User user, String act, String title, double amount) {
        if (act.equals("hongbao")) {
            Backend.addMoney(user, "cash_balance", amount, title);
        } else {
            Backend.add(user, act.equals("jinbi") ? "point" : "fragment", (int) amount, title);
        }
        return (int) amount;
    }

    static void record(Backend.User user, String act, String title, String num) {
        records(user, act).add(0, map("title", title, "num", num, "time", new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date())));
    }

    static List<Object> records(Backend.User user, String act) {
        return Backend.records(user, act);
    }

    // ---- sign-in ----

    static Map<String, Object> signInfo(Backend.User user) {
        Map<String, Object> s = state(user, "sign");
        boolean signed = num(s, "last") == today();
        int days = streak(s);
        int n = signed ? days : days + 1;
        String gate = signed ? "" : gate(user, n);
        List<Object> items = new ArrayList<>();
        int first = (n - 1) / 7 * 7;
        for (int k = first + 1; k <= first + 7; k++) {
            int p = (k - 1) % 7 + 1;
            items.add(map("days", k == n ? "今天" : k + "天", "status", k <= days, "wx", p == 5 ? "0.30" : "0",
                    "fragment", p == 3, "coin", p != 3 && p != 7, "re", p == 7 ? "0.50" : "0"));
        }
        Set<Object> taken = set(s, "tiers");
        List<Object> tiers = new ArrayList<>();
        for (int i = 0; i < TIERS.length; i++) {
            tiers.add(map("id", i + 1, "days", TIERS[i], "tip", TIERS[i] == 30 ? "最高68元" : "随机金额", "title", "连续签到" + TIERS[i] + "天",
                    "desc", "微信到账现金红包", "status", taken.contains(i + 1) ? 3 : days >= TIERS[i] ? 2 : 1, "r", TIER_CASH[i]));
        }
        List<Object> task = new ArrayList<>();
        task.add(map("id", 1, "name", "观看一个视频", "note", "完整看完视频即可", "num", 1, "progress", taskProgress(s)));
        return map("days", days, "state", signed, "adv", gate.equals("ad") && num(s, "ad") != today() ? 1 : 0,
                "task_total", gate.equals("task") ? 1 : 0, "task_progress", Math.min(1, taskProgress(s)), "task", task,
                "items", items, "ext_items", tiers);
    }

    /** What stands before signing day n: a video-download task every 7th day, tasks every 3rd, the ad every other day. */
    static String gate(Backend.User user, int n) {
        return n % 7 == 0 && num(user.state, "vdown") != today() ? "vdown" : n % 3 == 0 ? "task" : n % 2 == 0 ? "ad" : "";
    }

    static Map<String, Object> sign(Backend.User user) throws Backend.Refusal {
        Map<String, Object> s = state(user, "sign");
        if (num(s, "last") == today()) {
            throw new Backend.Refusal(40306, "今天已经签到过了");
        }
        int n = streak(s) + 1;
        String gate = gate(user, n);
        if (gate.equals("vdown")) {
            throw new Backend.Refusal(40360, "今天签到前需先完成一个视频任务", map("title", "签到任务", "vdown_id", VDOWN_TASK));
        }
        if (gate.equals("task") && taskProgress(s) < 1) {
            throw new Backend.Refusal(40308, "请先完成签到任务");
        }
        if (gate.equals("ad") && num(s, "ad") != today()) {
            throw new Backend.Refusal(40307, "请先看完视频再签到");
        }
        s.put("days", n);
        s.put("last", today());
        TaskRoutes.step(user, 10);
        int p = (n - 1) % 7 + 1;
        int coin = pay(user, "jinbi", "签到奖励", 50 + 10 * p);
        Map<String, Object> answer = map("days", n, "double", 1, "coin", coin, "ticket", doubleTicket(user, coin), "fragment", "0", "amount", "0");
        if (p == 3) {
            answer.put("fragment", String.valueOf(pay(user, "suipian", "签到奖励", 1)));
        }
        if (p == 7) {
            pay(user, "hongbao", "签到红包", 0.5);
            answer.put("amount", "0.50");
        }
        if (p == 5) {
            Map<String, Object> envelopes = sub(s, "envelopes");
            // numbered after the tiers: the sign page cashes out both through red_envelope
            int rid = TIERS.length + envelopes.size() + 1;
            envelopes.put(String.valueOf(rid), "0.30");
            answer.put("rid", rid);
            answer.put("amount_re", "0.30");
        }
        return answer;
    }

    /** Cashes out the sign's red envelope rid to WeChat. */
    static Map<String, Object> envelope(Backend.User user, int rid) throws Backend.Refusal {
        Map<String, Object> envelopes = sub(state(user, "sign"), "envelopes");
        Object amount = envelopes.get(String.valueOf(rid));
        if (amount == null || amount.equals("done")) {
            throw new Backend.Refusal(40306, "红包不存在或已领取");
        }
        needWechat(user);
        envelopes.put(String.valueOf(rid), "done");
        return payout(user, "签到红包", String.valueOf(amount));
    }

    /** Cashes out a reached sign tier to WeChat. */
    static Map<String, Object> tier(Backend.User user, int id) throws Backend.Refusal {
        Map<String, Object> s = state(user, "sign");
        if (id < 1 || id > TIERS.length || set(s, "tiers").contains(id) || streak(s) < TIERS[id - 1]) {
            throw new Backend.Refusal(40306, "暂不可提现");
        }
        needWechat(user);
        set(s, "tiers").add(id);
        return payout(user, "连续签到" + TIERS[id - 1] + "天红包", TIER_CASH[id - 1]);
    }

    static int streak(Map<String, Object> s) {
        return num(s, "last") >= today() - 1 ? (int) num(s, "days") : 0;
    }

    static int taskProgress(Map<String, Object> s) {
        return num(s, "taskday") == today() ? (int) num(s, "task") : 0;
    }

    // ---- withdrawal ----

    static Map<String, Object> cashInfo(Backend.User user) {
        Map<String, Object> s = state(user, "sign");
        Map<String, Object> c = state(user, "cash");
        List<Object> coins = new ArrayList<>();
        List<Object> packets = new ArrayList<>();
        for (String[] item : ITEMS) {
            long left = item[2].equals("3") ? 1 - daily(c, "used" + item[0] + item[1]) : 1;
            (item[0].equals("1") ? coins : packets).add(map("jine", item[1], "badge", item[2], "num", left, "tip", item[3], "cond_type", item[4], "cond", item[5]));
        }
        user.profile.put("balance", money(Backend.num(user, "point") / (double) RATE));
        return map("has_wechat", user.profile.get("has_wechat"), "nickname", user.profile.get("nickname"), "avatar", user.profile.get("avatar"),
                "caref_tip", num(c, "payout") == 1 || num(c, "payout") == 2 ? "您有一笔提现正在处理中，请留意微信钱包" : "",
                "sign_in_days", streak(s), "sign_in_status", num(s, "last") == today() ? 1 : 0, "eliminate_c", Backend.num(user, "eliminate_c"),
                "point", user.profile.get("point"), "cash_balance", user.profile.get("cash_balance"), "items_1", coins, "items_2", packets);
    }

    static Map<String, Object> withdraw(Backend.User user, int pos, String amount) throws Backend.Refusal {
        String[] item = null;
        for (String[] i : ITEMS) {
            if (i[0].equals(String.valueOf(pos)) && i[1].equals(amount)) {
                item = i;
            }
        }
        Map<String, Object> c = state(user, "cash");
        if (item == null) {
            throw new Backend.Refusal(40306, "提现金额有误");
        }
        needWechat(user);
        if (item[2].equals("1") && set(c, "once").contains(amount + pos)) {
            throw new Backend.Refusal(40306, "新人专享，仅可提现一次", map("title", "提示"));
        }
        if (item[2].equals("3") && daily(c, "used" + pos + amount) > 0) {
            throw new Backend.Refusal(40306, "今日提现次数已用完，明天再来", map("title", "提示"));
        }
        int cond = Integer.parseInt(item[5]);
        if (item[4].equals("qiandao") && streak(state(user, "sign")) < cond) {
            throw new Backend.Refusal(40305, "需连续签到" + cond + "天才能提现", map("title", "签到提现"));
        }
        if (item[4].equals("eliminate") && Backend.num(user, "eliminate_c") < cond) {
            throw new Backend.Refusal(40361, "需过" + cond + "关游戏才能提现", map("title", "闯关提现"));
        }
        if (pos == 1 && daily(c, "coinouts") > 0 && num(user.state, "vdown") != today()) {
            throw new Backend.Refusal(40360, "再次提现前需先完成一个视频任务", map("title", "提现任务", "vdown_id", VDOWN_TASK));
        }
        double jine = Double.parseDouble(amount);
        boolean low = pos == 1 ? Backend.num(user, "point") < jine * RATE
                : Double.parseDouble(String.valueOf(user.profile.get("cash_balance"))) < jine;
        if (low) {
            throw new Backend.Refusal(40354, pos == 1 ? "金币不足，快去赚金币吧" : "红包余额不足，看视频可加速",
                    map("title", "余额不足", "count", SPEEDS_A_DAY - daily(c, "speeds")));
        }
        if (pos == 1) {
            pay(user, "jinbi", "金币提现", -jine * RATE);
            daily(c, "coinouts", 1);
        } else {
            pay(user, "hongbao", "红包提现", -jine);
        }
        set(c, "once").add(amount + pos);
        daily(c, "used" + pos + amount, 1);
        return payout(user, (pos == 1 ? "金币" : "红包") + "提现", amount);
    }

    /** Starts a WeChat payout (in transit) and records it. */
    static Map<String, Object> payout(Backend.User user, String title, String amount) {
        state(user, "cash").put("payout", 1);
        record(user, "tixian", title, amount + "元");
        return map("amount", amount, "status", 1);
    }

    /** The latest payout moves on with each poll: 1 in transit, 2 review, 3 paid; "held" polls first stay at 1. */
    static Map<String, Object> payoutState(Backend.User user) {
        Map<String, Object> c = state(user, "cash");
        if (num(c, "held") > 0) {
            c.put("held", num(c, "held") - 1);
            return map("state", 1);
        }
        int st = num(c, "payout") == 0 ? 3 : (int) Math.min(3, num(c, "payout") + 1);
        c.put("payout", st);
        return map("state", st);
    }

    static void needWechat(Backend.User user) throws Backend.Refusal {
        if (Backend.num(user, "has_wechat") != 1) {
            throw new Backend.Refusal(40306, "请先绑定提现微信号", map("title", "提示"));
        }
    }

    // ---- the 100-yuan challenge ----

    /** The user's challenge, started (88 yuan, 5 days) when there is none. */
    static Map<String, Object> challenge(Backend.User user) {
        Map<String, Object> h = state(user, "help2");
        if (!h.containsKey("end")) {
            h.put("end", now() + 5 * 86400L);
            h.put("start", today());
            h.put("coin", 0.0);
            h.put("first", true);
            gain(h, "新人奖励", 88);
        }
        return h;
    }

    static Map<String, Object> help2Index(Backend.User user) {
        Map<String, Object> h = challenge(user);
        double coin = (Double) h.get("coin");
        long left = num(h, "end") - now();
        int status = left <= 0 ? 2 : Boolean.TRUE.equals(h.remove("first")) ? 1 : 0;
        if (status == 2) {
            user.state.remove("help2");
        }
        return map("coin", money(coin), "diff_coin", money(100 - coin), "btn_st", btnState(h), "num", "看视频领现金(剩" + (VIDEOS_A_DAY - daily(h, "videos")) + "次)",
                "status", status, "time", Math.max(0, left), "task_login", cards(h), "task_zhuan", tasks(user, h));
    }

    /** The five daily check-in cards: 0 to come, 1 claimed, 2 missed, 3 claimable today. */
    static List<Object> cards(Map<String, Object> h) {
        int day = (int) (today() - num(h, "start")) + 1;
        List<Object> cards = new ArrayList<>();
        for (int i = 1; i <= 5; i++) {
            int st = set(h, "claimed").contains("c" + i) ? 1 : i < day ? 2 : i == day ? 3 : 0;
            cards.add(map("id", i, "jine", money(0.2 * i), "txt", "第" + i + "天", "st", st));
        }
        return cards;
    }

    /** The daily tasks: 0 to do, 1 claimed, 2 claimable; 8 invites. */
    static List<Object> tasks(Backend.User user, Map<String, Object> h) {
        Set<Object> claimed = set(h, "claimed");
        boolean signed = num(state(user, "sign"), "last") == today();
        List<Object> tasks = new ArrayList<>();
        tasks.add(map("id", 11, "title", "完成今日签到", "desc", "签到后领0.50元", "st", claimed.contains("t11:" + today()) ? 1 : signed ? 2 : 0));
        tasks.add(map("id", 12, "title", "观看5个视频", "desc", "今日已看" + daily(h, "videos") + "/5", "st",
                claimed.contains("t12:" + today()) ? 1 : daily(h, "videos") >= 5 ? 2 : 0));
        tasks.add(map("id", 8, "title", "邀请好友", "desc", "好友助力领现金", "st", 0));
        return tasks;
    }

    /** 0: a video can be watched; 1: the challenge is full; 2: today's videos are used up. */
    static int btnState(Map<String, Object> h) {
        return (Double) h.get("coin") >= 100 ? 1 : daily(h, "videos") >= VIDEOS_A_DAY ? 2 : 0;
    }

    static Map<String, Object> help2Video(Backend.User user) {
        Map<String, Object> h = challenge(user);
        daily(h, "videos", 1);
        Map<String, Object> answer = gain(h, "看视频", Math.max(0.01, (100 - (Double) h.get("coin")) * 0.05));
        answer.put("btn_st", btnState(h));
        answer.put("num", VIDEOS_A_DAY - daily(h, "videos"));
        return map("help2", answer);
    }

    static Map<String, Object> help2Task(Backend.User user, int id) throws Backend.Refusal {
        Map<String, Object> h = challenge(user);
        for (Object o : id < 8 ? cards(h) : tasks(user, h)) {
            Map<?, ?> row = (Map<?, ?>) o;
            if (row.get("id").equals(id) && row.get("st").equals(id < 8 ? 3 : 2)) {
                set(h, "claimed").add(id < 8 ? "c" + id : "t" + id + ":" + today());
                return gain(h, id < 8 ? "第" + id + "天打卡" : String.valueOf(row.get("title")), id < 8 ? 0.2 * id : id == 11 ? 0.5 : 1);
            }
        }
        throw new Backend.Refusal(40306, "暂不可领取");
    }

    /** Adds to the challenge's cash (up to 100) and logs it. */
    static Map<String, Object> gain(Map<String, Object> h, String title, double amount) {
        double coin = (Double) h.get("coin");
        double got = Math.min(Math.round(amount * 100) / 100.0, 100 - coin);
        h.put("coin", coin + got);
        list(h, "logs").add(0, map("title", title, "category", "百元挑战", "coin", money(got), "time", new SimpleDateFormat("MM-dd HH:mm").format(new Date())));
        return map("coin", money(got), "diff_coin", money(100 - coin - got), "sum_coin", money(coin + got));
    }

    static Map<String, Object> help2Ticker(Backend.User user) {
        List<Object> data = new ArrayList<>();
        for (Object o : list(challenge(user), "logs")) {
            Map<?, ?> log = (Map<?, ?>) o;
            if (data.size() < 10) {
                data.add(map("username", user.profile.get("nickname"), "title1", log.get("title") + "获得", "jine", log.get("coin"), "time", log.get("time"),
                        "avatar", user.profile.get("avatar"), "title", "" + user.profile.get("nickname") + log.get("title") + "获得" + log.get("coin") + "元", "done_date", log.get("time")));
            }
        }
        return map("data", data);
    }

    // ---- the red-packet group ----

    /** Today's group: packets are released one by one as they are claimed, up to five a day. */
    static Map<String, Object> group(Backend.User user) {
        Map<String, Object> q = state(user, "qun");
        if (num(q, "day") != today()) {
            q.put("day", today());
            q.put("released", 2);
            q.put("claimed", new HashSet<Object>());
        }
        return q;
    }

    static Map<String, Object> packets(Backend.User user) {
        Map<String, Object> q = group(user);
        List<Object> items = new ArrayList<>();
        for (int id = 1; id <= num(q, "released"); id++) {
            items.add(map("id", id, "state", set(q, "claimed").contains(id) ? 1 : 0, "adv", id % 2 == 0 ? 1 : 0));
        }
        return map("item", items, "status", num(q, "released") < PACKETS_A_DAY ? 0 : 1);
    }

    static Map<String, Object> claimPacket(Backend.User user, int id) throws Backend.Refusal {
        Map<String, Object> q = group(user);
        if (id < 1 || id > num(q, "released") || set(q, "claimed").contains(id)) {
            throw new Backend.Refusal(40306, "红包已领取");
        }
        if (id % 2 == 0 && !Boolean.TRUE.equals(q.remove("ad"))) {
            throw new Backend.Refusal(40307, "看完视频才能领取这个红包");
        }
        set(q, "claimed").add(id);
        if (num(q, "released") < PACKETS_A_DAY) {
            q.put("released", (int) num(q, "released") + 1);
        }
        return map("coin", pay(user, "jinbi", "红包群红包", 30 + 10 * id), "status", num(q, "released") < PACKETS_A_DAY ? 0 : 1);
    }

    // ---- calendar reminders ----

    static Map<String, Object> calendar(Backend.User user) {
        long remind = LocalDateTime.of(LocalDate.now().plusDays(1), java.time.LocalTime.of(20, 0)).atZone(ZoneId.systemDefault()).toEpochSecond();
        Map<String, Object> h = state(user, "help2");
        List<Object> data = new ArrayList<>();
        data.add(map("title", "签到提醒", "description", "今天还没签到哦，连续签到365天领1000元", "remindertime", remind,
                "enddate", remind + 30 * 86400L, "previousdate", 0, "is_repeat", 1, "is_del", 0));
        data.add(map("title", "百元现金即将失效", "description", "您的百元现金即将失效，快去领取吧", "remindertime", Math.max(now(), num(h, "end") - 3600),
                "enddate", num(h, "end"), "previousdate", 10, "is_repeat", 0, "is_del", num(h, "end") > now() ? 0 : 1));
        return map("data", data);
    }

    // ---- tickets and state ----

    static String ticket(Backend.User user, String kind, int value) {
        String ticket = UUID.randomUUID().toString().replace("-", "");
        sub(user.state, "rewardtickets").put(ticket, kind + ":" + value);
        return ticket;
    }

    /** Uses up a ticket of that kind from the ad reward report; gives its value. */
    static int redeem(Backend.Request r, String kind) throws Backend.Refusal {
        Object t = sub(r.user.state, "rewardtickets").remove(r.get("ticket"));
        if (t == null || !String.valueOf(t).startsWith(kind + ":")) {
            throw new Backend.Refusal(40306, "奖励已失效");
        }
        return Integer.parseInt(String.valueOf(t).substring(kind.length() + 1));
    }

    static Map<String, Object> state(Backend.User user, String feature) {
        return sub(user.state, feature);
    }

    @SuppressWarnings("unchecked")
    static Map<String, Object> sub(Map<String, Object> m, String key) {
        return (Map<String, Object>) m.computeIfAbsent(key, k -> new HashMap<String, Object>());
    }

    @SuppressWarnings("unchecked")
    static List<Object> list(Map<String, Object> m, String key) {
        return (List<Object>) m.computeIfAbsent(key, k -> new ArrayList<Object>());
    }

    @SuppressWarnings("unchecked")
    static Set<Object> set(Map<String, Object> m, String key) {
        return (Set<Object>) m.computeIfAbsent(key, k -> new HashSet<Object>());
    }

    static long num(Map<String, Object> m, String key) {
        Object v = m.get(key);
        return v == null ? 0 : ((Number) v).longValue();
    }

    /** A count that starts again each day. */
    static long daily(Map<String, Object> m, String key) {
        return num(m, key + "@day") == today() ? num(m, key) : 0;
    }

    static void daily(Map<String, Object> m, String key, int add) {
        m.put(key, daily(m, key) + add);
        m.put(key + "@day", today());
    }

    static long today() {
        return LocalDate.now().toEpochDay();
    }

    static long now() {
        return System.currentTimeMillis() / 1000;
    }
}
