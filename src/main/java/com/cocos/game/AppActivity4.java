/*
 * Runs the Cocos game screen with a two-way JsbBridge link. onCreate gives this activity to the
 * SDKWrapper singleton and registers a callback that matches script event names, and the public
 * methods send named messages back with text payloads. On "init" it shows the progress widgets,
 * sets login state "1", loads an empty JSON string, and sets the center node and the temp lock
 * slot mode. It also schedules, on a Handler, the guide to be hidden and later shown again.
 * Lifecycle callbacks are passed on to SDKWrapper, except that onDestroy does so only when the
 * activity is the task root.
 */
package com.cocos.game;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.util.Log;

import com.cocos.lib.CocosActivity;
import com.cocos.lib.JsbBridge;
import com.cocos.service.SDKWrapper;

public class AppActivity4 extends CocosActivity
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
                // Every event name is logged before matching, and names that match no branch do
                // nothing more.
                Log.d("Tag", event);
                if (event.equals("init")) {
                    showProgressLingqu(true);
                    showProgressRedbag(true);

                    setLoginState(true);
                    loadJsonStr("");

                    // new Handler() binds to the Looper of the thread running onScript, so that
                    // thread must have one or construction throws. Both delays count from this
                    // moment: hideGuide fires after about 5 s, and showGuide about 1 s after that.
                    new Handler().postDelayed(()->{hideGuide();}, 5000);
                    new Handler().postDelayed(()->{showGuide();}, 6000);
                    // postDelayed returns at once, so setCenterNode and setTempLockSlotMode are
                    // sent before either guide message.
                    setCenterNode(0, 0);
                    setTempLockSlotMode(1);
                } else if (event.equals("shakeShort")) {
                    // Vibration runs only on API 23 or later: 300 ms for shakeShort and 500 ms for
                    // shakeLong.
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
                    // Sort and touch requests are echoed back to the script under native_-prefixed
                    // names, and the touch data is passed through unchanged.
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
     * True is sent as "1" and false as "0", the same encoding used by the other boolean setters.
     */
    public void setLoginState(boolean visible) {
        JsbBridge.sendToScript("setLoginState", visible ? "1" : "0");
    }

    /**
     * The payload is the two ints joined by a comma with no spaces; for example, (0, 0) gives
     * "0,0" and (-3, 12) gives "-3,12". The leading "" makes + join the values as text instead of
     * adding them.
     */
    public void setCenterNode(int x, int y) {
        JsbBridge.sendToScript("setCenterNode", "" + x + "," + y);
    }

    public void showGuide() {
        JsbBridge.sendToScript("showGuide", "");
    }

    public void hideGuide() {
        JsbBridge.sendToScript("hideGuide", "");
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

    /**
     * The mode goes out as decimal text, so setTempLockSlotMode(1) sends "1".
     */
    public void setTempLockSlotMode(int mode) {
        JsbBridge.sendToScript("native_SetTempLockSlotMode", "" + mode);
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
        // SDKWrapper.onDestroy runs only when this activity is the root of its task.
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
     * From here on, SDKWrapper is called before the base class, so it is told of a back press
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
