// Stand-in for the backend's game endpoints: the game hub's three tasks, the level red packets,
// the "hby" red packet and the saved game progress. The day's counts start afresh each day.
package backend;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static backend.Backend.map;

class GameRoutes {
    /** Level red packets a task needs: the first pays a fragment, the second cash, the third coins. */
    static final int[] NUMS = {5, 10, 20};
    static final int MAX = 20;
    /** The app trial the game offers, once a day. */
    static final int TRIAL = 31;
    static final int HBY_PER_DAY = 3;
    static final long HBY_WAIT_MS = 10 * 60 * 1000;

    static void register() {
        Backend.route("/api/v2/game/task", true, r -> {
            Map<String, Object> g = game(r.user);
            List<Object> tasks = new ArrayList<>();
            // "tasks": how many of the three the day offers (all unless set).
            for (int i = 0; i < (int) g.getOrDefault("tasks", NUMS.length); i++) {
                tasks.add(map("id", i + 1, "num", NUMS[i], "state", state(g, i)));
            }
            boolean offer = g.put("offered", true) == null;
            return map("task", tasks, "count", count(g), "status", count(g) >= MAX ? 1 : 0, "max", MAX,
                    "taskid", TRIAL, "shiwan", offer ? TRIAL : 0);
        });
        Backend.route("/api/v2/game/reward", true, r -> {
            Map<String, Object> g = game(r.user);
            int i = r.getInt("id", 0) - 1;
            if (i < 0 || i >= NUMS.length || state(g, i) != 1) {
                throw new Backend.Refusal(40300, i >= 0 && i < NUMS.length && state(g, i) == 2 ? "明天再领" : "还不能领取");
            }
            g.put("claimed" + i, true);
            int coin = i == 2 ? 300 : 0, fragment = i == 0 ? 1 : 0;
            double redbag = i == 1 ? 0.3 : 0;
            Backend.add(r.user, "point", coin);
            Backend.add(r.user, "fragment", fragment);
            Backend.addMoney(r.user, "cash_balance", redbag);
            return map("coin", coin, "fragment", fragment, "redbag", Backend.money(redbag));
        });
        Backend.route("/api/v2/game/redbag", true, r -> {
            Map<String, Object> g = game(r.user);
            int count = count(g);
            if (count >= MAX) {
                throw new Backend.Refusal(40300, "今日过关红包已领完");
            }
            double redbag = 0.01 * (MAX - count);
            g.put("count", count + 1);
            Backend.add(r.user, "eliminate_c", 1);
            Backend.addMoney(r.user, "cash_balance", redbag);
            return map("redbag", Backend.money(redbag), "count", count + 1);
        });
        Backend.route("/api/v2/game/hby", true, r -> map("status", hbyReady(game(r.user)) ? 1 : 0));
        Backend.route("/api/v2/game/hby/receive", true, r -> {
            Map<String, Object> g = game(r.user);
            if (!hbyReady(g)) {
                throw new Backend.Refusal(40300, "红包还没准备好");
            }
            int claimed = (int) g.getOrDefault("hby", 0);
            double redbag = 0.5 - 0.1 * claimed;
            g.put("hby", claimed + 1);
            g.put("hbyAt", System.currentTimeMillis());
            Backend.addMoney(r.user, "cash_balance", redbag);
            return map("redbag", Backend.money(redbag));
        });
        Backend.route("/api/v2/compress/index", true, r -> map("curLvProg", count(game(r.user)), "timeStamp", System.currentTimeMillis()));
        // The game's own ads pay nothing themselves: the claims above pay.
        for (int slot : new int[]{35, 36, 37, 38}) {
            Backend.slot(slot, r -> map());
        }
    }

    /** The user's game state for today. */
    @SuppressWarnings("unchecked")
    private static Map<String, Object> game(Backend.User user) {
        Map<String, Object> g = (Map<String, Object>) user.state.computeIfAbsent("game", k -> new HashMap<>());
        if (!LocalDate.now().toString().equals(g.get("day"))) {
            g.clear();
            g.put("day", LocalDate.now().toString());
        }
        return g;
    }

    private static int count(Map<String, Object> g) {
        return (int) g.getOrDefault("count", 0);
    }

    /** 2 claimed today, 1 claimable, 0 not yet reached. */
    private static int state(Map<String, Object> g, int i) {
        return g.containsKey("claimed" + i) ? 2 : count(g) >= NUMS[i] ? 1 : 0;
    }

    private static boolean hbyReady(Map<String, Object> g) {
        return (int) g.getOrDefault("hby", 0) < HBY_PER_DAY
                && System.currentTimeMillis() - (long) g.getOrDefault("hbyAt", 0L) >= HBY_WAIT_MS;
    }
}
