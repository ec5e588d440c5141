/*
 * Exercises the task centre page TabTaskAcitivity against a live Backend user: it opens the page,
 * finds task rows by title, taps them and follows the dialogs, started activities, ads and toasts
 * each one leads to. comeBack runs a full leave-and-return lifecycle, after which the page reloads
 * task states; several tests rely on it to see a claim button or a paid reward. App-trial tests
 * add an installable game to the package manager, send its install broadcast and feed usage
 * statistics, and the calendar test uses an in-memory calendar provider. Backend state is read
 * under the Backend.class monitor.
 */
package com.evsanix.xclxx.view.task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AppOpsManager;
import android.app.Application;
import android.app.Dialog;
import android.app.usage.UsageStatsManager;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Looper;
import android.os.Process;
import android.provider.CalendarContract;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evsanix.xclxx.R;
import com.evsanix.xclxx.TestSupport;
import com.evsanix.xclxx.config.HelpConfig;
import com.evsanix.xclxx.data.UserData;
import com.evsanix.xclxx.db.DBHelper;
import com.evsanix.xclxx.view.WxLoginActivity;
import com.evsanix.xclxx.view.activity.CsjNewsActivity;
import com.evsanix.xclxx.view.activity.DetailActivity;
import com.evsanix.xclxx.view.activity.SettingPhoneActivity;
import com.evsanix.xclxx.view.activity.TiXianNewActivity;
import com.evsanix.xclxx.view.activity.VideoActivity;
import com.evsanix.xclxx.view.activity.WaiMaiActivity;
import com.evsanix.xclxx.view.activity.WebDouYinActivity;
import com.evsanix.xclxx.view.activity.ZhuanPanActivity;
import com.evsanix.xclxx.view.activity.bdnews.BdNewsCustomListActivity;
import com.evsanix.xclxx.view.activity.bdnews.BdNewsListActivity;
import com.evsanix.xclxx.view.dialog.QianDaoDialog;
import com.evsanix.xclxx.view.dialog.ShareDialog;
import com.evsanix.xclxx.view.tabactivity.TabHomeActivity;
import com.evsanix.xclxx.view.tabactivity.TabHomeSdkActivity;
import com.evsanix.xclxx.view.tabactivity.TabSVideoActivity;
import com.evsanix.xclxx.view.tabactivity.TabSVideoSdkAcitivity;
import com.evsanix.xclxx.view.tabactivity.TabTaskAcitivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowUsageStatsManager;

import java.time.Duration;
import java.util.Arrays;
import java.util.HashSet;

import backend.Backend;

