/*
 * Runs a daily check-in screen. Each onResume fetches the check-in state from the sign endpoint,
 * rebuilds the day strip and the streak red-envelope list, and wires up the check-in button. A tap
 * on check-in signs directly, shows an ad first, or opens a task dialog whose button signs only
 * once every task is counted as done. After a successful sign or withdrawal the code calls
 * onResume itself, so the screen reloads from the server. A withdrawal needs a bound WeChat
 * account, and the dialog shown after a check-in withdrawal can start the calendar-permission
 * flow, which copies server reminder plans into the device calendar.
 */
package com.evsanix.xclxx.view.activity;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.ArrayMap;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.evsanix.xclxx.R;
import com.evsanix.xclxx.ad.AdLoad;
import com.evsanix.xclxx.ad.ExpressAdLoad;
import com.evsanix.xclxx.config.HelpConfig;
import com.evsanix.xclxx.db.DBHelper;
import com.evsanix.xclxx.net.AsyncCallBack;
import com.evsanix.xclxx.net.AsyncConnection;
import com.evsanix.xclxx.utils.CalendarUtils;
import com.evsanix.xclxx.utils.HelperUtils;
import com.evsanix.xclxx.view.BaseActivity;
import com.evsanix.xclxx.view.dialog.DeiFenUtils;
import com.evsanix.xclxx.view.dialog.DialogCall;
import com.evsanix.xclxx.view.dialog.ShareDialog;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;

public class QianDaoActivity extends BaseActivity {
    /**
     * The task dialog built by showdialog. Listeners inside that dialog read this field when
     * clicked, so a later showdialog call changes which dialog they dismiss or hand to sign.
     */
    private AlertDialog dialog;
    /**
     * Created in onLoad and released with unCall in onDestroy.
     */
    private ExpressAdLoad expressAdLoad;
    /**
     * Read from the launching intent and cleared the first time it fires, so automatic check-in
     * happens at most once for each activity instance.
     */
    boolean isautosign = false;

