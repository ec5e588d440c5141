package com.evsanix.xclxx;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.evsanix.xclxx.config.HelpConfig;

import java.util.function.BooleanSupplier;

import backend.Backend;

/** Shared test steps: a logged-in new user, and running the main looper until answers arrive. */
public class TestSupport {

    /** Starts the backend stand-in and logs a new user in, as a login would. */
    public static Backend.User login() throws Exception {
        Backend.start();
        Backend.User user = Backend.newUser();
        HelpConfig.access_token = user.token;
        HelpConfig.islogin = true;
        return user;
    }

    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }
}
