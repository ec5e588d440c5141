/*
 * At start, restores the login from the token stored in DBHelper, sets up the ad SDK holder and
 * tracks activities through lifecycle callbacks. activities holds every activity created and not
 * yet destroyed, in creation order. resumed holds the last resumed activity until it is destroyed.
 * isLastActivity and finishAllActivity work from that list.
 */
package com.evsanix.xclxx.view.custom;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import com.evsanix.xclxx.ad.TTAdManagerHolder;
import com.evsanix.xclxx.config.HelpConfig;
import com.evsanix.xclxx.db.DBHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * The application: keeps the app's own activity stack and restores the login at start.
 */
public class CustomApplication extends Application {

    /**
     * Set in onCreate; null before the application is created.
     */
    private static Context appContext;
    private static Activity resumed;
    private final List<Activity> activities = new ArrayList<>();

    @Override
    public void onCreate() {
        super.onCreate();
        appContext = this;
        HelpConfig.access_token = DBHelper.getInstance(this).getConfig("access_token");
        // Logged in exactly when a non-empty token is stored; logout deletes it, so the next start
        // stays logged out.
        HelpConfig.islogin = HelpConfig.access_token.length() > 0;
        TTAdManagerHolder.init(this);
        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                activities.add(activity);
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
                // Pausing does not clear it; only destruction does, so getActivity can return an
                // activity that is paused or stopped.
                resumed = activity;
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                activities.remove(activity);
                if (resumed == activity) {
                    resumed = null;
                }
            }
        });
    }

    public static Context getAppContext() {
        return appContext;
    }

    /** The activity on top, the one last resumed. */
    public static Activity getActivity() {
        return resumed;
    }

    /** Whether the activity just below the top one is of that class. */
    public boolean isLastActivity(Class<?> cls) {
        int n = activities.size();
        // Second-to-last by creation among live activities; with [Main, Detail, Setting] and
        // Detail's class this is true. The class must match exactly, so a subclass does not count.
        return n >= 2 && activities.get(n - 2).getClass() == cls;
    }

    public void finishAllActivity() {
        // Loops over a copy so removals made by onActivityDestroyed cannot change the list being
        // iterated.
        for (Activity activity : new ArrayList<>(activities)) {
            activity.finish();
        }
    }
}
