/*
 * Writes reminder events to the phone's calendar through the calendar content provider and reads
 * them back by title. calendarId looks up a local calendar under one fixed account and creates it
 * on first use. addCalendarEvent inserts an event there, then a reminder row tied to the new
 * event's id. deleteCalendarEvent and getlasttime match events only by their exact title. The
 * resolver calls need the calendar permissions granted.
 */
package com.evsanix.xclxx.utils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.CalendarContract;

import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Reminder events in the phone's calendar, found by their title.
 */
public class CalendarUtils {

    /**
     * Serves as the account name, calendar name, display name and owner; the lookup matches on
     * account name only.
     */
    private static final String ACCOUNT = "xclxx";

    /** Id of the app's local calendar, made on first use; -1 when there is no calendar provider. */
    private static long calendarId(Context context) {
        // The lookup comes first so repeated calls reuse one calendar instead of adding another
        // each time.
        try (Cursor c = context.getContentResolver().query(CalendarContract.Calendars.CONTENT_URI,
                new String[]{CalendarContract.Calendars._ID}, CalendarContract.Calendars.ACCOUNT_NAME + "=?", new String[]{ACCOUNT}, null)) {
            if (c != null && c.moveToFirst()) {
                return c.getLong(0);
            }
        }
        ContentValues values = new ContentValues();
        values.put(CalendarContract.Calendars.NAME, ACCOUNT);
        values.put(CalendarContract.Calendars.ACCOUNT_NAME, ACCOUNT);
        values.put(CalendarContract.Calendars.ACCOUNT_TYPE, CalendarContract.ACCOUNT_TYPE_LOCAL);
        values.put(CalendarContract.Calendars.CALENDAR_DISPLAY_NAME, ACCOUNT);
        values.put(CalendarContract.Calendars.VISIBLE, 1);
        values.put(CalendarContract.Calendars.CALENDAR_ACCESS_LEVEL, CalendarContract.Calendars.CAL_ACCESS_OWNER);
        values.put(CalendarContract.Calendars.OWNER_ACCOUNT, ACCOUNT);
        values.put(CalendarContract.Calendars.SYNC_EVENTS, 1);
        values.put(CalendarContract.Calendars.CALENDAR_TIME_ZONE, TimeZone.getDefault().getID());
        // The provider lets only a sync adapter create calendars, which is why the URI carries the
        // caller-is-sync-adapter flag with the account name and type.
        Uri uri = CalendarContract.Calendars.CONTENT_URI.buildUpon()
                .appendQueryParameter(CalendarContract.CALLER_IS_SYNCADAPTER, "true")
                .appendQueryParameter(CalendarContract.Calendars.ACCOUNT_NAME, ACCOUNT)
                .appendQueryParameter(CalendarContract.Calendars.ACCOUNT_TYPE, CalendarContract.ACCOUNT_TYPE_LOCAL).build();
        Uri added = context.getContentResolver().insert(uri, values);
        // The new row's id is the last segment of the returned URI; a failed insert gives -1,
        // which addCalendarEvent treats as no calendar.
        return added == null ? -1 : Long.parseLong(added.getLastPathSegment());
    }

    /**
     * Adds an event at startMillis reminding minutesBefore minutes before it; a repeating one
     * recurs daily until endMillis.
     */
    public static void addCalendarEvent(Context context, String title, String description, long startMillis, long endMillis, int minutesBefore, int isRepeat) {
        long id = calendarId(context);
        if (id < 0) {
            return;
        }
        ContentValues event = new ContentValues();
        event.put(CalendarContract.Events.CALENDAR_ID, id);
        event.put(CalendarContract.Events.TITLE, title);
        event.put(CalendarContract.Events.DESCRIPTION, description);
        event.put(CalendarContract.Events.DTSTART, startMillis);
        event.put(CalendarContract.Events.EVENT_TIMEZONE, TimeZone.getDefault().getID());
        // Only the value 1 repeats; any other value makes a single event.
        if (isRepeat == 1) {
            // A recurring event takes a duration rather than an end time, here 10 minutes,
            // matching the single event's length.
            event.put(CalendarContract.Events.DURATION, "PT10M");
            // UNTIL is written in UTC basic form: endMillis 0 becomes "19700101T000000Z".
            SimpleDateFormat until = new SimpleDateFormat("yyyyMMdd'T'HHmmss'Z'", Locale.US);
            until.setTimeZone(TimeZone.getTimeZone("UTC"));
            event.put(CalendarContract.Events.RRULE, "FREQ=DAILY;UNTIL=" + until.format(endMillis));
        } else {
            // 10 * 60 * 1000 = 600000 ms, a ten-minute event.
            event.put(CalendarContract.Events.DTEND, startMillis + 10 * 60 * 1000L);
        }
        event.put(CalendarContract.Events.HAS_ALARM, 1);
        Uri added = context.getContentResolver().insert(CalendarContract.Events.CONTENT_URI, event);
        if (added == null) {
            return;
        }
        ContentValues reminder = new ContentValues();
        // The reminder is tied to the event id parsed from the URI the insert returned; with
        // minutesBefore 5 it alerts five minutes before DTSTART.
        reminder.put(CalendarContract.Reminders.EVENT_ID, Long.parseLong(added.getLastPathSegment()));
        reminder.put(CalendarContract.Reminders.MINUTES, minutesBefore);
        reminder.put(CalendarContract.Reminders.METHOD, CalendarContract.Reminders.METHOD_ALERT);
        context.getContentResolver().insert(CalendarContract.Reminders.CONTENT_URI, reminder);
    }

    public static void deleteCalendarEvent(Context context, String title) {
        // Matches only on exact title, so it removes every event with that title, whichever
        // calendar it sits in.
        context.getContentResolver().delete(CalendarContract.Events.CONTENT_URI, CalendarContract.Events.TITLE + "=?", new String[]{title});
    }

    /** Start time of the latest event with that title, 0 when there is none. */
    public static long getlasttime(Context context, String title) {
        // Sorting by DTSTART descending puts the latest start first; the query spans all
        // calendars, and a null cursor or no row gives 0.
        try (Cursor c = context.getContentResolver().query(CalendarContract.Events.CONTENT_URI, new String[]{CalendarContract.Events.DTSTART},
                CalendarContract.Events.TITLE + "=?", new String[]{title}, CalendarContract.Events.DTSTART + " DESC")) {
            return c != null && c.moveToFirst() ? c.getLong(0) : 0;
        }
    }
}
