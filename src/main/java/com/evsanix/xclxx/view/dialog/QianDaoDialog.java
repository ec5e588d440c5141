/*
 * Runs the daily check-in screen as a translucent activity: getlist fetches the sign-in status and
 * builds the reward calendar, and a tap on the check-in button reaches sign through an ad, through
 * the task dialog from showdialog, or directly. After sign succeeds, either a red-packet dialog
 * leads through tixian to showtixian, or a DeiFenUtils reward summary is shown, and both paths
 * leave by clicking the close button. tixian needs a bound WeChat account, else it starts WeChat
 * authorization and relies on onResume to clear the loading dialog. showtixian can poll the
 * cash-out state, sharing txtimer and txcount between its calls.
 */
package com.evsanix.xclxx.view.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.ArrayMap;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.evsanix.xclxx.R;
import com.evsanix.xclxx.ad.AdLoad;
import com.evsanix.xclxx.config.HelpConfig;
import com.evsanix.xclxx.net.AsyncCallBack;
import com.evsanix.xclxx.net.AsyncConnection;
import com.evsanix.xclxx.utils.HelperUtils;
import com.evsanix.xclxx.view.BaseActivity;
import com.evsanix.xclxx.view.custom.CustomApplication;
import com.evsanix.xclxx.view.tabactivity.TabTaskAcitivity;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Every server reply is read as an ArrayMap of loosely typed values, converted through tostring,
 * parseint and Boolean.parseBoolean, so a flag counts as set only when its text is "true" in any
 * letter case.
 */
public class QianDaoDialog extends BaseActivity {
    /**
     * Task dialog from showdialog, kept in a field so its task rows and its button can dismiss it.
     */
    private AlertDialog dialog;
    @Override
    protected void onLoadContentView() {
        setContentView(R.layout.dialog_qiandao_page);
        setStatusBarFullTransparent(false);
        // The alpha byte 0x99 makes the black backdrop partly see-through over the screen behind.
        // sign hides this view once the check-in has gone through.
        findViewById(R.id.bg).setBackgroundColor(Color.parseColor("#99000000"));

    }

