// Stand-in for the backend's ad endpoints: which ad a slot plays, the show, click and adapter
// reports, and what a verified rewarded ad pays.
package backend;

import static backend.Backend.map;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

class AdRoutes {

    /**
     * The ads of each class (10000 rewarded, 10001 full-screen, 10002 feed): code id and channel
     * (3: Baidu's own interstitial, else the mediation). A user's n-th load of a class for slot type
     * plays entry (type + n) modulo their count. Code ids named in the mediation's AdnConfig load
     * through the Baidu adapters, the others are the mediation's own ads.
     */
    private static final Map<Integer, String[][]> ADS = new HashMap<>();
    /** Slots above this one have no ad. */
    private static final int LAST_SLOT = 40;
    private static int nextTid = 1;

    static {
        ADS.put(10000, new String[][]{{"reward_video", "0"}, {"baidu_reward_video", "0"}, {"baidu_reward", "0"}, {"baidu_reward_splash", "0"}});
        ADS.put(10001, new String[][]{{"fullscreen_video", "0"}, {"baidu_interstitial", "0"}, {"baidu_chaping", "3"}});
        ADS.put(10002, new String[][]{{"feed", "0"}, {"baidu_native", "0"}});
    }

    @SuppressWarnings("unchecked")
    static void register() {
        Backend.route("/api/v2/ads/action/load", true, r -> {
            String[][] ads = ADS.get(r.getInt("class", 0));
            int type = r.getInt("type", 0);
            if (ads == null || type < 1) {
                throw new Backend.Refusal(40303, "参数错误");
            }
            if (type > LAST_SLOT) {
                return map("aid", "", "tid", "", "channel", 0);
            }
            String count = "ad_loads_" + r.get("class");
            int n = r.user.state.containsKey(count) ? (int) r.user.state.get(count) : 0;
            r.user.state.put(count, n + 1);
            String[] ad = ads[(type + n) % ads.length];
            String tid = String.valueOf(nextTid++);
            ((Map<String, String>) r.user.state.computeIfAbsent("ad_tids", k -> new HashMap<>())).put(tid, r.get("class") + "/" + type);
            return map("aid", ad[0], "tid", tid, "channel", Integer.parseInt(ad[1]));
        });
        for (String action : new String[]{"showed", "clicked", "other"}) {
            Backend.route("/api/v2/ads/action/" + action, true, r -> {
                if (r.getInt("class", 0) < 10000) {
                    throw new Backend.Refusal(40303, "参数错误");
                }
                Map<String, String> report = new LinkedHashMap<>(r.params);
                report.put("action", action);
                ((List<Map<String, String>>) r.user.state.computeIfAbsent("ad_reports", k -> new ArrayList<>())).add(report);
                return map();
            });
        }
        Backend.route("/api/v2/ads/action/reward", true, r -> {
            Map<String, String> tids = (Map<String, String>) r.user.state.computeIfAbsent("ad_tids", k -> new HashMap<>());
            if (!("10000/" + r.get("type")).equals(tids.get(r.get("tid")))) {
                throw new Backend.Refusal(40303, "参数错误");
            }
            tids.remove(r.get("tid"));
            Backend.Handler slot = Backend.slot(r.getInt("type", 0));
            Map<String, Object> answer;
            if (slot != null) {
                answer = new LinkedHashMap<>(slot.handle(r));
            } else {
                Backend.add(r.user, "point", 100);
                answer = map("reward", 100, "redbag", 0);
            }
            String nonce = UUID.randomUUID().toString().replace("-", "");
            ((Set<String>) r.user.state.computeIfAbsent("nonces", k -> new HashSet<>())).add(nonce);
            answer.put("nonce", nonce);
            return answer;
        });
    }
}
