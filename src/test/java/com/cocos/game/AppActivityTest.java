/*
 * Robolectric tests that drive the game screens AppActivity2 to AppActivity4 through JsbBridge
 * events and check what each screen sends back to the script. answers builds a screen, clears the
 * bridge's record of sent messages, fires every event with the argument "2", then advances the
 * main looper so that delayed replies land before the record is read. The first test compares
 * whole reply lists and the vibration left behind, and the second checks that an agreement event
 * starts an activity with the link as its data.
 */
package com.cocos.game;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.Vibrator;
import android.util.Pair;

import com.cocos.lib.JsbBridge;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AppActivityTest {

    /** What the script gets back from the screen for those events. */
    private static List<String> answers(Class<? extends Activity> screen, String... events) {
        // setup runs the activity through its start first; the record is cleared after it, so only
        // replies to the events sent below remain.
        Robolectric.buildActivity(screen).setup();
        JsbBridge.SENT.clear();
        for (String event : events) {
            JsbBridge.sendToNative(event, "2");
        }
        // Advances virtual time by six seconds, so replies posted with a delay inside that span
        // are included; no real time passes.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        List<String> sent = new ArrayList<>();
        for (Pair<String, String> pair : JsbBridge.SENT) {
            sent.add(pair.first + " " + pair.second);
        }
        return sent;
    }

    @Test
    public void eachGameScreenAnswersInitAndEchoesTheCardEvents() {
        assertEquals(asList("setCashCoinNum 1200000", "setCashCoin_1Num 102212", "setTomorrowRewardShow 1",
                "setTomorrowRewardEnable 0", "setTopRewardShow 1", "setBigRewardShow 1", "setLoginState 0",
                "native_LoadJsonStr ", "native_TouchTempLock 2"), answers(AppActivity2.class, "init", "touchTempLock"));
        assertEquals(asList("showProgressLingqu 1", "showProgressRedbag 1", "setLoginState 0", "native_LoadJsonStr ",
                "native_SortCardsState "), answers(AppActivity3.class, "init", "sortCardsState"));
        assertEquals(asList("showProgressLingqu 1", "showProgressRedbag 1", "setLoginState 1", "native_LoadJsonStr ",
                "setCenterNode 0,0", "native_SetTempLockSlotMode 1", "hideGuide ", "showGuide "), answers(AppActivity4.class, "init", "shakeLong"));
        // The last vibration requested in the application lasted 500 ms, left by the shakeLong
        // event sent to AppActivity4.
        assertEquals(500, shadowOf(RuntimeEnvironment.getApplication().getSystemService(Vibrator.class)).getMilliseconds());
    }

    @Test
    public void agreementLinksOpenInTheBrowser() {
        Activity screen = Robolectric.buildActivity(AppActivity2.class).setup().get();
        JsbBridge.sendToNative("openPrivacy", "");
        // The link is read from the started intent's data, so openPrivacy must start another
        // activity with the link rather than show it inside the game screen.
        assertEquals("https://agreement.example/xieyi/privacy.html", shadowOf(screen).getNextStartedActivity().getDataString());
    }
}
