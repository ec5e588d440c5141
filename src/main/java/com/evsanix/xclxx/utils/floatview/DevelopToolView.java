/*
 * Keeps one app-wide floating 60 dp button that is pinned to the top end of the activity root. add
 * builds it once from layout_home_center and wires its tap: a logged-in user gets TabTaskAcitivity
 * opened with the given task id, and anyone else is sent to WxLoginActivity. attach moves the
 * button into an activity's root FrameLayout, detach takes it out, and remove discards it. The
 * button and a weak reference to its current container are shared state, so add has to come before
 * attach.
 */
package com.evsanix.xclxx.utils.floatview;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.view.ViewCompat;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.evsanix.xclxx.R;
import com.evsanix.xclxx.config.HelpConfig;
import com.evsanix.xclxx.fview.FloatingMagnetView;
import com.evsanix.xclxx.fview.utils.SystemUtils;
import com.evsanix.xclxx.view.WxLoginActivity;
import com.evsanix.xclxx.view.tabactivity.TabTaskAcitivity;
import com.cocos.game.MainActivity;

import java.lang.ref.WeakReference;

public class DevelopToolView {
    /**
     * Null before add and after remove; attach, detach and remove all return early in that state.
     */
    private FloatingMagnetView floatingView;
    /**
     * Held weakly so the singleton never pins an activity's root view; getContainer returns null
     * once it is cleared.
     */
    private WeakReference<FrameLayout> mContainer;

    public static DevelopToolView getInstance() {
        return InstanceHolder.INSTANCE;
    }

    public void add( MainActivity context,int taskid) {
        // Only the first add counts, so the taskid of a later call is ignored until remove runs.
        if (floatingView != null)  return;
        floatingView = new FloatingMagnetView(context.getApplicationContext());

        // The inner layout is forced to 60 dp square, which is 180 px at density 3.0, while the
        // outer float wraps it.
        ViewGroup.LayoutParams viewParams = new ViewGroup.LayoutParams(dp2px(context, 60), dp2px(context, 60));
        View view=context.getLayoutInflater().inflate(R.layout.layout_home_center, null);
        floatingView.addView(view,viewParams);

        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);

        lp.gravity = Gravity.TOP | Gravity.END;
        // The bottom margin is 10% of screen height plus 100, so a 1600 px screen gives 260; the
        // right margin becomes 30 because it starts at 0.
        lp.setMargins(30, lp.topMargin , lp.rightMargin + 30 , (int) (SystemUtils.getScreenHeight(context) * 0.1f) + 100);
        floatingView.setLayoutParams(lp);
        floatingView.setMagnetViewListener(new MagnetViewListener() {
            @Override
            public void onRemove(FloatingMagnetView magnetView) {

            }

            @Override
            public void onClick(FloatingMagnetView magnetView) {
                // open the task page when logged in, otherwise ask for login first
                if (HelpConfig.islogin)
                {
                    Intent intent = new Intent(context, TabTaskAcitivity.class);
                    // taskid is the value captured when add ran.
                    intent.putExtra("taskid",taskid);
                    context.startActivity(intent);
                }
                else {
                    // This call uses MainActivity's own startActivity overload, which takes a
                    // Class.
                    context.startActivity(WxLoginActivity.class);
                }
            }
        });
    }




    public void remove() {
        if (floatingView == null) return;
        // Calling getContainer twice is safe here because the check and the removal run on the
        // same thread.
        if (ViewCompat.isAttachedToWindow(floatingView) && getContainer() != null) {
            getContainer().removeView(floatingView);
        }
        floatingView = null;
        mContainer = null;
    }

    public void attach(Activity activity) {
        attach(getActivityRoot(activity));
    }


    public void attach(FrameLayout container) {
        if (floatingView == null) return;
        if (container == null) {
            mContainer = new WeakReference<>(container);
            return;
        }

        if (floatingView.getParent() != null)
            floatingView.getParent();
        // detach from any previous parent before adding to the new container
        if (floatingView.getParent() != null)
            ((ViewGroup) floatingView.getParent()).removeView(floatingView);


        // Recorded after any old parent has let go of the view, so the view always has at most one
        // parent.
        mContainer = new WeakReference<>(container);
        container.addView(floatingView);
        // The y offset is set after addView and is 100 dp converted with the new container's
        // density.
        floatingView.setY(dp2px(container.getContext(), 100));
    }

    public void detach(Activity activity) {
        detach(getActivityRoot(activity));
    }

    public void detach(FrameLayout container) {
        if (floatingView == null) return;
        // If the view is no longer attached to a window, the container's children are left as they
        // are.
        if (container != null && ViewCompat.isAttachedToWindow(floatingView)) {
            container.removeView(floatingView);
        }
        // Comparing by reference means only the container that attach stored gets cleared.
        if (getContainer() == container) {
            mContainer = null;
        }
    }

    private FrameLayout getActivityRoot(Activity activity) {
        if (activity == null) return null;
        try {
            // Any exception, including a failed FrameLayout cast, ends in a printed trace and a
            // null return.
            return (FrameLayout) activity.getWindow().getDecorView().getRootView();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public static int dp2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Rounds to the nearest pixel: 100 dp at density 2.75 gives 275.5, which truncates to 275.
        return (int) (dpValue * scale + 0.5f);
    }

    private static final class InstanceHolder {
        /**
         * Created the first time getInstance is called, through lazy class initialization.
         */
        public static final DevelopToolView INSTANCE = new DevelopToolView();
    }

    private FrameLayout getContainer() {
        if (mContainer == null) return null;
        return mContainer.get();
    }
}
