/*
 * Hosts a feed of content channels and runs a reading-reward overlay on top of the detail pages
 * opened from it. geturl loads the channel list and builds a scrolling tab strip and a four-column
 * grid. It then shows either a native list, fed by NativeCPUManager through bdadapter, or an
 * embedded CpuAdView, chosen by HelpConfig.issdkrender. A Timer waits for a detail activity,
 * attaches the FloatingView overlay to it, and start loads coin state; detail-page "jump" and
 * "scroll" events then call sendProgress, whose timed ring ends in endsend claiming a reward. The
 * reward fields form one session, reset to their initial values in both onExitLp handlers, while a
 * separate fudai flow loads a daily pocket state on each resume.
 */
package com.evsanix.xclxx.view.tabactivity;

import android.animation.Animator;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.util.ArrayMap;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.airbnb.lottie.LottieAnimationView;
import com.baidu.mobads.sdk.api.CPUAdRequest;
import com.baidu.mobads.sdk.api.CPUWebAdRequestParam;
import com.baidu.mobads.sdk.api.CpuAdView;
import com.baidu.mobads.sdk.api.CpuLpFontSize;
import com.baidu.mobads.sdk.api.IBasicCPUData;
import com.baidu.mobads.sdk.api.NativeCPUManager;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.evsanix.xclxx.R;
import com.evsanix.xclxx.ad.AdLoad;
import com.evsanix.xclxx.config.HelpConfig;
import com.evsanix.xclxx.db.DBHelper;
import com.evsanix.xclxx.fview.FloatingMagnetView;
import com.evsanix.xclxx.fview.FloatingView;
import com.evsanix.xclxx.fview.MagnetViewListener;
import com.evsanix.xclxx.fview.utils.SystemUtils;
import com.evsanix.xclxx.net.AsyncCallBack;
import com.evsanix.xclxx.net.AsyncConnection;
import com.evsanix.xclxx.utils.HelperUtils;
import com.evsanix.xclxx.utils.SharedPreUtils;
import com.evsanix.xclxx.view.BaseActivity;
import com.evsanix.xclxx.view.WxLoginActivity;
import com.evsanix.xclxx.view.activity.bdnews.AbstractViewHolder;
import com.evsanix.xclxx.view.activity.bdnews.OnePicViewHolder;
import com.evsanix.xclxx.view.activity.bdnews.RefreshAndLoadMoreView;
import com.evsanix.xclxx.view.activity.bdnews.ThreePicsViewHolder;
import com.evsanix.xclxx.view.activity.bdnews.VideoViewHolder;
import com.evsanix.xclxx.view.custom.CircularProgressView;
import com.evsanix.xclxx.view.custom.CustomApplication;
import com.evsanix.xclxx.view.dialog.DeiFenUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

public class TabHomeSdkActivity extends BaseActivity {

    /**
     * Index into cate of the highlighted channel; the tab strip and the grid both tag their views
     * with the channel index, so this value is also the lookup key when the highlight moves.
     */
    private int selcate = 0; //当前选中的

    /**
     * Filled from the channels response; each entry is read for "title" and "channel", and every
     * content load uses the entry at selcate, so nothing loads before this list arrives.
     */
    private List<ArrayMap<String,Object>> cate;

    /**
     * Length of one ring run in seconds; sendProgress multiplies it by 1000, and startpro only
     * overwrites it when the server sends "time".
     */
    private int seconds = 0;//秒

    /**
     * Sent back as the ticket query parameter when a ring finishes; startpro replaces it only when
     * a response carries one.
     */
    private String ticket ="";
    private FloatingView floatingView;
    private FloatingMagnetView floatview;
    /**
     * Null means no overlay host, which makes every reward method return early and lets list
     * clicks restart the attach timer.
     */
    private Activity floatActivity;//进度条所在的activity

    /**
     * True while a ring runs and before the first coin state arrives, so sendProgress refuses to
     * start a ring; cleared after each start success and after each reward cycle or failure.
     */
    private boolean startProgress = true;//进度条有值
    /**
     * Lets only one endsend be in flight per ring; it stays true until that request completes,
     * either way.
     */
    private boolean sendend = false;//进度条结束有值

    /**
     * Daily status from the server: 1 blocks all further rings, 2 keeps rings but hides the
     * counter, -1 is the state before any response. Being static, it is shared by every instance
     * of this activity.
     */
    private static int is_max = -1;//今天的阅读量是不是已经达到最大 1 2
    /**
     * 1 selects the coin icon and the showjinbi dialog on overlay tap; any other value selects the
     * hongbao icon and dialog.
     */
    private int type = 1; //要显示的大图

    /**
     * Kept in a field so coin responses can refresh its totals while it is open; its buttons set
     * it back to null.
     */
    private AlertDialog jinbidialog;

    /**
     * Rewards claimed since the last reset; compared with tcount to decide when rings pause until
     * the next "jump".
     */
    private int count = 0;//今天的阅读量
    /**
     * Limit for count, taken from "single_num"; 0 switches the pause off because every check also
     * requires tcount>0.
     */
    private int tcount = 0;//多少次出现新闻弹窗

    private String today_news_coin = "0";//今天获得金币
    private String today_count = "0";//总金币

    /**
     * Set by the timer as soon as it claims a host so later ticks skip; only onExitLp clears it,
     * which lets the next detail activity get a new overlay.
     */
    private boolean isaddview = false;//已经添加进度条

    /**
     * Prepared once in initMediaPlayer, so endsend only has to call start.
     */
    private MediaPlayer mediaPlayer = new MediaPlayer();//播音频

    /**
     * Detail-page jumps counted while logged in; reported on exit and zeroed only when that report
     * succeeds, so a failed report carries the count into the next one.
     */
    private int readcount = 0;//在线时阅读

