// Stand-in for the Cocos engine's script bridge: records what native sends to the script, and lets
// a run or a test send script events to native as the engine would.
package com.cocos.lib;

import android.util.Pair;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class JsbBridge {
    public interface ICallback {
        void onScript(String arg0, String arg1);
    }

    /** Every (event, data) pair sent to the script, oldest first; read and clear it freely. */
    public static final List<Pair<String, String>> SENT = Collections.synchronizedList(new ArrayList<>());

    private static ICallback callback;

    public static void setCallback(ICallback cb) {
        callback = cb;
    }

    public static void sendToScript(String arg0, String arg1) {
        SENT.add(Pair.create(arg0, arg1));
    }

    /** The script side's call into native: hands the event to the registered callback on this thread. */
    public static void sendToNative(String arg0, String arg1) {
        if (callback != null) {
            callback.onScript(arg0, arg1);
        }
    }
}
