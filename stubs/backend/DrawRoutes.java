// Stand-in for the backend's lucky-draw endpoints: rounds of numbered codes drawn by coins and then
// by rewarded ads (slot 31); a full round is drawn from the times of its last ten codes; the
// winners' notice, the draw log, the user's draws, the past rounds and the prize claim.
package backend;

import static backend.Backend.map;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

class DrawRoutes {

    /** Coins per coin draw, codes one user may draw in a round, codes in a round, its first code. */
    static final int COIN = 100, CODES = 6, SIZE = 12, FIRST = 10000001;
    static final String RULE = "https://www.app.example/duobao/rule.html";
    static final List<Map<String, Object>> PRODS = Arrays.asList(map("id", 1, "name", "手机", "imgurl", ""),
            map("id", 2, "name", "平板电脑", "imgurl", ""), map("id", 3, "name", "蓝牙耳机", "imgurl", ""));

    static class Draw {
        final Backend.User user;
        final int code;
        final long at = System.currentTimeMillis();

        Draw(Backend.User user, int code) {
            this.user = user;
            this.code = code;
        }
    }

    static class Round {
        final int id;
        final List<Draw> draws = new ArrayList<>();
        String openDate = "满" + SIZE + "个夺宝码开奖";
        long numa;
        int winner;

        Round(int id) {
            this.id = id;
        }
    }

    /** Every round, the oldest first; only the last may be open (winner 0). */
    static final List<Round> rounds = new ArrayList<>();

    static void reset() {
        rounds.clear();
    }

    static void register() {
        Backend.route("/api/v2/draw/index", false, r -> {
            Round round = current();
            if (r.params.containsKey("type")) {
                return draw(r, round);
            }
            List<Integer> my = r.user == null ? new ArrayList<>() : codes(r.user, round);
            return map("id", round.id, "title", "第" + round.id + "期", "open_date", round.openDate,
                    "num", round.draws.stream().map(d -> d.user).distinct().count(), "rule_link", RULE,
                    "st", st(my), "coin", COIN, "my", my, "prods", PRODS);
        });
        Backend.slot(31, r -> {
            Round round = current();
            Object ticket = r.user.state.remove("draw_ticket");
            if (!r.get("ticket").equals(ticket) || !r.get("ticket").startsWith(round.id + "-") || st(codes(r.user, round)) != 1) {
                throw new Backend.Refusal(40300, "夺宝凭证已失效");
            }
            return map("draw_code", add(r.user, round));
        });
        Backend.route("/api/v2/draw/notice", false, r -> {
            List<Object> notes = new ArrayList<>();
            for (Round round : rounds) {
                if (round.winner != 0) {
                    notes.add(0, map("note", "恭喜" + winner(round).user.profile.get("nickname") + "获得第" + round.id + "期大奖"));
                }
            }
            return map("data", notes);
        });
        Backend.route("/api/v2/draw/log", false, r -> {
            List<Object> rows = new ArrayList<>();
            int id = r.getInt("id", 0);
            for (Draw d : id > 0 && id <= rounds.size() ? rounds.get(id - 1).draws : new ArrayList<Draw>()) {
                rows.add(0, map("nickname", d.user.profile.get("nickname"), "draw_code", d.code, "time", time(d.at),
                        "avatar", d.user.profile.get("avatar")));
            }
            return map("data", Backend.page(rows, r));
        });
        Backend.route("/api/v2/member/draw", true, r -> {
            List<Object> rows = new ArrayList<>();
            for (Round round : rounds) {
                List<Integer> my = codes(r.user, round);
                if (!my.isEmpty()) {
                    rows.add(0, map("title", "第" + round.id + "期", "lucky", my.contains(round.winner) ? 1 : 0,
                            "draw_code", round.winner, "st", round.winner == 0 ? 0 : 2, "open_date", round.openDate, "my", my));
                }
            }
            return map("data", Backend.page(rows, r));
        });
        Backend.route("/api/v2/draw/past", false, r -> {
            List<Object> rows = new ArrayList<>();
            for (Round round : rounds) {
                if (round.winner != 0) {
                    List<Object> ten = new ArrayList<>();
                    for (Draw d : round.draws.subList(round.draws.size() - 10, round.draws.size())) {
                        ten.add(0, map("nickname", d.user.profile.get("nickname"), "created_at", time(d.at)));
                    }
                    Draw w = winner(round);
                    rows.add(0, map("id", round.id, "title", "第" + round.id + "期", "nickname", w.user.profile.get("nickname"),
                            "avatar", w.user.profile.get("avatar"), "draw_code", round.winner, "numa", round.numa,
                            "num", round.draws.size(), "mod_num", round.winner - FIRST, "first_num", FIRST, "ten", ten));
                }
            }
            return map("data", Backend.page(rows, r));
        });
        Backend.route("/api/v2/draw/addr", true, r -> {
            for (String key : new String[]{"true_name", "phone", "addr"}) {
                if (r.get(key).trim().isEmpty()) {
                    throw new Backend.Refusal(40000, "请填写完整的领奖信息");
                }
            }
            if (r.getInt("prod_id", 0) < 1 || r.getInt("prod_id", 0) > PRODS.size()) {
                throw new Backend.Refusal(40000, "请选择奖品");
            }
            r.user.state.put("draw_addr", map("true_name", r.get("true_name"), "phone", r.get("phone"), "addr", r.get("addr"),
                    "prod_id", r.getInt("prod_id", 0)));
            return map("message", "提交成功");
        });
    }

