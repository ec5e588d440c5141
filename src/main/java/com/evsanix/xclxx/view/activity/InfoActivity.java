/*
 * Shows the user's profile and lets them bind a phone number or WeChat. onLoad fills the view from
 * HelpConfig.usermap if set, and onResume calls updateuser each time. The phone row opens
 * SettingPhoneActivity; the WeChat row sends an auth request whose random state is also stored in
 * HelpConfig.state. setProFile turns off a row once that account is bound.
 */
package com.evsanix.xclxx.view.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.ArrayMap;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.request.RequestOptions;
import com.evsanix.xclxx.R;
import com.evsanix.xclxx.config.HelpConfig;
import com.evsanix.xclxx.utils.HelperUtils;
import com.evsanix.xclxx.view.BaseActivity;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

import java.security.SecureRandom;

/**
 * 个人信息设置
 *
 */
public class InfoActivity extends BaseActivity {

    @Override
    protected void onLoadContentView() {
        setContentView(R.layout.activity_info);
        setStatusBarFullTransparent(true);
        final TextView topheight = findViewById(R.id.topheight);
        // This cast requires topheight's parent to be a LinearLayout.
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) topheight.getLayoutParams();
        layoutParams.height = getStatusBarHeight();
        topheight.setLayoutParams(layoutParams);
    }

    @Override
    protected void onLoad(Bundle bundle) {
        if (HelpConfig.usermap != null) {
            setProFile(HelpConfig.usermap);
        }

        // Routes the three rows to onClick through the base class.
        setOnClickListener(new int[]{R.id.back, R.id.bindphone, R.id.bindwx});
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.bindphone:
                startActivity(new Intent(this, SettingPhoneActivity.class));
                break;
            case R.id.bindwx:
                // Without WeChat installed it shows the message and stops.
                if (!HelperUtils.isInstallWxOrQQ(mContext, false, "绑定失败，请先安装微信")) {return;}
                // The dialog stays up until onResume removes it when the user comes back.
                HelperUtils.loadDialog(mContext);
                // nextInt(899999999) gives 0 to 899999998; adding 100000000 always makes a
                // nine-digit number, 100000000 to 999999998.
                HelpConfig.state = "jyxzs_bind_" + (new SecureRandom().nextInt(899999999) + 100000000);
                final SendAuth.Req req = new SendAuth.Req();
                /*
                 *@params 获取token所需要的参数，注意这里的scope为snsapi_userinfo
                 */
                req.scope = "snsapi_userinfo";
                req.state = HelpConfig.state;
                HelperUtils.getWXapi(mContext).sendReq(req);
                break;
        }
    }

    @Override
    protected void setProFile(ArrayMap<String, Object> userMap) {

        if (userMap == null) {return;}

        RequestOptions options = new RequestOptions();
        options.transform(new CircleCrop());
        // Glide is skipped while the activity is finishing or when the avatar URL is empty.
        if (!mActivity.isFinishing() && !strempty(tostring(userMap.get("avatar")))) {
            Glide.with(mContext).load(tostring(userMap.get("avatar"))).apply(options).into((ImageView) findViewById(R.id.avatar));
        }
        setText(R.id.uid, tostring(userMap.get("uuid")));
        setText(R.id.username, tostring(userMap.get("nickname")));

        final TextView bindphone_text = findViewById(R.id.bindphone_text);
        // When has_phone is 1 the row shows bound, hides its arrow and stops responding to taps;
        // other values leave the row unchanged.
        if (parseint(userMap.get("has_phone")) == 1) {
            bindphone_text.setText("已绑定");
            bindphone_text.setTextColor(getResources().getColor(R.color.tipcolor));
            findViewById(R.id.phone_right_arrow).setVisibility(View.GONE);
            findViewById(R.id.bindphone).setOnClickListener(null);
        }

        final TextView bindwx_text = findViewById(R.id.bindwx_text);
        // Same handling for WeChat, keyed on has_wechat.
        if (parseint(userMap.get("has_wechat")) == 1) {
            bindwx_text.setText("已绑定");
            bindwx_text.setTextColor(getResources().getColor(R.color.tipcolor));
            findViewById(R.id.wx_right_arrow).setVisibility(View.GONE);
            findViewById(R.id.bindwx).setOnClickListener(null);
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Closes the dialog opened before the WeChat request.
        HelperUtils.removeLoadDialog();
        updateuser();
    }
}
