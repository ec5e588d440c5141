/*
 * Shows one line of a list at a time, sliding the old line up and out while the next slides in,
 * and switches every stillTime ms. A Runnable posted on a main-thread Handler moves a wrapping
 * index, calls setText, and posts itself again. startAutoScroll and stopAutoScroll add and remove
 * that Runnable. setTextList replaces the lines and resets the index, so the next tick shows the
 * first entry.
 */
package com.evsanix.xclxx.view.duobao;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.TextSwitcher;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/** One line of text at a time, scrolling up to the next line of its list at a fixed pace. */
public class VerticalTextview extends TextSwitcher {

    /**
     * Main looper, so the text changes run on the UI thread whichever thread starts the scroll.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<String> textList = new ArrayList<>();
    /**
     * Read at each repost, so a new value takes effect after the wait already under way.
     */
    private long stillTime = 3000;
    /**
     * Starts at -1 so the first tick lands on entry 0.
     */
    private int index = -1;

    private final Runnable next = new Runnable() {
        @Override
        public void run() {
            // With an empty list the Runnable still reposts itself, so lines start showing once a
            // list is set.
            if (!textList.isEmpty()) {
                // With 3 texts the index goes 0, 1, 2, 0.
                index = (index + 1) % textList.size();
                setText(textList.get(index));
            }
            handler.postDelayed(this, stillTime);
        }
    };

    public VerticalTextview(Context context) {
        this(context, null);
    }

    public VerticalTextview(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The factory builds the two TextViews that the switcher alternates between.
        setFactory(() -> {
            TextView textView = new TextView(getContext());
            textView.setGravity(Gravity.CENTER_VERTICAL);
            textView.setSingleLine(true);
            textView.setTextColor(Color.BLACK);
            return textView;
        });
        setAnimTime(300);
    }

    public void setTextList(List<String> texts) {
        textList.clear();
        // Copies the entries into this view's own list, so later changes to the caller's list are
        // not seen.
        textList.addAll(texts);
        index = -1;
    }

    /** Text size in sp, padding in px and colour of both lines. */
    public void setText(float textSize, int padding, int textColor) {
        // Applies to both child TextViews, which the factory has already built in the constructor.
        for (int i = 0; i < getChildCount(); i++) {
            TextView textView = (TextView) getChildAt(i);
            textView.setTextSize(textSize);
            textView.setPadding(padding, padding, padding, padding);
            textView.setTextColor(textColor);
        }
    }

    public void setTextStillTime(long time) {
        stillTime = time;
    }

    public void setAnimTime(long time) {
        // The new line comes in from one own height below; the old line leaves one height upward.
        setInAnimation(slide(1, 0, time));
        setOutAnimation(slide(0, -1, time));
    }

    private static Animation slide(float from, float to, long time) {
        Animation animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, from, Animation.RELATIVE_TO_SELF, to);
        animation.setDuration(time);
        return animation;
    }

    public void startAutoScroll() {
        // Removing first keeps repeated starts from running two loops, which would double the
        // pace.
        handler.removeCallbacks(next);
        handler.post(next);
    }

    public void stopAutoScroll() {
        // The index is kept, so a later start goes on with the next line.
        handler.removeCallbacks(next);
    }
}