    @Override
    protected void onLoadContentView() {
        setContentView(R.layout.activity_qiandao); // 设置布局文件

        setStatusBarFullTransparent(false);

        // The status bar is made transparent, so this spacer takes the status bar height and keeps
        // the content from being drawn under it.
        TextView topheight = findViewById(R.id.topheight);
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) topheight.getLayoutParams();
        layoutParams.height = getStatusBarHeight();
        topheight.setLayoutParams(layoutParams);
    }

    @Override
    protected void onLoad(Bundle savedInstanceState){
        expressAdLoad = new ExpressAdLoad(mContext);
        expressAdLoad.getTopOnAd(findViewById(R.id.ad));

        findViewById(R.id.back).setOnClickListener(view -> finish());

        findViewById(R.id.guize).setOnClickListener(view -> {
            showTipsDialog("规则说明","1.连续签到365天，领1000元现金红包，可提现；<br/>2.连续签到还能获得几个小红包，拆开直接到账您的微信钱包，部分被风控命中的用户会直接存入余额；<br/>3.需完成页面指定的小任务才能成功签到，禁止通过作弊等手段签到，一经发现则冻结收入并拉黑处理。","好的",true,null);
        });

        // Automatic check-in is on only when the extra "newstr" is present and equals "1". The
        // hasExtra test runs first because getStringExtra returns null for a missing key.
        isautosign = (getIntent().hasExtra("newstr") && getIntent().getStringExtra("newstr").equals("1"));
    }


    /**
     * Fetches the sign endpoint with GET and rebuilds the whole screen from the result: streak
     * header, button image and handler, day strip with reward tags, and streak envelope list. It
     * runs on every onResume, so each container is cleared before it is refilled.
     */
    private void getlist(){
        new AsyncConnection(mActivity, new AsyncCallBack(){
            @Override
            public void onSuccess(ArrayMap<String, Object> result){
                setText(R.id.sign_day,"已连续签到<font color='#E2431B'>"+result.get("days")+"</font>天");// 显示连续签到天数

                // Boolean.parseBoolean gives true only for the text "true" in any letter case. Any
                // other value leaves the button in its not-yet-signed state.
                boolean state = Boolean.parseBoolean(tostring(result.get("state")));// 获取签到状态
                if(state){// 如果已经签到成功了
                    Glide.with(mActivity).load(R.drawable.qiandao_img_btn_hui).into((ImageView) findViewById(R.id.qiandao));// 显示已经签到的背景图片
                }else{// 如果还没签到成功了
                    Glide.with(mActivity).asGif().apply(new RequestOptions().diskCacheStrategy(DiskCacheStrategy.RESOURCE)).load(R.drawable.qiandao_btn).into((ImageView) findViewById(R.id.qiandao));// 显示还没签到的背景图片
                }
                // The listener is set again on every reload, so it always uses the latest result.
                // Once the user has signed today, a tap does nothing.
                findViewById(R.id.qiandao).setOnClickListener(v -> {// 签到按钮被点击的时候
                    if(!state){
                        // An adv value of 1 takes priority over tasks. A type-2 ad is shown, and
                        // sign runs from both callbacks shown, so the check-in goes ahead
                        // whichever of the two the ad reports.
                        if(result.containsKey("adv") && parseint(result.get("adv"))==1){
                            AdLoad.getInstance().loadTopOnAd(mContext,2,"",new AdLoad.LoadAdCallBack(){
                                @Override
                                public void onOhter(){
                                    sign(null);
                                }

                                @Override
                                public void onClose(){
                                    sign(null);
                                }
                            });
                        }else{
                            if(parseint(result.get("task_total"))==0){// 如果没有签到任务
                                sign(null);// 签到
                            }else{// 如果有签到任务
                                // The task progress becomes sign_jd. showdialog enables signing
                                // only when it equals task_total.
                                showdialog((ArrayList<ArrayMap<String,Object>>) result.get("task"),parseint(result.get("task_total")),parseint(result.get("task_progress")));// 显示签到任务
                            }
                        }
                    }
                });

                // The flag is reset before performClick so the reload after a successful sign
                // cannot click again. The click takes the same ad or task path as a manual tap.
                if(!state && isautosign){/* 自动签到 */
                    isautosign = false;
                    findViewById(R.id.qiandao).performClick();
                }

                ArrayList<ArrayMap<String,Object>> list = (ArrayList<ArrayMap<String, Object>>) result.get("items");

                LinearLayout content = findViewById(R.id.qiandao_content);

                // Both containers must be emptied here. getlist runs on every resume, and without
                // this each reload would add a second strip.
                content.removeAllViews();

                RelativeLayout content_top = findViewById(R.id.qiandao_content_top);
                content_top.removeAllViews();


                // Each day column gets an equal share of the screen width minus 48 dp. Example: on
                // a 1080 px screen where 48 dp is 144 px, seven items give (1080-144)/7 = 133 px
                // per column.
                int itemwidth = (mActivity.getWindowManager().getDefaultDisplay().getWidth() - HelperUtils.dipToPx(mActivity,48)) / list.size();
                for(int i=0; i<list.size(); i++){
                    View view = View.inflate(mActivity,R.layout.item_show,null);
                    // The days field is display text. An entry whose text equals 今天 is treated as
                    // today and always gets the darker colour, whatever its status.
                    String dayName = tostring(list.get(i).get("days"));
                    if(dayName.equals("今天")){// 如果是今天
                        setText(view,R.id.txt,"<font color='#646566'>"+dayName+"</font>");
                    }else{// 不是今天
                        if(Boolean.parseBoolean(tostring(list.get(i).get("status")))){// 已领取的奖励
                            setText(view,R.id.txt,"<font color='#999999'>"+dayName+"</font>");
                        }else{// 未领取的奖励
                            setText(view,R.id.txt,"<font color='#646566'>"+dayName+"</font>");
                        }
                    }
                    // The label is tagged "txt" plus its index, so a given day's label can be
                    // found by tag.
                    view.findViewById(R.id.txt).setTag("txt"+i);


                    // The reward kind is chosen in order: fragment first, then a positive re as a
                    // cash envelope, then coin. An entry with none of these shows no reward icon.
                    // Claimed entries (status true) use the grey images.
                    if(Boolean.parseBoolean(tostring(list.get(i).get("fragment")))){//碎片
                        ((ImageView)(view.findViewById(R.id.sp))).setImageResource(Boolean.parseBoolean(tostring(list.get(i).get("status"))) ? R.drawable.show_suipian_hui : R.drawable.show_suipian);//显示碎片
                        view.findViewById(R.id.sp).setVisibility(View.VISIBLE);

                        ImageView imageView = new ImageView(mActivity);
                        imageView.setTag(i+"_suipian");
                        imageView.setImageResource(R.drawable.show_tag_img_suipian);
                        RelativeLayout.LayoutParams linearParams = new RelativeLayout.LayoutParams(HelperUtils.dipToPx(mActivity,50),HelperUtils.dipToPx(mActivity,18));
                        // Centres the 50 dp tag over column i and shifts it 10 dp right. With 133
                        // px columns and 50 dp as 150 px, (133-150)/2 truncates to -8, so adding
                        // 30 px for 10 dp gives a left margin of i*133+22.
                        linearParams.leftMargin = i*itemwidth + (itemwidth-HelperUtils.dipToPx(mActivity,50))/2+HelperUtils.dipToPx(mActivity,10);
                        content_top.addView(imageView,linearParams);
                    }else{
                        // re is parsed as a float, and any value above zero counts as cash. A
                        // claimed envelope clears its amount text.
                        if(Float.parseFloat(tostring(list.get(i).get("re")))>0){//红包
                            view.findViewById(R.id.hb).setBackgroundResource(Boolean.parseBoolean(tostring(list.get(i).get("status"))) ? R.drawable.show_hongbao_hui : R.drawable.show_hongbao);
                            setText(view,R.id.hb,Boolean.parseBoolean(tostring(list.get(i).get("status"))) ? "" : list.get(i).get("re")+"元");
                            view.findViewById(R.id.hb).setVisibility(View.VISIBLE);
                        }else{//金币
                            if(Boolean.parseBoolean(tostring(list.get(i).get("coin")))){
                                ((ImageView)(view.findViewById(R.id.jb))).setImageResource(Boolean.parseBoolean(tostring(list.get(i).get("status"))) ? R.drawable.show_jinbi_hui : R.drawable.show_jinbi);
                                view.findViewById(R.id.jb).setVisibility(View.VISIBLE);

                                ImageView imageView = new ImageView(mActivity);
                                imageView.setTag(i+"_jinbi");
                                imageView.setImageResource(R.drawable.show_tag_img_jinbi);
                                RelativeLayout.LayoutParams linearParams = new RelativeLayout.LayoutParams(HelperUtils.dipToPx(mActivity,50),HelperUtils.dipToPx(mActivity,18));
                                linearParams.leftMargin = i*itemwidth + (itemwidth-HelperUtils.dipToPx(mActivity,50))/2+HelperUtils.dipToPx(mActivity,10);
                                content_top.addView(imageView,linearParams);
                            }
                        }
                    }
                    // Each column is given exactly itemwidth so it lines up with the tag margins
                    // worked out above.
                    content.addView(view,new LinearLayout.LayoutParams(itemwidth,LinearLayout.LayoutParams.WRAP_CONTENT));
                }
                findViewById(R.id.qiandao_view).setVisibility(View.VISIBLE);

                // ext_items are the streak envelope tiers, each with its own target in days. Every
                // tier measures progress against the same top-level days value.
                ArrayList<ArrayMap<String,Object>> list_hongbao = (ArrayList<ArrayMap<String, Object>>) result.get("ext_items");
                LinearLayout hongbao_contant = findViewById(R.id.qiandao_hongbao_content);
                hongbao_contant.removeAllViews();


                for(int i=0; i<list_hongbao.size(); i++){
                    View view = View.inflate(mActivity,R.layout.item_qiandao_hongbao,null);
                    ArrayMap<String,Object> item = list_hongbao.get(i);

                    ProgressBar jindu = view.findViewById(R.id.jindu);
                    // The bar's maximum is the tier's target and its progress is the current
                    // streak. Example: a target of 30 and a streak of 12 give a bar at 12 of 30
                    // and the text "12/30".
                    jindu.setMax(parseint(item.get("days")));
                    jindu.setProgress(parseint(result.get("days")));

                    setText(view,R.id.jindu_text,result.get("days")+"/"+item.get("days"));

                    // The 365-day tier is drawn from fixed text instead of item fields and always
                    // shows the pending button. A tap shows how many days are left.
                    if(parseint(item.get("days"))==365){
                        view.findViewById(R.id.img).setBackgroundResource(R.drawable.qiandao_hongbao_list_pic_qian);
                        setText(view,R.id.img,"");
                        setText(view,R.id.day_num,"需连续签到365天");
                        setText(view,R.id.desc,"微信到账1000元");
                        ((TextView) view.findViewById(R.id.desc)).setTextColor(Color.parseColor("#FF6F01"));
                        setText(view,R.id.btn,"待提现");
                        view.findViewById(R.id.btn).setBackgroundResource(R.drawable.qiandao_hongbao_list_btn_lv);
                        view.setOnClickListener(v -> {
                            showqiandaotip("还需连续签到<font color='#FF6F01'>"+(parseint(item.get("days"))-parseint(result.get("days")))+"天</font>","1000",true);
                        });
                    }else{
                        view.findViewById(R.id.img).setBackgroundResource(R.drawable.qiandao_hongbao_list_pic);
                        setText(view,R.id.img,item.get("tip"));
                        setText(view,R.id.day_num,item.get("title"));
                        setText(view,R.id.desc,item.get("desc"));
                        ((TextView) view.findViewById(R.id.desc)).setTextColor(Color.parseColor("#999999"));
                        // A withdrawn row hides its progress and shows the paid amount r. The
                        // empty listener makes a tap do nothing.
                        if(parseint(item.get("status"))==3){//已提现
                            view.findViewById(R.id.show_jindu).setVisibility(View.GONE);
                            setText(view,R.id.img,item.get("r")+"元");
                            setText(view,R.id.btn,"已提现");
                            view.findViewById(R.id.btn).setBackgroundResource(R.drawable.qiandao_hongbao_list_btn_hui);
                            view.findViewById(R.id.img).setBackgroundResource(R.drawable.qiandao_hongbao_list_pic_hui);
                            view.setOnClickListener(v -> {
                            });
                        }else{
                            if(parseint(item.get("status"))==2){//可提现
                                setText(view,R.id.btn,"点击提现");
                                view.findViewById(R.id.btn).setBackgroundResource(R.drawable.qiandao_hongbao_list_btn);
                                view.findViewById(R.id.img).setBackgroundResource(R.drawable.qiandao_hongbao_list_pic);
                                view.setOnClickListener(v -> {
                                    // The withdrawal passes no dialog and isope false, so on
                                    // success tixian shows the plain result dialog through
                                    // showtixian.
                                    tixian(parseint(item.get("id")),null,false);
                                });
                                Glide.with(mActivity).asGif().apply(new RequestOptions().diskCacheStrategy(DiskCacheStrategy.RESOURCE)).load(R.drawable.point_tip).into(((ImageView) view.findViewById(R.id.point_tip)));
                                view.findViewById(R.id.point_tip).setVisibility(View.VISIBLE);
                            }else{//待提现
                                setText(view,R.id.btn,"待提现");
                                view.findViewById(R.id.btn).setBackgroundResource(R.drawable.qiandao_hongbao_list_pic);
                                view.findViewById(R.id.btn).setBackgroundResource(R.drawable.qiandao_hongbao_list_btn_lv);
                                view.setOnClickListener(v -> {
                                    // The days left are the tier target minus the current streak,
                                    // for example 30-12 = 18. The 30-day tier shows a
                                    // capped-amount label and every other tier a random-amount
                                    // label.
                                    showqiandaotip("还需连续签到<font color='#FF6F01'>"+(parseint(item.get("days"))-parseint(result.get("days")))+"天</font>",(parseint(item.get("days"))==30?"最高68元":"随机金额"),false);
                                });
                            }
                        }
                    }
                    hongbao_contant.addView(view);
                }
                hongbao_contant.setVisibility(View.VISIBLE);
            }
        },"GET").execute("https://api.example/api/v3/reward/sign",null);
    }

    /**
     * Set when the WeChat bind request is sent. The next onResume clears it and removes the
     * loading dialog opened for the bind.
     */
    private boolean hasgowx = false;

    /**
     * Withdraws the envelope with id itemid, and does nothing when HelpConfig.usermap is null.
     * Without has_wechat equal to 1 it offers WeChat binding instead. On success it dismisses the
     * given dialog, if any, then shows showtixianqiandao when isope is true or showtixian
     * otherwise, and reloads through onResume. The loading dialog is removed on success, error and
     * failure.
     */
    final void tixian(int itemid, AlertDialog dialog, boolean isope){
        if(HelpConfig.usermap!=null){
            if(parseint(HelpConfig.usermap.get("has_wechat"))!=1){
                showTipsDialog("提示","直接提现到您的微信钱包，请先绑定提现微信号", "去绑定", false, new DialogCall() {
                    @Override
                    public void onConfirm(AlertDialog alertDialog) {
                        // This returns before dismiss, so when isInstallWxOrQQ reports no install,
                        // the bind prompt stays open.
                        if(!HelperUtils.isInstallWxOrQQ(mContext,false,"绑定失败，请先安装微信")){
                            return;
                        }
                        hasgowx = true;
                        HelperUtils.loadDialog(mContext);
                        // nextInt(899999999)+100000000 falls in 100000000..999999998, so the state
                        // always ends in nine digits. The same value is kept in HelpConfig.state
                        // and sent with the auth request.
                        String state = "jyxzs_bind_"+(new SecureRandom().nextInt(899999999)+100000000);
                        HelpConfig.state = state;
                        SendAuth.Req req = new SendAuth.Req();
                        // Asks WeChat for authorization with the snsapi_userinfo scope through the
                        // SDK's SendAuth request.
                        req.scope = "snsapi_userinfo";
                        req.state = state;
                        HelperUtils.getWXapi(mContext).sendReq(req);
                        alertDialog.dismiss();
                    }

                    @Override
                    public void onCancel(AlertDialog alertDialog) {
                        alertDialog.dismiss();
                    }
                });
            }else {
                HelperUtils.loadDialog(mContext);
                new AsyncConnection(mContext, new AsyncCallBack() {
                    @Override
                    public void onSuccess(ArrayMap<String, Object> result) {
                        HelperUtils.removeLoadDialog();
                        if (dialog != null) {
                            dialog.dismiss();
                        }
                        if(isope){
                            // isope is true only for calls from the check-in envelope dialog,
                            // whose follow-up dialog offers the calendar step.
                            showtixianqiandao(tostring(result.get("amount")), parseint(result.get("status")));
                        }else{
                            showtixian(tostring(result.get("amount")), parseint(result.get("status")));
                        }
                        // Reloads the list and the user so the tier just withdrawn shows its new
                        // status.
                        onResume();
                    }

                    @Override
                    public void onError() {
                        HelperUtils.removeLoadDialog();
                    }

                    @Override
                    public void onFail(ArrayMap<String, Object> mapbase, Context mContext) {
                        // Keeps the base failure handling and also removes the loading dialog.
                        super.onFail(mapbase, mContext);
                        HelperUtils.removeLoadDialog();
                    }
                }).execute("https://api.example/api/v2/reward/sign/red_envelope", "id=" + itemid + "&" + HelperUtils.getparam(mContext));
            }
        }
    }

    // 显示签到红包
    private void showqiandaohongbao(String money, int hongbaoid){
        // Shows a check-in red-envelope dialog that cannot be cancelled. show() must come before
        // setContentView on the window, because AlertDialog installs its own content when shown.
        // The button withdraws with isope true and passes this dialog, so it closes only after the
        // withdrawal succeeds.
        AlertDialog dialog = new AlertDialog.Builder(mContext).create();
        Window window = dialog.getWindow();
        dialog.show();
        window.setContentView(R.layout.dialog_qiandao_hongbao_show);
        window.setDimAmount(0.8f);
        dialog.setCancelable(false);
        setText(window,R.id.amount,money);

        window.findViewById(R.id.btn).setOnClickListener(v -> {// 提现按钮被点击
            tixian(hongbaoid,dialog,true);
        });
        window.findViewById(R.id.channel).setOnClickListener(v -> {
            dialog.dismiss();
        });
        Glide.with(mActivity).asGif().apply(new RequestOptions().diskCacheStrategy(DiskCacheStrategy.RESOURCE)).load(R.drawable.dialog_qiandao_hongbao_show_btn).into(((ImageView) window.findViewById(R.id.btn)));
        Glide.with(mActivity).asGif().apply(new RequestOptions().diskCacheStrategy(DiskCacheStrategy.RESOURCE)).load(R.drawable.point_tip).into(((ImageView) window.findViewById(R.id.point_tip)));
        window.findViewById(R.id.point_tip).setVisibility(View.VISIBLE);
    }

    private void showtixianqiandao(String money, int status){
        AlertDialog dialog = new AlertDialog.Builder(mContext).create();
        Window window = dialog.getWindow();
        dialog.show();
        window.setContentView(R.layout.dialog_xianjin_qiandao);
        dialog.setCancelable(false);
        // Status 1 gives the ten-second text, status 2 the one-to-three-working-day review text,
        // and any other status the already-paid text.
        setText(window,R.id.tip,(status==1 ? "预计10秒内到账，请留意您的微信钱包" : (status==2 ? "我们将在1-3个工作日内审核并打款，请留意您的微信钱包" : "已打款到您的微信钱包，请查看微信零钱明细")));

        window.findViewById(R.id.btn).setOnClickListener(v -> {
            // SDK_INT greater than M means strictly above API 23. On API 23 and below only the
            // toast is shown.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
                // An empty calendarpre means the user has not permanently refused, so permissions
                // are requested at runtime with code 1. Once the flag is set, the app settings
                // screen opens instead with request code 0, which onActivityResult handles.
                if (strempty(DBHelper.getInstance(mActivity).getConfig("calendarpre"))) {
                    requestPermissions(new String[]{Manifest.permission.READ_CALENDAR,Manifest.permission.WRITE_CALENDAR}, 1);
                } else{
                    Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                    Uri uri = Uri.fromParts("package", mActivity.getPackageName(), null);
                    intent.setData(uri);
                    startActivityForResult(intent, 0);
                }
                dialog.dismiss();
            }else {
                HelperUtils.showToast(mActivity, "您当前安卓版本较低，无法添加");
            }
        });
        window.findViewById(R.id.channel).setOnClickListener(v -> {
            dialog.dismiss();
        });
    }

    private void showtixian(String money, int status){
        AlertDialog dialog = new AlertDialog.Builder(mContext).create();
        Window window = dialog.getWindow();
        dialog.show();
        window.setContentView(R.layout.dialog_xianjin);
        dialog.setCancelable(false);
        setText(window,R.id.title,"恭喜获得签到红包");
        window.findViewById(R.id.ico).setVisibility(View.GONE);
        window.findViewById(R.id.show_money).setVisibility(View.VISIBLE);
        setText(window,R.id.money,money);
        ((ImageView)window.findViewById(R.id.step)).setImageResource(status==3?R.drawable.dialog_xianjin_finish:(status==1?R.drawable.dialog_xianjin_step:R.drawable.dialog_xianjin_step_sh));
        setText(window,R.id.time,status==1?"预计需10秒":"预计需1-3个工作日");
        TextView textView = window.findViewById(R.id.time);
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) textView.getLayoutParams();
        // The time label's left margin depends on status: 137 dp for status 1 and 125 dp for any
        // other.
        layoutParams.leftMargin = diptopx(status==1?137:125);
        textView.setLayoutParams(layoutParams);
        window.findViewById(R.id.time).setVisibility(status==3?View.GONE:View.VISIBLE);
        setText(window,R.id.tip,(status==1 ? "预计10秒内到账，请留意您的微信钱包" : (status==2 ? "我们将在1-3个工作日内审核并打款，请留意您的微信钱包" : "已打款到您的微信钱包，请查看微信零钱明细")));
        window.findViewById(R.id.channel).setOnClickListener(v -> {
            dialog.dismiss();
        });
    }

    /**
     * Syncs server reminder plans into the device calendar. It runs only when the user is logged
     * in, both calendar permissions are granted, and the API level is above 23.
     */
    private void addcalendar(){
        if(HelpConfig.islogin && checkcalendar() && Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
            new AsyncConnection(mActivity, new AsyncCallBack() {
                @Override
                public void onSuccess(ArrayMap<String, Object> result) {
                    // For each plan, is_del equal to 1 deletes the events with that title.
                    // Otherwise the last event time for the title is looked up, and 0 means none
                    // exists, so the plan is added. Server times are in seconds and are multiplied
                    // by 1000 to get milliseconds.
                    List<ArrayMap<String, Object>> plans = (List<ArrayMap<String, Object>>) result.get("data");
                    for (int i = 0; i < plans.size(); i++) {
                        if (parseint(plans.get(i).get("is_del")) == 1) {
                            CalendarUtils.deleteCalendarEvent(mActivity, tostring(plans.get(i).get("title")));
                        } else {
                            long lasttime = CalendarUtils.getlasttime(mActivity, tostring(plans.get(i).get("title")));
                            if (lasttime == 0) {
                                CalendarUtils.addCalendarEvent(mActivity, tostring(plans.get(i).get("title")), tostring(plans.get(i).get("description")), Long.parseLong(tostring(plans.get(i).get("remindertime"))) * 1000, Long.parseLong(tostring(plans.get(i).get("enddate"))) * 1000, parseint(plans.get(i).get("previousdate")), parseint(plans.get(i).get("is_repeat")));
                            } else {
                                // The local named enddate holds remindertime in milliseconds. For
                                // a repeating plan the last event time is first pushed forward by
                                // the fixed offset, so the plan is added again only when its
                                // reminder falls after that point.
                                long enddate = Long.parseLong(tostring(plans.get(i).get("remindertime"))) * 1000;
                                if (parseint(plans.get(i).get("is_repeat")) == 1) {
                                    lasttime += 1123200000;
                                }
                                if (enddate > lasttime) {
                                    CalendarUtils.addCalendarEvent(mActivity, tostring(plans.get(i).get("title")), tostring(plans.get(i).get("description")), Long.parseLong(tostring(plans.get(i).get("remindertime"))) * 1000, Long.parseLong(tostring(plans.get(i).get("enddate"))) * 1000, parseint(plans.get(i).get("previousdate")), parseint(plans.get(i).get("is_repeat")));
                                }
                            }
                        }
                    }
                }
            }, "GET").execute("https://api.example/api/v2/calendar/index", null);
        }
    }

    //日历权限判断
    private boolean checkcalendar() {
        // Both READ_CALENDAR and WRITE_CALENDAR must be granted. Either one alone counts as not
        // permitted.
        return ContextCompat.checkSelfPermission(mActivity, Manifest.permission.READ_CALENDAR)==PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(mActivity, Manifest.permission.WRITE_CALENDAR)==PackageManager.PERMISSION_GRANTED;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // If the permission is still denied and no rationale may be shown, as after "don't ask
        // again", calendarpre is set to "1" so the next tap opens settings. If it is granted, the
        // sync runs and the same endpoint is called again with no callback. The catch covers an
        // interrupted request whose arrays are empty.
        try{
            if(!checkcalendar()){
                if(!ActivityCompat.shouldShowRequestPermissionRationale(this, permissions[0])){
                    DBHelper.getInstance(mActivity).add("calendarpre","1");
                }
            }else {
                addcalendar();
                new AsyncConnection(mActivity,null).execute("https://api.example/api/v2/calendar/index", null);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 0 is the settings screen opened from showtixianqiandao. Permission is
        // checked again here instead of relying on resultCode.
        if(requestCode==0 && checkcalendar()){
            addcalendar();
            new AsyncConnection(mActivity,null).execute("https://api.example/api/v2/calendar/index", null);
        }
    }

    final void showqiandaotip(String content, String btn, boolean isend){
        // Shows a tip dialog only while the activity is not finishing. content is written into
        // R.id.ok and btn into R.id.message. isend reveals message_tag, and only the 365-day tier
        // passes true.
        try {
            if(!isFinishing()){
                AlertDialog dialog = new AlertDialog.Builder(mContext).create();
                Window window = dialog.getWindow();
                dialog.show();
                window.setContentView(R.layout.dialog_hongbao_qiandao);
                dialog.setCancelable(false);
                setText(window, R.id.ok, content);
                setText(window, R.id.message, btn);
                if(isend){
                    window.findViewById(R.id.message_tag).setVisibility(View.VISIBLE);
                }
                window.findViewById(R.id.ok).setOnClickListener(v -> {
                    dialog.dismiss();
                });
                window.findViewById(R.id.channel).setOnClickListener(v -> {
                    dialog.dismiss();
                });
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Calls the same sign endpoint as getlist. On success it reloads through onResume, dismisses
     * mdialog if one is given, and shows the reward popup; closing the popup reloads once more.
     * When the response carries both rid and amount_re, the check-in envelope dialog follows as
     * well.
     */
    final void sign(AlertDialog mdialog){
        new AsyncConnection(mActivity, new AsyncCallBack(){
            @Override
            public void onSuccess(ArrayMap<String, Object> result){
                onResume();

                if(mdialog != null)mdialog.dismiss();

                DeiFenUtils.getInstance().show(mContext,parseint(result.get("double")),parseint(result.get("coin")), Float.parseFloat(tostring(result.get("fragment"))),Float.parseFloat(tostring(result.get("amount"))),tostring(result.get("ticket")),"签到成功", new DeiFenUtils.DeiFenCall(){
                    @Override
                    public void onClose() {
                        onResume();
                    }
                });
                if(result.containsKey("rid") && result.containsKey("amount_re")){
                    showqiandaohongbao(tostring(result.get("amount_re")),parseint(result.get("rid")));
                }
            }
        }).execute("https://api.example/api/v3/reward/sign", null);
    }

    /**
     * sign_max is the number of tasks and sign_jd the number done. Example: with 2 of 3 done, the
     * tip reads "(2/3)" and the grey framed button ignores taps. With 3 of 3, the button has white
     * text and signs, passing the dialog so sign closes it.
     */
    final void showdialog(ArrayList<ArrayMap<String,Object>> list, int sign_max, int sign_jd){
        try{
            if(!isFinishing()){
                dialog = new AlertDialog.Builder(mActivity).create();
                Window window = dialog.getWindow();
                dialog.show();
                window.setContentView(R.layout.dialog_qiandao);
                dialog.setCancelable(false);
                setText(window,R.id.tip,"("+sign_jd+"/"+sign_max+")");
                setText(window,R.id.btn,sign_max==sign_jd?"立即签到":"完成上述任务并签到");
                ((TextView)window.findViewById(R.id.btn)).setTextColor(Color.parseColor(sign_max==sign_jd?"#ffffff":"#666666"));
                window.findViewById(R.id.btn).setBackgroundResource(sign_max==sign_jd?R.drawable.dialog_qiandao_btn : R.drawable.dialog_qiandao_frame_btn);
                window.findViewById(R.id.btn).setOnClickListener(v -> {
                    if(sign_max==sign_jd) {
                        sign(dialog);
                    }
                });
                window.findViewById(R.id.channel).setOnClickListener(v -> {
                    dialog.dismiss();
                });
                LinearLayout layout = window.findViewById(R.id.content);
                layout.removeAllViews();
                // A row whose progress has reached num is marked done and gets no listener.
                // Otherwise a tap acts by task id: 1 shows a type-5 ad and 4 opens ShareDialog,
                // both closing the dialog, while any other id finishes the activity.
                for(int i=0; i<list.size(); i++){
                    ArrayMap<String,Object> task= list.get(i);
                    View view = View.inflate(mActivity,R.layout.item_qiandao_task,null);

                    int num = parseint(task.get("num"));
                    int progress = parseint(task.get("progress"));
                    int taskid = parseint(task.get("id"));

                    setText(view,R.id.title,task.get("name"));
                    setText(view,R.id.desc,task.get("note"));
                    // The progress text is red once any progress exists and grey while it is still
                    // zero.
                    setText(view,R.id.jindu,"<font color='"+(progress>0?"#f93232":"#999999")+"'>已完成"+progress+"/"+num+"</font>");

                    if(progress>=num){
                        setText(view,R.id.btn,"已完成");
                        view.findViewById(R.id.btn).setBackgroundResource(R.drawable.dialog_qiandao_list_btn_hui);
                    }else{
                        setText(view,R.id.btn,"去完成");
                        view.findViewById(R.id.btn).setBackgroundResource(R.drawable.dialog_qiandao_list_btn);
                        view.setOnClickListener(v -> {
                            switch (taskid){
                                case 1:/* 看广告任务 */
                                    AdLoad.getInstance().loadTopOnAd(mContext,5,"",null);
                                    dialog.dismiss();
                                    break;
                                case 4:/* 分享应用任务 */
                                    startActivity(ShareDialog.class);
                                    dialog.dismiss();
                                    break;
                                default:
                                    finish();
                            }
                        });
                    }
                    // Every task row is full width and 60 dp tall.
                    layout.addView(view,new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,HelperUtils.dipToPx(mActivity,60)));
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public void onResume(){
        super.onResume();
        getlist();
        updateuser();

        // Clears the flag and the loading dialog left from the WeChat bind.
        if(hasgowx){
            hasgowx = false;
            HelperUtils.removeLoadDialog();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // expressAdLoad is null only if onLoad never ran, so the check avoids calling unCall on
        // nothing.
        if(expressAdLoad!=null){
            expressAdLoad.unCall();
        }
    }
}
