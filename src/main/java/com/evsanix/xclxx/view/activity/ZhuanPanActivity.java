/*
 * Lucky wheel screen. onLoad fetches the prize names and today's remaining spins. The start button
 * calls draw(), which posts a spin, turns the wheel to the prize index in the reply, then shows
 * the coin and red-packet reward through DeiFenUtils. The prizes field links the two requests,
 * since the angle for a drawn index depends on it. The duobao button opens DuoBaoActivity when
 * logged in, otherwise WxLoginActivity.
 */
package com.evsanix.xclxx.view.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.ArrayMap;

import com.evsanix.xclxx.R;
import com.evsanix.xclxx.config.HelpConfig;
import com.evsanix.xclxx.net.AsyncCallBack;
import com.evsanix.xclxx.net.AsyncConnection;
import com.evsanix.xclxx.view.BaseActivity;
import com.evsanix.xclxx.view.WxLoginActivity;
import com.evsanix.xclxx.view.dialog.DeiFenUtils;
import com.evsanix.xclxx.view.duobao.DuoBaoActivity;

import java.util.List;

/**
 * The lucky wheel: its prizes and today's spins come from the server; a spin turns the wheel to
 * the prize the server drew, then shows the reward. Its 夺宝 button opens the lucky draw.
 */
public class ZhuanPanActivity extends BaseActivity {

    /**
     * Number of wheel slots; it starts at 1 and is kept at least 1, so the division in draw()
     * never divides by zero, even when a spin comes back before the prize list.
     */
    private int prizes = 1;

    @Override
    protected void onLoadContentView() {
        setContentView(R.layout.activity_zhuanpan);
    }

    @Override
    protected void onLoad(Bundle savedInstanceState) {
        findViewById(R.id.back).setOnClickListener(v -> finish());
        findViewById(R.id.start).setOnClickListener(v -> draw());
        findViewById(R.id.duobao).setOnClickListener(v -> startActivity(HelpConfig.islogin ? DuoBaoActivity.class : WxLoginActivity.class));
        new AsyncConnection(mActivity, new AsyncCallBack() {
            @Override
            public void onSuccess(ArrayMap<String, Object> map) {
                List<Object> list = (List<Object>) map.get("prizes");
                prizes = Math.max(1, list.size());
                // Prize names are shown in one line separated by full-width spaces.
                setText(R.id.prizes, TextUtils.join("　", list));
                setText(R.id.num, "今日剩余" + map.get("num") + "次");
            }
        }, "GET").execute("https://api.example/api/v2/zhuanpan/index", null);
    }

    private void draw() {
        new AsyncConnection(mActivity, new AsyncCallBack() {
            @Override
            public void onSuccess(ArrayMap<String, Object> map) {
                setText(R.id.num, "今日剩余" + map.get("num") + "次");
                // Reset to 0 so every spin starts from the same angle; without it, animating to
                // the same target as the last spin would not move the wheel.
                findViewById(R.id.wheel).setRotation(0);
                // Three full turns minus the drawn slot's share: with 8 prizes and index 2, 1080 -
                // 360 * 2 / 8 = 990 degrees; the reward dialog appears only when the 2-second turn
                // ends.
                findViewById(R.id.wheel).animate().rotation(3 * 360 - 360f * parseint(map.get("index")) / prizes).setDuration(2000).withEndAction(() ->
                        DeiFenUtils.getInstance().show(mActivity, 0, parseint(map.get("coin")), 0f, Float.parseFloat(tostring(map.get("redbag"))), "", "幸运转盘", null));
            }
        }).execute("https://api.example/api/v2/zhuanpan/draw", null);
    }
}
