/*
 * Runs MainActivity once, for a user who is not logged in, and reports what it shows. It starts
 * the backend and prints whatever Backend.start returns, sends the script's init, and waits until
 * native_SetTempLockSlotMode appears in the bridge record, which is taken as the end of init's
 * replies. It then prints the text of every visible non-empty TextView and every message sent to
 * the script, with its argument in quotes, and renders the decor view into target/start.png.
 */
package com.cocos.game;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.Pair;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cocos.lib.JsbBridge;
import com.evsanix.xclxx.TestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import backend.Backend;

/**
 * The start command (README "Start"): the backend stand-in, then MainActivity as a new user meets
 * it (not logged in yet); the script's init; prints the texts on screen and what went to the
 * script, and saves the screen as target/start.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartMain {

    @Test
    public void start() throws Exception {
        System.out.println("backend: " + Backend.start());
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        JsbBridge.sendToNative("init", "");
        TestSupport.waitFor(() -> JsbBridge.SENT.stream().anyMatch(p -> p.first.equals("native_SetTempLockSlotMode")));
        View screen = activity.getWindow().getDecorView();
        System.out.println("on screen:");
        print(screen);
        System.out.println("sent to the script:");
        for (Pair<String, String> sent : JsbBridge.SENT) {
            System.out.println("  " + sent.first + " \"" + sent.second + "\"");
        }
        // The bitmap takes the decor view's laid-out size; the native graphics mode set on the
        // class lets draw produce real pixels.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        // The target directory must already exist, because FileOutputStream does not create
        // directories.
        try (FileOutputStream out = new FileOutputStream(new File("target", "start.png"))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screenshot: target/start.png");
    }

    private static void print(View view) {
        // A view that is not VISIBLE is skipped together with all of its children, so no text
        // inside hidden or gone groups is printed.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Empty texts are left out; group views are then searched depth-first in child order.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
