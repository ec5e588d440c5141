/*
 * Static helpers shared across the app: unit and time formatting, number parsing, hashing, toasts,
 * the clipboard and WeChat/QQ checks. The loading dialog lives in static fields, so only one is
 * tracked app-wide: loadDialog replaces any earlier one, and AsyncConnection and
 * AsyncCallBack.onFail close it through removeLoadDialog. getparam supplies the query parameters
 * AsyncConnection adds to each request.
 */
package com.evsanix.xclxx.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.ByteArrayOutputStream;
import java.security.MessageDigest;
import java.util.Locale;

public class HelperUtils {

    /** The app's id at WeChat. */
    public static final String WX_APP_ID = "YOUR_WX_APP_ID";

    /**
     * The one dialog being shown, with its activity; both are static so any caller can remove it.
     */
    private static AlertDialog loadDialog;
    private static Activity loadActivity;

    public static int dipToPx(Context context, float dp) {
        // Adding 0.5 rounds to the nearest pixel: 10 dp at density 2.75 is 27.5, giving 28.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static boolean strEmpty(String s) {
        return s == null || s.length() == 0;
    }

    /** "" for null, else String.valueOf. */
    public static String tostring(Object o) {
        return o == null ? "" : String.valueOf(o);
    }

    /** The whole part of a number or numeric text; 0 when there is none. */
    public static int parseint(Object o) {
        // Numbers are truncated toward zero: 3.9 gives 3, -3.9 gives -3.
        if (o instanceof Number) {
            return ((Number) o).intValue();
        }
        try {
            // Parsing as a double lets "12.7" give 12, and the int cast clamps "1e10" to
            // 2147483647; null becomes "", which fails to parse and gives 0.
            return (int) Double.parseDouble(tostring(o).trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public static void showToast(Context context, String text) {
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }

    public static void showSuccessToast(Context context, String text) {
        Toast.makeText(context, "✓ " + text, Toast.LENGTH_SHORT).show();
    }

    /** Shows the loading dialog over the activity, replacing an earlier one. */
    public static void loadDialog(Context context) {
        // Closes any earlier dialog first, so at most one is tracked.
        removeLoadDialog();
        // A non-activity context cannot host the dialog, so nothing is shown and the fields stay
        // null.
        if (!(context instanceof Activity) || ((Activity) context).isFinishing()) {
            return;
        }
        loadActivity = (Activity) context;
        // Not cancelable, so it stays up until removeLoadDialog runs.
        loadDialog = new AlertDialog.Builder(context).setView(new ProgressBar(context)).setCancelable(false).create();
        loadDialog.show();
    }

    public static void removeLoadDialog() {
        if (loadDialog != null) {
            // Dismisses only while the dialog is showing and its activity is not finishing; the
            // field is cleared either way.
            if (loadDialog.isShowing() && !loadActivity.isFinishing()) {
                loadDialog.dismiss();
            }
            loadDialog = null;
        }
    }

    /** ms as "mm:ss", or "hh:mm:ss" from an hour on. */
    public static String stringForTime(int ms) {
        // Leftover milliseconds are dropped: 3725000 gives "01:02:05", and 125000 gives "02:05".
        int s = ms / 1000;
        return s >= 3600 ? String.format(Locale.US, "%02d:%02d:%02d", s / 3600, s / 60 % 60, s % 60)
                : String.format(Locale.US, "%02d:%02d", s / 60, s % 60);
    }

    /** ms as "d天hh:mm:ss", the days only when there are some. */
    public static String stringForTimeDay(int ms) {
        int s = ms / 1000;
        // Hours wrap at 24 and whole days go in front: 90061000 ms is 90061 s, giving
        // "1天01:01:01".
        String time = String.format(Locale.US, "%02d:%02d:%02d", s / 3600 % 24, s / 60 % 60, s % 60);
        return s >= 86400 ? s / 86400 + "天" + time : time;
    }

    /** Seconds as "mm:ss". */
    public static String forTime(int seconds) {
        // Minutes do not wrap: 3725 seconds gives "62:05".
        return String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60);
    }

    public static String md5(String text) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"))) {
                // Each digest byte becomes two lowercase hex digits, 32 characters in all.
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (Exception e) {
            // Any failure, null text included, gives "".
            return "";
        }
    }

    /** The common parameters sent with every request. */
    public static String getparam(Context context) {
        String version = "";
        try {
            version = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException ignored) {
        }
        // The version stays "" when the package lookup fails.
        return "platform=android&version=" + version;
    }

    /** Whether WeChat (or QQ) is installed; toasts msg when it is not. */
    public static boolean isInstallWxOrQQ(Context context, boolean qq, String msg) {
        boolean installed;
        if (qq) {
            try {
                // QQ is detected by looking up its package; WeChat is detected through its SDK.
                context.getPackageManager().getPackageInfo("com.tencent.mobileqq", 0);
                installed = true;
            } catch (PackageManager.NameNotFoundException e) {
                installed = false;
            }
        } else {
            installed = getWXapi(context).isWXAppInstalled();
        }
        if (!installed) {
            showToast(context, msg);
        }
        return installed;
    }

    public static IWXAPI getWXapi(Context context) {
        // Creates and registers a new API object on each call.
        IWXAPI api = WXAPIFactory.createWXAPI(context, WX_APP_ID, true);
        api.registerApp(WX_APP_ID);
        return api;
    }

    public static void copy(Context context, String text) {
        ClipboardManager cm = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        cm.setPrimaryClip(ClipData.newPlainText("text", text));
        showToast(context, "复制成功");
    }

    public static byte[] bmpToByteArray(Bitmap bitmap, boolean recycle) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // PNG is lossless, so the quality value has no effect; after a recycle the bitmap must not
        // be used again.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        if (recycle) {
            bitmap.recycle();
        }
        return out.toByteArray();
    }
}