/** The task centre as the user meets it, against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class TaskCentreTest {

    /**
     * One package name ties together the launcher activity, the install broadcast, the usage
     * statistics and the package the trial launches.
     */
    private static final String GAME = "com.example.game";
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Used both to check that a receiver for the install is registered and to send the broadcast
     * itself.
     */
    private final Intent added = new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:" + GAME));
    private Backend.User user;
    /**
     * Kept so comeBack can drive the same page's lifecycle; activity is its instance.
     */
    private ActivityController<TabTaskAcitivity> controller;
    private TabTaskAcitivity activity;

    @Before
    public void login() throws Exception {
        // Backend.start runs before a user is created; the HelpConfig resets make each test begin
        // without a cached profile or task list and with the non-SDK screens.
        Backend.start();
        newUser();
        HelpConfig.usermap = null;
        HelpConfig.task = null;
        HelpConfig.isbdsdk = false;
        HelpConfig.iszzsdkrender = false;
    }

    /** A fresh user: the ad stand-in plays their first rewarded ad of slot s as entry s % 4. */
    private void newUser() {
        // Also called mid-test to swap in a user with no tasks done; setting the token and islogin
        // makes the page's requests act for this user.
        user = Backend.newUser();
        HelpConfig.access_token = user.token;
        HelpConfig.islogin = true;
    }

    private void open(Intent intent) {
        // setClass keeps the caller's extras, such as taskid, while aiming at the task page; the
        // wait for the video row means the task list has loaded.
        controller = Robolectric.buildActivity(TabTaskAcitivity.class, intent.setClass(app, TabTaskAcitivity.class)).setup();
        activity = controller.get();
        TestSupport.waitFor(() -> row("看视频") != null);
    }

    private void open() {
        open(new Intent());
    }

    /** The user leaves the task centre and comes back. */
    private void comeBack() {
        // A cycle from pause through resume runs onRestart as well as onResume, which the tests
        // use to make the page refresh its task states.
        controller.pause().stop().restart().start().resume();
    }

    private View row(String title) {
        LinearLayout content = activity.findViewById(R.id.content);
        for (int i = 0; i < content.getChildCount(); i++) {
            View v = content.getChildAt(i);
            // text() throws when the id is missing, so each row checked before the match must hold
            // both R.id.title and R.id.qiandao_title; a null result means no row has that title
            // yet.
            if (title.equals(text(v, R.id.title)) || title.equals(text(v, R.id.qiandao_title))) {
                return v;
            }
        }
        return null;
    }

    /**
     * Throws NullPointerException if no row has that title.
     */
    private String button(String title) {
        return text(row(title), R.id.btn);
    }

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    /** Waits for the latest dialog to show, in that view, a text holding the given one. */
    private static Dialog dialog(int id, String shown) {
        TestSupport.waitFor(() -> {
            Dialog d = ShadowDialog.getLatestDialog();
            // An empty shown string matches any text; because contains is used, "+300" would also
            // match a longer amount that starts with it.
            return d != null && d.isShowing() && d.findViewById(id) != null && text(d.getWindow().getDecorView(), id).contains(shown);
        });
        return ShadowDialog.getLatestDialog();
    }

    /** The reward video the ad stand-in shows (entry 1); closing it completes it. */
    private static Dialog ad() {
        // Only a dialog whose class is exactly Dialog counts, which tells the ad's window apart
        // from dialogs of any subclass.
        TestSupport.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().getClass() == Dialog.class
                && ShadowDialog.getLatestDialog().isShowing());
        return ShadowDialog.getLatestDialog();
    }

    private static void tap(Dialog ad) {
        ((ViewGroup) ((ViewGroup) ad.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(0).performClick();
    }

    private Intent started() {
        // peek waits without consuming; get then removes the intent, so the next call sees the
        // following start.
        TestSupport.waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        return shadowOf(activity).getNextStartedActivity();
    }

    private int point() {
        synchronized (Backend.class) {
            return Backend.num(user, "point");
        }
    }

    private boolean state(String key) {
        synchronized (Backend.class) {
            return user.state.containsKey(key);
        }
    }

    /** Lets the answers in flight arrive. */
    private static void settle() {
        long end = System.currentTimeMillis() + 1000;
        // One second of wall-clock time, for replies that leave no visible sign to wait on.
        TestSupport.waitFor(() -> System.currentTimeMillis() > end);
    }

    /** A game the user can install: a launcher screen and a label. */
    private static void installable() {
        ComponentName main = new ComponentName(GAME, GAME + ".Main");
        // A launcher activity for GAME lets a launch intent for the package resolve, which the
        // trials need in order to start the game.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(main);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(main, launcher);
    }

    /** Waits until the app listens for the system's broadcast that the game was installed. */
    private void listening() {
        TestSupport.waitFor(() -> shadowOf(app).hasReceiverForIntent(added));
    }

    private void install() {
        listening();
        app.sendBroadcast(added);
        // Done once the app has unregistered its receiver, which shows it handled the install.
        TestSupport.waitFor(() -> !shadowOf(app).hasReceiverForIntent(added));
    }

    /** The game's foreground time as the system's usage statistics give it. */
    private static void usedFor(long ms) {
        long now = System.currentTimeMillis();
        UsageStatsManager usage = RuntimeEnvironment.getApplication().getSystemService(UsageStatsManager.class);
        // One entry spanning the last second with ms of foreground time; each call adds another
        // entry.
        shadowOf(usage).addUsageStats(UsageStatsManager.INTERVAL_BEST, ShadowUsageStatsManager.UsageStatsBuilder.newBuilder()
                .setPackageName(GAME).setFirstTimeStamp(now - 1000).setLastTimeStamp(now).setTotalTimeInForeground(ms).build());
    }

    @Test
    public void taskListClaimsADoneTaskThenGoesToItAgain() {
        open();
        assertEquals("去完成", button("支付宝红包"));
        row("支付宝红包").performClick();
        // The unfinished row opens the link through its scheme; after coming back the row offers a
        // claim worth 100, and the finished row still opens the same link.
        assertEquals("alipays://platformapi/startapp", started().getDataString());
        comeBack();
        TestSupport.waitFor(() -> "去领取".equals(button("支付宝红包")));
        assertEquals(View.VISIBLE, row("支付宝红包").findViewById(R.id.btn_lingqu).getVisibility());
        row("支付宝红包").performClick();
        dialog(R.id.jinbi, "+100");
        TestSupport.waitFor(() -> "已完成".equals(button("支付宝红包")));
        assertEquals(100, point());
        row("支付宝红包").performClick();
        assertEquals("alipays://platformapi/startapp", started().getDataString());
    }

    @Test
    public void rowsRouteByTaskIdAndStateOrToLogin() {
        // titles and screens are parallel arrays: tapping titles[i] must start screens[i].
        String[] titles = {"每日签到", "邀请好友", "绑定手机号", "幸运转盘", "刷小视频", "阅读赚红包", "刷抖音赚钱", "外卖红包", "看点", "看视频赚金币", "百度新闻", "资讯"};
        Class<?>[] screens = {QianDaoDialog.class, ShareDialog.class, SettingPhoneActivity.class, ZhuanPanActivity.class, TabSVideoActivity.class,
                TabHomeActivity.class, WebDouYinActivity.class, WaiMaiActivity.class, DetailActivity.class, VideoActivity.class, BdNewsListActivity.class,
                CsjNewsActivity.class};
        open();
        // The first pass runs with nothing done, the second after the backend marks task ids as
        // claimed; done changes three expectations: the 外卖红包 row starts nothing, and the video and
        // news rows pass isfinsh true.
        for (boolean done : new boolean[]{false, true}) {
            for (int i = 0; i < titles.length; i++) {
                row(titles[i]).performClick();
                if (done && titles[i].equals("外卖红包")) {
                    settle();
                    // settle gives any late start time to appear before asserting that none
                    // happened.
                    assertNull(shadowOf(activity).getNextStartedActivity());
                    continue;
                }
                Intent intent = started();
                assertEquals(titles[i], screens[i].getName(), intent.getComponent().getClassName());
                assertEquals(done && (titles[i].equals("看视频赚金币") || titles[i].equals("百度新闻")), intent.getBooleanExtra("isfinsh", false));
                assertEquals(titles[i].equals("看点") ? "kankan" : null, intent.getStringExtra("act"));
            }
            synchronized (Backend.class) {
                // comeBack then reloads the list, and the wait on the video row confirms the
                // claimed state has arrived.
                user.state.put("claimed", new HashSet<>(Arrays.asList("1", "7", "8", "14", "17", "21", "22", "24", "26")));
            }
            comeBack();
            TestSupport.waitFor(() -> "已完成".equals(button("看视频赚金币")));
        }

        user.profile.put("isbdsdk", 1);
        user.profile.put("iszzsdkrender", 1);
        // Profile flags set to 1 reach HelpConfig through update; the three rows then route to
        // their SDK screens.
        new UserData(app, null).update();
        TestSupport.waitFor(() -> HelpConfig.isbdsdk && HelpConfig.iszzsdkrender);
        Class<?>[] sdkScreens = {TabSVideoSdkAcitivity.class, TabHomeSdkActivity.class, BdNewsCustomListActivity.class};
        String[] sdkTitles = {"刷小视频", "阅读赚红包", "百度新闻"};
        for (int i = 0; i < sdkTitles.length; i++) {
            row(sdkTitles[i]).performClick();
            assertEquals(sdkTitles[i], sdkScreens[i].getName(), started().getComponent().getClassName());
        }

        // Logged out with no cached task list, the reopened page sends each of these rows to
        // WxLoginActivity.
        HelpConfig.islogin = false;
        HelpConfig.access_token = "";
        HelpConfig.task = null;
        open();
        for (String title : new String[]{"幸运转盘", "看视频", "语音红包"}) {
            row(title).performClick();
            assertEquals(WxLoginActivity.class.getName(), started().getComponent().getClassName());
        }
    }

    @Test
    public void videoPageCountsAStepEachIntervalUnlessFinished() {
        VideoActivity page = Robolectric.buildActivity(VideoActivity.class, new Intent().putExtra("isfinsh", false)).setup().get();
        // The count advances on the main looper clock: 0/5 at first, 1/5 after ten seconds; a page
        // opened with isfinsh true starts at 1/5 and stays there over the same ten seconds.
        TestSupport.waitFor(() -> text(page.getWindow().getDecorView(), R.id.tip).endsWith("0/5"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        TestSupport.waitFor(() -> text(page.getWindow().getDecorView(), R.id.tip).endsWith("1/5"));

        VideoActivity done = Robolectric.buildActivity(VideoActivity.class, new Intent().putExtra("isfinsh", true)).setup().get();
        TestSupport.waitFor(() -> text(done.getWindow().getDecorView(), R.id.tip).endsWith("1/5"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        settle();
        assertTrue(text(done.getWindow().getDecorView(), R.id.tip).endsWith("1/5"));
    }

    @Test
    public void videoDownloadTaskPaysAfterItsAd() {
        open();
        row("看视频试玩APP").performClick();
        Dialog task = dialog(R.id.jine, "+300");
        // The task dialog shows +300 coins and +10; its button plays the ad, after which the
        // reward popup replaces the dialog and diannoncestr is left empty.
        assertEquals("+10", text(task.getWindow().getDecorView(), R.id.tixianquan));
        task.findViewById(R.id.btn).performClick();
        dialog(R.id.jinbi, "+300");
        assertFalse(task.isShowing());
        assertEquals(300, point());
        assertEquals("", HelpConfig.diannoncestr);
    }

    @Test
    public void watchVideoTaskPaysThenCountsDown() {
        open();
        row("看视频").performClick();
        ad().dismiss();
        dialog(R.id.jinbi, "+100");
        assertEquals(100, point());
        // Matches any countdown from 00:20 to 00:39.
        TestSupport.waitFor(() -> button("看视频").matches("00:[23]\\d"));
        assertEquals(View.GONE, row("看视频").findViewById(R.id.btn_lingqu).getVisibility());
    }

    @Test
    public void linkTaskAsksToInstallAMissingApp() {
        open();
        // Makes startActivity throw when no activity resolves the intent, so the row falls to the
        // missing-app toast.
        shadowOf(app).checkActivities(true);
        row("美团红包").performClick();
        TestSupport.waitFor(() -> "请先安装美团App".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void voiceRedPacketPaysWhatTheVoiceAdVerified() {
        open();
        row("语音红包").performClick();
        // The voice ad credits 75 points in the backend; the alert is dismissed only after settle,
        // and then the reward popup shows +75 with the row's title as its tip.
        TestSupport.waitFor(() -> point() == 75);
        settle();
        ShadowAlertDialog.getLatestAlertDialog().dismiss();
        Dialog reward = dialog(R.id.jinbi, "+75");
        assertEquals("语音红包", text(reward.getWindow().getDecorView(), R.id.tip));
    }

    @Test
    public void screenshotTaskOpensTheTaskWall() {
        open();
        row("截图任务").performClick();
        TestSupport.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals("截图任务", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
    }

    @Test
    public void appTrial27PaysHalfThenWaitsForTheTrialTime() {
        // Full path: the +600 task, the ad tapped, the game installed while the ad shows, v2down
        // recorded, then step two shows 0 s played and pays half, 300, up front; launching the
        // game closes the dialog, and coming back shows the pending reward with its value hidden.
        installable();
        open();
        row("试玩APP").performClick();
        dialog(R.id.jine, "+600").findViewById(R.id.btn).performClick();
        Dialog ad = ad();
        tap(ad);
        install();
        TestSupport.waitFor(() -> state("v2down"));
        ad.dismiss();
        Dialog two = dialog(R.id.time, "已试玩0秒");
        assertEquals("金币:300", text(two.getWindow().getDecorView(), R.id.jinbi_tag));
        assertEquals(300, point());
        two.findViewById(R.id.btn).performClick();
        assertEquals(GAME, started().getComponent().getPackageName());
        TestSupport.waitFor(() -> !two.isShowing());
        comeBack();
        Dialog waiting = dialog(R.id.title, "待领奖励");
        assertEquals(View.GONE, waiting.findViewById(R.id.jl_value).getVisibility());
    }

    @Test
    public void appTrial27NeedsTheAdTappedAndPaysTheVideoWithoutInstall() {
        open();
        row("试玩APP").performClick();
        dialog(R.id.jine, "+600").findViewById(R.id.btn).performClick();
        // Closing the ad untapped only brings a toast; a fresh user then taps it but never
        // installs, and closing pays the 300 video half alone.
        ad().dismiss();
        TestSupport.waitFor(() -> "请按要求完成任务".equals(ShadowToast.getTextOfLatestToast()));

        newUser();
        comeBack();
        TestSupport.waitFor(() -> "去完成".equals(button("试玩APP")));
        row("试玩APP").performClick();
        dialog(R.id.jine, "+600").findViewById(R.id.btn).performClick();
        Dialog ad = ad();
        tap(ad);
        listening();
        ad.dismiss();
        dialog(R.id.jinbi, "+300");
        assertEquals(300, point());
    }

    @Test
    public void appTrial30CountsUsageTimeUntilSixtySeconds() {
        installable();
        // Usage access is allowed and 5 s is recorded before the task starts; after the install
        // and 20 s more, the step asks for 40 s, and 45 s recorded before coming back pays the
        // full 800.
        shadowOf(app.getSystemService(AppOpsManager.class)).setMode(AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(), app.getPackageName(), AppOpsManager.MODE_ALLOWED);
        usedFor(5000);
        open();
        row("注册体验APP").performClick();
        dialog(R.id.jine, "+800").findViewById(R.id.btn).performClick();
        Dialog ad = ad();
        install();
        usedFor(20000);
        ad.dismiss();
        Dialog step = dialog(R.id.step, "体验40秒");
        step.findViewById(R.id.btn).performClick();
        assertEquals(GAME, started().getComponent().getPackageName());
        usedFor(45000);
        comeBack();
        dialog(R.id.jinbi, "+800");
        assertEquals(800, point());
        assertFalse(step.isShowing());
    }

    @Test
    public void appTrial30AsksForUsageAccessAndAnInstall() {
        // With usage access ignored, the first press leads to the usage access settings; once it
        // is allowed, the ad without an install only toasts and pays nothing.
        shadowOf(app.getSystemService(AppOpsManager.class)).setMode(AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(), app.getPackageName(), AppOpsManager.MODE_IGNORED);
        open();
        row("注册体验APP").performClick();
        Dialog start = dialog(R.id.jine, "+800");
        start.findViewById(R.id.btn).performClick();
        dialog(R.id.title, "开启系统权限").findViewById(R.id.btn).performClick();
        assertEquals(Settings.ACTION_USAGE_ACCESS_SETTINGS, started().getAction());

        shadowOf(app.getSystemService(AppOpsManager.class)).setMode(AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(), app.getPackageName(), AppOpsManager.MODE_ALLOWED);
        start.findViewById(R.id.btn).performClick();
        ad().dismiss();
        TestSupport.waitFor(() -> "请按要求完成任务".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(0, point());
    }

    @Test
    public void calendarTaskAddsTheRemindersOnceAllowed() {
        // The provider answers the calendar queries and inserts; clearing calendarpre makes the
        // row ask again.
        Robolectric.setupContentProvider(CalendarProvider.class, CalendarContract.AUTHORITY);
        DBHelper.getInstance(app).delete("calendarpre");
        open();
        row("开启日历提醒").performClick();
        dialog(R.id.open, "").findViewById(R.id.open).performClick();
        assertEquals(Manifest.permission.READ_CALENDAR, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        // Request code 1 with a result of −1, which is PERMISSION_DENIED; the page records the
        // refusal as calendarpre "1", and the next tap sends the user to the app's settings
        // instead.
        activity.onRequestPermissionsResult(1, new String[]{Manifest.permission.READ_CALENDAR}, new int[]{-1});
        assertEquals("1", DBHelper.getInstance(app).getConfig("calendarpre"));

        row("开启日历提醒").performClick();
        dialog(R.id.open, "").findViewById(R.id.open).performClick();
        Intent settings = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        shadowOf(app).grantPermissions(Manifest.permission.READ_CALENDAR, Manifest.permission.WRITE_CALENDAR);
        // The permissions are granted while the user is in settings; even a canceled result makes
        // the page recheck and insert exactly one reminder event, after which the row can be
        // claimed.
        shadowOf(activity).receiveResult(settings, Activity.RESULT_CANCELED, null);
        TestSupport.waitFor(() -> events() == 1);
        comeBack();
        TestSupport.waitFor(() -> "去领取".equals(button("开启日历提醒")));
    }

    private int events() {
        // Counts events with that title through the content resolver; try-with-resources closes
        // the cursor.
        try (Cursor c = app.getContentResolver().query(CalendarContract.Events.CONTENT_URI, null, CalendarContract.Events.TITLE + "=?", new String[]{"签到提醒"}, null)) {
            return c.getCount();
        }
    }

    @Test
    public void taskIdExtraAndWithdrawalResultStartTheirTask() {
        // A taskid extra opens that task's dialog on arrival; results from the withdrawal screen
        // carrying taskid 27 or 31 open those tasks too.
        open(new Intent().putExtra("taskid", 13));
        Dialog task = dialog(R.id.step_title, "任务要求");
        assertEquals("+300", text(task.getWindow().getDecorView(), R.id.jine));
        task.findViewById(R.id.close).performClick();

        activity.findViewById(R.id.go_tixian_hongbao).performClick();
        Intent withdraw = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(TiXianNewActivity.class.getName(), withdraw.getComponent().getClassName());
        assertEquals("hongbao", withdraw.getStringExtra("act"));
        shadowOf(activity).receiveResult(withdraw, Activity.RESULT_OK, new Intent().putExtra("taskid", 27));
        dialog(R.id.jine, "+600");

        shadowOf(app.getSystemService(AppOpsManager.class)).setMode(AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(), app.getPackageName(), AppOpsManager.MODE_IGNORED);
        shadowOf(activity).receiveResult(withdraw, Activity.RESULT_OK, new Intent().putExtra("taskid", 31));
        dialog(R.id.jine, "+800").findViewById(R.id.btn).performClick();
        // The v3ticket31 state appears once the button is pressed, even with usage access ignored.
        TestSupport.waitFor(() -> state("v3ticket31"));
    }

    /** The phone's calendar, as a test-only provider: one table per kind of row. */
    public static class CalendarProvider extends ContentProvider {
        private SQLiteDatabase db;

        @Override
        public boolean onCreate() {
            // A null path creates an in-memory database that lives as long as the provider.
            db = SQLiteDatabase.create(null);
            // Table names equal the first path segment of the calendar URIs, e.g.
            // CalendarContract.Events.CONTENT_URI ends in events; the columns are untyped, so
            // SQLite stores values as given.
            db.execSQL("CREATE TABLE calendars (_id INTEGER PRIMARY KEY, name, account_name, account_type, calendar_displayName, visible,"
                    + " calendar_access_level, ownerAccount, sync_events, calendar_timezone)");
            db.execSQL("CREATE TABLE events (_id INTEGER PRIMARY KEY, calendar_id, title, description, dtstart, dtend, duration, rrule,"
                    + " eventTimezone, hasAlarm)");
            db.execSQL("CREATE TABLE reminders (_id INTEGER PRIMARY KEY, event_id, minutes, method)");
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // A null projection returns all columns, and no grouping is applied.
            return db.query(uri.getPathSegments().get(0), projection, selection, args, null, null, order);
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // The row id from db.insert, or −1 when the insert fails, is appended to the URI.
            return ContentUris.withAppendedId(uri, db.insert(uri.getPathSegments().get(0), null, values));
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return db.delete(uri.getPathSegments().get(0), selection, args);
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }
    }
}
