/*
 * One helper over the application context backs a single config table keyed by name. Every
 * accessor is synchronized on that instance, so calls from different threads run one at a time.
 */
package com.evsanix.xclxx.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Key/value settings kept in SQLite; usable from any thread.
 */
public class DBHelper extends SQLiteOpenHelper {

    private static DBHelper instance;

    private DBHelper(Context context) {
        super(context, "xclxx.db", null, 1);
    }

    public static synchronized DBHelper getInstance(Context context) {
        if (instance == null) {
            // The application context is used so the long-lived singleton does not hold on to an
            // activity.
            instance = new DBHelper(context.getApplicationContext());
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // The primary key allows one row per key, which add's replace-on-conflict relies on.
        db.execSQL("CREATE TABLE config (key TEXT PRIMARY KEY, value TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /** Inserts the key, or replaces its value. */
    public synchronized void add(String key, String value) {
        ContentValues values = new ContentValues();
        values.put("key", key);
        values.put("value", value);
        getWritableDatabase().insertWithOnConflict("config", null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    /** The value of the key, or "" when it has none. */
    public synchronized String getConfig(String key) {
        try (Cursor c = getReadableDatabase().query("config", new String[]{"value"}, "key=?", new String[]{key}, null, null, null)) {
            // Both a missing row and a stored null come back as "".
            return c.moveToFirst() && c.getString(0) != null ? c.getString(0) : "";
        }
    }

    public synchronized void delete(String key) {
        // Deleting a key that is not there removes nothing and raises no error.
        getWritableDatabase().delete("config", "key=?", new String[]{key});
    }
}