    @Override
    protected void onLoadContentView() {
        setContentView(R.layout.fragment_home);
        // With the status bar made transparent, the topheight spacer is sized to the status bar
        // height so the content starts below it.
        setStatusBarFullTransparent(true);
        TextView topheight =  findViewById(R.id.topheight);
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) topheight.getLayoutParams();
        layoutParams.height = getStatusBarHeight();
        topheight.setLayoutParams(layoutParams);
    }

    @Override
    protected void onLoad(Bundle savedInstanceState) {

        // Toggles the channel grid; the icon is chosen after the toggle, so the close image shows
        // while the grid is visible.
        findViewById(R.id.all).setOnClickListener(v -> {
            findViewById(R.id.showallcates).setVisibility(findViewById(R.id.showallcates).getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
            ((ImageView)findViewById(R.id.all)).setImageResource(findViewById(R.id.showallcates).getVisibility() == View.VISIBLE ? R.drawable.home_cates_all_close : R.drawable.home_cates_all);
        });

        // Tapping the grid's own backdrop runs the same toggle, which closes it.
        findViewById(R.id.showallcates).setOnClickListener(v -> {
            findViewById(R.id.showallcates).setVisibility(findViewById(R.id.showallcates).getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
            ((ImageView)findViewById(R.id.all)).setImageResource(findViewById(R.id.showallcates).getVisibility() == View.VISIBLE ? R.drawable.home_cates_all_close : R.drawable.home_cates_all);
        });

        findViewById(R.id.close).setOnClickListener(v -> finish());

        // Only acts when logged out, sending the user to login.
        findViewById(R.id.go_tixian).setOnClickListener(v -> {
            if(!HelpConfig.islogin) {
                startActivity(WxLoginActivity.class);
            }
        });

        // The channels load first, then the coin sound is prepared, then the timer starts waiting
        // for a detail activity to host the overlay.
        geturl();

        initMediaPlayer();

        startaddviewtimer();
    }

    private View susview;

    /**
     * Builds the FloatingView for activity but does not show it; addview must follow, since it
     * reads the overlay root and view from the object made here. The view is pinned right and
     * cannot move until the first-use guide is dismissed.
     */
    public void initfloat(Activity activity){
        try {
            if(activity.isFinishing()){
                return;
            }

            floatingView = new FloatingView();
            floatingView.customView(R.layout.pull_zixun_jindu);
            floatingView.setTopStatusBar(HelperUtils.dipToPx(mActivity,48));
            floatingView.setAllright(true);
            floatingView.setHavmove(false);
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
            params.gravity = Gravity.RIGHT;
            // The top margin is remembered under "news_fview_top"; when absent a default is
            // computed and saved, and onMoved keeps it current as the user drags. Example: a 2340
            // px height at density 3 gives (2340-378)/2-81 = 900 px.
            String topmargin = DBHelper.getInstance(activity).getConfig("news_fview_top");
            if(HelperUtils.strEmpty(topmargin)){
                params.topMargin = (SystemUtils.getFullActivityHeight(activity)-HelperUtils.dipToPx(mActivity,126))/2 - HelperUtils.dipToPx(mActivity,27);
                DBHelper.getInstance(activity).add("news_fview_top",tostring(params.topMargin));
            }else{
                params.topMargin = parseint(topmargin);
            }
            floatingView.layoutParams(params);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows the overlay built by initfloat and adds the first-use guide (susview) to the same
     * activity root, so it must run after initfloat and on the UI thread.
     */
    public void addview(Activity activity){
        try {
            if(activity.isFinishing()){
                return;
            }

            //将进度条加入父view
            LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            susview = inflater.inflate(R.layout.bd_suspension, null, false);
            // The guide sits in the activity root, not inside the overlay, so it can cover the
            // whole page.
            floatingView.getActivityRoot(activity).addView(susview);
            LinearLayout suspension_box = susview.findViewById(R.id.suspension_box);
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)suspension_box.getLayoutParams();
            // Places the guide box at half of what remains of the activity height after 115 dp.
            layoutParams.topMargin = (SystemUtils.getFullActivityHeight(activity)-HelperUtils.dipToPx(activity,115))/2;
            suspension_box.setLayoutParams(layoutParams);
            // Taps on any part of the guide try to start a ring; sendProgress ignores them until
            // coin state has loaded.
            susview.findViewById(R.id.suspension_bg).setOnClickListener(v->{
                sendProgress();
            });
            susview.findViewById(R.id.suspension_box).setOnClickListener(v->{
                sendProgress();
            });
            susview.findViewById(R.id.suspension_box_text).setOnClickListener(v->{
                sendProgress();
            });
            // "Know" also hides the guide and stores "weblook_is_first", so start no longer shows
            // it, and lets the overlay move.
            susview.findViewById(R.id.suspension_box_know).setOnClickListener(v->{
                sendProgress();
                susview.findViewById(R.id.suspension_box).setVisibility(View.GONE);
                susview.findViewById(R.id.suspension_bg).setVisibility(View.GONE);
                DBHelper.getInstance(activity).add("weblook_is_first", "1");
                floatingView.setHavmove(true);
            });
            // The overlay is added before its listener and child views are set up, so getView
            // below returns the attached view.
            floatingView.add();
            floatingView.listener(new MagnetViewListener() {
                @Override
                public void onRemove(FloatingMagnetView magnetView) {
                }

                @Override
                public void onMoved(int x, int y) {
                    // Each drag end saves the new y, so initfloat places the overlay there next
                    // time.
                    DBHelper.getInstance(activity).add("news_fview_top", tostring(y));
                }

                @Override
                public void onClick(FloatingMagnetView magnetView) {
                    // Logged-out taps go to login; otherwise type picks the dialog, 1 giving
                    // showjinbi and any other value showhongbao.
                    if(!HelpConfig.islogin){
                        startActivity(WxLoginActivity.class);
                    }else if(type!=1){
                        showhongbao();
                    }else {
                        showjinbi();
                    }
                }
            });
            floatview = floatingView.getView();
            // Empty listeners make these two views clickable, so taps on them are consumed instead
            // of reaching the overlay or the page below.
            floatview.findViewById(R.id.news_tip).setOnClickListener(v->{});
            floatview.findViewById(R.id.noclick).setOnClickListener(v->{});
            floatview.findViewById(R.id.tomorrow_get).setOnClickListener(v->{if(!HelpConfig.islogin){startActivity(WxLoginActivity.class);}});
            // Logged-out users see a login prompt on tomorrow_get; startpro rewrites this label
            // from the server status.
            if(!HelpConfig.islogin){
                ((TextView)floatview.findViewById(R.id.tomorrow_get)).setText("登录领金币");
                floatview.findViewById(R.id.tomorrow_get).setVisibility(View.VISIBLE);
                floatview.findViewById(R.id.tomorrow_get).setBackgroundColor(Color.TRANSPARENT);
                floatview.findViewById(R.id.tomorrow_get).setBackgroundResource(R.drawable.video_news_box);
            }
            // GIFs are cached as decoded resources on disk; which of these images is visible is
            // decided later by startpro and endsend.
            Glide.with(activity).asGif().apply(new RequestOptions().diskCacheStrategy(DiskCacheStrategy.RESOURCE)).load(R.drawable.jindu_hongbao_gif).into((ImageView)floatview.findViewById(R.id.cpv_hongbao));
            Glide.with(activity).asGif().apply(new RequestOptions().diskCacheStrategy(DiskCacheStrategy.RESOURCE)).load(R.drawable.news_tip).into((ImageView)floatview.findViewById(R.id.news_tip));
            Glide.with(activity).asGif().apply(new RequestOptions().diskCacheStrategy(DiskCacheStrategy.RESOURCE)).load(R.drawable.point_tip).into((ImageView)floatview.findViewById(R.id.point_tip));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public FloatingView getFloatingView(){
        return floatingView;
    }

    private Timer timer;

    /**
     * Polls every 500 ms, after a 500 ms delay, for a top activity, not finishing, whose local
     * class name contains "AppActivity", and attaches the progress overlay to it once. A second
     * call does nothing while the timer exists; onDestroy cancels it.
     */
    private void startaddviewtimer(){
        if(timer!=null){
            return;
        }
        timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                // Runs on the Timer thread, so view work is posted to the chosen activity's UI
                // thread.
                Activity topactivity = CustomApplication.getActivity();
                if (topactivity != null && !topactivity.isFinishing() && topactivity.getLocalClassName().contains("AppActivity")) {
                    // isaddview is set before posting, so the next tick does not post a second
                    // attach while the first is pending.
                    if(!isaddview) {
                        isaddview = true;
                        floatActivity = topactivity;
                        topactivity.runOnUiThread(() -> {
                            // initfloat, addview and start(true) must run in this order: the
                            // overlay is built, shown, then filled with coin state.
                            initfloat(topactivity);
                            addview(topactivity);
                            start(true);
                        });
                    }
                }
            }
        },500,500);
    }

    /**
     * Loads coin state for the overlay's activity. Nothing happens when logged out or with no live
     * overlay host. Success sets startProgress=false, which is what first allows sendProgress to
     * run. first also starts the ring right away.
     */
    public void start(boolean first){
        // Logged-out users and a missing or finishing host get nothing; no request is sent.
        if(!HelpConfig.islogin || floatActivity==null || floatActivity.isFinishing()){
            return;
        }

        new AsyncConnection(floatActivity, new AsyncCallBack() {
            @Override
            public void onSuccess(ArrayMap<String, Object> map) {
                // The host can finish while the request is in flight, so the callback checks it
                // again before touching its views.
                if(floatActivity==null || floatActivity.isFinishing()){
                    return;
                }
                // A missing "single_num" gives 0, which turns the count pause off.
                tcount = map.containsKey("single_num")?parseint(map.get("single_num")):0;
                today_news_coin = tostring(map.get("today_news_coin"));
                today_count = tostring(map.get("today_news_total"));
                // If the coin dialog is open, its totals are refreshed in place.
                if(jinbidialog!=null && jinbidialog.isShowing()){
                    setText(jinbidialog.getWindow(),R.id.count, today_count);
                    setText(jinbidialog.getWindow(),R.id.jiangli, "+"+today_news_coin);
                }
                // startpro runs before startProgress is cleared, so seconds and ticket are already
                // set when the first ring can start.
                startpro(map);
                startProgress = false;
                if(floatActivity.findViewById(R.id.cpv)!=null) {
                    ((CircularProgressView) floatActivity.findViewById(R.id.cpv)).setProgress(0);
                }

                if(susview!=null){
                    setText(susview,R.id.suspension_box_text,map.get("tip"));
                }
                // An empty "weblook_is_first" means the guide has never been dismissed, so it is
                // shown and the overlay stays fixed; otherwise the overlay may be dragged.
                if (HelperUtils.strEmpty(DBHelper.getInstance(floatActivity).getConfig("weblook_is_first"))) {
                    if(susview!=null){
                        susview.findViewById(R.id.suspension_box).setVisibility(View.VISIBLE);
                        susview.findViewById(R.id.suspension_bg).setVisibility(View.VISIBLE);
                    }
                    if(floatingView!=null){
                        floatingView.setHavmove(false);//第一次不能返回
                    }
                }else {
                    if(floatingView!=null){
                        floatingView.setHavmove(true);
                    }
                }
                // first is true only from the timer's attach, so the ring starts as soon as the
                // overlay appears; calls after a failed claim pass false and wait for a page
                // event.
                if(first) {
                    sendProgress();
                }
            }
        }, "GET").execute("https://api.example/api/v2/news/coin", null);
    }

    /**
     * Applies one server state map to the overlay, where type picks the icon and status picks the
     * capped, counter-hidden or counter-shown display. start, endsend and sendhongbao each call it
     * with their response.
     */
    private void startpro(ArrayMap<String, Object> map){
        if(floatActivity==null || floatActivity.isFinishing()){
            return;
        }

        // type is stored for the overlay tap before the icon choice below.
        type = parseint(map.get("type"));
        if(parseint(map.get("type"))==1) {
            floatActivity.findViewById(R.id.cpv_hongbao).setVisibility(View.GONE);
            floatActivity.findViewById(R.id.cpv_jinbi).setVisibility(View.VISIBLE);
            floatActivity.findViewById(R.id.point_tip).setVisibility(View.INVISIBLE);
        }else{
            floatActivity.findViewById(R.id.cpv_hongbao).setVisibility(View.VISIBLE);
            floatActivity.findViewById(R.id.cpv_jinbi).setVisibility(View.GONE);
            // point_tip stays visible until sendhongbao has stored "point_tip_first".
            floatActivity.findViewById(R.id.point_tip).setVisibility(HelperUtils.strEmpty(DBHelper.getInstance(floatActivity).getConfig("point_tip_first"))?View.VISIBLE:View.INVISIBLE);
        }
        // Assigns is_max inside the condition; status 1 greys the coin icon, hides the counter,
        // shows the tomorrow label and skips reading time and ticket.
        if((is_max = parseint(map.get("status")))==1){
            floatActivity.findViewById(R.id.hb_count).setVisibility(View.INVISIBLE);
            ((TextView)floatActivity.findViewById(R.id.tomorrow_get)).setText("明天再领");
            floatActivity.findViewById(R.id.tomorrow_get).setBackgroundColor(Color.TRANSPARENT);
            floatActivity.findViewById(R.id.tomorrow_get).setBackgroundResource(R.drawable.video_news_box);
            ((ImageView)floatActivity.findViewById(R.id.cpv_jinbi)).setImageResource(R.drawable.show_jinbi_hui);
        }else{
            // time and ticket keep their old values when absent, so a response without them reuses
            // the last ring length and ticket.
            if(map.containsKey("time")) {
                seconds = parseint(map.get("time"));
            }
            if(map.containsKey("ticket")) {
                ticket = tostring(map.get("ticket"));
            }
            if(is_max == 2) {
                floatActivity.findViewById(R.id.hb_count).setVisibility(View.INVISIBLE);
            }else {
                // The counter joins the two values, so count 3 and target 10 show "3/10".
                setText(floatActivity, R.id.hb_target, map.get("count") + "/" + map.get("target"));
                floatActivity.findViewById(R.id.hb_count).setVisibility(View.VISIBLE);
            }
            ((TextView)floatActivity.findViewById(R.id.tomorrow_get)).setText("");
            floatActivity.findViewById(R.id.tomorrow_get).setBackgroundColor(Color.parseColor("#00000000"));
            floatActivity.findViewById(R.id.tomorrow_get).setBackgroundResource(0);
            ((ImageView)floatActivity.findViewById(R.id.cpv_jinbi)).setImageResource(R.drawable.show_jinbi);
        }
    }

    /**
     * Plays bonus_in on the reward label; endsend hides it again after two seconds.
     */
    private void bonusIn() {
        if(floatActivity==null || floatActivity.isFinishing()){
            return;
        }
        View view = floatActivity.findViewById(R.id.bonus);
        Animation animation = AnimationUtils.loadAnimation(floatActivity, R.anim.bonus_in);
        // clearAnimation drops any run still in progress so the animation restarts from the
        // beginning.
        view.clearAnimation();
        view.startAnimation(animation);
        view.setVisibility(View.VISIBLE);
    }

    /**
     * Starts one timed run of the progress ring, and only when every gate passes. startProgress is
     * true while a ring is running or before any coin state has loaded. is_max==1 means today's
     * cap is reached. count>=tcount (with tcount>0) pauses rewards until the next "jump" resets
     * count. The ring lasts that many seconds, so time=30 from the server gives a 30000 ms ring.
     */
    private void sendProgress() {
        // Every gate is checked before startProgress is set, so a refused call changes no state.
        if(!HelpConfig.islogin || startProgress || is_max==1 ||(tcount>0 && count>=tcount) || floatActivity==null || floatActivity.isFinishing()){
            return;
        }

        // When the host has no cpv view nothing starts and startProgress stays false.
        if (floatActivity.findViewById(R.id.cpv) != null) {
            startProgress = true;
            CircularProgressView progressView = floatActivity.findViewById(R.id.cpv);
            // Resetting to 0 first makes each run go from empty to 100 over the full duration.
            progressView.setProgress(0);
            progressView.setProgress(100, seconds * 1000, new CircularProgressView.ProFinish() {
                @Override
                public void finish() {
                    // sendend lets only one endsend start for this ring, and the mActivity check
                    // skips it once this activity is finishing.
                    if(!sendend){
                        sendend=true;
                        if(!mActivity.isFinishing()) {
                            endsend();
                        }
                    }
                }
            });
        }
    }

    /**
     * Claims the reward for the finished ring with the stored ticket; success and failure both end
     * by making sendProgress usable again.
     */
    private void endsend(){
        if(floatActivity==null || floatActivity.isFinishing()){
            return;
        }

        new AsyncConnection(floatActivity, new AsyncCallBack() {
            @Override
            public void onSuccess(ArrayMap<String, Object> map) {
                if(floatActivity==null || floatActivity.isFinishing()){
                    return;
                }
                // count rises only on a successful claim; the pause check below compares it with
                // tcount.
                count += 1;
                sendend = false;
                today_news_coin = tostring(map.get("today_news_coin"));
                today_count = tostring(map.get("today_news_total"));
                if(jinbidialog!=null && jinbidialog.isShowing()){
                    setText(jinbidialog.getWindow(),R.id.count, today_count);
                    setText(jinbidialog.getWindow(),R.id.jiangli, "+"+today_news_coin);
                }
                // Shows the server's reward, so reward 20 gives "金币+20".
                setText(floatActivity,R.id.bonus,"金币+"+map.get("reward"));

                // The prepared clip plays once per reward unless it is still playing.
                if(!mediaPlayer.isPlaying()) {
                    mediaPlayer.start();
                }
                bonusIn();
                // After 2000 ms the label hides and the same response map is applied;
                // startProgress is cleared only then, so no ring starts while the bonus is shown.
                new CountDownTimer(2000, 1000) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                    }

                    @Override
                    public void onFinish() {
                        if(floatActivity==null || floatActivity.isFinishing()){
                            return;
                        }
                        floatActivity.findViewById(R.id.bonus).setVisibility(View.INVISIBLE);
                        startpro(map);
                        startProgress = false;
                        ((CircularProgressView) floatActivity.findViewById(R.id.cpv)).setProgress(0);
                        // Once count reaches tcount on an uncapped day, news_tip and noclick cover
                        // the overlay until a "jump" resets count; with tcount 5 they appear after
                        // the fifth reward.
                        if(is_max!=1 && tcount>0 && count >= tcount){
                            floatActivity.findViewById(R.id.news_tip).setVisibility(View.VISIBLE);
                            floatActivity.findViewById(R.id.noclick).setVisibility(View.VISIBLE);
                        }
                    }
                }.start();
            }

            @Override
            public void onFail(ArrayMap<String, Object> map, Context ctxt) {
                // Both guards are cleared and state is reloaded with first=false, so the next page
                // event starts a fresh ring with whatever ticket start returns.
                super.onFail(map, ctxt);
                sendend = false;
                startProgress = false;
                start(false);
            }

            @Override
            public void onError() {
                // Same recovery as onFail, for the error callback, which carries no map.
                sendend = false;
                startProgress = false;
                start(false);
            }
        }, "GET").execute("https://api.example/api/v2/news/coin?ticket="+ticket, null, "10000");
    }

    /**
     * "open" loads an ad and claims the hongbao when the ad path ends, while "channel" only
     * closes; the dialog cannot be cancelled otherwise.
     */
    private void showhongbao(){
        try {
            if(floatActivity==null || floatActivity.isFinishing()){
                return;
            }

            final AlertDialog dialog = new AlertDialog.Builder(floatActivity).create();
            final Window window = dialog.getWindow();
            dialog.show();
            window.setContentView(R.layout.dialog_hongbao);
            dialog.setCancelable(false);
            ((ImageView)window.findViewById(R.id.hb_bg)).setImageResource(R.drawable.dialog_hongbao_zx);
            window.findViewById(R.id.open).setOnClickListener(v->{
                // Both onOhter and onClose lead to sendhongbao, so the claim is sent however the
                // ad step ends.
                AdLoad.getInstance().loadTopOnAd(floatActivity, 6, "", new AdLoad.LoadAdCallBack() {
                    @Override
                    public void onOhter() {
                        sendhongbao(dialog);
                    }
                    @Override
                    public void onClose() {
                        sendhongbao(dialog);
                    }
                });
            });
            window.findViewById(R.id.channel).setOnClickListener(v->{
                dialog.dismiss();
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Claims the hongbao, closes its dialog, applies the returned state with startpro and shows
     * the reward through DeiFenUtils.
     */
    final void sendhongbao(AlertDialog dialog){
        if(floatActivity==null || floatActivity.isFinishing()){
            return;
        }

        new AsyncConnection(floatActivity, new AsyncCallBack() {
            @Override
            public void onSuccess(ArrayMap<String, Object> map) {
                if(dialog!=null) {
                    dialog.dismiss();
                }
                startpro(map);
                // reward is read as an int and coupon is parsed as a float from its string form.
                DeiFenUtils.getInstance().show(floatActivity,0,parseint(map.get("reward")),0f,Float.parseFloat(tostring(map.get("coupon"))),"","", new DeiFenUtils.DeiFenCall() {
                    @Override
                    public void onClose() {
                        // Closing the reward dialog re-runs onResume to refresh the profile and
                        // fudai state.
                        onResume();
                    }
                });
                // Marks the point tip as seen, so startpro keeps it hidden from now on.
                DBHelper.getInstance(floatActivity).add("point_tip_first", "1");
            }
        }, "GET").execute("https://api.example/api/v2/news/redenv", null);
    }

    /**
     * Shows today's coin totals and reading instructions; the dialog is kept in jinbidialog so
     * start and endsend can update it while open.
     */
    private void showjinbi(){
        try {
            if(floatActivity==null || floatActivity.isFinishing()){
                return;
            }

            jinbidialog = new AlertDialog.Builder(floatActivity).create();
            final Window window = jinbidialog.getWindow();
            jinbidialog.show();
            jinbidialog.setContentView(R.layout.dialog_news_jinbi);
            jinbidialog.setCancelable(false);
            setText(window,R.id.title, "看资讯领金币");
            setText(window,R.id.count, today_count);
            setText(window,R.id.jiangli, "+"+today_news_coin);
            setText(window,R.id.message, "1.点击进入任意资讯或视频，<font color='#323232'>进度条即可转动</font>；<br/>2.当进度条转满一圈时，可自动领取奖励；<br/>3.当进度条停止转动时，<font color='#323232'>向上滑动页面或换一篇可继续转动。</font>");

            window.findViewById(R.id.channel).setOnClickListener(v->{
                if(jinbidialog!=null) {
                    jinbidialog.dismiss();
                    jinbidialog = null;
                }
            });
            window.findViewById(R.id.ok).setOnClickListener(v->{
                if(jinbidialog!=null) {
                    jinbidialog.dismiss();
                    jinbidialog = null;
                }
            });
            // A linear interpolator keeps the guanghuan rotation at constant speed.
            Animation operatingAnim = AnimationUtils.loadAnimation(floatActivity, R.anim.rotate);
            LinearInterpolator lir = new LinearInterpolator();
            operatingAnim.setInterpolator(lir);
            window.findViewById(R.id.guanghuan).startAnimation(operatingAnim);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Loads the "jinbi.wav" asset into the player once; a failure is printed and leaves the player
     * unprepared.
     */
    private void initMediaPlayer() {
        // try-with-resources closes the asset descriptor after prepare has run.
        try (AssetFileDescriptor afd = getAssets().openFd("jinbi.wav")) {
            mediaPlayer.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
            mediaPlayer.prepare();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Page number for the native list; at 1 the next result replaces the list, at any higher value
     * it is appended.
     */
    private int mPageIndex=1;

    /**
     * Loads channels, then shows content for selcate; in native mode the list and manager are
     * built before the request, so loadbdlist can use them when the response arrives.
     */
    private void geturl(){
        if(HelpConfig.issdkrender) {
            loadlistview();
        }
        new AsyncConnection(mActivity, new AsyncCallBack() {
            @Override
            public void onSuccess(ArrayMap<String, Object> map) {
                // The channel list must not be empty, since the entry at selcate is read right
                // away.
                cate = (List)map.get("list");
                if(HelpConfig.issdkrender) {
                    loadbdlist(mPageIndex);
                }else{
                    showSelectedCpuWebPage(parseint(cate.get(selcate).get("channel")));
                }
                LinearLayout linearLayout = findViewById(R.id.cates);
                linearLayout.removeAllViews();
                LinearLayout allcates = findViewById(R.id.allcates);
                allcates.removeAllViews();
                    // Grid cell width is the screen width less 60 dp, split in four; 1080 px at
                    // density 3 gives (1080-180)/4 = 225 px.
                    int width = (mActivity.getWindowManager().getDefaultDisplay().getWidth() - HelperUtils.dipToPx(mActivity, 60)) / 4;
                    int row = 0;
                    for (int i = 0; i < cate.size(); i++) {
                        View view = View.inflate(mActivity, R.layout.item_news_cate, null);
                        TextView name = view.findViewById(R.id.name);
                        name.setText(tostring(cate.get(i).get("title")));
                        // The selected tab is larger, darker and shows its tag marker; the others
                        // are smaller and grey.
                        name.setTextSize(i == selcate ? 20 : 16);
                        name.setTextColor(Color.parseColor(i == selcate ? "#323232" : "#848484"));
                        view.findViewById(R.id.tag).setVisibility(i == selcate ? View.VISIBLE : View.INVISIBLE);
                        // Tab and grid cell both carry i as tag, so findViewWithTag(selcate) finds
                        // each of them.
                        view.setTag(i);
                        view.setOnClickListener(v -> {
                            // Clears the old selection in both strip and grid before moving
                            // selcate, so only one item stays highlighted.
                            linearLayout.findViewWithTag(selcate).findViewById(R.id.tag).setVisibility(View.INVISIBLE);
                            ((TextView) linearLayout.findViewWithTag(selcate).findViewById(R.id.name)).setTextSize(16);
                            ((TextView) linearLayout.findViewWithTag(selcate).findViewById(R.id.name)).setTextColor(Color.parseColor("#848484"));
                            allcates.findViewWithTag(selcate).setBackgroundResource(R.drawable.home_open_cates_item);
                            ((TextView) allcates.findViewWithTag(selcate)).setTextColor(Color.parseColor("#313538"));

                            selcate = parseint(v.getTag());
                            v.findViewById(R.id.tag).setVisibility(View.VISIBLE);
                            ((TextView) v.findViewById(R.id.name)).setTextSize(20);
                            ((TextView) v.findViewById(R.id.name)).setTextColor(Color.parseColor("#323232"));
                            allcates.findViewWithTag(selcate).setBackgroundResource(R.drawable.home_open_cates_item_sel);
                            ((TextView) allcates.findViewWithTag(selcate)).setTextColor(Color.parseColor("#ffffff"));
                            // Page 1 makes onAdLoaded replace the list with the new channel's
                            // items.
                            mPageIndex = 1;
                            if (HelpConfig.issdkrender) {
                                loadbdlist(mPageIndex);
                            } else {
                                showSelectedCpuWebPage(parseint(cate.get(selcate).get("channel")));
                            }
                        });
                        linearLayout.addView(view);

                        LinearLayout linearLayoutItem = null;
                        // Every fourth item starts a new row tagged "layout"+row; the others go
                        // into the last row, so i=5 sees row 2 and joins "layout1".
                        if (i % 4 == 0) {
                            linearLayoutItem = new LinearLayout(mActivity);
                            linearLayoutItem.setOrientation(LinearLayout.HORIZONTAL);
                            linearLayoutItem.setTag("layout" + row);
                            allcates.addView(linearLayoutItem, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                            row++;
                        } else {
                            linearLayoutItem = allcates.findViewWithTag("layout"+(row-1));
                        }
                        TextView all_name = new TextView(mActivity);
                        all_name.setText(tostring(cate.get(i).get("title")));
                        all_name.setTextSize(14);
                        all_name.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                        all_name.setTextColor(Color.parseColor(i == selcate ? "#ffffff" : "#313538"));
                        all_name.setBackgroundResource(i == selcate? R.drawable.home_open_cates_item_sel:R.drawable.home_open_cates_item);
                        all_name.setGravity(Gravity.CENTER);
                        all_name.setTag(i);
                        // Grid taps scroll the strip so the matching tab is in view, click that
                        // tab to reuse its selection logic, and close the grid.
                        all_name.setOnClickListener(v->{
                            View childat = linearLayout.findViewWithTag(v.getTag());
                            HorizontalScrollView horizontalScrollView = findViewById(R.id.classtype);
                            // Right overflow scrolls by the hidden part plus one tab width: strip
                            // width 1000, scrollX 0, tab right 1200 and width 150 scroll by 350.
                            if(horizontalScrollView.getWidth()+horizontalScrollView.getScrollX()<childat.getRight()){
                                horizontalScrollView.smoothScrollBy(childat.getRight()-(horizontalScrollView.getWidth()+horizontalScrollView.getScrollX())+childat.getWidth(),0);
                            }
                            // Left overflow scrolls back by the hidden part plus one tab width:
                            // scrollX 500, tab left 300 and width 150 scroll by -350.
                            if(horizontalScrollView.getScrollX()>childat.getLeft()){
                                horizontalScrollView.smoothScrollBy(childat.getLeft()-horizontalScrollView.getScrollX()-childat.getWidth(),0);
                            }
                            linearLayout.findViewWithTag(v.getTag()).performClick();
                            findViewById(R.id.showallcates).setVisibility(View.GONE);
                            ((ImageView)findViewById(R.id.all)).setImageResource(R.drawable.home_cates_all);
                        });
                        LinearLayout.LayoutParams lpall = new LinearLayout.LayoutParams(width, HelperUtils.dipToPx(mActivity, 43));
                        lpall.leftMargin = HelperUtils.dipToPx(mActivity, 6);
                        lpall.rightMargin = HelperUtils.dipToPx(mActivity, 6);
                        lpall.topMargin = HelperUtils.dipToPx(mActivity, 6);
                        lpall.bottomMargin = HelperUtils.dipToPx(mActivity, 6);
                        linearLayoutItem.addView(all_name, lpall);
                }
            }
        }, "GET").execute("https://api.example/api/v2/news/channels/android?catid=2", null);
    }


    /**
     * Shows one channel in web template mode; each call builds a new CpuAdView and replaces
     * whatever the template container held.
     */
    private void showSelectedCpuWebPage(int channel){

        SharedPreUtils spUtils = SharedPreUtils.getInstance();
        String outerId = spUtils.getString("outerId");
        if (TextUtils.isEmpty(outerId)) {
            // On first use a 16-character user id is made from a UUID without dashes and saved;
            // both content modes reuse it.
            outerId = UUID.randomUUID().toString().replace("-", "").substring(0, 16);
            spUtils.putString("outerId", outerId);
        }
        CPUWebAdRequestParam cpuWebAdRequestParam = new CPUWebAdRequestParam.Builder()
                .setLpFontSize(CpuLpFontSize.REGULAR)
                .setLpDarkMode(false)
                .setCustomUserId(outerId)
                .build();
        //动态创建cpuAdView
        CpuAdView cpuAdView = new CpuAdView(mActivity, "",channel,
                cpuWebAdRequestParam, new CpuAdView.CpuAdViewInternalStatusListener() {
            @Override
            public void onLpContentStatus(Map<String, Object> extraInfo) {
                // "jump" and "scroll" both try to start a ring; only "jump" counts a read and
                // lifts the count pause, and with no host it does nothing here.
                if(tostring(extraInfo.get("act")).equals("jump")){
                    if(floatActivity!=null){
                        if (HelpConfig.islogin) {
                            readcount++;
                        }
                        // Resets count once the pause is reached so the following sendProgress is
                        // allowed, and removes the pause cover.
                        if (tcount > 0 && count >= tcount) {
                            count = 0;
                            floatActivity.findViewById(R.id.news_tip).setVisibility(View.GONE);
                            floatActivity.findViewById(R.id.noclick).setVisibility(View.GONE);
                        }
                        sendProgress();
                    }
                }else if(tostring(extraInfo.get("act")).equals("scroll")){
                    sendProgress();
                }

            }

            @Override
            public void onAdClick() {}

            @Override
            public void onAdImpression(String info) {}

            @Override
            public void onContentClick() {}

            @Override
            public void onContentImpression(String info) {}

            @Override
            public void onExitLp() {
                // Leaving the detail page resets the session to the field initial values and drops
                // the host; the still-running timer can then attach a fresh overlay to the next
                // detail activity.
                seconds = 0;
                ticket = "";
                startProgress = true;
                sendend = false;
                is_max = -1;
                type = 1;
                count = 0;
                tcount = 0;
                today_news_coin = "0";
                today_count = "0";
                isaddview = false;
                if(floatActivity!=null && floatActivity.findViewById(R.id.cpv)!=null) {
                    ((CircularProgressView)floatActivity.findViewById(R.id.cpv)).clear();
                }
                floatActivity = null;

                // Reports this visit's reads; readcount is zeroed only on success.
                if (HelpConfig.islogin && readcount>0) {
                    new AsyncConnection(mActivity, new AsyncCallBack() {
                        @Override
                        public void onSuccess(ArrayMap<String, Object> map) {
                            readcount = 0;
                        }
                    }, "GET").execute("https://api.example/api/v2/news/count?v=" + readcount, null);
                }
            }

            @Override
            public void loadDataError(String message) {}
        });
        //发起广告请求
        cpuAdView.requestData();

        RelativeLayout.LayoutParams adParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        adParams.addRule(RelativeLayout.CENTER_IN_PARENT);

        ((RelativeLayout)findViewById(R.id.baidu_content_template)).removeAllViews();
        ((RelativeLayout)findViewById(R.id.baidu_content_template)).addView(cpuAdView,adParams);
        findViewById(R.id.baidu_content_template).setVisibility(View.VISIBLE);
        // Removes the loading dialog as soon as the view is placed, without waiting for its data.
        HelperUtils.removeLoadDialog();
    }

    /**
     * Created by loadlistview and used only in native mode.
     */
    private NativeCPUManager mCpuManager;
    private RefreshAndLoadMoreView mRefreshLoadView;
    private CPUAdRequest.Builder builder;
    private ListView listView;
    /**
     * Rows shown by bdadapter; cleared on a first-page or refresh load and trimmed by dislike
     * clicks.
     */
    final private List<IBasicCPUData> nrAdList = new ArrayList<>();
    final private static int PAGE_SIZE = 15;

    /**
     * Wires the pull-to-refresh list to bdadapter and creates the request builder and manager;
     * must run before any loadbdlist call.
     */
    private void loadlistview(){
        mRefreshLoadView = findViewById(R.id.baidu_content);
        mRefreshLoadView.setVisibility(View.VISIBLE);
        mRefreshLoadView.setLoadAndRefreshListener(new RefreshAndLoadMoreView.LoadAndRefreshListener() {
            @Override
            public void onRefresh() {
                // Refresh and load-more both request the next page number; a refresh still
                // replaces the list, because onAdLoaded clears while refreshing.
                loadbdlist(++mPageIndex);
            }
            @Override
            public void onLoadMore() {
                loadbdlist(++mPageIndex);
            }
        });
        listView = mRefreshLoadView.getListView();
        listView.setCacheColorHint(Color.WHITE);
        listView.setFadingEdgeLength(0);
        listView.setVerticalFadingEdgeEnabled(false);
        listView.setVerticalScrollBarEnabled(false);
        listView.setCacheColorHint(Color.TRANSPARENT);
        listView.setSelector(new ColorDrawable(Color.TRANSPARENT));
        listView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        listView.setDivider(new ColorDrawable(getResources().getColor(R.color.tipcolor)));
        listView.setDividerHeight(1);
        listView.setAdapter(bdadapter);

        builder = new CPUAdRequest.Builder();
        mCpuManager = new NativeCPUManager(mActivity, "", cpuAdListener);
    }

    /**
     * Rebuilds the request with the shared user id, then loads a page for the current channel with
     * 15 items and a 5000 ms timeout.
     */
    private void loadbdlist(int page){
        builder.setDownloadAppConfirmPolicy(1);

        SharedPreUtils spUtils = SharedPreUtils.getInstance();
        String outerId = spUtils.getString("outerId");
        if (TextUtils.isEmpty(outerId)) {
            outerId = UUID.randomUUID().toString().replace("-", "").substring(0, 16);
            spUtils.putString("outerId", outerId);
        }
        builder.setCustomUserId(outerId);
        builder.setLpDarkMode(false);
        builder.setSubChannelId("");
        mCpuManager.setPageSize(PAGE_SIZE);
        mCpuManager.setRequestParameter(builder.build());
        mCpuManager.setRequestTimeoutMillis(5000);
        mCpuManager.loadAd(page, parseint(cate.get(selcate).get("channel")), true);
    }

    /**
     * 广告请求监听器
     */
    private final NativeCPUManager.CPUAdListener cpuAdListener = new NativeCPUManager.CPUAdListener() {
        /**
         * 广告加载成功回调
         */
        @Override
        public void onAdLoaded(List<IBasicCPUData> ads) {
            // A first page or a refresh clears the rows and scrolls to the top once the list has
            // redrawn.
            if (mPageIndex == 1 || mRefreshLoadView.isRefreshing()) {
                nrAdList.clear();
                listView.post(new Runnable() { //回到列表顶部
                    @Override
                    public void run() {
                        listView.setSelection(0);
                    }
                });
            }

            if (ads != null && ads.size() > 0) {
                // With isremovevideo set, items of type "video" are dropped; ads carrying a video
                // url are kept.
                if(HelpConfig.isremovevideo){
                    for(IBasicCPUData data:ads){
                        if(!data.getType().equals("video")){
                            nrAdList.add(data);
                        }
                    }
                }else {
                    nrAdList.addAll(ads);
                }
                bdadapter.notifyDataSetChanged();
            }
            // The loading dialog and the load indicator close whether or not any items arrived.
            HelperUtils.removeLoadDialog();
            mRefreshLoadView.onLoadFinish();
        }

        /**
         * 不感兴趣点击回调
         * @param adIndex 广告在列表中位置
         */
        @Override
        public void onDisLikeAdClick(int adIndex, String adTitle) {
            // adIndex is used as a position in nrAdList, which matches the adapter positions.
            nrAdList.remove(adIndex);
            bdadapter.notifyDataSetChanged();
        }

        /**
         * 广告加载失败回调
         */
        @Override
        public void onAdError(String message, int errCode) {
            HelperUtils.removeLoadDialog();
            mRefreshLoadView.onLoadFinish();
        }

        /**
         * 落地页自定义事件回调
         */
        @Override
        public void onLpCustomEventCallBack(HashMap<String, Object> extraInfo,
                                            NativeCPUManager.DataPostBackListener lpStatusListener) {
            // Same as the web template handler, except that a missing host starts the attach
            // timer.
            if(tostring(extraInfo.get("act")).equals("jump")){
                if(floatActivity==null){
                    startaddviewtimer();
                }else {
                    if (HelpConfig.islogin) {
                        readcount++;
                    }
                    if (tcount > 0 && count >= tcount) {
                        count = 0;
                        floatActivity.findViewById(R.id.news_tip).setVisibility(View.GONE);
                        floatActivity.findViewById(R.id.noclick).setVisibility(View.GONE);
                    }
                    sendProgress();
                }
            }else if(tostring(extraInfo.get("act")).equals("scroll")){
                sendProgress();
            }
        }

        /**
         * 落地页退出 or 详情页关闭
         */
        @Override
        public void onExitLp() {
            // Same session reset as the web template's onExitLp, clearing the ring and dropping
            // the host.
            seconds = 0;
            ticket = "";
            startProgress = true;
            sendend = false;
            is_max = -1;
            type = 1;
            count = 0;
            tcount = 0;
            today_news_coin = "0";
            today_count = "0";
            isaddview = false;

            if(floatActivity!=null && floatActivity.findViewById(R.id.cpv)!=null) {
                ((CircularProgressView)floatActivity.findViewById(R.id.cpv)).clear();
            }
            floatActivity = null;

            // Reads are reported the same way; readcount stays on failure and is sent again on the
            // next exit.
            if (HelpConfig.islogin && readcount>0) {
                new AsyncConnection(mActivity, new AsyncCallBack() {
                    @Override
                    public void onSuccess(ArrayMap<String, Object> map) {
                        readcount = 0;
                    }
                }, "GET").execute("https://api.example/api/v2/news/count?v=" + readcount, null);
            }
        }

        /**
         * 视频下载完成回调
         */
        @Override
        public void onVideoDownloadSuccess() {
        }

        /**
         * 视频下载失败回调
         */
        @Override
        public void onVideoDownloadFailed() {
        }
    };

    /**
     * listView数据适配器
     */
    private final BaseAdapter bdadapter = new BaseAdapter() {

        // Type ids 0 to 2 fit getViewTypeCount, so ListView only recycles a row into one of the
        // same type.
        private static final int THREE_PIC_LAYOUT = 0;
        private static final int VIDEO_LAYOUT = 1;
        private static final int ONE_PIC_LAYOUT = 2;

        LayoutInflater inflater;

        @Override
        public int getViewTypeCount() {
            return 3;
        }

        @Override
        public int getCount() {
            return nrAdList.size();
        }

        @Override
        public IBasicCPUData getItem(int position) {
            return nrAdList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public int getItemViewType(int position) {
            // Video is chosen first, then three images, then one, checking both the small and
            // large image lists; an item with two images in each list returns -1, which getView
            // rejects with an exception.
            final IBasicCPUData adResponse = getItem(position);
            String materialType = adResponse.getType();
            List<String> list = adResponse.getImageUrls();
            List<String> sList = adResponse.getSmallImageUrls();
            // 视频号
            if (materialType.equals("video")
                    || (materialType.equals("ad") && !TextUtils.isEmpty(adResponse.getVUrl()))) {
                return VIDEO_LAYOUT;
            } else if ((sList != null && sList.size() >= 3) || (list != null && list.size() >= 3)) { // 三图
                return THREE_PIC_LAYOUT;
            } else if ((sList != null && sList.size() == 1) || (list != null && list.size() == 1)) { // 单图
                return ONE_PIC_LAYOUT;
            } else {
                return -1;
            }
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            // The inflater is fetched on the first row and kept.
            if (inflater == null) {
                inflater = (LayoutInflater) getSystemService(
                        Context.LAYOUT_INFLATER_SERVICE);
            }

            int viewType = getItemViewType(position);
            AbstractViewHolder viewHolder;

            IBasicCPUData adData = getItem(position);
            //创建convertView
            if (convertView == null) {
                // New rows store their holder as tag; recycled rows come from the same view type,
                // so the casts below match.
                switch (viewType) {
                    case ONE_PIC_LAYOUT:
                        convertView = inflater.inflate(R.layout.bd_news_item_onepic, parent, false);
                        viewHolder = new OnePicViewHolder(convertView);
                        convertView.setTag(viewHolder);
                        break;
                    case THREE_PIC_LAYOUT:
                        convertView = inflater.inflate(R.layout.bd_news_item_threepics, parent, false);
                        viewHolder = new ThreePicsViewHolder(convertView);
                        convertView.setTag(viewHolder);
                        break;
                    case VIDEO_LAYOUT:
                        convertView = inflater.inflate(R.layout.bd_news_item_video2, parent, false);
                        viewHolder = new VideoViewHolder(convertView);
                        convertView.setTag(viewHolder);
                        break;
                    default:
                        throw new IllegalStateException("数据与布局不匹配");
                }
            } else {
                switch (viewType) {
                    case THREE_PIC_LAYOUT:
                        viewHolder = (ThreePicsViewHolder) convertView.getTag();
                        break;
                    case VIDEO_LAYOUT:
                        viewHolder = (VideoViewHolder) convertView.getTag();
                        break;
                    case ONE_PIC_LAYOUT:
                        viewHolder = (OnePicViewHolder) convertView.getTag();
                        break;
                    default:
                        throw new IllegalStateException("数据与布局不匹配");
                }
            }

            // Every call rebinds data and font size and replaces the click callback.
            viewHolder.initWidgetWithData(adData,position);
            viewHolder.setAttribute(-1, HelpConfig.newsfontsize);
            viewHolder.setClickCall(new AbstractViewHolder.ClickCall() {
                @Override
                public void click() {
                    // A click with no overlay host starts the attach timer, which returns at once
                    // if it is already running.
                    if(floatActivity==null){
                        startaddviewtimer();
                    }
                }
            });
            return convertView;
        }
    };

    /**
     * Sets the fudai label and click from the daily pocket state: status 0 means done today, a
     * positive interval shows a countdown, otherwise it can be opened.
     */
    private void getfudai(){
        new AsyncConnection(mActivity, new AsyncCallBack() {
            @Override
            public void onSuccess(ArrayMap<String, Object> map) {
                if (parseint(map.get("status")) == 0) {//今天已经领过，明天再领
                    setText(R.id.fudai_state, "明天再领");
                    findViewById(R.id.fudai).setOnClickListener(v->{
                        HelperUtils.showToast(mActivity,"明天再领");
                    });
                }else if(parseint(map.get("interval"))>0){
                    // interval is in seconds and stringForTime takes milliseconds, so 90 becomes
                    // 90000.
                    setText(R.id.fudai_state, "看资讯 " + HelperUtils.stringForTime(parseint(map.get("interval"))*1000));
                    findViewById(R.id.fudai).setOnClickListener(v -> {
                        // The click shows the interval from load time; it only changes on the next
                        // onResume.
                        showfudaitime(HelperUtils.stringForTime(parseint(map.get("interval"))*1000));
                    });
                }else{
                    findViewById(R.id.fudai).setOnClickListener(v -> {
                        showfudai();
                    });
                    setText(R.id.fudai_state, "点击开启福袋");
                }
            }
        }, "GET").execute("https://api.example/api/v2/reward/pocket", null);
    }

    private void showfudaitime(String time){
        try {
            if(mActivity.isFinishing()){
                return;
            }

            // HelpConfig.hasdialog blocks a second dialog while one is open, so each dismissal
            // path here clears it.
            if(HelpConfig.hasdialog){
                return;
            }else{
                HelpConfig.hasdialog = true;
            }

            final AlertDialog dialog = new AlertDialog.Builder(mActivity).create();
            final Window window = dialog.getWindow();
            dialog.show();
            window.setContentView(R.layout.dialog_fudai_tip);
            dialog.setCancelable(false);
            setText(window,R.id.time, time);
            window.findViewById(R.id.ok).setOnClickListener(v->{
                dialog.dismiss();
                HelpConfig.hasdialog = false;
            });
            window.findViewById(R.id.channel).setOnClickListener(v->{
                dialog.dismiss();
                HelpConfig.hasdialog = false;
            });
            Animation operatingAnim = AnimationUtils.loadAnimation(mActivity, R.anim.rotate);
            LinearInterpolator lir = new LinearInterpolator();
            operatingAnim.setInterpolator(lir);
            window.findViewById(R.id.guanghuan).startAnimation(operatingAnim);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void showfudai(){
        try {
            if(mActivity.isFinishing()){
                return;
            }

            if(HelpConfig.hasdialog){
                return;
            }else{
                HelpConfig.hasdialog = true;
            }

            final AlertDialog dialog = new AlertDialog.Builder(mActivity).create();
            final Window window = dialog.getWindow();
            dialog.show();
            window.setContentView(R.layout.dialog_fudai);
            dialog.setCancelable(false);
            // The pocket is claimed when the animation ends; a cancel only clears the dialog flag.
            LottieAnimationView lv_lottie = window.findViewById(R.id.lottie);
            lv_lottie.addAnimatorListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animator) {
                }

                @Override
                public void onAnimationEnd(Animator animator) {
                    // The claim is sent before the dialog closes, and its result is shown in a new
                    // DeiFenUtils dialog.
                    sendfudai();
                    dialog.dismiss();
                }

                @Override
                public void onAnimationCancel(Animator animator) {
                    HelpConfig.hasdialog = false;
                }

                @Override
                public void onAnimationRepeat(Animator animator) {
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Claims the pocket and shows its coin and coupon through DeiFenUtils, whose onClose refreshes
     * state via onResume.
     */
    private void sendfudai(){
        new AsyncConnection(mActivity, new AsyncCallBack() {
            @Override
            public void onSuccess(ArrayMap<String, Object> map) {
                DeiFenUtils.getInstance().show(mActivity,0,parseint(map.get("coin")),0f,Float.parseFloat(tostring(map.get("coupon"))),"","开启福袋",new DeiFenUtils.DeiFenCall() {
                    @Override
                    public void onClose() {
                        onResume();
                    }
                });
            }
            @Override
            public void onFail(ArrayMap<String, Object> map, Context ctxt) {
                super.onFail(map, ctxt);
                // Failure and error clear hasdialog so the pocket can be opened again.
                HelpConfig.hasdialog = false;
            }
            @Override
            public void onError() {
                HelpConfig.hasdialog = false;
            }
        }).execute("https://api.example/api/v2/reward/pocket", null);
    }

    @Override
    protected void setProFile(ArrayMap<String, Object> profileMap) {
        try {
            // A null profile means logged out: placeholders are shown and the fudai button leads
            // to login.
            if (profileMap == null) {
                setText(R.id.jinbi, "-");
                setText(R.id.fudai_state, "看资讯 开福袋");
                findViewById(R.id.fudai).setOnClickListener(v -> {
                    startActivity(WxLoginActivity.class);
                });
            } else {
                setText(R.id.jinbi, profileMap.get("point"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Profile and fudai state refresh on every resume, including the direct onResume calls
        // from the reward dialogs.
        setProFile(HelpConfig.usermap);
        if(HelpConfig.islogin) {
            getfudai();
            updateuser();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            // Cancelling stops the attach polling for good; timer is nulled so the state matches.
            if (timer != null) {
                timer.cancel();
                timer = null;
            }
            // The player is created with the field, so it is present here; after release it cannot
            // be used again.
            if (mediaPlayer != null) {
                mediaPlayer.stop();
                mediaPlayer.release();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
