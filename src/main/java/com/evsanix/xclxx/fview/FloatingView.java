/*
 * Settings are kept here and pushed onto the current view by apply, so values set before add still
 * take effect. Each add builds a new view from the layout, so customView must come before add.
 * listener must come after every add, since a new view starts with no listener.
 */
package com.evsanix.xclxx.fview;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.evsanix.xclxx.view.custom.CustomApplication;

/**
 * Puts one FloatingMagnetView, made from a layout, over the activity on top, with the given
 * layout params and drag settings.
 */
public class FloatingView {
    private FloatingMagnetView view;
    private int layoutId;
    /**
     * Defaults to wrap_content in both directions until layoutParams replaces it.
     */
    private FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    private int topStatusBar;
    private boolean allright, havmove = true;

    public void customView(int layoutId) {
        this.layoutId = layoutId;
    }

    public void setTopStatusBar(int topStatusBar) {
        this.topStatusBar = topStatusBar;
        apply();
    }

    public void setAllright(boolean allright) {
        this.allright = allright;
        apply();
    }

    public void setHavmove(boolean havmove) {
        this.havmove = havmove;
        apply();
    }

    public void layoutParams(FrameLayout.LayoutParams params) {
        this.params = params;
    }

    public FrameLayout getActivityRoot(Activity activity) {
        // The decor view is cast to FrameLayout.
        return (FrameLayout) activity.getWindow().getDecorView();
    }

    /** Moves the float to the activity now on top, made anew from the layout. */
    public void add() {
        // The old view is detached first, so one FloatingView shows at most one float.
        if (view != null && view.getParent() != null) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        Activity activity = CustomApplication.getActivity();
        view = new FloatingMagnetView(activity);
        // The inflated layout becomes a child of the magnet view.
        View.inflate(activity, layoutId, view);
        apply();
        getActivityRoot(activity).addView(view, params);
    }

    public void listener(MagnetViewListener listener) {
        // Needs add first: view is null until then.
        view.setMagnetViewListener(listener);
    }

    public FloatingMagnetView getView() {
        return view;
    }

    private void apply() {
        // Before the first add there is no view, so values wait here until add applies them.
        if (view != null) {
            view.topStatusBar = topStatusBar;
            view.allright = allright;
            view.havmove = havmove;
        }
    }
}
