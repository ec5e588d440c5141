/*
 * Walks the reward flows of a logged-in Backend user end to end: daily sign popups, sign red
 * envelopes and their payout polling, withdrawals, the sign page, the records list, the
 * BaiYuanActivity challenge and HongBaoActivity packets. Each test first shapes the user's state
 * or profile maps (streak, ad order, cash counters, points), opens a screen, then follows the
 * chain of dialogs with next(), which waits for each new dialog holding a given view. Assertions
 * check the shown text and the balances read back from Backend. HelpConfig statics are reset
 * before each test so one test's profile or dialog flag does not carry into the next.
 */
package com.evsanix.xclxx.view.reward;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.CalendarContract;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.evsanix.xclxx.R;
import com.evsanix.xclxx.TestSupport;
import com.evsanix.xclxx.config.HelpConfig;
import com.evsanix.xclxx.db.DBHelper;
import com.evsanix.xclxx.data.UserData;
import com.evsanix.xclxx.view.activity.BaiYuanActivity;
import com.evsanix.xclxx.view.activity.DetailActivity;
import com.evsanix.xclxx.view.activity.HongBaoActivity;
import com.evsanix.xclxx.view.activity.QianDaoActivity;
import com.evsanix.xclxx.view.activity.TiXianNewActivity;
import com.evsanix.xclxx.view.dialog.QianDaoDialog;
import com.evsanix.xclxx.view.tabactivity.TabTaskAcitivity;
import com.evsanix.xclxx.wxapi.WXEntryActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import backend.Backend;

@RunWith(RobolectricTestRunner.class)
public class RewardTest {
    /**
     * Set by TestSupport.login for each test; tests write its state and profile maps directly to
     * choose which branch the screens take.
     */
    private Backend.User user;

    @Before
    public void login() throws Exception {
        user = TestSupport.login();
        // Clearing usermap makes later waits on HelpConfig.usermap != null pass only after a fresh
        // profile fetch has arrived.
        HelpConfig.usermap = null;
        HelpConfig.hasdialog = false;
    }

