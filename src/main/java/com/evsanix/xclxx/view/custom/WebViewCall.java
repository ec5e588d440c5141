/*
 * Classifies touches on a WebView as taps or scrolls, tells a listener, then passes each event on
 * to the WebView's normal handling. On ACTION_UP, a gesture with at most five move events counts
 * as a check, and one with more counts as a scroll. Scroll reports carry isnoloop, which is true
 * only for the first scroll after a down that comes more than 500 ms after the last up.
 */
package com.evsanix.xclxx.view.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.webkit.WebView;

public class WebViewCall extends WebView {
    public WebViewCall(Context context, AttributeSet attrs) {
        super(context, attrs);

    }

    private boolean action_down = false;
    private boolean action_move = false;
    private int movecount = 0;
    private long time = 0;
    /**
     * A quick follow-up, for example a down 300 ms after an up, keeps the false value from the
     * previous scroll.
     */
    private boolean isnoloop = true;

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                action_down = true;
                action_move = false;
                movecount = 0;
                if(System.currentTimeMillis() - time > 500){
                    isnoloop = true;
                }

                break;
            case MotionEvent.ACTION_MOVE:
                action_move = true;
                movecount = movecount + 1;

                break;
            case MotionEvent.ACTION_UP:
                action_down = false;
                time = System.currentTimeMillis();
                break;
        }

        if (!action_down && !action_move) {
            // The listener must be set before any touch arrives, since it is called
            // unconditionally.
            onWebViewListener.onActionCheck();
        }

        if (!action_down && action_move) {
            if (movecount > 5) {
                onWebViewListener.onActionScroll();
                onWebViewListener.onActionScroll(isnoloop);
                isnoloop = false;
            } else {
                onWebViewListener.onActionCheck();
            }
        }

        return super.onTouchEvent(event);
    }


    private OnWebViewListener onWebViewListener;

    public void setOnWebViewListener(OnWebViewListener onWebViewListener){
        this.onWebViewListener = onWebViewListener;
    }


    /**
     * Empty defaults, so a subclass overrides only the callbacks it needs.
     */
    public static class OnWebViewListener{

        public void onActionScroll(){};

        public void onActionScroll(boolean isnoloop){

        };

        public void onActionCheck(){

        };
    }

}
