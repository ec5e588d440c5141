/*
 * Tests the DuoBao screens (draw screen, my draws, past rounds and the prize claim form) against
 * the local Backend. The backend is reset before each test. Other users draw by calling the
 * backend directly through call, while the logged-in user goes through the screens. Helpers wait
 * for the next result dialog, play an ad dialog to its reward, and scroll list rows into view
 * before reading them. Paged lists show ten rows first and add the rest when SmartRefreshLayout
 * loads more.
 */
package com.evsanix.xclxx.view.duobao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.evsanix.xclxx.R;
import com.evsanix.xclxx.TestSupport;
import com.evsanix.xclxx.config.HelpConfig;
import com.google.gson.Gson;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStreamReader;
import java.io.Reader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import backend.Backend;

/** The backend stand-in's rounds hold 12 codes, the first 10000001; a user draws one by coins (100), then up to five by ads. */
@RunWith(RobolectricTestRunner.class)
public class DuoBaoTest {

    /**
     * The logged-in user, created fresh for each test, with no coins until a test adds them.
     */
    private Backend.User user;

    @Before
    public void login() throws Exception {
        Backend.start();
        // Resetting lets the round numbers and codes asserted below depend only on this test's own
        // draws.
        Backend.reset();
        user = Backend.newUser();
        HelpConfig.access_token = user.token;
        HelpConfig.islogin = true;
        // HelpConfig.hasdialog is static, so it is cleared before each test.
        HelpConfig.hasdialog = false;
    }

    private static List<Backend.User> others(int n) {
        List<Backend.User> users = new ArrayList<>();
        for (int i = 0; i < n; i++) {
            users.add(Backend.newUser());
            // 10000 coins covers one hundred draws at 100 coins each.
            Backend.add(users.get(i), "point", 10000);
        }
        return users;
    }

    /** Each of the users draws one code of that round by coins. */
    private static void draw(List<Backend.User> users, int round) throws Exception {
        for (Backend.User other : users) {
            // type=0 is the coin draw; the response is not checked.
            call(other, "/api/v2/draw/index?type=0&id=" + round);
        }
    }

    private static Map<?, ?> call(Backend.User as, String path) throws Exception {
        // The request URL is built on the base address that Backend.start returns.
        HttpURLConnection connection = (HttpURLConnection) new URL(Backend.start() + path).openConnection();
        // Authenticates as the given user by bearer token, independent of HelpConfig.access_token.
        connection.setRequestProperty("Authorization", "Bearer " + as.token);
        try (Reader in = new InputStreamReader(connection.getInputStream(), StandardCharsets.UTF_8)) {
            // Gson reads into a plain Map, so JSON numbers come back as Double and nested objects
            // as maps.
            return new Gson().fromJson(in, Map.class);
        }
    }

    private static String text(View view) {
        return ((TextView) view).getText().toString();
    }

    private static DuoBaoActivity open() {
        return Robolectric.buildActivity(DuoBaoActivity.class).setup().get();
    }

    private static <T extends Activity> T follow(Activity from, int button, Class<T> screen) {
        from.findViewById(button).performClick();
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    private static View inLatestDialog(int id) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Returns null when no dialog has been shown or the latest one lacks the view, so callers
        // can poll with it.
        return dialog == null ? null : dialog.findViewById(id);
    }

    /** The draw result dialog that follows the one given. */
    private static Dialog codeDialog(Dialog before) {
        // Waits for a dialog other than before that holds the exceed view; null for before accepts
        // the first such dialog.
        TestSupport.waitFor(() -> ShadowDialog.getLatestDialog() != before && inLatestDialog(R.id.exceed) != null);
        return ShadowDialog.getLatestDialog();
    }

    /** Plays slot 31's ad through to its reward (the stand-in plays a splash ad: tapped, then closed). */
    private static void watchAd() {
        // The ad is ready once the content container holds exactly one child.
        TestSupport.waitFor(() -> inLatestDialog(R.id.content) instanceof ViewGroup && ((ViewGroup) inLatestDialog(R.id.content)).getChildCount() == 1);
        ((ViewGroup) inLatestDialog(R.id.content)).getChildAt(0).performClick();
        // Moves the main looper four seconds of simulated time forward after the tap, before the
        // ad is closed.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        inLatestDialog(R.id.close_ad).performClick();
    }

    /** A view of a list's row, scrolled into sight. */
    private static View row(RecyclerView list, int position, int id) {
        // RecyclerView binds holders only near the visible area, so the row is scrolled in and its
        // holder awaited before the view is read.
        list.scrollToPosition(position);
        TestSupport.waitFor(() -> list.findViewHolderForAdapterPosition(position) != null);
        return list.findViewHolderForAdapterPosition(position).itemView.findViewById(id);
    }

