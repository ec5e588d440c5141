/*
 * A NestedScrollView that never scrolls itself to bring a focused child on screen, reports each
 * scroll offset change to one optional listener, and lets callers stop it from intercepting
 * touches. Until setInterceptTouchEvent is called, interception is left to the parent class. After
 * a call with false, the parent still processes every event, but its decision is discarded.
 */
package com.evsanix.xclxx.view.custom;

import android.content.Context;
import android.graphics.Rect;
import android.support.v4.widget.NestedScrollView;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class CustomScrollView extends NestedScrollView {
    /**
     是否拦截滑动事件，true表示拦截，false表示不拦截
     */
    private boolean interceptTouchEvent = true;
    /**
     是否设置了拦截事件
     */
    private boolean hasSetInterceptTouchEvent = false;
    /**
     * Null until set. A null listener means no callback.
     */
    private OnScrollChangeListener onScrollChangeListener;

    public CustomScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     返回0，避免子View获取焦点时自动滚动
     */
    @Override
    protected int computeScrollDeltaToGetChildRectOnScreen(Rect rect) {
        return 0;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        // The parent's handling runs first. The listener then gets the new and old offsets in
        // pixels, for example t=480 and oldt=450 after a 30 px scroll down.
        super.onScrollChanged(l, t, oldl, oldt);
        if(this.onScrollChangeListener != null) {
            this.onScrollChangeListener.onScrollChange(this, l, t, oldl, oldt);
        }
    }

    public OnScrollChangeListener getOnScrollChangeListener() {
        return onScrollChangeListener;
    }

    public void setOnScrollChangeListener(OnScrollChangeListener onScrollChangeListener) {
        this.onScrollChangeListener = onScrollChangeListener;
    }

    /**
     设置是否拦截触摸屏事件
     @param intercept true表示拦截，false表示不拦截
     */
    public void setInterceptTouchEvent(boolean intercept) {
        // Passing true behaves the same as never calling this, since both paths return the
        // parent's result.
        this.interceptTouchEvent = intercept;
        this.hasSetInterceptTouchEvent = true;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if(!this.hasSetInterceptTouchEvent) {
            return super.onInterceptTouchEvent(ev);
        }
        else {
            if(this.interceptTouchEvent) {
                return super.onInterceptTouchEvent(ev);
            }
            else {
                // The parent is still called so it keeps tracking the gesture; only its answer is
                // replaced by false.
                super.onInterceptTouchEvent(ev);
                return false;
            }
        }
    }

    /**
     滑动改变事件的监听器
     */
    public interface OnScrollChangeListener {

        /**
         当滑动改变时触发
         */
        void onScrollChange(View view, int scrollX, int scrollY, int scrollOldX, int scrollOldY);

    }
}
