/*
 * Runs AsyncConnection against the local Backend and checks which AsyncCallBack method it calls:
 * onSuccess for a valid token, onFail with the response code for an unknown token, and onError
 * when nothing listens on the backend port. The recording callback writes a short tag into the
 * shared outcome slot. get clears that slot, starts the request and polls until the slot is
 * filled, so each request finishes before the next one starts.
 */
package com.evsanix.xclxx.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;
import android.util.ArrayMap;

import com.evsanix.xclxx.TestSupport;
import com.evsanix.xclxx.config.HelpConfig;

import java.net.ServerSocket;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import backend.Backend;

@RunWith(RobolectricTestRunner.class)
public class AsyncConnectionTest {

    /**
     * One-element array so the anonymous callback can hand its result back; get resets it to null
     * before every request.
     */
    private final String[] outcome = new String[1];

    private AsyncCallBack record() {
        return new AsyncCallBack() {
            @Override
            public void onSuccess(ArrayMap<String, Object> result) {
                outcome[0] = "success " + result.get("uuid");
            }

            @Override
            public void onFail(ArrayMap<String, Object> result, Context context) {
                outcome[0] = "fail " + result.get("code");
            }

            @Override
            public void onError() {
                outcome[0] = "error";
            }
        };
    }

    private String get(String url) {
        outcome[0] = null;
        // null is passed as the second argument, where the other test passes a form body.
        new AsyncConnection(RuntimeEnvironment.getApplication(), record(), "GET").execute(url, null);
        TestSupport.waitFor(() -> outcome[0] != null);
        return outcome[0];
    }

    @Test
    public void splitsSuccessFailAndError() throws Exception {
        Backend.start();
        Backend.User user = Backend.newUser();
        HelpConfig.access_token = user.token;
        assertEquals("success " + user.profile.get("uuid"), get("https://api.example/api/v2/member/info"));

        HelpConfig.access_token = "unknown";
        assertEquals("fail 40304", get("https://api.example/api/v2/member/info"));

        String base = System.getProperty(AsyncConnection.BACKEND_PROPERTY);
        int closed;
        // Port 0 lets the system pick a free port, and the socket is closed right away, so the
        // port has no listener and the connection is refused.
        try (ServerSocket socket = new ServerSocket(0)) {
            closed = socket.getLocalPort();
        }
        // Keeps everything up to and including the last colon of the backend address, so only the
        // port changes to the closed one.
        System.setProperty(AsyncConnection.BACKEND_PROPERTY, base.substring(0, base.lastIndexOf(':') + 1) + closed);
        try {
            assertEquals("error", get("https://api.example/api/v2/member/info"));
        } finally {
            System.setProperty(AsyncConnection.BACKEND_PROPERTY, base);
        }
    }

    @Test
    public void nullCallBackIsAllowed() throws Exception {
        Backend.start();
        HelpConfig.access_token = "";
        // With a null callback the request must not throw; outcome stays null because the
        // recording callback was not used, and the next request shows the connection still works.
        new AsyncConnection(RuntimeEnvironment.getApplication(), null).execute("https://api.example/api/v2/auth/jiguang", "code=x");
        assertNull(outcome[0]);
        assertEquals("fail 40304", get("https://api.example/api/v2/member/info"));
    }
}
