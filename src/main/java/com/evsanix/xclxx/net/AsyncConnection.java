/*
 * Sends one HTTP request and hands its outcome to an AsyncCallBack on the main thread. execute
 * runs on the caller's thread: it reads the arguments, may show the shared loading dialog and
 * fetches the common query parameters. It then moves to a pool thread that builds the final URL,
 * adds the bearer token from HelpConfig, writes the form body and reads the status and text.
 * deliver sorts the result: a 2xx with text goes to getJsonResultSuccess, JSON holding "code" goes
 * to onFail, and everything else goes to onError.
 */
package com.evsanix.xclxx.net;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.ArrayMap;

import com.evsanix.xclxx.adn.ThreadUtils;
import com.evsanix.xclxx.config.HelpConfig;
import com.evsanix.xclxx.utils.HelperUtils;
import com.evsanix.xclxx.utils.JsonUtil;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * One HTTP request to the backend on a pool thread, answered on the main thread. A 2xx answer is
 * the data, any other status carries {code, message, details}.
 */
public class AsyncConnection {

    /**
     * When this system property is set (never on a phone), every request goes to that base URL,
     * keeping its path and query: it points the app at a server on this machine.
     */
    public static final String BACKEND_PROPERTY = "xclxx.backend";

    /**
     * One handler on the main looper, shared by all instances, so deliver and every callback run
     * on the UI thread, where dialogs and toasts may be touched.
     */
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private final Context context;
    private final AsyncCallBack callBack;
    private final String method;
    private final boolean showLoad;
    private final boolean removeLoad;

    /**
     * Sends a POST and leaves the loading dialog alone.
     */
    public AsyncConnection(Context context, AsyncCallBack callBack) {
        this(context, callBack, "POST");
    }

    public AsyncConnection(Context context, AsyncCallBack callBack, String method) {
        this(context, callBack, method, false, false);
    }

    /**
     * @param showLoad   show the loading dialog while the request runs
     * @param removeLoad remove the loading dialog when the answer arrives
     */
    public AsyncConnection(Context context, AsyncCallBack callBack, String method, boolean showLoad, boolean removeLoad) {
        this.context = context;
        this.callBack = callBack;
        this.method = method;
        this.showLoad = showLoad;
        this.removeLoad = removeLoad;
    }

    /**
     * @param params the URL, then the form body (or null), then a timeout in ms (default 15000)
     */
    public void execute(String... params) {
        // params[0] is required; a missing URL or a non-numeric timeout throws here on the
        // caller's thread, before anything is scheduled.
        String url = params[0];
        String body = params.length > 1 ? params[1] : null;
        int timeout = params.length > 2 ? Integer.parseInt(params[2]) : 15000;
        if (showLoad && context != null) {
            HelperUtils.loadDialog(context);
        }
        // Computed before the hand-off, on the caller's thread; a null context means no common
        // parameters are appended.
        String common = context == null ? "" : HelperUtils.getparam(context);
        ThreadUtils.runOnThreadPool(() -> {
            int status;
            String answer;
            try {
                String target = target(url);
                // A GET carries its body as a query: "?" or "&" is chosen by whether the URL
                // already has one, e.g. ".../a?x=1" plus "b=2" gives ".../a?x=1&b=2".
                if ("GET".equalsIgnoreCase(method) && !TextUtils.isEmpty(body)) {
                    target += (target.contains("?") ? "&" : "?") + body;
                }
                if (!TextUtils.isEmpty(common)) {
                    target += (target.contains("?") ? "&" : "?") + common;
                }
                HttpURLConnection conn = (HttpURLConnection) new URL(target).openConnection();
                conn.setConnectTimeout(timeout);
                conn.setReadTimeout(timeout);
                // Any method but GET, in any case, goes out as POST, so "PUT" is sent as POST.
                conn.setRequestMethod("GET".equalsIgnoreCase(method) ? "GET" : "POST");
                // Read at send time from the shared static field, so a token set by a login
                // applies to every later request.
                if (!TextUtils.isEmpty(HelpConfig.access_token)) {
                    conn.setRequestProperty("Authorization", "Bearer " + HelpConfig.access_token);
                }
                if (!"GET".equalsIgnoreCase(method)) {
                    conn.setDoOutput(true);
                    conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                    try (OutputStream out = conn.getOutputStream()) {
                        out.write((body == null ? "" : body).getBytes("UTF-8"));
                    }
                }
                status = conn.getResponseCode();
                InputStream in = status < 400 ? conn.getInputStream() : conn.getErrorStream();
                answer = read(in);
                conn.disconnect();
            } catch (Exception e) {
                status = -1;
                answer = null;
            }
            // status and answer are assigned in both try and catch, so the lambda needs
            // effectively final copies.
            int code = status;
            String text = answer;
            MAIN.post(() -> deliver(code, text));
        });
    }

    private void deliver(int status, String answer) {
        // Runs before the callBack check, so the dialog closes even when there is no callback.
        if (removeLoad) {
            HelperUtils.removeLoadDialog();
        }
        if (callBack == null) {
            return;
        }
        if (status >= 200 && status < 300 && answer != null) {
            callBack.getJsonResultSuccess(answer);
            return;
        }
        ArrayMap<String, Object> fail = null;
        // Non-2xx text is parsed as JSON. A 401 with {"code":401,"message":"m"} reaches onFail,
        // which by default toasts "m"; plain text, or JSON without "code", reaches onError.
        if (status > 0 && answer != null) {
            try {
                fail = JsonUtil.strJson2Map(answer);
            } catch (Exception ignored) {
            }
        }
        if (fail != null && fail.containsKey("code")) {
            callBack.onFail(fail, context);
        } else {
            callBack.onError();
        }
    }

    private static String target(String url) {
        String base = System.getProperty(BACKEND_PROPERTY);
        if (TextUtils.isEmpty(base)) {
            return url;
        }
        int start = url.indexOf("://");
        int path = url.indexOf('/', start < 0 ? 0 : start + 3);
        return base + (path < 0 ? "/" : url.substring(path));
    }

    /**
     * Reads the stream to its end, closes it and decodes the bytes as UTF-8; a null stream, e.g.
     * an error status without a body, gives null.
     */
    private static String read(InputStream in) throws Exception {
        if (in == null) {
            return null;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        in.close();
        return out.toString("UTF-8");
    }
}
