/*
 * Robolectric tests drive the app's news, video and reading-task screens against a logged-in
 * Backend user, checking loaded URLs, started intents, dialogs, label text and the user's point
 * balance. Screens are opened through open() or landingPage(), which record their controllers so
 * close() can destroy them after each test. turn() and noTurn() wrap an action: the first waits
 * for the ring's bonus text to be refilled, the second idles past a whole ten-second turn and
 * compares balances. Main-looper idling and real Thread.sleep calls are mixed, with sleeps used
 * where a test needs wall-clock time to pass.
 */
package com.evsanix.xclxx.view.news;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.airbnb.lottie.LottieAnimationView;
import com.baidu.mobads.sdk.api.AppActivity;
import com.evsanix.xclxx.R;
import com.evsanix.xclxx.TestSupport;
import com.evsanix.xclxx.config.HelpConfig;
import com.evsanix.xclxx.data.UserData;
import com.evsanix.xclxx.fview.FloatingMagnetView;
import com.evsanix.xclxx.view.WxLoginActivity;
import com.evsanix.xclxx.view.activity.CsjNewsActivity;
import com.evsanix.xclxx.view.activity.NewsActivity;
import com.evsanix.xclxx.view.activity.SVideoActivity;
import com.evsanix.xclxx.view.activity.bdnews.BdNewsCustomListActivity;
import com.evsanix.xclxx.view.activity.bdnews.RefreshAndLoadMoreView;
import com.evsanix.xclxx.view.tabactivity.TabHomeActivity;
import com.evsanix.xclxx.view.tabactivity.TabHomeSdkActivity;
import com.evsanix.xclxx.view.tabactivity.TabSVideoActivity;
import com.evsanix.xclxx.view.tabactivity.TabSVideoSdkAcitivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import backend.Backend;

/**
 * The news and video screens against the backend stand-in: a ring turn lasts 10 s and pays 10
 * coins, 3 turns a page, 20 a day, a red envelope (50 coins, 0.10) after 5; an SDK article counts
 * after 10 s; 3 lucky bags a day, 10 minutes apart, the n-th paying 50n coins.
 */
@RunWith(RobolectricTestRunner.class)
public class NewsTest {

    /**
     * The Backend user logged in for this test; its "point" counter, profile map and state map are
     * read and edited directly.
     */
    private Backend.User user;
    /**
     * Destroyed in list order by close(); landingPage() inserts at index 0, so a landing page ends
     * before its host.
     */
    private final List<ActivityController<?>> opened = new ArrayList<>();

    @Before
    public void login() throws Exception {
        // HelpConfig fields are static and outlive one test, so the cached user map, dialog flag
        // and SDK-render flag are cleared here.
        user = TestSupport.login();
        HelpConfig.usermap = null;
        HelpConfig.hasdialog = false;
        HelpConfig.issdkrender = false;
        // Every media source reports a 500 ms duration and no preparation delay, so any
        // MediaPlayer a screen creates can prepare without a real file.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(500, 0));
    }

    /** Ends the screens, and with them the SDK screens' polling timers. */
    @After
    public void close() {
        for (ActivityController<?> screen : opened) {
            screen.destroy();
        }
    }

    /**
     * Moves the paused main looper's clock forward and runs tasks that fall due; idle(0) runs only
     * tasks already due.
     */
    private static void idle(int seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    private <T extends Activity> T open(Class<T> screen) {
        // setup() takes the screen through create, start, post-create, resume and visible before
        // it is returned.
        ActivityController<T> controller = Robolectric.buildActivity(screen, new Intent()).setup();
        opened.add(controller);
        return controller.get();
    }

    private static String text(Activity activity, int id) {
        // Throws if the id is missing or the view is not a TextView.
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static String loaded(Activity activity) {
        // Null until the screen's web view has loaded a URL, which is why tests poll it with
        // waitFor.
        return shadowOf((WebView) activity.findViewById(R.id.webview)).getLastLoadedUrl();
    }

    /** An app that takes tel: links. */
    private static void dialler(Activity activity) {
        // Without this entry the package manager resolves nothing for a tel: view intent.
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("tel:10086")), new ResolveInfo());
    }