    @Override
    protected void onLoad(Bundle savedInstanceState) {
        // The close button is also clicked from code by the reward-summary callbacks, so every
        // finished flow exits through this same listener.
        findViewById(R.id.close).setOnClickListener(v -> {
            // RESULT_CANCELED is set only when isLastActivity reports TabTaskAcitivity; otherwise
            // the activity finishes without setting a result.
            if(((CustomApplication)getApplicationContext()).isLastActivity(TabTaskAcitivity.class)){
                setResult(RESULT_CANCELED,new Intent());
            }
            finish();
            // Passing 0 for both animations closes the screen with no transition.
            overridePendingTransition(0,0);
        });
        findViewById(R.id.guize).setOnClickListener(v->{
            showTipsDialog("规则说明",
                    "1.连续签到365天，领1000元现金红包，可提现；<br/>" +
                            "2.连续签到还能获得几个小红包，拆开直接到账您的微信钱包，部分被风控命中的用户会直接存入余额；<br/>" +
                            "3.需完成页面指定的小任务才能成功签到，禁止通过作弊等手段签到，一经发现则冻结收入并拉黑处理。",
                    "好的",true,null);
        });
        // Nothing in the calendar or the check-in button is wired until this request succeeds.
        getlist();
    }
    private void getlist(){
        new AsyncConnection(mActivity, new AsyncCallBack() {
            @Override
            public void onSuccess(ArrayMap<String, Object> result) {
                setText(R.id.sign_day,"已连续签到<font color='#E2431B'>"+result.get("days")+"</font>天,继续努力~");
                // "state" tells whether today's check-in is already done; the button image, the
                // pointer GIF and the click behaviour below all depend on it.
                boolean signed=Boolean.parseBoolean(tostring(result.get("state")));
                if(signed){
                    Glide.with(mActivity).load(R.drawable.dialog_qiandao_page_qiandao_hui).into((ImageView)findViewById(R.id.qiandao));
                    findViewById(R.id.point_tip).setVisibility(View.INVISIBLE);
                }else{
                    Glide.with(mActivity).load(R.drawable.dialog_qiandao_page_qiandao).into((ImageView)findViewById(R.id.qiandao));
                    Glide.with(mActivity).asGif().apply(new RequestOptions()
                            .diskCacheStrategy(DiskCacheStrategy.RESOURCE))
                            .load(R.drawable.point_tip).into((ImageView)findViewById(R.id.point_tip));
                    findViewById(R.id.point_tip).setVisibility(View.VISIBLE);
                }
                // The listener is attached either way, but with signed true a tap does nothing.
                findViewById(R.id.qiandao).setOnClickListener(v -> {
                    if(!signed){
                        // The ad path applies only when "adv" is present and equals 1, and it
                        // calls sign whether the ad closes or reports through onOhter.
                        if(result.containsKey("adv")&&parseint(result.get("adv"))==1){
                            AdLoad.getInstance().loadTopOnAd(mContext, 2, "", new AdLoad.LoadAdCallBack() {
                                @Override
                                public void onOhter() {
                                    sign(null);
                                }

                                @Override
                                public void onClose() {
                                    sign(null);
                                }
                            });
                        }else{
                            // With no tasks configured the check-in is sent at once; otherwise the
                            // task list, its target count and its progress go to showdialog.
                            if(parseint(result.get("task_total"))==0){
                                sign(null);
                            }else{
                                showdialog((ArrayList<ArrayMap<String, Object>>) result.get("task"),
                                        parseint(result.get("task_total")),
                                        parseint(result.get("task_progress")));
                            }
                        }
                    }
                });
                // Each entry of "items" is one calendar cell; "status" marks it as signed, and the
                // reward fields decide which icon is shown.
                ArrayList<ArrayMap<String,Object>> list=(ArrayList<ArrayMap<String, Object>>) result.get("items");
                LinearLayout content=findViewById(R.id.content);
                content.removeAllViews();
                for(int i=0;i<list.size();i++){
                    View conview = View.inflate(mActivity, R.layout.item_dialog_qiandao_show, null);
                    String days=tostring(list.get(i).get("days"));
                    boolean daysigned=Boolean.parseBoolean(tostring(list.get(i).get("status")));
                    if(daysigned){
                        setText(conview,R.id.txt,"<font color='#999999'>已签</font>");
                    }else{
                        // A label equal to "今天" is shown as it is, while other labels get the "第"
                        // prefix.
                        setText(conview,R.id.txt,"<font color='#323233'>"+(days.equals("今天")?"":"第")+days+"</font>");
                    }
                    // Only the first matching reward is shown, in the order wx amount above zero,
                    // fragment flag, coin flag, re amount above zero; a cell matching none shows
                    // only its label. A signed cell uses the grey variant of the icon.
                    if(Float.parseFloat(tostring(list.get(i).get("wx")))>0){
                        conview.findViewById(R.id.wx).setBackgroundResource(Boolean.parseBoolean(tostring(list.get(i).get("status")))?R.drawable.dialog_qiandao_page_wx_hui:R.drawable.dialog_qiandao_page_wx);
                        ((TextView)conview.findViewById(R.id.wx_txt)).setTextColor(Color.parseColor(Boolean.parseBoolean(tostring(list.get(i).get("status")))?"#999999":"#02B557"));
                        ((TextView)conview.findViewById(R.id.wx_txt_tag)).setTextColor(Color.parseColor(Boolean.parseBoolean(tostring(list.get(i).get("status")))?"#999999":"#02B557"));
                        setText(conview,R.id.wx_txt,list.get(i).get("wx"));
                        conview.findViewById(R.id.wx).setVisibility(View.VISIBLE);
                    }else if(Boolean.parseBoolean(tostring(list.get(i).get("fragment")))){
                        ((ImageView)conview.findViewById(R.id.sp)).setImageResource(Boolean.parseBoolean(tostring(list.get(i).get("status")))?R.drawable.dialog_qiandao_page_sp_hui:R.drawable.dialog_qiandao_page_sp);
                        conview.findViewById(R.id.sp).setVisibility(View.VISIBLE);
                    }else if(Boolean.parseBoolean(tostring(list.get(i).get("coin")))){
                        ((ImageView)conview.findViewById(R.id.jb)).setImageResource(Boolean.parseBoolean(tostring(list.get(i).get("status")))?R.drawable.dialog_qiandao_page_jb_hui:R.drawable.dialog_qiandao_page_jb);
                        conview.findViewById(R.id.jb).setVisibility(View.VISIBLE);
                    }else if(Float.parseFloat(tostring(list.get(i).get("re")))>0){
                        conview.findViewById(R.id.hb).setBackgroundResource(Boolean.parseBoolean(tostring(list.get(i).get("status")))?R.drawable.dialog_qiandao_page_hb_hui:R.drawable.dialog_qiandao_page_hb);
                        setText(conview,R.id.hb,Boolean.parseBoolean(tostring(list.get(i).get("status")))?"":list.get(i).get("re")+"元");
                        conview.findViewById(R.id.hb).setVisibility(View.VISIBLE);
                    }
                    // five days per row; each row is found again by its tag
                    LinearLayout ll;
                    // Index i goes into row i/5. For example, i = 7 falls in the row tagged
                    // "layout_1", which was created at i = 5.
                    if(i%5==0) {
                        ll = new LinearLayout(mContext);
                        ll.setTag("layout_"+(i/5));
                        ll.setOrientation(LinearLayout.HORIZONTAL);
                        content.addView(ll, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                    }else{
                        // findViewWithTag compares tags with equals, so the string built here
                        // matches the one set when the row was created.
                        ll =content.findViewWithTag("layout_"+(i/5));
                    }
                    ll.addView(conview);
                    // After the last cell, one more cell for day 365 with its qy view visible is
                    // added to the same row. With 7 items, row 1 holds items 5 and 6 plus this
                    // extra cell.
                    if(i==list.size()-1){
                        View view = View.inflate(mActivity, R.layout.item_dialog_qiandao_show, null);
                        view.findViewById(R.id.qy).setVisibility(View.VISIBLE);
                        setText(view,R.id.txt,"<font color='#323233'>第365天</font>");
                        ll.addView(view);
                    }

                }
            }
        },"GET").execute("https://api.example/api/v3/reward/sign",null);
    }
    /**
     * total is the number of tasks needed and progress the number done; the sign button acts only
     * when the two are equal. The whole method sits in a try block, so a layout or cast failure is
     * only printed.
     */
    final void showdialog(ArrayList<ArrayMap<String, Object>> task_list,int total,int progress){
        try{
            // Returning here avoids showing a dialog for an activity that is already closing.
            if(isFinishing()){
                return;
            }
            dialog = new AlertDialog.Builder(mActivity).create();
            Window window=dialog.getWindow();
            dialog.show();
            // The layout is set after show(), because AlertDialog installs its own content while
            // it is being shown, and setting it earlier would be overwritten.
            window.setContentView(R.layout.dialog_qiandao);
            dialog.setCancelable(false);
            setText(window,R.id.tip,"("+progress+"/"+total+")");
            // When progress equals total, the button text, colour and background switch to the
            // active look; otherwise the button shows the unfinished look and ignores taps.
            setText(window,R.id.btn,total==progress?"立即签到":"完成上述任务并签到");
            ((TextView)window.findViewById(R.id.btn)).setTextColor(Color.parseColor(total==progress?"#ffffff":"#666666"));
            window.findViewById(R.id.btn).setBackgroundResource(total==progress?R.drawable.dialog_qiandao_btn:R.drawable.dialog_qiandao_frame_btn);
            window.findViewById(R.id.btn).setOnClickListener(v->{
                if(total==progress){
                    sign(dialog);
                }
            });
            window.findViewById(R.id.channel).setOnClickListener(v->{
                dialog.dismiss();
            });
            LinearLayout content=window.findViewById(R.id.content);
            content.removeAllViews();
            for(int i=0;i<task_list.size();i++){
                ArrayMap<String, Object> item = task_list.get(i);
                View conview = View.inflate(mActivity, R.layout.item_qiandao_task, null);
                // "num" is the target count for one task and "progress" the count done, so 2/3
                // shows as unfinished with a red counter, and 0/3 shows a grey counter.
                int taskstate=parseint(item.get("num"));
                int taskprogress=parseint(item.get("progress"));
                int id=parseint(item.get("id"));
                setText(conview,R.id.title,item.get("name"));
                setText(conview,R.id.desc,item.get("note"));
                setText(conview,R.id.jindu,"<font color='"+(taskprogress>0?"#f93232":"#999999")+"'>已完成"+taskprogress+"/"+taskstate+"</font>");
                if(taskprogress>=taskstate){
                    setText(conview,R.id.btn,"已完成");
                    conview.findViewById(R.id.btn).setBackgroundResource(R.drawable.dialog_qiandao_list_btn_hui);
                }else{
                    setText(conview,R.id.btn,"去完成");
                    conview.findViewById(R.id.btn).setBackgroundResource(R.drawable.dialog_qiandao_list_btn);
                    // The listener goes on the whole row rather than the button, and only
                    // unfinished tasks get one.
                    conview.setOnClickListener(v->{
                        // Task id 1 opens an ad with type 5 and id 4 opens ShareDialog, and both
                        // close the task dialog; any other id closes this activity.
                        switch (id){
                            case 1:
                                AdLoad.getInstance().loadTopOnAd(mContext, 5, "", null);
                                dialog.dismiss();
                                break;
                            case 4:
                                startActivity(ShareDialog.class);
                                dialog.dismiss();
                                break;
                            default:
                                finish();
                                overridePendingTransition(0,0);
                                break;
                        }
                    });
                }
                content.addView(conview
                        ,new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, HelperUtils.dipToPx(mActivity,60)));
            }

        }catch (Exception e){
            e.printStackTrace();
        }
    }
    /**
     * dialog is the task dialog to close on success, or null when sign is called from the ad path
     * or the direct path. The request goes to the same endpoint as getlist, but without the "GET"
     * argument.
     */
    final void sign(AlertDialog dialog){
        new AsyncConnection(mActivity, new AsyncCallBack() {
            @Override
            public void onSuccess(ArrayMap<String, Object> result) {
                if(dialog!=null){
                    dialog.dismiss();
                }
                // Hiding the dimmed backdrop leaves only the follow-up dialogs visible.
                findViewById(R.id.bg).setVisibility(View.GONE);
                // A red packet is offered only when the reply has both "rid" and "amount_re";
                // otherwise the reward summary is shown right away.
                if(result.containsKey("rid")&&result.containsKey("amount_re")){
                    showqiandaohongbao(tostring(result.get("amount_re")),parseint(result.get("rid")),result);
                }else{
                    DeiFenUtils.getInstance().show(mContext, parseint(result.get("double")), parseint(result.get("coin")),
                            Float.parseFloat(tostring(result.get("fragment"))), Float.parseFloat(tostring(result.get("amount"))),
                            tostring(result.get("ticket")), "签到成功", new DeiFenUtils.DeiFenCall() {

                                @Override
                                public void onClose() {
                                    // Closing the summary triggers the close button, which sets
                                    // the result if needed and finishes the activity.
                                    findViewById(R.id.close).performClick();
                                }
                            });
                }
            }
            @Override
            public void onFail(ArrayMap<String, Object> result, Context context) {
                // -1 stands for a reply with no "code", and it falls through to the default
                // failure handling.
                int code=-1;
                if(result.containsKey("code")){
                    code=parseint(result.get("code"));
                }
                // For code 40360, a dialog appears only when "details" contains "vdown_id";
                // without it nothing is shown. A missing "title" keeps the default heading.
                if(code==40360){
                    if(result.containsKey("details")) {
                        ArrayMap details=(ArrayMap) result.get("details");
                        String title="温馨提示";
                        if(details.containsKey("title")){
                            title=tostring(details.get("title"));
                        }
                        if(details.containsKey("vdown_id")){
                            int taskid=parseint(details.get("vdown_id"));
                            showTipsDialog(title,
                                    tostring(result.get("message")),
                                    "去完成", true,
                                    new DialogCall() {
                                        @Override
                                        public void onConfirm() {
                                            // When TabTaskAcitivity is reported as last, the task
                                            // id goes back as a RESULT_OK result; otherwise
                                            // TabTaskAcitivity is started with it. The check-in
                                            // screen finishes in both cases.
                                            if(((CustomApplication)getApplicationContext()).isLastActivity(TabTaskAcitivity.class)){
                                                Intent intent=new Intent();
                                                intent.putExtra("taskid",taskid);
                                                setResult(RESULT_OK,intent);
                                            }else{
                                                Intent intent = new Intent(mActivity, TabTaskAcitivity.class);
                                                intent.putExtra("taskid",taskid);
                                                startActivity(intent);
                                            }
                                            finish();
                                            overridePendingTransition(0,0);
                                        }
                                    });
                        }
                    }
                }else{
                    // Any other failure code is left to AsyncCallBack's default onFail.
                    super.onFail(result, context);
                }
            }
        }).execute("https://api.example/api/v3/reward/sign",null);
    }
    /**
     * price is only displayed; rid identifies the packet to claim, and result is the sign reply,
     * kept so the reward summary can still be shown later.
     */
    private void showqiandaohongbao(String price,int rid,ArrayMap<String, Object> result){
        AlertDialog dialog = new AlertDialog.Builder(mContext).create();
        Window window=dialog.getWindow();
        dialog.show();
        window.setContentView(R.layout.dialog_qiandao_hongbao_show);
        window.setDimAmount(0.8f);
        dialog.setCancelable(false);
        setText(window,R.id.amount,price);
        // Claiming keeps this dialog open until the claim request succeeds; tixian then dismisses
        // it.
        window.findViewById(R.id.btn).setOnClickListener(view->{
            tixian(rid,dialog,result);
        });
        // Dismissing the red packet skips the claim and shows the same reward summary that sign
        // shows in its other branch.
        window.findViewById(R.id.channel).setOnClickListener(view->{
            dialog.dismiss();
            DeiFenUtils.getInstance().show(mContext, parseint(result.get("double")), parseint(result.get("coin")),
                    Float.parseFloat(tostring(result.get("fragment"))), Float.parseFloat(tostring(result.get("amount"))),
                    tostring(result.get("ticket")), "签到成功", new DeiFenUtils.DeiFenCall() {

                        @Override
                        public void onClose() {
                            findViewById(R.id.close).performClick();
                        }
                    });
        });
        Glide.with(mActivity).asGif().apply(new RequestOptions()
                .diskCacheStrategy(DiskCacheStrategy.RESOURCE))
                .load(R.drawable.dialog_qiandao_hongbao_show_btn).into((ImageView)window.findViewById(R.id.btn));
        Glide.with(mActivity).asGif().apply(new RequestOptions()
                .diskCacheStrategy(DiskCacheStrategy.RESOURCE))
                .load(R.drawable.point_tip).into((ImageView)window.findViewById(R.id.point_tip));
        window.findViewById(R.id.point_tip).setVisibility(View.VISIBLE);
    }
    /**
     * Set when WeChat authorization is launched, so onResume knows to remove the loading dialog
     * once the user returns.
     */
    private boolean hasgowx=false;
    private void tixian(int id,AlertDialog alertDialog,ArrayMap<String, Object> result){
        // With no cached user map, a tap on the claim button does nothing.
        if(HelpConfig.usermap==null)
            return;
        // Any value of "has_wechat" other than 1 counts as not bound, so the user is asked to bind
        // WeChat before a claim.
        if(parseint(HelpConfig.usermap.get("has_wechat"))!=1){
            showTipsDialog("提示",
                    "直接提现到您的微信钱包，请先绑定提现微信号",
                    "去绑定",false,new DialogCall() {
                        @Override
                        public void onConfirm(AlertDialog dialog) {
                            // If isInstallWxOrQQ returns false, the binding dialog stays open and
                            // nothing is sent.
                            if(!HelperUtils.isInstallWxOrQQ(mContext,false,"绑定失败，请先安装微信")){
                                return;
                            }
                            hasgowx=true;
                            HelperUtils.loadDialog(mContext);
                            final SendAuth.Req req = new SendAuth.Req();
                            req.scope = "snsapi_userinfo";
                            // nextInt(899999999) gives 0 to 899999998, so the suffix is always a
                            // nine-digit number from 100000000 to 999999998.
                            final String state = "jyxzs_bind_" + (new SecureRandom().nextInt(899999999) + 100000000);
                            req.state = state;
                            // The same state value is stored in HelpConfig.state as well as sent
                            // with the authorization request.
                            HelpConfig.state = state;
                            HelperUtils.getWXapi(mContext).sendReq(req);
                            dialog.dismiss();
                        }

                        @Override
                        public void onCancel(AlertDialog dialog) {
                            dialog.dismiss();
                        }
                    });
        }else{
            // The loading dialog is removed on success, on failure and on error, so it never
            // outlives the request.
            HelperUtils.loadDialog(mContext);
            new AsyncConnection(mContext, new AsyncCallBack() {
                @Override
                public void onSuccess(ArrayMap<String, Object> response) {
                    HelperUtils.removeLoadDialog();
                    if(alertDialog!=null){
                        alertDialog.dismiss();
                    }
                    // Passing an empty amount selects the "application submitted" layout in
                    // showtixian, and the reply's "status" becomes its state.
                    showtixian("",parseint(response.get("status")),result);
                }

                @Override
                public void onError() {
                    HelperUtils.removeLoadDialog();
                }

                @Override
                public void onFail(ArrayMap<String, Object> response, Context context) {
                    super.onFail(response, context);
                    HelperUtils.removeLoadDialog();
                }
            }).execute("https://api.example/api/v2/reward/sign/red_envelope/done","id="+id+"&"+HelperUtils.getparam(mContext));
        }
    }
    /**
     * Polling timer shared by all showtixian calls; non-null means a poll is running, and later
     * state-1 calls check it so they don't start a second one.
     */
    Timer txtimer;
    /**
     * Counts poll replies received since the poll started, and decides when the dialog is swapped
     * and when the timer stops.
     */
    int txcount=0;
    /**
     * state 1 means paying out shortly, 2 means under review, and 3 means paid; any other value
     * gets the review image and the 2-style time text, with the state-3 text as its tip.
     */
    final void showtixian(String amount,int state,ArrayMap<String, Object> result){
        AlertDialog dialog = new AlertDialog.Builder(mContext).create();
        Window window=dialog.getWindow();
        dialog.show();
        window.setContentView(R.layout.dialog_xianjin);
        dialog.setCancelable(false);
        // An empty amount shows the application icon; a non-empty one shows the amount under the
        // red-packet heading.
        if(strempty(amount)){
            setText(window,R.id.title,"提现申请成功");

            window.findViewById(R.id.ico).setVisibility(View.VISIBLE);
            window.findViewById(R.id.show_money).setVisibility(View.GONE);
        }else{
            setText(window,R.id.title,"恭喜获得签到红包");

            window.findViewById(R.id.ico).setVisibility(View.GONE);
            window.findViewById(R.id.show_money).setVisibility(View.VISIBLE);

            setText(window,R.id.money,amount);
        }
        if(state==3){
            Glide.with(mActivity).load(R.drawable.dialog_xianjin_finish).into((ImageView)window.findViewById(R.id.step));
        }else if(state==1){
            Glide.with(mActivity).asGif().apply(new RequestOptions()
                    .diskCacheStrategy(DiskCacheStrategy.RESOURCE))
                    .load(R.drawable.dialog_xianjin_step_gif).into((ImageView)window.findViewById(R.id.step));
        }else{
            Glide.with(mActivity).load(R.drawable.dialog_xianjin_step_sh).into((ImageView)window.findViewById(R.id.step));
        }
        setText(window,R.id.time,state==1?"预计需10秒":"预计需1-3个工作日");
        TextView time=window.findViewById(R.id.time);
        LinearLayout.LayoutParams layoutParams=(LinearLayout.LayoutParams)time.getLayoutParams();
        // The time label's left margin moves with the state, 137 dp for state 1 and 125 dp
        // otherwise, and diptopx converts it to pixels.
        layoutParams.leftMargin=diptopx(state==1?137:125);
        time.setLayoutParams(layoutParams);
        // Paid payouts hide the time estimate entirely.
        window.findViewById(R.id.time).setVisibility(state==3?View.GONE:View.VISIBLE);
        setText(window,R.id.tip,state==1?"预计10秒内到账，请留意您的微信钱包":state==2?"我们将在1-3个工作日内审核并打款，请留意您的微信钱包":"已打款到您的微信钱包，请查看微信零钱明细");

        // Closing stops any running poll before showing the reward summary, so no later reply can
        // open another dialog.
        window.findViewById(R.id.channel).setOnClickListener(view->{
            dialog.dismiss();
            if(txtimer!=null){
                txtimer.cancel();
                txtimer=null;
            }
            DeiFenUtils.getInstance().show(mContext, parseint(result.get("double")), parseint(result.get("coin")),
                    Float.parseFloat(tostring(result.get("fragment"))), Float.parseFloat(tostring(result.get("amount"))),
                    tostring(result.get("ticket")), "签到成功", new DeiFenUtils.DeiFenCall() {

                        @Override
                        public void onClose() {
                            findViewById(R.id.close).performClick();
                        }
                    });
        });
        // A poll's state-1 reply swaps the dialog without starting another poll.
        if(state==1&&txtimer==null){
            // txcount is reset so each new poll gets its own two replies.
            txcount=0;
            if(txtimer!=null){
                txtimer.cancel();
                txtimer=null;
            }
            // poll the cash-out state every 6 seconds, at most twice
            txtimer=new Timer();
            // The first tick runs 6000 ms after scheduling, and later ticks follow at 6000 ms
            // intervals.
            txtimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    // TimerTask runs on the timer's own thread, so the request is started from the
                    // UI thread, where it can later show dialogs.
                    runOnUiThread(()->{
                        new AsyncConnection(mContext, new AsyncCallBack() {
                            @Override
                            public void onSuccess(ArrayMap<String, Object> reply) {
                                // First reply: the dialog is swapped only if the state is 3.
                                // Second reply (txcount is 1): it is swapped with whatever state
                                // came back. Each swap shows a new dialog with the reply's state
                                // and then dismisses the one that started the poll.
                                if(parseint(reply.get("state"))==3||txcount>=1){
                                    showtixian(amount,parseint(reply.get("state")),result);
                                    dialog.dismiss();
                                }
                                // The count rises only when a reply arrives, so a request that
                                // fails doesn't use up one of the two attempts.
                                txcount++;
                                if(txcount>=2){
                                    if(txtimer!=null){
                                        txtimer.cancel();
                                        txtimer=null;
                                    }
                                }
                            }

                        },"GET").execute("https://api.example/api/v2/cash/exchange/state",null);
                    });
                }
            }, 6000, 6000);
        }
    }
    @Override
    public void onResume() {
        super.onResume();
        // Returning from WeChat after authorization clears the loading dialog started in tixian;
        // hasgowx is reset so later resumes leave it alone.
        if(hasgowx){
            hasgowx=false;
            HelperUtils.removeLoadDialog();
        }
    }

    /**
     * The back key is ignored, so the screen closes only through the close button or through flows
     * that call finish.
     */
    @Override
    public void onBackPressed() {
    }
}
