/*
 * Robolectric tests of the launcher MainActivity against the Backend class, with the user's server
 * state set through user.state before launch. login logs a new user in and resets the dialog
 * flags, the saved game progress and the bridge record. launch builds the activity, sends the
 * script's init and waits until init is done and, when logged in, the task list has loaded. The
 * helpers wait for the next showing dialog, collect the floating views, fake taps and drags, and
 * advance the main looper. The tests then fire bridge events or clicks and wait for the backend's
 * balances, the bridge record or the started intents to change.
 */
package com.cocos.game;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.os.Vibrator;
import android.util.Pair;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cocos.lib.JsbBridge;
import com.evsanix.xclxx.R;
import com.evsanix.xclxx.TestSupport;
import com.evsanix.xclxx.config.HelpConfig;
import com.evsanix.xclxx.fview.FloatingMagnetView;
import com.evsanix.xclxx.utils.SharedPreUtils;
import com.evsanix.xclxx.view.WxLoginActivity;
import com.evsanix.xclxx.view.activity.DetailActivity;
import com.evsanix.xclxx.view.activity.TiXianNewActivity;
import com.evsanix.xclxx.view.custom.CircularProgressView;
import com.evsanix.xclxx.view.dialog.QianDaoDialog;
import com.evsanix.xclxx.view.tabactivity.TabTaskAcitivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import backend.Backend;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * The backend record for the logged-in user; tests change its state before launch and read its
     * balances afterwards.
     */
    private Backend.User user;
    private ActivityController<MainActivity> controller;
    private MainActivity activity;

    /**
     * Runs before each test, so static HelpConfig flags and stored progress left by an earlier
     * test do not carry over.
     */
    @Before
    public void login() throws Exception {
        user = TestSupport.login();
        HelpConfig.hasdialog = false;
        HelpConfig.hasshowhby = false;
        SharedPreUtils.getInstance().putString("game_progress", "");
        JsbBridge.SENT.clear();
    }

    @After
    public void close() {
        // Every test has to call launch, because controller is only assigned there.
        controller.destroy();
    }

    /** Opens the launcher and plays the script's init; logged in, waits for the game's tasks. */
    private void launch() {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        JsbBridge.sendToNative("init", "");
        // When logged out, tasklist is not awaited, so the wait ends as soon as initok is set.
        TestSupport.waitFor(() -> activity.initok && (!HelpConfig.islogin || activity.tasklist != null));
    }

    /** Today's level red packets claimed so far, and the game tasks already claimed. */
    private void levels(int count, int... claimed) {
        // The day is today's date, so the backend counts these claims as today's; for example
        // levels(5, 0) stores count 5 and claimed0 true.
        HashMap<String, Object> game = new HashMap<>(Backend.map("day", LocalDate.now().toString(), "count", count));
        for (int i : claimed) {
            game.put("claimed" + i, true);
        }
        user.state.put("game", game);
    }

    /**
     * The user's next rewarded ad of the slot (the ad stand-in plays entry slot + loads so far of its
     * list): the ad SDK's own, which plays to its reward, or Baidu's video, rewarded on closing.
     */
    private void nextAd(int slot, boolean baiduVideo) {
        // Storing (4 or 5) minus slot % 4 sets which ad plays next: for slot 37 (37 % 4 = 1) it
        // stores 3 for the SDK's own ad or 4 for Baidu's video, and for slot 35 (remainder 3) it
        // stores 1 or 2.
        user.state.put("ad_loads_10000", (baiduVideo ? 5 : 4) - slot % 4);
    }

    private static Dialog nextDialog(Dialog before) {
        // Passing the previous dialog makes the wait skip it, so the dialog returned is a new one
        // that is already showing; null waits for the first dialog.
        TestSupport.waitFor(() -> ShadowDialog.getLatestDialog() != before && ShadowDialog.getLatestDialog().isShowing());
        return ShadowDialog.getLatestDialog();
    }

    /** Closes the app trial the server offers once a day, then the hby red packet that follows. */
    private Dialog closeOffers() {
        // The order is fixed: the trial dialog comes first, and the hby dialog appears only after
        // the trial is closed.
        Dialog trial = nextDialog(null);
        trial.findViewById(R.id.close).performClick();
        Dialog hby = nextDialog(trial);
        // The returned dialog is the baseline that later nextDialog and assertSame checks compare
        // against.
        hby.findViewById(R.id.channel).performClick();
        return hby;
    }

    private List<String> sent() {
        List<String> sent = new ArrayList<>();
        for (Pair<String, String> pair : JsbBridge.SENT) {
            sent.add(pair.first + " " + pair.second);
        }
        return sent;
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private Intent nextStarted() {
        return shadowOf(activity).getNextStartedActivity();
    }

    /** The floating views over the game: the three-task ring, then the task button. */
    private List<FloatingMagnetView> floats() {
        List<FloatingMagnetView> floats = new ArrayList<>();
        ViewGroup root = (ViewGroup) activity.getWindow().getDecorView();
        for (int i = 0; i < root.getChildCount(); i++) {
            // Only direct children of the decor view are collected, in child order; tests rely on
            // index 0 being the ring and index 1 the task button when both exist.
            if (root.getChildAt(i) instanceof FloatingMagnetView) {
                floats.add((FloatingMagnetView) root.getChildAt(i));
            }
        }
        return floats;
    }

    private static void touch(View view, float dx) {
        long t = SystemClock.uptimeMillis();
        // Down, move and up share one timestamp; dx 0 acts as a tap, while a nonzero dx makes the
        // gesture a drag.
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 10 + dx, 10, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 10 + dx, 10, 0));
    }

    private void idle(int ms) {
        // Advances the main looper's virtual clock by ms and runs whatever falls due; no real time
        // passes.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    @Test
    public void launchShowsTheGameUnderTheUsersTotalsAndTheGameTasks() {
        Backend.add(user, "point", 1200);
        launch();
        TestSupport.waitFor(() -> text(R.id.tv_gold).equals("1200"));
        assertEquals("0.00", text(R.id.tv_hb));
        // The ring counts today's level red packets against the first task's target of five.
        assertEquals("0/5", text(R.id.tv_totallevel));
        assertNotNull(activity.findViewById(R.id.bottomViewId));
        // Logged in with the tasks loaded, both floats are added: the ring and the task button.
        assertEquals(2, floats().size());
    }

    @Test
    public void initSendsTheServersProgressFirstThenTheProgressTheScriptSaved() {
        launch();
        // The wait ends once the script's progress has been stored; the prefix shows that it
        // starts at level progress 0.
        TestSupport.waitFor(() -> SharedPreUtils.getInstance().getString("game_progress").startsWith("{\"curLvProg\":0"));
        assertTrue(sent().containsAll(asList("setLoginState 1", "native_LoadJsonStr ")));
        // The server's progress is sent first as an empty native_LoadJsonStr, and the stored
        // progress is sent last.
        assertTrue(sent().get(sent().size() - 1).startsWith("native_LoadJsonStr {\"curLvProg\":0,"));

        JsbBridge.sendToNative("saveUserData", "{\"curLvProg\":7}");
        // Destroying the activity and launching again makes init send the progress saved by
        // saveUserData, and the activity parses it: curLvProg 7.
        controller.destroy();
        JsbBridge.SENT.clear();
        launch();
        assertEquals(asList("showProgressLingqu 0", "showProgressRedbag 0", "stopGuide ",
                "native_LoadJsonStr " + SharedPreUtils.getInstance().getString("game_progress")), sent().subList(0, 4));
        assertEquals(7, activity.userLevelBean.getCurLvProg());
    }

    @Test
    public void navigationEventsOpenTheirScreensOrTheLogin() {
        // Logged out, launch does not wait for tasks, and no floats are added.
        HelpConfig.islogin = false;
        SharedPreUtils.getInstance().putString("game_progress", "{\"curLvProg\":7}");
        launch();
        assertTrue(sent().containsAll(asList("setLoginState 0", "native_LoadJsonStr ")));
        assertTrue(floats().isEmpty());
        JsbBridge.sendToNative("sign", "");
        // sign opens the login while logged out; after islogin is set, the same event opens
        // QianDaoDialog instead.
        assertEquals(WxLoginActivity.class.getName(), nextStarted().getComponent().getClassName());

        HelpConfig.islogin = true;
        JsbBridge.sendToNative("sign", "");
        assertEquals(QianDaoDialog.class.getName(), nextStarted().getComponent().getClassName());
        JsbBridge.sendToNative("passphone", "");
        Intent detail = nextStarted();
        assertEquals(DetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("suipian", detail.getStringExtra("act"));
    }

    @Test
    public void tomorrowClaimsTheFirstGameTaskOnceADay() {
        levels(5);
        launch();
        JsbBridge.sendToNative("tomorrow", "");
        // The first claim pays one fragment; a second claim on the same day only shows a toast,
        // and the count stays at 1.
        TestSupport.waitFor(() -> Backend.num(user, "fragment") == 1);
        JsbBridge.sendToNative("tomorrow", "");
        TestSupport.waitFor(() -> "明天再领".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(1, Backend.num(user, "fragment"));
    }

    @Test
    public void thirdLongShakeOpensTheLevelRedPacketWhichPaysAfterItsAd() {
        launch();
        Dialog hby = closeOffers();
        JsbBridge.sendToNative("shakeLong", "");
        JsbBridge.sendToNative("shakeLong", "");
        idle(2000);
        // Two long shakes open no dialog, because the latest dialog is still hby after two
        // seconds, but they do vibrate for 500 ms.
        assertSame(hby, ShadowDialog.getLatestDialog());
        assertEquals(500, shadowOf(activity.getSystemService(Vibrator.class)).getMilliseconds());

        JsbBridge.sendToNative("shakeLong", "");
        idle(1000);
        // The third long shake opens the level red packet, about a second later.
        Dialog redPacket = nextDialog(hby);
        // The next ad has to be chosen before the click, since the click starts the ad whose
        // reward pays the packet.
        nextAd(37, false);
        redPacket.findViewById(R.id.open).performClick();
        TestSupport.waitFor(() -> !redPacket.isShowing());
        // cash_balance is stored as a string with two decimals.
        assertEquals("0.20", user.profile.get("cash_balance"));
    }

    @Test
    public void cardEventsEchoToTheScriptAfterARewardedAd() {
        launch();
        nextAd(35, false);
        JsbBridge.sendToNative("sortCardsState", "");
        TestSupport.waitFor(() -> sent().contains("native_SortCardsState "));
        // With Baidu's video the reward comes on closing, so the test dismisses the ad's dialog
        // before it expects the echo.
        nextAd(35, true);
        JsbBridge.sendToNative("touchTempLock", "2");
        nextDialog(ShadowDialog.getLatestDialog()).dismiss();
        TestSupport.waitFor(() -> sent().contains("native_TouchTempLock 2"));
    }

    @Test
    public void hbyRedPacketPaysAfterItsAdAndClearsTheDialogFlags() {
        launch();
        Dialog trial = nextDialog(null);
        trial.findViewById(R.id.close).performClick();
        Dialog hby = nextDialog(trial);
        nextAd(38, false);
        hby.findViewById(R.id.open).performClick();
        TestSupport.waitFor(() -> !hby.isShowing());
        assertEquals("0.50", user.profile.get("cash_balance"));
        // hasdialog was cleared in login and has to be false again once the hby packet has paid.
        assertFalse(HelpConfig.hasdialog);
    }

    @Test
    public void appTrialPaysAfterAMinuteInTheAppInstalledFromItsAd() {
        ComponentName trialApp = new ComponentName("com.trial.app", "com.trial.app.Main");
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        launch();
        // The trial app is registered with a launcher filter after launch, so that the step button
        // can resolve it and start it.
        shadowOf(activity.getPackageManager()).addActivityIfNotPresent(trialApp);
        shadowOf(activity.getPackageManager()).addIntentFilterForActivity(trialApp, launcher);
        Dialog offer = nextDialog(null);
        assertEquals("+800", ((TextView) offer.findViewById(R.id.jine)).getText().toString());
        nextAd(30, true);
        offer.findViewById(R.id.btn).performClick();
        Dialog ad = nextDialog(offer);
        // The package-added broadcast is sent while the ad dialog is still open; idle(0) delivers
        // it before the dismiss.
        activity.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.trial.app")));
        idle(0);
        ad.dismiss();
        Dialog step = nextDialog(ad);
        assertTrue(((TextView) step.findViewById(R.id.step)).getText().toString().contains("60秒"));

        step.findViewById(R.id.btn).performClick();
        assertEquals(trialApp, nextStarted().getComponent());
        // Moving startUseTime back by 60000 ms makes the pause and resume that follow count as the
        // 60 seconds the step asks for.
        MainActivity.startUseTime -= 60000;
        controller.pause().resume();
        TestSupport.waitFor(() -> "0.50".equals(user.profile.get("cash_balance")));
        assertEquals(800, Backend.num(user, "point"));
    }

    @Test
    public void overlaysOpenWithdrawalAndTasksAndTheRingClaims() {
        levels(5);
        launch();
        activity.findViewById(R.id.line_redpacket).performClick();
        Intent withdrawal = nextStarted();
        assertEquals(TiXianNewActivity.class.getName(), withdrawal.getComponent().getClassName());
        assertEquals("hongbao", withdrawal.getStringExtra("act"));
        touch(floats().get(1), 0);
        Intent tasks = nextStarted();
        assertEquals(TabTaskAcitivity.class.getName(), tasks.getComponent().getClassName());
        // The task button opens TabTaskAcitivity with taskid 31.
        assertEquals(31, tasks.getIntExtra("taskid", 0));
        touch(floats().get(0), 0);
        // With count 5, tapping the ring claims the first task and pays one fragment, as the
        // tomorrow event does.
        TestSupport.waitFor(() -> Backend.num(user, "fragment") == 1);
    }

    @Test
    public void belowATaskTheRingAndTheScriptTellHowManyRedPacketsAreLeft() {
        levels(3);
        SharedPreUtils.getInstance().putString("game_progress", "{\"curLvProg\":3}");
        launch();
        idle(1000);
        assertEquals("3/5", text(R.id.tv_totallevel));
        // Progress is the share of the task's five level red packets: 3 of 5 gives 60.
        assertEquals(60, ((CircularProgressView) activity.findViewById(R.id.pro_cpv)).getProgress());
        assertEquals(View.GONE, activity.findViewById(R.id.iv_tips).getVisibility());
        touch(floats().get(0), 0);
        // 5 - 3 = 2 packets are still needed; the tip hides again within three seconds.
        assertEquals("还需领2个福利红包,可得奖励", text(R.id.tv_tips));
        idle(3000);
        assertEquals(View.GONE, activity.findViewById(R.id.tv_tips).getVisibility());

        JsbBridge.sendToNative("tomorrow", "");
        assertEquals("还需领2个过关红包", ShadowToast.getTextOfLatestToast());
        JsbBridge.sendToNative("progressRdbag", "");
        // Below the first task's target, tomorrow and progressRdbag answer with toasts instead of
        // paying.
        assertEquals("需要解锁数字10才可以领取", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void withOneGameTaskThereIsNoRingAndTheOtherTasksRewardsClaimNothing() {
        levels(20);
        ((Map<String, Object>) user.state.get("game")).put("tasks", 1);
        SharedPreUtils.getInstance().putString("game_progress", "{\"curLvProg\":20}");
        launch();
        assertEquals(1, floats().size());
        JsbBridge.sendToNative("progressRdbag", "");
        JsbBridge.sendToNative("topReward", "");
        idle(1000);
        assertEquals("0.00", user.profile.get("cash_balance"));
        assertEquals(0, Backend.num(user, "point"));
    }

    @Test
    public void afterTheDaysLastLevelTheRingSaysTomorrowAndShakesPayNothing() {
        // Count 20 with claims 0, 1 and 2 marks all three game tasks of the day as claimed.
        levels(20, 0, 1, 2);
        launch();
        Dialog hby = closeOffers();
        assertEquals("明日再领", text(R.id.tv_totallevel));
        JsbBridge.sendToNative("topReward", "");
        assertEquals("明天再领", ShadowToast.getTextOfLatestToast());
        for (int i = 0; i < 3; i++) {
            JsbBridge.sendToNative("shakeLong", "");
        }
        idle(2000);
        // None of the three shakes opened a dialog.
        assertSame(hby, ShadowDialog.getLatestDialog());
    }

    @Test
    public void draggingAFloatSnapsItToTheNearerSideWithoutAClick() {
        launch();
        FloatingMagnetView button = floats().get(1);
        // A drag of -200 px moves the button to the left; after 500 ms it rests at x 0, and
        // nothing is started because a drag is not a click.
        touch(button, -200);
        idle(500);
        assertEquals(0f, button.getX(), 0.5f);
        assertEquals(null, nextStarted());
    }
}
