/*
 * Reuses the phone login screen to bind a phone number to the current account. onLoad relabels the
 * title and the button. submit sends the parameters built by the parent form to the bind endpoint
 * instead of logging in.
 */
package com.evsanix.xclxx.view.activity;

import android.os.Bundle;
import android.util.ArrayMap;

import com.evsanix.xclxx.R;
import com.evsanix.xclxx.data.UserData;
import com.evsanix.xclxx.net.AsyncCallBack;
import com.evsanix.xclxx.net.AsyncConnection;
import com.evsanix.xclxx.utils.HelperUtils;
import com.evsanix.xclxx.view.PhoneLoginActivity;

/**
 * Binds a phone number to the logged-in account with the code texted to it.
 */
public class SettingPhoneActivity extends PhoneLoginActivity {

    @Override
    protected void onLoad(Bundle savedInstanceState) {
        // The parent's setup runs first, so the labels set below overwrite the ones it sets.
        super.onLoad(savedInstanceState);
        setText(R.id.title, "绑定手机号");
        setText(R.id.ok, "绑定");
    }

    @Override
    protected void submit(String params) {
        new AsyncConnection(mContext, new AsyncCallBack() {
            @Override
            public void onSuccess(ArrayMap<String, Object> values) {
                HelperUtils.showSuccessToast(mContext, "绑定成功");
                // On success UserData is asked to update before the screen closes.
                new UserData(mContext, null).update();
                finish();
            }
        }).execute("https://api.app.example/api/v2/member/bind/phone", params);
    }
}
