/*
 * Robolectric tests of the rewarded (AdLoad), full-screen (InterstitialAdLoad) and feed
 * (ExpressAdLoad) loaders, and of the Baidu adapters running under the mediation, against the
 * Backend class, which decides which ad plays for each slot. Each test logs a fresh user in and
 * builds a plain Activity. The callback factories record every callback name in calls, and
 * rewarded() also keeps the paid map. Results are checked by waiting until calls reaches a count
 * and then comparing the order, and by reading the user's ad reports, matched by action and
 * reduced to the chosen keys.
 */
package com.evsanix.xclxx.ad;

import static java.util.Arrays.asList;
import static java.util.Collections.singletonList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.util.ArrayMap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.baidu.mobads.sdk.api.ExpressInterstitialAd;
import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.mediation.MediationConstant;
import com.bytedance.sdk.openadsdk.mediation.bridge.custom.AdnMediation;
import com.bytedance.sdk.openadsdk.mediation.bridge.custom.interstitial.MediationCustomInterstitialLoader;
import com.bytedance.sdk.openadsdk.mediation.bridge.custom.splash.MediationCustomSplashLoader;
import com.cocos.game.MainActivity;
import com.evsanix.xclxx.R;
import com.evsanix.xclxx.TestSupport;
import com.evsanix.xclxx.adn.baidu.BaiduCustomerReward;
import com.evsanix.xclxx.config.HelpConfig;
import com.evsanix.xclxx.db.DBHelper;
import com.evsanix.xclxx.view.activity.SettingActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import backend.Backend;

/**
 * The backend stand-in plays a user's n-th ad of a class for slot s as entry (s + n) of that
 * class's list. Rewarded: 40 first the mediation's own; 37 Baidu's reward video, then its
 * interstitial as a reward, then its splash as a reward. Full-screen: 19 first through Baidu's
 * adapter, then 18 the same; 20 first Baidu's own interstitial (channel 3). Feed (22): the
 * mediation's own, then Baidu's native. Slots above 40 have no ad.
 */
@RunWith(RobolectricTestRunner.class)
public class AdTest {

    /**
     * Callback names in arrival order, shared by every callback a test creates; a test clears it
     * between loads.
     */
    private final List<String> calls = new ArrayList<>();
    /**
     * The map given to the rewarded onClose(map), holding the server's answer for the reward.
     */
    private ArrayMap<String, Object> paid;
    private Backend.User user;
    private Activity activity;