    @Test
    public void drawByCoinsThenByAd() throws Exception {
        // Twelve others fill round 1, so the current round is 2; nine of them draw there, which
        // takes codes 10000001 to 10000009.
        List<Backend.User> others = others(12);
        draw(others, 1);
        draw(others.subList(0, 9), 2);
        // Exactly the 100 coins one coin draw costs, so the balance ends at 0.
        Backend.add(user, "point", 100);
        DuoBaoActivity activity = open();
        RecyclerView log = activity.findViewById(R.id.recycler_view);
        SmartRefreshLayout refresh = activity.findViewById(R.id.smartrefresh);
        TestSupport.waitFor(() -> log.getAdapter() != null);
        assertEquals("第2期", text(activity.findViewById(R.id.duobao_title)));
        assertEquals("已有9人夺宝", text(activity.findViewById(R.id.duobao_number)));
        assertEquals("本次需消耗100枚金币", text(activity.findViewById(R.id.duobao_tv)));
        // The log holds the nine draws of round 2, fewer than a page, so autoLoadMore returns
        // false.
        assertEquals(9, log.getAdapter().getItemCount());
        assertFalse(refresh.autoLoadMore());
        VerticalTextview notice = activity.findViewById(R.id.playtext);
        TestSupport.waitFor(() -> text(notice.getCurrentView()).endsWith("获得第1期大奖"));

        // The coin draw takes the tenth code of round 2, 10000010, and spends all 100 coins.
        activity.findViewById(R.id.duobao_liji).performClick();
        Dialog first = codeDialog(null);
        assertEquals("10000010", text(first.findViewById(R.id.number)));
        assertEquals("已超过90%用户", text(first.findViewById(R.id.exceed)));
        assertEquals(0, Backend.num(user, "point"));
        // desc on the result dialog starts the next draw, which needs an ad because the coin draw
        // is used.
        first.findViewById(R.id.desc).performClick();
        watchAd();
        // The ad draw takes the next code, 10000011; the screen then shows the ad notice and lists
        // two codes for this user.
        Dialog second = codeDialog(first);
        assertEquals("10000011", text(second.findViewById(R.id.number)));
        assertEquals("已超过93%用户", text(second.findViewById(R.id.exceed)));
        assertEquals("注：需观看广告视频", text(activity.findViewById(R.id.duobao_tv)));
        assertEquals(2, ((RecyclerView) activity.findViewById(R.id.recycler_duobao)).getAdapter().getItemCount());
        // Round 2 now has eleven draws: the first page holds ten with the newest first, and
        // loading more adds the eleventh and then offers no more.
        TestSupport.waitFor(() -> text(row(log, 0, R.id.code)).equals("10000011"));
        assertEquals(10, log.getAdapter().getItemCount());
        TestSupport.waitFor(refresh::autoLoadMore);
        TestSupport.waitFor(() -> log.getAdapter().getItemCount() == 11);
        assertFalse(refresh.autoLoadMore());
    }

    @Test
    public void refusedDrawReloadsTheRound() throws Exception {
        // Three others draw before the screen opens and a fourth draws afterwards, so the screen
        // starts out showing three.
        draw(others(3), 1);
        DuoBaoActivity activity = open();
        RecyclerView log = activity.findViewById(R.id.recycler_view);
        TestSupport.waitFor(() -> log.getAdapter() != null);
        draw(others(1), 1);
        // The user has no coins, so the draw is refused. The screen then reloads the round and
        // shows all four draws, and no result dialog appears.
        activity.findViewById(R.id.duobao_liji).performClick();
        TestSupport.waitFor(() -> "金币不足".equals(ShadowToast.getTextOfLatestToast()));
        TestSupport.waitFor(() -> log.getAdapter().getItemCount() == 4);
        assertEquals("已有4人夺宝", text(activity.findViewById(R.id.duobao_number)));
        assertEquals("本次需消耗100枚金币", text(activity.findViewById(R.id.duobao_tv)));
        assertNull(inLatestDialog(R.id.exceed));
    }