    private int points() {
        return Backend.num(user, "point");
    }

    /** Opens the landing page the host started; the ring attaches and pays its first coin. */
    private AppActivity landingPage(Activity host) {
        // getNextStartedActivity removes the intent it returns, so each started screen can be
        // followed only once.
        Intent intent = shadowOf(host).getNextStartedActivity();
        assertEquals(AppActivity.class.getName(), intent.getComponent().getClassName());
        ActivityController<AppActivity> controller = Robolectric.buildActivity(AppActivity.class, intent).setup();
        opened.add(0, controller);
        AppActivity page = controller.get();
        // The bonus text stays empty until the ring has attached, so an empty view means the page
        // is not ready.
        TestSupport.waitFor(() -> page.findViewById(R.id.bonus) != null && text(page, R.id.bonus).length() > 0);
        idle(2);
        return page;
    }

    /** Runs the action, then lets a ring that it started turn (idling runs it at once) and pay. */
    private static void turn(AppActivity page, Runnable action) {
        TextView bonus = page.findViewById(R.id.bonus);
        // Clearing the bonus first means the wait below sees text written by this turn, not text
        // left by an earlier one.
        bonus.setText("");
        action.run();
        TestSupport.waitFor(() -> bonus.length() > 0);
        idle(2);
    }

    /** Runs the action and checks that no ring turns and pays. */
    private void noTurn(Runnable action) throws InterruptedException {
        int before = points();
        action.run();
        // Eleven seconds covers one full ten-second turn, so a ring that had started would have
        // finished by now.
        idle(11);
        // The real pause lets background work finish, and idle(0) then runs anything it posted
        // before the balance is compared.
        Thread.sleep(300);
        idle(0);
        assertEquals(before, points());
    }

    /**
     * Clicks the second child of the scroller's first child; the tests use this to reach a fresh
     * page, where the per-page turn limit no longer applies.
     */
    private static void next(AppActivity page) {
        ((ViewGroup) scroller(page).getChildAt(0)).getChildAt(1).performClick();
    }

    private static ViewGroup scroller(AppActivity page) {
        // The first child of the content frame, taken to be a ViewGroup.
        return (ViewGroup) ((ViewGroup) page.findViewById(android.R.id.content)).getChildAt(0);
    }

