package com.evsanix.xclxx.view.task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.widget.TextView;

import com.evsanix.xclxx.R;
import com.evsanix.xclxx.TestSupport;
import com.evsanix.xclxx.config.HelpConfig;
import com.evsanix.xclxx.view.WxLoginActivity;
import com.evsanix.xclxx.view.activity.ZhuanPanActivity;
import com.evsanix.xclxx.view.duobao.DuoBaoActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import backend.Backend;

@RunWith(RobolectricTestRunner.class)
public class ZhuanPanActivityTest {

    private Backend.User user;
    private ZhuanPanActivity activity;

    @Before
    public void login() throws Exception {
        user = TestSupport.login();
        // setup() takes the activity through create, start and resume before each test body runs.
        activity = Robolectric.buildActivity(ZhuanPanActivity.class).setup().get();
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void spinTurnsTheWheelToThePrizeAndPaysIt() {
        // A fresh user starts with five spins today; seeing that text means the screen has shown
        // its first answer.
        TestSupport.waitFor(() -> text(R.id.num).equals("今日剩余5次"));
        assertTrue(text(R.id.prizes).startsWith("10金币"));
        activity.findViewById(R.id.start).performClick();
        // The count dropping to four shows the spin request was answered. Idling two more seconds
        // of looper time then lets the wheel's animation end and the reward dialog appear.
        TestSupport.waitFor(() -> text(R.id.num).equals("今日剩余4次"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        Dialog reward = ShadowDialog.getLatestDialog();
        assertTrue(reward.isShowing());
        float turns = activity.findViewById(R.id.wheel).getRotation() / 360;
        // Backend state is read under the Backend.class lock, the same one AccountRoutes.lastCode
        // takes.
        synchronized (Backend.class) {
            // With six slices, turns times six is the number of slices turned, and 18 minus that,
            // rounded, gives the prize index. For example, 2.5 turns (900 degrees) gives 18 - 15 =
            // 3, which pays 100 coins and 0.00 cash.
            int index = 18 - Math.round(turns * 6);
            int[] coins = {10, 50, 0, 100, 20, 0};
            String[] cash = {"0.00", "0.00", "0.10", "0.00", "0.00", "0.30"};
            assertEquals(coins[index], Backend.num(user, "point"));
            assertEquals(cash[index], user.profile.get("cash_balance"));
        }
    }

    @Test
    public void duoBaoButtonOpensTheLuckyDrawOrLogin() {
        activity.findViewById(R.id.duobao).performClick();
        // getNextStartedActivity returns started intents in order, so each assertion sees the
        // intent of the click just before it.
        assertEquals(DuoBaoActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // With only the login flag cleared, the same button must now lead to the WeChat login
        // screen.
        HelpConfig.islogin = false;
        activity.findViewById(R.id.duobao).performClick();
        assertEquals(WxLoginActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
