/*
 * Activity shown as a share sheet. When it opens, it loads the share title, description, link and
 * image from the server, and it can then send that page to a WeChat chat or Moments, or copy it.
 * The WeChat buttons do nothing until Glide has delivered the image into wxbitmap, because the
 * message thumbnail is built from it. Before sending, it shows a loading dialog, which onResume
 * removes when the user comes back.
 */
package com.evsanix.xclxx.view.dialog;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.ArrayMap;
import android.view.View;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.evsanix.xclxx.R;
import com.evsanix.xclxx.config.HelpConfig;
import com.evsanix.xclxx.net.AsyncCallBack;
import com.evsanix.xclxx.net.AsyncConnection;
import com.evsanix.xclxx.utils.HelperUtils;
import com.evsanix.xclxx.view.BaseActivity;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;

public class ShareDialog extends BaseActivity {

    /**
     * Filled by getdata() from the response keys title, desc, ref and img_url.
     */
    private String url = "";
    private String title = "";
    private String content = "";
    private String imgurl = "";
    private Bitmap wxbitmap;
    @Override
    protected void onLoadContentView() {
        setContentView(R.layout.dialog_share);
        setStatusBarFullTransparent(false);
    }
    @Override
    protected void onLoad(Bundle savedInstanceState) {
        // The zhuli extra only changes the heading and reveals an extra description; sharing works
        // the same way.
        if(getIntent().hasExtra("zhuli")){
            setText(R.id.title,"邀请好友助力");
            findViewById(R.id.zhuli_desc).setVisibility(View.VISIBLE);
        }
        findViewById(R.id.wechat).setOnClickListener(v -> {
            if(!HelperUtils.isInstallWxOrQQ(mContext,false,"分享失败，请先安装微信")){
                return;
            }
            // Until the image has loaded, a tap that passes the install check does nothing.
            if(wxbitmap != null) {
                HelperUtils.loadDialog(mContext);
                sendwx(SendMessageToWX.Req.WXSceneSession);
            }
        });
        findViewById(R.id.pyq).setOnClickListener(v -> {
            if(!HelperUtils.isInstallWxOrQQ(mContext,false,"分享失败，请先安装微信")){
                return;
            }
            if(wxbitmap != null) {
                HelperUtils.loadDialog(mContext);
                sendwx(SendMessageToWX.Req.WXSceneTimeline);
            }
        });
        findViewById(R.id.lianjie).setOnClickListener(v -> {
            // Title and link are joined with no separator, so title "T" and link "L" are copied as
            // "TL".
            HelperUtils.copy(mContext,title+url);
        });
        findViewById(R.id.channel).setOnClickListener(v -> finish());
        getdata();
    }

    private void getdata() {
        new AsyncConnection(mContext, new AsyncCallBack(){
            @Override
            public void onSuccess(ArrayMap<String, Object> values) {
                title = tostring(values.get("title"));
                content = tostring(values.get("desc"));
                url = tostring(values.get("ref")); 
                imgurl = tostring(values.get("img_url")); 
                // Skips starting the image load once the activity is finishing, since the response
                // can arrive after the sheet is closed.
                if (!mActivity.isFinishing()) {
                    Glide.with(mContext).asBitmap().load(imgurl).into(new SimpleTarget<Bitmap>() {
                        @Override
                        public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                            wxbitmap = resource;
                        }
                    });
                }
            }
        },"GET").execute("https://api.app.example/api/v2/app/share",null);
    }
    /**
     * Back is ignored, so the sheet closes only through the channel button.
     */
    @Override
    public void onBackPressed() {

    }
    private void sendwx(int scene) {
        HelpConfig.state = "jyxzs_share";
        WXWebpageObject webpage = new WXWebpageObject();
        webpage.webpageUrl = url;
        WXMediaMessage msg = new WXMediaMessage(webpage);
        msg.title = title;
        msg.description = content;
        msg.thumbData = HelperUtils.bmpToByteArray(wxbitmap,false);

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // The timestamp suffix gives sends made at least a millisecond apart different transaction
        // ids.
        req.transaction = "webpage"+System.currentTimeMillis();
        req.message = msg;
        req.scene = scene;
        HelperUtils.getWXapi(this).sendReq(req);
    }
    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, including the return from WeChat, and closes the loading dialog
        // that the share buttons opened.
        HelperUtils.removeLoadDialog();
    }


}