    private static void tap(View view) {
        // A raw down and up pair at (1, 1) goes through the view's own touch handling instead of
        // performClick().
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1, 1, 0));
    }

    private static View ring(AppActivity page) {
        View view = page.findViewById(R.id.cpv);
        // Walks up the parents of the progress view until a FloatingMagnetView is found; if no
        // ancestor is one, the loop throws instead of stopping.
        while (!(view instanceof FloatingMagnetView)) {
            view = (View) view.getParent();
        }
        return view;
    }

    private static Dialog nextDialog(Dialog before) {
        // Compares against the given dialog so a dialog already on screen does not satisfy the
        // wait.
        TestSupport.waitFor(() -> ShadowDialog.getLatestDialog() != before && ShadowDialog.getLatestDialog().isShowing());
        return ShadowDialog.getLatestDialog();
    }

    private AppActivity webModeArticle() {
        TabHomeSdkActivity home = open(TabHomeSdkActivity.class);
        ViewGroup template = home.findViewById(R.id.baidu_content_template);
        // Waits until the template holds a ListView with items, then clicks the first one, which
        // starts the landing page.
        TestSupport.waitFor(() -> template.getChildCount() > 0 && ((ListView) template.getChildAt(0)).getCount() > 0);
        ((ListView) template.getChildAt(0)).performItemClick(null, 0, 0);
        return landingPage(home);
    }

    @Test
    public void homeLoadsChannelsAndSwitchesChannel() {
        TabHomeActivity home = open(TabHomeActivity.class);
        ViewGroup cates = home.findViewById(R.id.cates);
        // Six channel tabs; the first loads list/1, and clicking the tab at index 2 loads list/3.
        TestSupport.waitFor(() -> cates.getChildCount() == 6);
        assertEquals("https://news.example/list/1?catid=0&preferscolortheme=light", loaded(home));
        cates.getChildAt(2).performClick();
        assertEquals("https://news.example/list/3?catid=0&preferscolortheme=light", loaded(home));
        // Only the selected tab shows its tag marker.
        assertEquals(View.VISIBLE, cates.getChildAt(2).findViewById(R.id.tag).getVisibility());
        assertEquals(View.INVISIBLE, cates.getChildAt(0).findViewById(R.id.tag).getVisibility());
        home.findViewById(R.id.all).performClick();
        // The channel panel's row at index 1, item at index 1, opens list/6; picking it also
        // closes the panel and restores the panel button's image.
        ViewGroup panelRow = (ViewGroup) ((ViewGroup) home.findViewById(R.id.allcates)).getChildAt(1);
        panelRow.getChildAt(1).performClick();
        assertEquals("https://news.example/list/6?catid=0&preferscolortheme=light", loaded(home));
        assertEquals(View.GONE, home.findViewById(R.id.showallcates).getVisibility());
        assertEquals(R.drawable.home_cates_all, shadowOf(((ImageView) home.findViewById(R.id.all)).getDrawable()).getCreatedFromResId());

        TabHomeSdkActivity sdkHome = open(TabHomeSdkActivity.class);
        ViewGroup template = sdkHome.findViewById(R.id.baidu_content_template);
        TestSupport.waitFor(() -> template.getChildCount() == 1);
        sdkHome.findViewById(R.id.all).performClick();
        ((ViewGroup) ((ViewGroup) sdkHome.findViewById(R.id.allcates)).getChildAt(1)).getChildAt(1).performClick();
        // Picking a channel on the SDK home swaps the template's content but keeps exactly one
        // child.
        assertEquals(1, template.getChildCount());
        assertEquals(R.drawable.home_cates_all, shadowOf(((ImageView) sdkHome.findViewById(R.id.all)).getDrawable()).getCreatedFromResId());
    }

    @Test
    public void homeLinksStayInTheChannelOrOpenTheNewsPage() {
        TabHomeActivity home = open(TabHomeActivity.class);
        // Waits for the first list load and for the logged-in lucky-bag label before links are
        // tried.
        TestSupport.waitFor(() -> loaded(home) != null && text(home, R.id.fudai_state).equals("点击开启福袋"));
        WebView webview = home.findViewById(R.id.webview);
        WebViewClient client = shadowOf(webview).getWebViewClient();
        // A link on the list host returns false, so the web view keeps it and no screen starts.
        assertFalse(client.shouldOverrideUrlLoading(webview, "https://news.example/list/1?page=2"));
        assertNull(shadowOf(home).getNextStartedActivity());

        // A link to another host is taken over and starts NewsActivity; the theme parameter is
        // joined with "&" because the URL already has a query, unlike "?" on a bare path.
        assertTrue(client.shouldOverrideUrlLoading(webview, "https://site.example/a?id=7"));
        Intent article = shadowOf(home).getNextStartedActivity();
        assertEquals("https://site.example/a?id=7&preferscolortheme=light", article.getStringExtra("ref"));
        NewsActivity page = Robolectric.buildActivity(NewsActivity.class, article).setup().get();
        assertEquals("https://site.example/a?id=7&preferscolortheme=light", loaded(page));
        // With a dialler registered, a tel: link is started as-is, with its data string unchanged.
        dialler(home);
        client.shouldOverrideUrlLoading(webview, "tel:10086");
        assertEquals("tel:10086", shadowOf(home).getNextStartedActivity().getDataString());

        // Clearing the login flag and user map makes later link clicks and the bag button start
        // WxLoginActivity, and onResume swaps the bag label.
        HelpConfig.islogin = false;
        HelpConfig.usermap = null;
        client.shouldOverrideUrlLoading(webview, "https://site.example/b");
        assertEquals(WxLoginActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        home.onResume();
        assertEquals("看资讯 开福袋", text(home, R.id.fudai_state));
        home.findViewById(R.id.fudai).performClick();
        assertEquals(WxLoginActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void luckyBagOpensThenWaitsAndIsDoneForTheDay() {
        TabHomeActivity home = open(TabHomeActivity.class);
        TestSupport.waitFor(() -> text(home, R.id.fudai_state).equals("点击开启福袋"));
        home.findViewById(R.id.fudai).performClick();
        Dialog bag = ShadowDialog.getLatestDialog();
        // Each poll advances one second, so the bag's opening plays out until a result dialog
        // replaces it.
        TestSupport.waitFor(() -> {
            idle(1);
            return ShadowDialog.getLatestDialog() != bag;
        });
        assertFalse(bag.isShowing());
        // The first bag of the day pays 50 × 1 = 50 coins.
        assertEquals(50, points());
        idle(3);
        ShadowDialog.getLatestDialog().findViewById(R.id.channel).performClick();
        // Ten minutes must pass before the next bag; 09:59 is accepted as well, since a second may
        // tick before the check.
        TestSupport.waitFor(() -> text(home, R.id.fudai_state).matches("看资讯 (09:59|10:00)"));

        home.findViewById(R.id.fudai).performClick();
        Dialog wait = ShadowDialog.getLatestDialog();
        // substring(4) drops the label's prefix, leaving the mm:ss time that the waiting dialog
        // must also show.
        assertEquals(text(home, R.id.fudai_state).substring(4), ((TextView) wait.findViewById(R.id.time)).getText().toString());
        wait.findViewById(R.id.ok).performClick();
        assertFalse(wait.isShowing());

        // Three bags marked opened for today reach the daily limit, so after onResume both the
        // label and a click report the limit.
        user.state.put("pocket/" + LocalDate.now(), new HashMap<>(Backend.map("opened", 3)));
        home.onResume();
        TestSupport.waitFor(() -> text(home, R.id.fudai_state).equals("明天再领"));
        home.findViewById(R.id.fudai).performClick();
        assertEquals("明天再领", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void videoListOpensOtherLinksInThePlayer() {
        TabSVideoActivity list = open(TabSVideoActivity.class);
        TestSupport.waitFor(() -> loaded(list) != null);
        // A list URL gets the channel and theme parameters when first loaded.
        assertEquals("https://video.example/list/1?catid=0&preferscolortheme=light", loaded(list));
        WebView webview = list.findViewById(R.id.webview);
        WebViewClient client = shadowOf(webview).getWebViewClient();
        // Links on the video list's own host stay in the web view.
        assertFalse(client.shouldOverrideUrlLoading(webview, "https://video.example/list/1?p=2"));
        assertNull(shadowOf(list).getNextStartedActivity());
        client.shouldOverrideUrlLoading(webview, "https://play.example/v/9");
        Intent video = shadowOf(list).getNextStartedActivity();
        assertEquals(SVideoActivity.class.getName(), video.getComponent().getClassName());
        // Any other host opens SVideoActivity; with no query, the theme parameter is joined with
        // "?".
        assertEquals("https://play.example/v/9?preferscolortheme=light", video.getStringExtra("ref"));
        dialler(list);
        client.shouldOverrideUrlLoading(webview, "tel:10086");
        assertEquals("tel:10086", shadowOf(list).getNextStartedActivity().getDataString());
    }

    @Test
    public void ringOnTheLandingPageClaimsACoin() {
        AppActivity page = webModeArticle();
        // Attaching the ring paid one turn of 10 coins, so the envelope counter reads 1/5.
        assertEquals(10, points());
        assertEquals("1/5", text(page, R.id.hb_target));
        assertEquals("金币+10", text(page, R.id.bonus));
        turn(page, () -> scroller(page).scrollTo(0, 50));
        assertEquals(20, points());
        assertEquals("2/5", text(page, R.id.hb_target));
        // After two turns the ring's dialog shows 2 turns and 20 coins.
        tap(ring(page));
        Dialog coins = ShadowDialog.getLatestDialog();
        assertEquals("2", ((TextView) coins.findViewById(R.id.count)).getText().toString());
        assertEquals("+20", ((TextView) coins.findViewById(R.id.jiangli)).getText().toString());
    }

    @Test
    public void ringPausesAfterThreeTurnsAPageAndStopsAtTheDayCap() throws Exception {
        AppActivity page = webModeArticle();
        turn(page, () -> scroller(page).scrollTo(0, 50));
        // With the attach payment, this is the third turn on the page, which shows the tip and
        // blocks a fourth scroll.
        turn(page, () -> scroller(page).scrollTo(0, 100));
        assertEquals(View.VISIBLE, page.findViewById(R.id.news_tip).getVisibility());
        noTurn(() -> scroller(page).scrollTo(0, 150));
        assertEquals(30, points());

        // 17 more turns on fresh pages bring the day to 20 turns: 30 + 17 × 10 = 200 coins, after
        // which turns stop.
        for (int n = 4; n <= 20; n++) {
            turn(page, () -> next(page));
        }
        assertEquals(200, points());
        assertEquals("明天再领", text(page, R.id.tomorrow_get));
        noTurn(() -> next(page));
    }

    @Test
    public void redEnvelopeAfterFiveTurnsPaysAfterItsAd() {
        AppActivity page = webModeArticle();
        // Four turns after the attach payment make five, which swaps the ring to its envelope.
        for (int n = 2; n <= 5; n++) {
            turn(page, () -> next(page));
        }
        assertEquals(View.VISIBLE, page.findViewById(R.id.cpv_hongbao).getVisibility());
        tap(ring(page));
        Dialog envelope = ShadowDialog.getLatestDialog();
        // Opening the envelope shows an ad dialog; dismissing it lets the envelope pay and close.
        envelope.findViewById(R.id.open).performClick();
        nextDialog(envelope).dismiss();
        TestSupport.waitFor(() -> !envelope.isShowing());
        // 5 turns × 10 coins plus the 50-coin envelope; the cash balance gets 0.10, the ring
        // returns to coins and the counter starts over.
        assertEquals(50 + 50, points());
        assertEquals("0.10", user.profile.get("cash_balance"));
        assertEquals(View.VISIBLE, page.findViewById(R.id.cpv_jinbi).getVisibility());
        assertEquals("0/5", text(page, R.id.hb_target));
    }

    @Test
    public void listModeRowsOpenTheLandingPageWithTheRing() {
        // Turning on issdkrender in the profile and refreshing UserData switches the SDK home to
        // list mode once the flag arrives.
        user.profile.put("issdkrender", 1);
        new UserData(RuntimeEnvironment.getApplication(), null).update();
        TestSupport.waitFor(() -> HelpConfig.issdkrender);
        TabHomeSdkActivity home = open(TabHomeSdkActivity.class);
        ListView list = ((RefreshAndLoadMoreView) home.findViewById(R.id.baidu_content)).getListView();
        // The list-mode feed holds 15 rows; the row at index 1 carries article 2.
        TestSupport.waitFor(() -> list.getCount() == 15);
        View row = list.getAdapter().getView(1, null, list);
        assertEquals("Channel 1001 article 2", ((TextView) row.findViewById(R.id.title)).getText().toString());
        row.performClick();
        landingPage(home);
        assertEquals(10, points());
    }

    @Test
    public void videoRingRestartsByItselfEveryOtherTurn() throws Exception {
        TabSVideoSdkAcitivity videos = open(TabSVideoSdkAcitivity.class);
        ViewGroup content = videos.findViewById(R.id.baidu_content);
        TestSupport.waitFor(() -> content.getChildCount() > 0 && ((ListView) content.getChildAt(0)).getCount() > 0);
        ((ListView) content.getChildAt(0)).performItemClick(null, 0, 0);
        // A page left before its ring attaches leaves the next page its ring.
        ActivityController<AppActivity> left = Robolectric.buildActivity(AppActivity.class, shadowOf(videos).getNextStartedActivity()).setup();
        // This page is left before its ring has attached.
        Thread.sleep(1_200);
        left.get().onBackPressed();
        Thread.sleep(600);
        left.pause().stop().destroy();
        ((ListView) content.getChildAt(0)).performItemClick(null, 1, 1);
        landingPage(videos);
        // On the next page the ring pays on attach and then turns once more with no scrolling,
        // reaching 20 coins; noTurn then shows the following turn waits.
        TestSupport.waitFor(() -> points() == 20);
        idle(2);
        noTurn(() -> { });
    }

    @Test
    public void videoLuckyBagOpensAgainAfterAnOpeningIsCut() {
        TabSVideoSdkAcitivity videos = open(TabSVideoSdkAcitivity.class);
        TestSupport.waitFor(() -> text(videos, R.id.fudai_state).equals("点击开启福袋"));
        videos.findViewById(R.id.fudai).performClick();
        Dialog bag = ShadowDialog.getLatestDialog();
        // As when the window goes with its destroyed screen (Robolectric keeps that window).
        ((LottieAnimationView) bag.findViewById(R.id.lottie)).cancelAnimation();
        videos.findViewById(R.id.fudai).performClick();
        // A second click builds a fresh bag dialog instead of reusing the cut one.
        assertTrue(ShadowDialog.getLatestDialog() != bag);
    }

    @Test
    public void csjReadCountsOnlyAfterTheMinimumTime() throws Exception {
        CsjNewsActivity news = open(CsjNewsActivity.class);
        // The task needs five articles and starts at zero read.
        TestSupport.waitFor(() -> text(news, R.id.pro_rw_text).equals("看5篇可完成任务，已看0篇，加油！"));
        ViewGroup widget = (ViewGroup) ((ViewGroup) news.findViewById(R.id.news_frame)).getChildAt(0);
        ListView list = (ListView) widget.getChildAt(0);
        list.performItemClick(null, 0, 0);
        // The widget's second child closes the top article; closing one straight after opening it
        // does not count.
        widget.getChildAt(1).performClick();
        Thread.sleep(300);
        idle(0);
        assertEquals("看5篇可完成任务，已看0篇，加油！", text(news, R.id.pro_rw_text));
        list.performItemClick(null, 1, 1);
        // Ten real seconds meet the minimum, so closing now counts one article.
        Thread.sleep(10_000);
        widget.getChildAt(1).performClick();
        TestSupport.waitFor(() -> text(news, R.id.pro_rw_text).equals("看5篇可完成任务，已看1篇，加油！"));

        // A second page opened from the first is read 9.5 s, the first 11 s: only the first counts.
        list.performItemClick(null, 2, 2);
        Thread.sleep(1_000);
        list.performItemClick(null, 3, 3);
        Thread.sleep(9_500);
        // This click closes the nested article after 9.5 s, short of the minimum, so the count
        // holds.
        widget.getChildAt(1).performClick();
        Thread.sleep(300);
        idle(0);
        assertEquals("看5篇可完成任务，已看1篇，加油！", text(news, R.id.pro_rw_text));
        Thread.sleep(500);
        // 0.8 s later the outer article closes at about 11.3 s open and counts, making 2.
        widget.getChildAt(1).performClick();
        TestSupport.waitFor(() -> text(news, R.id.pro_rw_text).equals("看5篇可完成任务，已看2篇，加油！"));
    }

    @Test
    public void bdNewsTaskCountsArticlesReadLongEnough() throws Exception {
        BdNewsCustomListActivity task = open(BdNewsCustomListActivity.class);
        ListView list = ((RefreshAndLoadMoreView) task.findViewById(R.id.baidu_content)).getListView();
        TestSupport.waitFor(() -> list.getCount() > 0 && text(task, R.id.pro_rw_text).contains("已看0篇"));
        // A row click starts AppActivity; the test builds it itself from the started intent.
        list.getAdapter().getView(0, null, list).performClick();
        AppActivity page = Robolectric.buildActivity(AppActivity.class, shadowOf(task).getNextStartedActivity()).setup().get();
        // After ten real seconds, finishing the page reports a read, and the task label moves to
        // one article.
        Thread.sleep(10_000);
        page.finish();
        TestSupport.waitFor(() -> text(task, R.id.pro_rw_text).contains("已看1篇"));
    }
}