    @Before
    public void login() throws Exception {
        user = TestSupport.login();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    private AdLoad.LoadAdCallBack rewarded() {
        return new AdLoad.LoadAdCallBack() {
            @Override
            public void onClose(ArrayMap<String, Object> map) {
                paid = map;
                calls.add("onClose(map)");
            }

            @Override
            public void onClose() {
                calls.add("onClose");
            }

            @Override
            public void onOhter() {
                calls.add("onOhter");
            }

            @Override
            public void onClick() {
                calls.add("onClick");
            }
        };
    }

    private InterstitialAdLoad.LoadAdCallBack fullScreen() {
        return new InterstitialAdLoad.LoadAdCallBack() {
            @Override
            public void onShow() {
                calls.add("onShow");
            }

            @Override
            public void onFail() {
                calls.add("onFail");
            }

            @Override
            public void onClose() {
                calls.add("onClose");
            }
        };
    }

    /** The user's reports of that action, each as its values of the keys. */
    @SuppressWarnings("unchecked")
    private List<String> reports(String action, String... keys) {
        List<String> found = new ArrayList<>();
        // Holds the Backend.class monitor while it iterates the user's report list; a user with no
        // reports yields an empty list.
        synchronized (Backend.class) {
            for (Map<String, String> report : (List<Map<String, String>>) user.state.getOrDefault("ad_reports", new ArrayList<>())) {
                if (report.get("action").equals(action)) {
                    List<String> values = new ArrayList<>();
                    for (String key : keys) {
                        values.add(report.get(key));
                    }
                    // Joins the values with spaces; for example action "showed" with keys class
                    // and type gives "10000 40".
                    found.add(String.join(" ", values));
                }
            }
        }
        return found;
    }

    private static Dialog nextDialog(Dialog before) {
        // Skips the dialog passed in and returns a newer one that is already showing; null waits
        // for the first dialog.
        TestSupport.waitFor(() -> ShadowDialog.getLatestDialog() != before && ShadowDialog.getLatestDialog().isShowing());
        return ShadowDialog.getLatestDialog();
    }

    private static View adBox(Dialog dialog) {
        // Goes from the content frame to its first child and then to that child's first child, the
        // ad view that receives the click.
        return ((ViewGroup) ((ViewGroup) dialog.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(0);
    }

    @Test
    public void adSdkStartsWithTheAppAndPreloadsOncePerLoggedInUser() throws Exception {
        // The SDK is already initialised once the application exists, before any activity here is
        // built.
        assertTrue(TTAdSdk.isInitSuccess());
        List<String> preloaded = TTAdSdk.getMediationManager().preloaded;
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        HelpConfig.islogin = false;
        // The activity is resumed while logged out; then login is restored and usermap is cleared
        // before preloading.
        main.resume();
        HelpConfig.islogin = true;
        HelpConfig.usermap = null;
        preloaded.clear();
        TTAdManagerHolder.preAllAdLoad(activity);
        // Two calls in a row still preload only two ads: the rewarded one tagged with the user's
        // uuid, and the full-screen one.
        TTAdManagerHolder.preAllAdLoad(activity);
        TestSupport.waitFor(() -> preloaded.size() == 2);
        assertEquals(asList("YOUR_REWARD_CODE_ID " + user.profile.get("uuid"), "YOUR_FULLSCREEN_CODE_ID "), preloaded);
        // A third call for the same user adds nothing, even after the looper has run.
        TTAdManagerHolder.preAllAdLoad(activity);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, preloaded.size());

        // After a logout through SettingActivity and a resume, the next logged-in user preloads
        // again, and the rewarded entry carries the second user's uuid.
        Robolectric.buildActivity(SettingActivity.class).setup().get().findViewById(R.id.logout).performClick();
        main.resume();
        Backend.User second = TestSupport.login();
        TTAdManagerHolder.preAllAdLoad(activity);
        TestSupport.waitFor(() -> preloaded.size() == 4);
        assertEquals("YOUR_REWARD_CODE_ID " + second.profile.get("uuid"), preloaded.get(2));
    }

    @Test
    public void rewardedAdPaysTheSlotsAnswerForTheTicket() {
        // Slot 40's answer copies the request's ticket into draw_code, so paid shows that the
        // ticket reached the server.
        Backend.slot(40, r -> Backend.map("draw_code", r.get("ticket")));
        AdLoad.getInstance().loadTopOnAd(activity, 40, "T40", rewarded());
        TestSupport.waitFor(() -> calls.size() == 2);
        assertEquals(asList("onClose(map)", "onClose"), calls);
        assertEquals("T40", paid.get("draw_code"));
        // The paid map also carries nonce, equal to HelpConfig.diannoncestr.
        assertEquals(HelpConfig.diannoncestr, paid.get("nonce"));
        // The showed report gives class 10000 for rewarded ads, the slot as type and pangle as the
        // platform.
        TestSupport.waitFor(() -> reports("showed", "class", "type", "platformname").equals(singletonList("10000 40 pangle")));
    }

    @Test
    public void rewardedAdWithoutAdOrLoginGoesToOnOhter() {
        // A null callback on a slot without an ad must not throw; only the second load records
        // onOhter.
        AdLoad.getInstance().loadTopOnAd(activity, 41, "", null);
        AdLoad.getInstance().loadTopOnAd(activity, 41, "", rewarded());
        TestSupport.waitFor(() -> calls.size() == 1);
        // With an empty token, a load on slot 40, which does have an ad, also ends in onOhter.
        HelpConfig.access_token = "";
        AdLoad.getInstance().loadTopOnAd(activity, 40, "", rewarded());
        TestSupport.waitFor(() -> calls.size() == 2);
        assertEquals(asList("onOhter", "onOhter"), calls);
    }

    @Test
    public void baiduRewardAdaptersPayOnlyAVerifiedReward() {
        DBHelper.getInstance(activity).delete("BaiduCustomerRewardVideo");
        AdLoad.getInstance().loadTopOnAd(activity, 37, "", rewarded());
        Dialog video = nextDialog(null);
        // Clicking the ad box before dismissing gives onClick before the reward pair.
        adBox(video).performClick();
        video.dismiss();
        TestSupport.waitFor(() -> calls.size() == 3);
        assertEquals(asList("onClick", "onClose(map)", "onClose"), calls);
        TestSupport.waitFor(() -> reports("clicked", "class", "type").equals(singletonList("10000 37")));

        calls.clear();
        AdLoad.getInstance().loadTopOnAd(activity, 37, "", rewarded());
        // The second load of slot 37 is Baidu's interstitial as a reward; closing it gives only
        // onOhter, and an other report with a 2 and b 100.
        nextDialog(video).dismiss();
        TestSupport.waitFor(() -> calls.size() == 1);
        assertEquals(singletonList("onOhter"), calls);
        TestSupport.waitFor(() -> reports("other", "class", "a", "b").equals(singletonList("10000 2 100")));

        calls.clear();
        AdLoad.getInstance().loadTopOnAd(activity, 37, "", rewarded());
        // The third load is the splash: its content is clicked, four seconds of virtual time pass,
        // and then close_ad is clicked.
        Dialog splash = nextDialog(ShadowDialog.getLatestDialog());
        ((ViewGroup) splash.findViewById(R.id.content)).getChildAt(0).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        splash.findViewById(R.id.close_ad).performClick();
        TestSupport.waitFor(() -> calls.size() == 3);
        assertEquals(asList("onClick", "onClose(map)", "onClose"), calls);
    }

    @Test
    public void baiduSplashAdapterRunsUnderTheMediation() {
        List<String> events = new ArrayList<>();
        FrameLayout container = new FrameLayout(activity);
        activity.setContentView(container);
        MediationCustomSplashLoader splash = AdnMediation.load(activity, new AdSlot.Builder().setCodeId("baidu_splash").build(),
                "baidu_splash", MediationCustomSplashLoader.class, (event, code, arg) -> events.add(event));
        TestSupport.waitFor(() -> events.contains("load"));
        assertEquals(MediationConstant.AdIsReadyStatus.AD_IS_READY, splash.isReadyCondition());
        splash.showAd(container);
        TestSupport.waitFor(() -> container.getChildCount() == 1);
        container.getChildAt(0).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        TestSupport.waitFor(() -> events.contains("close"));
        assertEquals(asList("load", "show", "click", "close"), events);
        // Closing the splash removes its view from the container.
        assertEquals(0, container.getChildCount());
    }

    @Test
    public void baiduBiddingLoadWithAnEmptyEcpmFails() {
        List<String> events = new ArrayList<>();
        // Overriding isClientBidding makes the reward adapter take the bidding path.
        BaiduCustomerReward reward = new BaiduCustomerReward() {
            @Override
            public boolean isClientBidding() {
                return true;
            }
        };
        AdnMediation.bind(reward, (event, code, arg) -> events.add("reward " + event));
        // With an empty ECPM level, both the interstitial and the reward loads fail; finally
        // restores "100" so that later tests get the usual level.
        ExpressInterstitialAd.setECPMLevel("");
        try {
            AdnMediation.load(activity, new AdSlot.Builder().setCodeId("baidu_interstitial").build(), "baidu_interstitial",
                    MediationCustomInterstitialLoader.class, (event, code, arg) -> events.add("interstitial " + event));
            reward.load(activity, null, () -> "baidu_reward_slot");
            TestSupport.waitFor(() -> events.containsAll(asList("interstitial fail", "reward fail")));
        } finally {
            ExpressInterstitialAd.setECPMLevel("100");
        }
    }

    @Test
    public void fullScreenOnChannel3IsBaidusOwnInterstitial() {
        // Slot 41 has no ad, so the first call ends in onFail; slot 20 then plays Baidu's own
        // interstitial, reported as class 10001.
        InterstitialAdLoad.getInstance().getTopOnAd(activity, 41, fullScreen());
        TestSupport.waitFor(() -> calls.size() == 1);
        InterstitialAdLoad.getInstance().getTopOnAd(activity, 20, fullScreen());
        Dialog ad = nextDialog(null);
        adBox(ad).performClick();
        ad.dismiss();
        TestSupport.waitFor(() -> calls.size() == 3);
        assertEquals(asList("onFail", "onShow", "onClose"), calls);
        TestSupport.waitFor(() -> reports("showed", "class", "type").equals(singletonList("10001 20"))
                && reports("clicked", "class", "type").equals(singletonList("10001 20")));
    }

    @Test
    public void mediatedFullScreenLeavesARecordThatTheBaiduAdapterClassifies() {
        DBHelper db = DBHelper.getInstance(activity);
        db.delete("BaiduCustomerInterstitial");
        InterstitialAdLoad.getInstance().getTopOnAd(activity, 19, fullScreen());
        Dialog first = nextDialog(null);
        first.dismiss();
        TestSupport.waitFor(() -> calls.size() == 1);
        assertEquals(singletonList("onClose"), calls);
        // After the first mediated full-screen ad, the stored record begins with baidu and ECPM
        // 100.0.
        assertTrue(db.getConfig("BaiduCustomerInterstitial").startsWith("baidu|100.0|"));

        InterstitialAdLoad.getInstance().getTopOnAd(activity, 18, fullScreen());
        nextDialog(first);
        // The next full-screen ad, on slot 18, makes the adapter report other with a 2 and b 100
        // under class 10001.
        TestSupport.waitFor(() -> reports("other", "class", "a", "b").equals(singletonList("10001 2 100")));
    }

    @Test
    public void feedAdFillsItsContainerReportsAndGoesOnDislike() {
        LinearLayout first = new LinearLayout(activity);
        LinearLayout second = new LinearLayout(activity);
        LinearLayout root = new LinearLayout(activity);
        root.addView(first);
        root.addView(second);
        activity.setContentView(root);
        // The first feed load fills its container with the mediation's own ad and the second with
        // Baidu's native ad, one child each.
        new ExpressAdLoad(activity).getTopOnAd(first);
        TestSupport.waitFor(() -> first.getChildCount() == 1);
        new ExpressAdLoad(activity).getTopOnAd(second);
        TestSupport.waitFor(() -> second.getChildCount() == 1);
        second.getChildAt(0).performClick();
        TestSupport.waitFor(() -> reports("showed", "platformname").containsAll(asList("pangle", "baidu"))
                && reports("clicked", "class", "platformname").equals(singletonList("10002 baidu")));
        // A long click on the first ad counts as a dislike and removes the ad from its container.
        first.getChildAt(0).performLongClick();
        assertEquals(0, first.getChildCount());
    }
}
