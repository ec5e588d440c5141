/*
 * Drives four custom views inside a bare Robolectric activity and checks what they report. Each
 * test mounts its view through place, which sizes it and runs layout, then feeds it scrolls, raw
 * touches or timed frames from the main looper. Listener output goes into the shared calls list in
 * the order it arrives, and the assertions compare against that order. The ticker test pauses the
 * choreographer so its animation advances only as frames() moves the looper clock.
 */
package com.evsanix.xclxx.view.reward;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.util.ArrayMap;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.evsanix.xclxx.R;
import com.evsanix.xclxx.view.custom.CustomScrollView;
import com.evsanix.xclxx.view.custom.HorizontalAutoScrollView;
import com.evsanix.xclxx.view.custom.ListBrokenLineView;
import com.evsanix.xclxx.view.custom.WebViewCall;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowChoreographer;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CustomViewsTest {
    private Activity activity;
    /**
     * JUnit builds a new instance for each test, so this list starts empty every time and holds
     * only that test's callbacks, in call order.
     */
    private final List<String> calls = new ArrayList<>();

    @Before
    public void screen() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    private <T extends View> T place(T view, int width, int height) {
        FrameLayout root = new FrameLayout(activity);
        root.addView(view, new FrameLayout.LayoutParams(width, height));
        activity.setContentView(root);
        // Idling the main looper runs the pending measure and layout passes; without it the view
        // has zero size and later scrolls or touches land outside it.
        shadowOf(Looper.getMainLooper()).idle();
        return view;
    }

    private static void touch(View view, int action, float x, float y) {
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
    }

    @Test
    public void scrollViewReportsScrollsAndCanLeaveTheGestureToItsChildren() {
        CustomScrollView scroll = new CustomScrollView(activity, null);
        View content = new View(activity);
        // Taller than the 600 px viewport, so scrolling to 500 stays inside the 0 to 2400 range
        // and is not clamped.
        content.setMinimumHeight(3000);
        scroll.addView(content);
        place(scroll, 400, 600);
        // The cast picks the view's own listener type over View's method of the same name;
        // registering after place keeps layout-time scrolls out of calls.
        scroll.setOnScrollChangeListener((CustomScrollView.OnScrollChangeListener) (v, x, y, oldX, oldY) -> calls.add(oldY + ">" + y));
        scroll.scrollTo(0, 500);
        assertEquals(asList("0>500"), calls);
        // The drag moves from y 400 to y 100, far past touch slop, so the answer to the intercept
        // call depends only on the flag set before it.
        MotionEvent down = MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100, 400, 0);
        MotionEvent drag = MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 100, 100, 0);
        scroll.setInterceptTouchEvent(false);
        // Each down resets the gesture start before the drag is offered, so the two checks don't
        // depend on each other.
        scroll.onInterceptTouchEvent(down);
        assertFalse(scroll.onInterceptTouchEvent(drag));
        scroll.setInterceptTouchEvent(true);
        scroll.onInterceptTouchEvent(down);
        assertTrue(scroll.onInterceptTouchEvent(drag));
    }

    @Test
    public void tickerSlidesTheItemsInTurnTwoAtATime() {
        HorizontalAutoScrollView ticker = place(new HorizontalAutoScrollView(activity), 400, 60);
        ShadowChoreographer.setPaused(true);
        // With frames paused and spaced 100 ms apart, animation callbacks run only when frames()
        // advances the looper clock.
        ShadowChoreographer.setFrameDelay(Duration.ofMillis(100));
        ticker.setResourceid(R.layout.item_baiyuan_top_list);
        List<ArrayMap<String, Object>> items = new ArrayList<>();
        for (String title : new String[]{"one", "two", "three"}) {
            ArrayMap<String, Object> item = new ArrayMap<>();
            item.put("title", title);
            items.add(item);
        }
        ticker.setBarrages(items);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(asList("one"), titles(ticker));
        frames(3);
        assertEquals(asList("one", "two"), titles(ticker));
        frames(4);
        assertEquals(asList("two"), titles(ticker));
        frames(3);
        assertEquals(asList("one"), titles(ticker));
        // Handing over the same list again restarts the display with only the first item shown.
        ticker.setBarrages(items);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(asList("one"), titles(ticker));
        ((ViewGroup) ticker.getParent()).removeView(ticker);
        // After removal from its parent, three more seconds change nothing, so the sliding stops
        // once the view is detached.
        frames(3);
        assertEquals(asList("one"), titles(ticker));
    }

    /** Runs the screen's frames for that many seconds, one frame each 100 ms. */
    private static void frames(int seconds) {
        // seconds × 10 steps of 100 ms match the 100 ms frame delay the ticker test sets, e.g. 3
        // seconds runs 30 frames.
        for (int i = 0; i < seconds * 10; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
    }

    private static List<String> titles(ViewGroup ticker) {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < ticker.getChildCount(); i++) {
            titles.add(((TextView) ticker.getChildAt(i).findViewById(R.id.title)).getText().toString());
        }
        return titles;
    }

    @Test
    public void lineChartReportsTheTouchedColumn() {
        ListBrokenLineView chart = place(new ListBrokenLineView(activity), 660, 400);
        chart.setCheckCall(new ListBrokenLineView.CheckCall() {
            @Override
            public void call(int index) {
                calls.add("" + index);
            }
        });
        chart.startLine(new String[]{"1", "2", "3", "4", "5", "6", "7"}, new int[]{5000, 12000, 8000, 30000, 0, 18000, 26000});
        // Seven points leave six gaps across the width minus 60 dp; at density 1 that is (660 −
        // 60) / 6 = 100 px per column.
        int column = (660 - chart.dipToPx(60)) / 6;
        // At density 1 this is 10 + 300 + 50 = 360, halfway between the fourth and fifth points,
        // and the chart is expected to report index 3.
        touch(chart, MotionEvent.ACTION_DOWN, chart.dipToPx(10) + column * 3 + column / 2f, 200);
        // Touches at x 1 and x 659 fall outside the plotted points and are expected to report the
        // end indexes 0 and 6.
        touch(chart, MotionEvent.ACTION_DOWN, 1, 200);
        touch(chart, MotionEvent.ACTION_DOWN, 659, 200);
        assertEquals(asList("3", "0", "6"), calls);
        // Drawing on a bitmap canvas after the touches only checks that drawing with data and a
        // selection does not throw.
        chart.draw(new Canvas(Bitmap.createBitmap(660, 400, Bitmap.Config.ARGB_8888)));
    }

    @Test
    public void webViewTellsTapsFromScrolls() {
        WebViewCall web = place(new WebViewCall(activity, null), 400, 600);
        web.setOnWebViewListener(new WebViewCall.OnWebViewListener() {
            @Override
            public void onActionScroll(boolean isnoloop) {
                calls.add("scroll " + isnoloop);
            }

            @Override
            public void onActionCheck() {
                calls.add("tap");
            }
        });
        // Each round is one gesture moving 50 px up per move: 0 and 3 moves (150 px) count as
        // taps, 6 moves (300 px) as a scroll; the two 6-move rounds report true then false, so the
        // flag depends on the gesture before.
        for (int moves : new int[]{0, 3, 6, 6}) {
            touch(web, MotionEvent.ACTION_DOWN, 100, 500);
            for (int i = 1; i <= moves; i++) {
                touch(web, MotionEvent.ACTION_MOVE, 100, 500 - 50 * i);
            }
            touch(web, MotionEvent.ACTION_UP, 100, 200);
        }
        assertEquals(asList("tap", "tap", "scroll true", "scroll false"), calls);
    }
}