    /** Dialogs left up would be dismissed by the next test's screens, from another looper. */
    @After
    public void closeDialogs() {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            dialog.dismiss();
        }
    }

    /** The next rewarded ad of that slot is the mediation's own, which pays without a tap. */
    private void plainAd(int slot) {
        // Storing (4 − slot % 4) % 4 makes slot plus the stored count a multiple of 4: slot 1
        // stores 3, slot 2 stores 2, slot 34 stores 2, slot 12 stores 0.
        user.state.put("ad_loads_10000", (4 - slot % 4) % 4);
    }

    @SuppressWarnings("unchecked")
    private void streak(int days) {
        // computeIfAbsent keeps any sign map already present; last is yesterday's epoch day, so
        // today's sign extends the streak, e.g. streak(3) followed by a sign shows four days in a
        // row.
        Map<String, Object> sign = (Map<String, Object>) user.state.computeIfAbsent("sign", k -> new HashMap<String, Object>());
        sign.put("days", days);
        sign.put("last", LocalDate.now().toEpochDay() - 1);
    }

    private static String text(Dialog dialog, int id) {
        // Assumes a view of that id exists in the dialog and is a TextView; otherwise this throws.
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    /** The next dialog shown after that one that holds a view of that id. */
    private static Dialog next(Dialog before, int id) {
        // When before is null and no dialog has shown yet, d != before is false, so null is never
        // dereferenced; with a non-null before, a latest dialog already exists.
        TestSupport.waitFor(() -> {
            Dialog d = ShadowDialog.getLatestDialog();
            return d != before && d.isShowing() && d.findViewById(id) != null;
        });
        return ShadowDialog.getLatestDialog();
    }

    private QianDaoDialog signed() {
        // The test waits for a click listener before clicking, since a click on a button with none
        // does nothing; the screen is returned for checks on finishing and started intents.
        QianDaoDialog screen = Robolectric.buildActivity(QianDaoDialog.class).setup().get();
        View sign = screen.findViewById(R.id.qiandao);
        TestSupport.waitFor(sign::hasOnClickListeners);
        sign.performClick();
        return screen;
    }

    @Test
    public void rewardPopupDoublesThroughTheAdAndClosesAfterItsCountdown() {
        QianDaoDialog screen = signed();
        Dialog popup = next(null, R.id.jinbi);
        assertEquals("+60", text(popup, R.id.jinbi));
        assertEquals("看视频翻倍", text(popup, R.id.fanbei_text));
        // A plain ad on slot 1, so pressing the doubling button pays without a tap; the balance
        // then reads 120, the 60 from signing plus 60 more.
        plainAd(1);
        popup.findViewById(R.id.fanbei).performClick();
        Dialog doubled = next(popup, R.id.jinbi);
        assertEquals("+60", text(doubled, R.id.jinbi));
        assertEquals(View.GONE, doubled.findViewById(R.id.fanbei).getVisibility());
        assertEquals(120, Backend.num(user, "point"));
        // The progress bar must reach 120 first; then 3 s of looper time run out the countdown
        // before the close control is pressed, which finishes the sign screen.
        TestSupport.waitFor(() -> ((ProgressBar) doubled.findViewById(R.id.jindu)).getProgress() == 120);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        doubled.findViewById(R.id.channel).performClick();
        assertTrue(screen.isFinishing());
    }

    @Test
    public void signOnAnAdDayWaitsForTheAd() {
        // A one-day streak with a plain ad on slot 2: the sign reward, +70, only shows after that
        // ad, which pays by itself.
        streak(1);
        plainAd(2);
        signed();
        assertEquals("+70", text(next(null, R.id.jinbi), R.id.jinbi));
    }

    @Test
    public void signRedEnvelopeCashesOutAndThePollEndsAtPaidBeforeTheSignReward() {
        streak(4);
        user.profile.put("has_wechat", 1);
        // Refreshing the profile pushes has_wechat into HelpConfig.usermap; the wait makes sure
        // the envelope button is pressed only after that profile is loaded.
        new UserData(RuntimeEnvironment.getApplication(), null).update();
        TestSupport.waitFor(() -> HelpConfig.usermap != null);
        signed();
        Dialog envelope = next(null, R.id.amount);
        assertEquals("0.30", text(envelope, R.id.amount));
        envelope.findViewById(R.id.btn).performClick();
        Dialog transit = next(envelope, R.id.step);
        assertEquals("预计10秒内到账，请留意您的微信钱包", text(transit, R.id.tip));
        // The cash payout counter reads 2 while the transit tip shows and 3 once the paid tip
        // shows; only after that dialog closes does the +100 sign reward appear.
        TestSupport.waitFor(() -> cash("payout") == 2);
        Dialog paid = next(transit, R.id.step);
        assertEquals("已打款到您的微信钱包，请查看微信零钱明细", text(paid, R.id.tip));
        assertEquals(3, cash("payout"));
        paid.findViewById(R.id.channel).performClick();
        assertEquals("+100", text(next(paid, R.id.jinbi), R.id.jinbi));
    }

    @Test
    public void signOnTheSeventhDayAsksForTheVideoTaskFirst() {
        // streak(6) makes today the seventh day: a task tip shows instead of a reward, and its
        // button starts TabTaskAcitivity with taskid 6 and finishes the sign screen.
        streak(6);
        QianDaoDialog screen = signed();
        Dialog tip = next(null, R.id.ok);
        assertEquals("签到任务", text(tip, R.id.title));
        tip.findViewById(R.id.ok).performClick();
        Intent task = shadowOf(screen).getNextStartedActivity();
        assertEquals(TabTaskAcitivity.class.getName(), task.getComponent().getClassName());
        assertEquals(6, task.getIntExtra("taskid", 0));
        assertTrue(screen.isFinishing());
    }

    @Test
    public void signEnvelopePollStopsAfterTwoRepliesWhileThePayoutStaysInTransit() {
        streak(4);
        user.profile.put("has_wechat", 1);
        // held starts at 3 and is expected to drop by one per poll reply: 2 shows the first reply
        // arrived, and still 1 after eight more wall-clock seconds shows no reply came after the
        // second.
        user.state.put("cash", new HashMap<String, Object>(Map.of("held", 3)));
        new UserData(RuntimeEnvironment.getApplication(), null).update();
        TestSupport.waitFor(() -> HelpConfig.usermap != null);
        signed();
        Dialog envelope = next(null, R.id.amount);
        envelope.findViewById(R.id.btn).performClick();
        Dialog transit = next(envelope, R.id.step);
        TestSupport.waitFor(() -> cash("held") == 2);
        next(transit, R.id.step);
        long end = System.currentTimeMillis() + 8000;
        TestSupport.waitFor(() -> System.currentTimeMillis() > end);
        assertEquals(1, cash("held"));
    }

    @SuppressWarnings("unchecked")
    private int cash(String key) {
        // Reads under the Backend.class monitor like the other backend reads in these tests; the
        // casts assume user.state holds a cash map with that key, else this throws.
        synchronized (Backend.class) {
            return ((Number) ((Map<String, Object>) user.state.get("cash")).get(key)).intValue();
        }
    }

    private ActivityController<TiXianNewActivity> withdrawal(String act, int wechat) {
        user.profile.put("has_wechat", wechat);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TiXianNewActivity.class).putExtra("act", act);
        ActivityController<TiXianNewActivity> screen = Robolectric.buildActivity(TiXianNewActivity.class, intent).setup();
        // The jinbi act shows the coin list, any other act the red-packet top list; the wait needs
        // both the profile and the first option, tagged 0, to be in place.
        ViewGroup list = screen.get().findViewById(act.equals("jinbi") ? R.id.tx_jinbi_list : R.id.tx_hongbao_list_top);
        TestSupport.waitFor(() -> HelpConfig.usermap != null && list.findViewWithTag(0) != null);
        return screen;
    }

    @Test
    public void coinWithdrawalPaysOutAndTheSecondAsksForTheVideoTask() {
        // 20000 points before opening; the first withdrawal takes 3000, leaving 17000, and is
        // recorded as 0.3 yuan.
        Backend.add(user, "point", 20000);
        ActivityController<TiXianNewActivity> controller = withdrawal("jinbi", 1);
        TiXianNewActivity screen = controller.get();
        ViewGroup list = screen.findViewById(R.id.tx_jinbi_list);
        View before = list.findViewWithTag(1);
        screen.findViewById(R.id.tx_jinbi_btn).performClick();
        Dialog transit = next(null, R.id.step);
        assertEquals("提现申请成功", text(transit, R.id.title));
        assertEquals(17000, Backend.num(user, "point"));
        assertEquals("0.3元", ((Map<?, ?>) Backend.records(user, "tixian").get(0)).get("num"));
        // The option list is rebuilt after the withdrawal, so tag 1 becomes a new view; clicking
        // the old one would hit a row no longer in the list.
        TestSupport.waitFor(() -> list.findViewWithTag(1) != before);
        list.findViewWithTag(1).performClick();
        screen.findViewById(R.id.tx_jinbi_btn).performClick();
        Dialog tip = next(transit, R.id.ok);
        assertEquals("提现任务", text(tip, R.id.title));
        tip.findViewById(R.id.ok).performClick();
        Intent task = shadowOf(screen).getNextStartedActivity();
        assertEquals(6, task.getIntExtra("taskid", 0));
        // The second request only raises the task tip, so the balance is still 17000.
        assertEquals(17000, Backend.num(user, "point"));
        controller.destroy();
    }

    @Test
    public void withdrawalRefusedForBalanceOffersTheSpeedUpAd() {
        TiXianNewActivity screen = withdrawal("hongbao", 1).get();
        screen.findViewById(R.id.tx_hongbao_btn_top).performClick();
        Dialog refused = next(null, R.id.message);
        assertEquals("红包余额不足，看视频可加速", text(refused, R.id.message));
        // Slot 34 stores 2; the speed-up ad then pays 200 coins and 0.1 yuan, which the profile's
        // cash_balance shows as 0.10.
        plainAd(34);
        refused.findViewById(R.id.ok).performClick();
        Dialog popup = next(refused, R.id.jinbi);
        assertEquals("+200", text(popup, R.id.jinbi));
        assertEquals("+0.1元", text(popup, R.id.tixianquan));
        assertEquals("0.10", user.profile.get("cash_balance"));
    }

    @Test
    public void withdrawalWithoutWeChatAsksToBindIt() {
        ActivityController<TiXianNewActivity> controller = withdrawal("jinbi", 0);
        TiXianNewActivity screen = controller.get();
        Backend.add(user, "point", 20000);
        screen.findViewById(R.id.tx_jinbi_btn).performClick();
        Dialog bind = next(null, R.id.ok);
        assertEquals("去绑定", text(bind, R.id.ok));
        bind.findViewById(R.id.ok).performClick();
        Intent wechat = shadowOf(screen).getNextStartedActivity();
        assertEquals(WXEntryActivity.class.getName(), wechat.getComponent().getClassName());
        // The bind screen carries HelpConfig.state as wx_state; no withdrawal record exists
        // because the request stopped at binding.
        assertEquals(HelpConfig.state, wechat.getStringExtra("wx_state"));
        assertTrue(Backend.records(user, "tixian").isEmpty());
        // Taken right after the bind screen starts, this latest dialog is the loading one, which
        // coming back through pause and resume must close.
        Dialog loading = ShadowDialog.getLatestDialog();
        controller.pause().resume();
        assertFalse(loading.isShowing());
    }

    @Test
    public void redPacketWithdrawalsNeedTheSignStreakOrTheGameLevels() {
        TiXianNewActivity screen = withdrawal("hongbao", 1).get();
        ViewGroup list = screen.findViewById(R.id.tx_hongbao_list_top);
        // Tag 2 needs a sign streak, and its dialog leads to QianDaoDialog; tag 1 hides the button
        // of its first task layout and needs game levels instead, and confirming that finishes the
        // page.
        list.findViewWithTag(2).performClick();
        screen.findViewById(R.id.tx_hongbao_btn_top).performClick();
        Dialog sign = next(null, R.id.ok);
        assertEquals("签到提现", text(sign, R.id.title));
        sign.findViewById(R.id.ok).performClick();
        assertEquals(QianDaoDialog.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        list.findViewWithTag(1).performClick();
        assertEquals(View.GONE, list.findViewWithTag("layout_task_0").findViewById(R.id.btn).getVisibility());
        screen.findViewById(R.id.tx_hongbao_btn_top).performClick();
        Dialog levels = next(sign, R.id.ok);
        assertEquals("闯关提现", text(levels, R.id.title));
        levels.findViewById(R.id.ok).performClick();
        assertTrue(screen.isFinishing());
    }

    @Test
    public void signPageSignsByItselfAndCashesOutAReachedTier() {
        streak(3);
        user.profile.put("has_wechat", 1);
        // Three days done and a plain ad on slot 2: the newstr extra makes the page sign by
        // itself, paying +90 and raising the streak to four days.
        plainAd(2);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), QianDaoActivity.class).putExtra("newstr", "1");
        QianDaoActivity screen = Robolectric.buildActivity(QianDaoActivity.class, intent).setup().get();
        Dialog popup = next(null, R.id.jinbi);
        assertEquals("+90", text(popup, R.id.jinbi));
        ViewGroup tiers = screen.findViewById(R.id.qiandao_hongbao_content);
        TestSupport.waitFor(() -> ((TextView) screen.findViewById(R.id.sign_day)).getText().toString().equals("已连续签到4天") && tiers.getChildCount() == 4);
        // Four tiers load; the second still needs three more days and only shows a tip, while the
        // first is reached and opens a 0.30 cash-out.
        tiers.getChildAt(1).performClick();
        Dialog tip = next(popup, R.id.message_tag);
        assertEquals("还需连续签到3天", text(tip, R.id.ok));
        tiers.getChildAt(0).performClick();
        Dialog cash = next(tip, R.id.step);
        assertEquals("0.30", text(cash, R.id.money));
    }

    @Test
    public void signEnvelopeOnThePageCashesOutAndSetsCalendarReminders() {
        // Clearing calendarpre lets the app ask about reminders again; the provider is registered
        // under the calendar authority before the activity starts, so its inserts land in titles.
        DBHelper.getInstance(RuntimeEnvironment.getApplication()).delete("calendarpre");
        streak(4);
        user.profile.put("has_wechat", 1);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), QianDaoActivity.class).putExtra("newstr", "1");
        Calendar calendar = Robolectric.setupContentProvider(Calendar.class, CalendarContract.AUTHORITY);
        QianDaoActivity screen = Robolectric.buildActivity(QianDaoActivity.class, intent).setup().get();
        Dialog envelope = next(null, R.id.amount);
        TestSupport.waitFor(() -> HelpConfig.usermap != null);
        envelope.findViewById(R.id.btn).performClick();
        Dialog paid = next(envelope, R.id.tip);
        assertEquals("预计10秒内到账，请留意您的微信钱包", text(paid, R.id.tip));
        assertEquals("0.30元", ((Map<?, ?>) Backend.records(user, "tixian").get(0)).get("num"));
        paid.findViewById(R.id.btn).performClick();
        ShadowActivity.PermissionsRequest asked = shadowOf(screen).getLastRequestedPermission();
        shadowOf(screen.getApplication()).grantPermissions(asked.requestedPermissions);
        // Two results of 0, which is PERMISSION_GRANTED, one for each permission the page is
        // expected to ask for; the reminder insert then shows up as a title in the provider.
        screen.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{0, 0});
        TestSupport.waitFor(() -> calendar.titles.contains("签到提醒"));
    }

    @Test
    public void recordsListPagesByKind() {
        // Twenty-five coin records worth 1 to 25; the first page holds 20, selecting the last row
        // loads the other 5, and position 24 holding +1, the first one added, shows newest-first
        // order.
        for (int i = 0; i < 25; i++) {
            Backend.add(user, "point", i + 1);
        }
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DetailActivity.class).putExtra("act", "jinbi");
        DetailActivity screen = Robolectric.buildActivity(DetailActivity.class, intent).setup().get();
        ListView list = screen.findViewById(R.id.listview);
        TestSupport.waitFor(() -> list.getCount() == 20);
        assertEquals("金币明细", ((TextView) screen.findViewById(R.id.detail_title)).getText().toString());
        list.setSelection(19);
        TestSupport.waitFor(() -> list.getCount() == 25);
        assertEquals("+1", ((Map<?, ?>) list.getItemAtPosition(24)).get("num"));
    }

    @Test
    public void hundredYuanChallengePaysForAVideoAndTheDaysCard() {
        ActivityController<BaiYuanActivity> controller = Robolectric.buildActivity(BaiYuanActivity.class).setup();
        BaiYuanActivity screen = controller.get();
        // BaiYuanActivity opens with a dialog holding a list and 88.00; the video adds 0.60 for
        // 88.60, the first day card adds 0.20 for 88.80, and the top ticker's first entry then
        // ends with that 0.20.
        Dialog first = next(null, R.id.listview);
        assertEquals("88.00", text(first, R.id.coin));
        first.findViewById(R.id.close).performClick();
        plainAd(12);
        screen.findViewById(R.id.num).performClick();
        Dialog video = next(first, R.id.sum_coin);
        assertEquals("恭喜获得0.60元", text(video, R.id.coin));
        TestSupport.waitFor(() -> ((TextView) screen.findViewById(R.id.coin)).getText().toString().equals("88.60"));
        ViewGroup cards = screen.findViewById(R.id.checklist);
        cards.getChildAt(0).performClick();
        Dialog card = next(video, R.id.sum_coin);
        assertEquals("88.80", text(card, R.id.sum_coin));
        ListView ticker = screen.findViewById(R.id.toplistview);
        TestSupport.waitFor(() -> ((TextView) ticker.getAdapter().getView(0, null, ticker).findViewById(R.id.title)).getText().toString().endsWith("0.20元"));
        controller.destroy();
    }

    @Test
    public void redPacketGroupPaysEachPacketOnce() {
        HongBaoActivity screen = Robolectric.buildActivity(HongBaoActivity.class).setup().get();
        ViewGroup packets = screen.findViewById(R.id.content);
        TestSupport.waitFor(() -> packets.getChildCount() == 2);
        packets.findViewWithTag("hongbao_1").performClick();
        Dialog popup = next(null, R.id.jinbi);
        assertEquals("+40", text(popup, R.id.jinbi));
        // A second click on the paid packet brings no new popup or points; with 40 then 50 paid,
        // the total of 90 shows each packet paid once.
        packets.findViewWithTag("hongbao_1").performClick();
        plainAd(33);
        packets.findViewWithTag("hongbao_2").performClick();
        assertEquals("+50", text(next(popup, R.id.jinbi), R.id.jinbi));
        assertEquals(90, Backend.num(user, "point"));
    }

    /** The phone's calendar: keeps the titles of the events added. */
    public static class Calendar extends ContentProvider {
        final List<String> titles = new ArrayList<>();

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            titles.add(values.getAsString(CalendarContract.Events.TITLE));
            // Ids are the running count of inserts, so the first event gets id 1; queries return
            // null, and delete and update touch nothing.
            return ContentUris.withAppendedId(uri, titles.size());
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            return null;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }
}