    /** A draw request (POST with id and type): type 0 spends coins for a code, type 1 gives the ticket of an ad draw. */
    private static Map<String, Object> draw(Backend.Request r, Round round) throws Backend.Refusal {
        if (r.user == null) {
            throw new Backend.Refusal(40304, "登录无效，请重新登录");
        }
        int st = st(codes(r.user, round));
        if (r.getInt("id", 0) != round.id) {
            throw new Backend.Refusal(40300, "本期夺宝已结束");
        }
        if (st == 2) {
            throw new Backend.Refusal(40300, "本期夺宝次数已用完");
        }
        if (r.getInt("type", -1) != st) {
            throw new Backend.Refusal(40300, st == 0 ? "请先使用金币夺宝" : "请观看广告继续夺宝");
        }
        if (st == 0) {
            if (Backend.num(r.user, "point") < COIN) {
                throw new Backend.Refusal(40300, "金币不足");
            }
            Backend.add(r.user, "point", -COIN);
            return map("draw_code", add(r.user, round));
        }
        String ticket = round.id + "-" + UUID.randomUUID();
        r.user.state.put("draw_ticket", ticket);
        return map("ticket", ticket);
    }

    /** The open round, opening the next one when the last was drawn. */
    private static Round current() {
        if (rounds.isEmpty() || rounds.get(rounds.size() - 1).winner != 0) {
            rounds.add(new Round(rounds.size() + 1));
        }
        return rounds.get(rounds.size() - 1);
    }

    /** 0: the coin draw is next, 1: an ad draw is next, 2: the user has drawn all codes of the round. */
    private static int st(List<Integer> my) {
        return my.isEmpty() ? 0 : my.size() < CODES ? 1 : 2;
    }

    private static List<Integer> codes(Backend.User user, Round round) {
        List<Integer> codes = new ArrayList<>();
        for (Draw d : round.draws) {
            if (d.user == user) {
                codes.add(d.code);
            }
        }
        return codes;
    }

    /** Gives the user the round's next code; the last code draws the round: A is the sum of the last ten codes' times as HHmmssSSS. */
    private static int add(Backend.User user, Round round) {
        Draw draw = new Draw(user, FIRST + round.draws.size());
        round.draws.add(draw);
        if (round.draws.size() == SIZE) {
            for (Draw d : round.draws.subList(SIZE - 10, SIZE)) {
                round.numa += Long.parseLong(new SimpleDateFormat("HHmmssSSS", Locale.US).format(new Date(d.at)));
            }
            round.winner = FIRST + (int) (round.numa % SIZE);
            round.openDate = time(System.currentTimeMillis());
        }
        return draw.code;
    }

    private static Draw winner(Round round) {
        return round.draws.get(round.winner - FIRST);
    }

    private static String time(long at) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date(at));
    }
}