    @Test
    public void lastCodeEndsTheUsersRound() throws Exception {
        Backend.add(user, "point", 100);
        // The user takes 10000001 by coins, then four ad draws through the API: each asks for a
        // ticket, loads an ad for slot 31 and claims its reward with the tid and the ticket.
        draw(Collections.singletonList(user), 1);
        for (int i = 0; i < 4; i++) {
            String ticket = (String) call(user, "/api/v2/draw/index?type=1&id=1").get("ticket");
            String tid = (String) call(user, "/api/v2/ads/action/load?class=10000&type=31").get("tid");
            call(user, "/api/v2/ads/action/reward?class=10000&type=31&tid=" + tid + "&ticket=" + ticket);
        }
        DuoBaoActivity activity = open();
        TestSupport.waitFor(() -> text(activity.findViewById(R.id.duobao_tv)).equals("注：需观看广告视频"));
        activity.findViewById(R.id.duobao_liji).performClick();
        watchAd();
        // This fifth ad draw gives the user's sixth and last code, 10000006. The dialog hides its
        // draw-again part, the draw button stops taking clicks, and desc now only closes the
        // dialog.
        Dialog dialog = codeDialog(null);
        assertEquals("10000006", text(dialog.findViewById(R.id.number)));
        assertEquals("已超过99%用户", text(dialog.findViewById(R.id.exceed)));
        assertEquals(View.GONE, dialog.findViewById(R.id.duobao).getVisibility());
        assertFalse(activity.findViewById(R.id.duobao_liji).isClickable());
        assertEquals(6, ((RecyclerView) activity.findViewById(R.id.recycler_duobao)).getAdapter().getItemCount());
        dialog.findViewById(R.id.desc).performClick();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void myDrawsPageRefreshAndLeadTheWinnerToTheClaim() throws Exception {
        // Twelve others fill rounds 1 to 11, so each of them has a draw in all eleven rounds.
        List<Backend.User> others = others(12);
        for (int round = 1; round <= 11; round++) {
            draw(others, round);
        }
        @SuppressWarnings("unchecked")
        List<Map<String, Object>> past = (List<Map<String, Object>>) ((Map<?, ?>) call(user, "/api/v2/draw/past?per_page=11").get("data")).get("data");
        Object firstWinner = past.get(10).get("nickname");
        Backend.User winner = others.stream().filter(u -> u.profile.get("nickname").equals(firstWinner)).findFirst().get();
        // From here the screens run as that winner.
        HelpConfig.access_token = winner.token;

        DuoBaoMyActivity activity = follow(open(), R.id.my, DuoBaoMyActivity.class);
        RecyclerView list = activity.findViewById(R.id.recycler_view);
        SmartRefreshLayout refresh = activity.findViewById(R.id.smartrefresh);
        // The first page holds rounds 11 down to 2; loading more adds round 1, whose row shows the
        // prize and whose led button opens the claim form.
        TestSupport.waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 10);
        assertEquals("第11期", text(row(list, 0, R.id.number)));
        TestSupport.waitFor(refresh::autoLoadMore);
        TestSupport.waitFor(() -> list.getAdapter().getItemCount() == 11);
        assertEquals("恭喜中奖", text(row(list, 10, R.id.prize)));
        row(list, 10, R.id.led).performClick();
        assertEquals(DuoBaoClaimPrizeActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // A refresh loads only the first page again, so the count drops back to ten.
        assertTrue(refresh.autoRefresh());
        list.scrollBy(0, -2000);
        TestSupport.waitFor(() -> list.getAdapter().getItemCount() == 10);
    }

    @Test
    public void pastRoundsPageRefreshExpandAndCollapse() throws Exception {
        List<Backend.User> others = others(12);
        for (int round = 1; round <= 11; round++) {
            draw(others, round);
        }
        DuoBaoRecordActivity activity = follow(open(), R.id.jl, DuoBaoRecordActivity.class);
        RecyclerView list = activity.findViewById(R.id.recycler_view);
        SmartRefreshLayout refresh = activity.findViewById(R.id.smartrefresh);
        TestSupport.waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 10);
        assertEquals("第11期", text(row(list, 0, R.id.number)));
        // Only the first row starts expanded, showing ten nested entries; tapping expansion opens
        // a shut row or shuts an open one.
        assertEquals(View.VISIBLE, row(list, 0, R.id.expansion_type).getVisibility());
        assertEquals(10, ((RecyclerView) row(list, 0, R.id.recycler_item)).getAdapter().getItemCount());
        assertEquals(View.GONE, row(list, 1, R.id.expansion_type).getVisibility());
        row(list, 1, R.id.expansion).performClick();
        assertEquals(View.VISIBLE, row(list, 1, R.id.expansion_type).getVisibility());
        row(list, 0, R.id.expansion).performClick();
        assertEquals(View.GONE, row(list, 0, R.id.expansion_type).getVisibility());
        TestSupport.waitFor(refresh::autoLoadMore);
        TestSupport.waitFor(() -> list.getAdapter().getItemCount() == 11);
        assertEquals("第1期", text(row(list, 10, R.id.number)));
        assertTrue(refresh.autoRefresh());
        list.scrollBy(0, -2000);
        TestSupport.waitFor(() -> list.getAdapter().getItemCount() == 10);
        RecyclerView nested = (RecyclerView) row(list, 0, R.id.recycler_item);
        // After that round's getTen list is emptied, binding it into row 0's holder must leave the
        // nested list with no adapter.
        activity.beanList.get(1).getTen().clear();
        list.getAdapter().bindViewHolder(list.findViewHolderForAdapterPosition(0), 1);
        assertNull(nested.getAdapter());
    }

