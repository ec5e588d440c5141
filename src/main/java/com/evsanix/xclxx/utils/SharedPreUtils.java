/*
 * Stores and reads simple values in one private SharedPreferences file through a lazily created
 * singleton. Every put writes through a single shared Editor and commits synchronously. Values
 * stored under the game-progress key are rewritten with a save timestamp before they are stored.
 */
package com.evsanix.xclxx.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.evsanix.xclxx.bean.UserLevelBean;
import com.evsanix.xclxx.view.custom.CustomApplication;

/**
 * Function: SharedPreference 操作工具类
 */

public class SharedPreUtils {

    /**
     * Preference keys that callers pass to the get and put methods.
     */
    public static final String OUTER_ID = "outerId";
    public static final String IS_SHIMING = "isShiming";
    public static final String SHOW_ACCESS = "showAccess";
    public static final String GAME_PROGRESS = "game_progress";

    private static SharedPreUtils sInstance;
    private SharedPreferences sharedReadable;
    private SharedPreferences.Editor sharedWritable;
    /**
     * 一些信息的缓存
     */
    private static final String SHARED_NAME = "outerId_pref";

    /**
     * Double-checked creation: the synchronized block guards only the first construction, and
     * later calls return the existing instance without locking.
     */
    public static SharedPreUtils getInstance() {
        if (sInstance == null) {

            synchronized (SharedPreUtils.class) {
                if (sInstance == null) {
                    sInstance = new SharedPreUtils();
                }
            }

        }
        return sInstance;
    }

    /**
     * Needs CustomApplication's app context to be available before the first getInstance call; the
     * one Editor created here is reused by every put.
     */
    private SharedPreUtils() {
        sharedReadable = CustomApplication.getAppContext().getSharedPreferences(SHARED_NAME,
                Context.MODE_PRIVATE);
        sharedWritable = sharedReadable.edit();
    }

    public String getString(String key) {
        // A missing key reads as an empty string.
        return sharedReadable.getString(key, "");
    }

    public void putString(String key, String value) {
        // A non-empty game-progress value is parsed as UserLevelBean JSON, stamped with the
        // current time in milliseconds and serialised again, so the stored JSON carries its save
        // time; an empty value is stored unchanged.
        if (TextUtils.equals(GAME_PROGRESS, key) && !TextUtils.isEmpty(value)) {
            UserLevelBean levelBean = GsonUtils.fromJson(value, UserLevelBean.class);
            levelBean.setTimeStamp(System.currentTimeMillis());
            sharedWritable.putString(key, GsonUtils.toJson(levelBean));
        } else {
            sharedWritable.putString(key, value);
        }
        // commit writes synchronously on the calling thread and returns only after the write
        // finishes.
        sharedWritable.commit();
    }

    public void putInt(String key, int value) {
        sharedWritable.putInt(key, value);
        sharedWritable.commit();
    }

    public void putBoolean(String key, boolean value) {
        sharedWritable.putBoolean(key, value);
        sharedWritable.commit();
    }

    public int getInt(String key, int defValue) {
        return sharedReadable.getInt(key, defValue);
    }

    public boolean getBoolean(String key, boolean defValue) {
        return sharedReadable.getBoolean(key, defValue);
    }
}
