/*
 * Down records the finger's raw position and the view's start position. Interception takes the
 * gesture from children only once a move passes the slop. onTouchEvent then moves the view by the
 * finger's offset. On up it either snaps to a side or reports a tap. FloatingView writes the
 * package fields havmove, allright and topStatusBar.
 */
package com.evsanix.xclxx.fview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

/**
 * A floating frame: a tap reports onClick; while moving is allowed a drag moves it (never above
 * topStatusBar), then it snaps to the nearer side (the right one when allright) and reports
 * onMoved; leaving its window reports onRemove.
 */
public class FloatingMagnetView extends FrameLayout {
    /**
     * Package-level so FloatingView.apply can set them directly.
     */
    boolean havmove = true, allright;
    int topStatusBar;
    private com.evsanix.xclxx.utils.floatview.MagnetViewListener listener;
    private final int slop;
    private float downX, downY, viewX, viewY;
    private boolean dragging;

    public FloatingMagnetView(Context context) {
        this(context, null);
    }

    public FloatingMagnetView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The system distance a finger may move before the gesture counts as a drag.
        slop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    /** Takes either listener type; only the fview one hears onMoved. */
    public void setMagnetViewListener(com.evsanix.xclxx.utils.floatview.MagnetViewListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            down(event);
        }
        // Children keep receiving events until a move passes the slop; from then on this view
        // takes the gesture.
        return event.getActionMasked() == MotionEvent.ACTION_MOVE && startsDrag(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                down(event);
                break;
            case MotionEvent.ACTION_MOVE:
                // Once dragging starts, it stays on until the next down resets it.
                if (dragging || startsDrag(event)) {
                    View parent = (View) getParent();
                    // X is start plus finger offset and is not clamped; for example viewX 100,
                    // downX 500 and rawX 560 give 160.
                    setX(viewX + event.getRawX() - downX);
                    // Y is kept between topStatusBar and parent height minus own height; for
                    // example parent 2000, view 200 and bar 60 allow 60 to 1800. If the parent is
                    // too short, topStatusBar wins.
                    setY(Math.max(topStatusBar, Math.min(viewY + event.getRawY() - downY, parent.getHeight() - getHeight())));
                }
                break;
            case MotionEvent.ACTION_UP:
                if (dragging) {
                    snap();
                } else if (listener != null) {
                    // An up without a drag counts as a tap.
                    listener.onClick(this);
                }
                break;
        }
        return true;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (listener != null) {
            // The listener hears of the removal however the view leaves its window.
            listener.onRemove(this);
        }
    }

    private void down(MotionEvent event) {
        downX = event.getRawX();
        downY = event.getRawY();
        viewX = getX();
        viewY = getY();
        dragging = false;
    }

    private boolean startsDrag(MotionEvent event) {
        // Only allowed while havmove is set; for example slop 24 and a move of (15, 20) gives a
        // distance of 25, which starts a drag.
        dragging = havmove && Math.hypot(event.getRawX() - downX, event.getRawY() - downY) > slop;
        return dragging;
    }

    private void snap() {
        int width = ((View) getParent()).getWidth();
        // Compares the view's centre with the parent's; for example parent 1080 and a view of 200
        // at x 500 has centre 600, past 540, so it goes to 880.
        float x = allright || getX() + getWidth() / 2f > width / 2f ? width - getWidth() : 0;
        animate().x(x).setDuration(200).start();
        // onMoved gets the animation's target x and the current y, before the animation has
        // finished.
        if (listener instanceof MagnetViewListener) {
            ((MagnetViewListener) listener).onMoved((int) x, (int) getY());
        }
    }
}
