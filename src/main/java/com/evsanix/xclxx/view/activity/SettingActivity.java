/*
 * Settings screen. Two entries open agreement pages in WebActivity, passing a title and a "ref"
 * address. The logout entry, shown only while logged in, deletes the stored token, clears the
 * in-memory login state and closes the screen.
 */
package com.evsanix.xclxx.view.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.evsanix.xclxx.R;
import com.evsanix.xclxx.config.HelpConfig;
import com.evsanix.xclxx.db.DBHelper;
import com.evsanix.xclxx.view.BaseActivity;
import com.evsanix.xclxx.view.WebActivity;

/**
 * Settings: the agreements, and logging out (the access token is forgotten on this device).
 */
public class SettingActivity extends BaseActivity {

    @Override
    protected void onLoadContentView() {
        setContentView(R.layout.activity_setting);
    }

    @Override
    protected void onLoad(Bundle savedInstanceState) {
        // Logout is hidden when no one is logged in, so its branch in onClick runs only with a
        // session.
        findViewById(R.id.logout).setVisibility(HelpConfig.islogin ? View.VISIBLE : View.GONE);
        setOnClickListener(new int[]{R.id.back, R.id.xieyi, R.id.yinsi, R.id.logout});
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.xieyi:
                openweb("用户协议", "https://www.app.example/xieyi/user_agreement.html");
                break;
            case R.id.yinsi:
                openweb("隐私政策", "https://www.app.example/xieyi/privacy.html");
                break;
            case R.id.logout:
                // The stored token is deleted as well as the in-memory fields; CustomApplication
                // sets islogin from the stored token at start, so without this the next launch
                // would be logged in again.
                DBHelper.getInstance(mContext).delete("access_token");
                HelpConfig.access_token = "";
                HelpConfig.islogin = false;
                // usermap is dropped with the token, so later screens see no user data.
                HelpConfig.usermap = null;
                showToast("已退出登录");
                finish();
                break;
        }
    }

    /**
     * Passes the page title and address as the "title" and "ref" extras that WebActivity reads.
     */
    private void openweb(String title, String ref) {
        Intent intent = new Intent(mContext, WebActivity.class);
        intent.putExtra("title", title);
        intent.putExtra("ref", ref);
        startActivity(intent);
    }
}
