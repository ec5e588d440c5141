/*
 * Runs the Cocos game screen with a two-way JsbBridge link. onCreate gives this activity to the
 * SDKWrapper singleton and registers a callback that matches script event names against fixed
 * strings. Each public method sends one named message back to the script, with booleans encoded as
 * "1" or "0". Lifecycle callbacks are passed on to SDKWrapper, except that onDestroy does so only
 * when the activity is the root of its task.
 */
package com.cocos.game;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.os.Vibrator;
import android.util.Log;

import com.cocos.lib.CocosActivity;
import com.cocos.lib.JsbBridge;
import com.cocos.service.SDKWrapper;

public class AppActivity3 extends CocosActivity
{
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        SDKWrapper.shared().init(this);

        // Handles events sent from the script side
        JsbBridge.setCallback(new JsbBridge.ICallback() {
            @Override
            public void onScript(String event, String data) {
                // Each event name is logged before matching, and unmatched names do nothing
                // further.
                Log.d("Tag", event);
                // Startup messages go out in this order: showProgressLingqu "1",
                // showProgressRedbag "1", setLoginState "0", and then native_LoadJsonStr with an
                // empty payload.
                if (event.equals("init")) {
                    showProgressLingqu(true);
                    showProgressRedbag(true);

                    setLoginState(false);
                    loadJsonStr("");
                } else if (event.equals("shakeShort")) {
                    // Vibration runs only on API 23 or later, for 300 ms here and 500 ms for
                    // shakeLong; older devices get nothing.
                    if (Build.VERSION.SDK_INT >= 23) {
                        Vibrator vibrator = (Vibrator)getSystemService(VIBRATOR_SERVICE);
                        vibrator.vibrate(300);
                    }
                } else if (event.equals("shakeLong")) {
                    if (Build.VERSION.SDK_INT >= 23) {
                        Vibrator vibrator = (Vibrator)getSystemService(VIBRATOR_SERVICE);
                        vibrator.vibrate(500);
                    }
                } else if (event.equals("sortCardsState")) {
                    // Sort and touch requests are sent back to the script under native_-prefixed
                    // names, and the touch data is passed on unchanged.
                    sortCardsState();
                } else if (event.equals("touchTempLock")) {
                    touchTempLock(data);
                } else if (event.equals("flashVideo")) {
                } else if (event.equals("saveUserData")) {
                } else if (event.equals("progressRdbag")) {
                } else if (event.equals("login")) {
                } 
            }
        });
    }

    /**
     * True is sent as "1" and false as "0"; the progress, sound and shake setters use the same
     * encoding.
     */
    public void setLoginState(boolean visible) {
        JsbBridge.sendToScript("setLoginState", visible ? "1" : "0");
    }

    /**
     * Only the message name is sent, with an empty payload.
     */
    public void stopGuide() {
        JsbBridge.sendToScript("stopGuide", "");
    }

    public void showProgressLingqu(boolean visible) {
        JsbBridge.sendToScript("showProgressLingqu", visible ? "1" : "0");
    }

    public void showProgressRedbag(boolean visible) {
        JsbBridge.sendToScript("showProgressRedbag", visible ? "1" : "0");
    }

    public void setSound(boolean visible) {
        JsbBridge.sendToScript("setSound", visible ? "1" : "0");
    }

    public void setShake(boolean visible) {
        JsbBridge.sendToScript("setShake", visible ? "1" : "0");
    }

    public void loadJsonStr(String str) {
        JsbBridge.sendToScript("native_LoadJsonStr", str);
    }

    public void touchTempLock(String str) {
        JsbBridge.sendToScript("native_TouchTempLock", str);
    }

    public void sortCardsState() {
        JsbBridge.sendToScript("native_SortCardsState", "");
    }

    /**
     * The base class runs first and SDKWrapper second, as it also does in onPause,
     * onActivityResult, onNewIntent, onRestart and onStop.
     */
    @Override
    protected void onResume() {
        super.onResume();
        SDKWrapper.shared().onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        SDKWrapper.shared().onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // SDKWrapper is torn down only when this activity is the root of its task; otherwise the
        // method returns after super.onDestroy.
        if (!isTaskRoot())
        {
            return;
        }
        SDKWrapper.shared().onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        SDKWrapper.shared().onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        SDKWrapper.shared().onNewIntent(intent);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        SDKWrapper.shared().onRestart();
    }

    @Override
    protected void onStop() {
        super.onStop();
        SDKWrapper.shared().onStop();
    }

    /**
     * From here on, SDKWrapper is called before the base class, so it learns of a back press
     * before super.onBackPressed can finish the activity.
     */
    @Override
    public void onBackPressed() {
        SDKWrapper.shared().onBackPressed();
        super.onBackPressed();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        SDKWrapper.shared().onConfigurationChanged(newConfig);
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        SDKWrapper.shared().onRestoreInstanceState(savedInstanceState);
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        SDKWrapper.shared().onSaveInstanceState(outState);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onStart() {
        SDKWrapper.shared().onStart();
        super.onStart();
    }

    @Override
    public void onLowMemory() {
        SDKWrapper.shared().onLowMemory();
        super.onLowMemory();
    }
}