    /** Ten rows: the second page of my draws and of past rounds is empty. */
    @Test
    public void anEmptyLastPageKeepsTheRows() throws Exception {
        // Ten rounds fill exactly one page, so the second page comes back empty.
        List<Backend.User> others = others(12);
        for (int round = 1; round <= 10; round++) {
            draw(others, round);
        }
        // others.get(0) drew in all ten rounds, so both of its lists start with ten rows.
        HelpConfig.access_token = others.get(0).token;
        DuoBaoActivity duobao = open();
        for (Class<? extends Activity> screen : List.of(DuoBaoMyActivity.class, DuoBaoRecordActivity.class)) {
            Activity activity = follow(duobao, screen == DuoBaoMyActivity.class ? R.id.my : R.id.jl, screen);
            RecyclerView list = activity.findViewById(R.id.recycler_view);
            SmartRefreshLayout refresh = activity.findViewById(R.id.smartrefresh);
            TestSupport.waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 10);
            assertTrue(refresh.autoLoadMore());
            TestSupport.waitFor(refresh::autoRefresh);
            assertEquals(View.VISIBLE, refresh.getVisibility());
            TestSupport.waitFor(() -> list.getAdapter().getItemCount() == 10);
        }
    }

    /** The splash ad closed untapped pays nothing; the next ad plays through by itself. */
    @Test
    public void anAdClosedBeforeItsRewardCanBeDrawnAgain() throws Exception {
        // One coin draw uses up the coins, so the next draw needs an ad.
        Backend.add(user, "point", 100);
        draw(Collections.singletonList(user), 1);
        DuoBaoActivity activity = open();
        TestSupport.waitFor(() -> text(activity.findViewById(R.id.duobao_tv)).equals("注：需观看广告视频"));
        activity.findViewById(R.id.duobao_liji).performClick();
        TestSupport.waitFor(() -> inLatestDialog(R.id.close_ad) != null);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        inLatestDialog(R.id.close_ad).performClick();
        // Runs pending main-thread work so the closed ad is fully handled before the next click.
        shadowOf(Looper.getMainLooper()).idle();
        activity.findViewById(R.id.duobao_liji).performClick();
        // The second ad pays without interaction, and the code 10000002 shows that the first ad
        // took none.
        assertEquals("10000002", text(codeDialog(null).findViewById(R.id.number)));
    }

    /**
     * Fills the four claim fields; the area and the detailed address are separate fields.
     */
    private static DuoBaoClaimPrizeActivity claimForm(String name, String phone, String area, String address) {
        DuoBaoClaimPrizeActivity activity = Robolectric.buildActivity(DuoBaoClaimPrizeActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.name)).setText(name);
        ((EditText) activity.findViewById(R.id.phone)).setText(phone);
        ((EditText) activity.findViewById(R.id.address)).setText(area);
        ((EditText) activity.findViewById(R.id.address_name)).setText(address);
        return activity;
    }

    @Test
    public void claimSendsTheTypedValuesAndTheChosenProduct() {
        DuoBaoClaimPrizeActivity activity = claimForm("张三", "13800000000", "北京市", "长安街1号");
        RecyclerView prods = activity.findViewById(R.id.recycler_heng);
        TestSupport.waitFor(() -> prods.getAdapter() != null);
        // Picks the second product row, which the backend receives as prod_id 2.
        row(prods, 1, R.id.item_layout).performClick();
        activity.findViewById(R.id.ok).performClick();
        TestSupport.waitFor(activity::isFinishing);
        assertEquals("提交成功", ShadowToast.getTextOfLatestToast());
        // The backend stores the area and the address joined by one space.
        assertEquals(Backend.map("true_name", "张三", "phone", "13800000000", "addr", "北京市 长安街1号", "prod_id", 2),
                user.state.get("draw_addr"));
    }

    @Test
    public void claimRefusesAnEmptyField() {
        DuoBaoClaimPrizeActivity activity = claimForm("张三", "13800000000", "北京市", "");
        // An empty address field is refused with a toast: the form stays open and nothing reaches
        // the backend.
        activity.findViewById(R.id.ok).performClick();
        assertEquals("请输入详细地址！", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        assertNull(user.state.get("draw_addr"));
    }
}
