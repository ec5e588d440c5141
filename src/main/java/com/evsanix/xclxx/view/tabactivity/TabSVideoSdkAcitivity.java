/*
 * Shows a content feed in this activity and runs a reward progress ring on the content pages
 * opened from it. On load it fetches the channel list and shows the first channel, prepares a coin
 * sound, and starts a timer that waits for an activity whose class name contains AppActivity. When
 * it finds one it builds a floating ring there, adds a first-use guide overlay and asks the server
 * for the current reward state. Feed callbacks for jump and scroll start the ring, a full turn
 * claims a reward with the server's ticket, and the reply re-arms the ring. Leaving a page resets
 * all ring state and reports the read count, while a separate daily pocket flow on this screen is
 * refreshed on each resume.
 */
package com.evsanix.xclxx.view.tabactivity;

import android.animation.Animator;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.graphics.Color;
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
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.airbnb.lottie.LottieAnimationView;
import com.baidu.mobads.sdk.api.CPUWebAdRequestParam;
import com.baidu.mobads.sdk.api.CpuAdView;
import com.baidu.mobads.sdk.api.CpuChannelListManager;
import com.baidu.mobads.sdk.api.CpuChannelResponse;
import com.baidu.mobads.sdk.api.CpuLpFontSize;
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
import com.evsanix.xclxx.view.custom.CircularProgressView;
import com.evsanix.xclxx.view.custom.CustomApplication;
import com.evsanix.xclxx.view.dialog.DeiFenUtils;

import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

public class TabSVideoSdkAcitivity extends BaseActivity {
    /**
     * Length of one ring turn in seconds, taken from the server's "time" key; the ring animates
     * over seconds * 1000 ms, so a value of 15 gives a 15000 ms turn.
     */
    private int seconds = 0;
    /**
     * Token from the last reward-state reply, sent back as the ticket query value when a full ring
     * claims a reward.
     */
    private String ticket = "";
    /**
     * While true, sendProgress does nothing. It starts true so no ring runs before the first
     * reward-state reply, it is set true when a ring starts, and it is cleared only when a server
     * reply re-arms the ring.
     */
    private boolean startProgress = true;
    /**
     * Set when a ring finishes, so a single ring sends one reward request; it is reset when that
     * request gets any response and when the page is left.
     */
    private boolean sendend = false;
    /**
     * Last "status" value from the server. -1 means none yet, 1 stops the ring and shows the
     * come-back-tomorrow state, and 2 hides the progress count.
     */
    private int is_max = -1;
    /**
     * Kept in a field so that reward-state replies can refresh its count and coin text while it is
     * showing.
     */
    private AlertDialog jinbidialog;
    /**
     * Last "type" from the server. With 1 the ring shows the coin icon and a click opens the coin
     * info dialog; any other value shows the red envelope and a click opens that dialog.
     */
    private int type = 1;

    /**
     * True while a rewarded ad is on screen, which keeps sendProgress from starting a ring
     * underneath it.
     */
    boolean isPause = false;
    /**
     * Created once by startaddviewtimer and cancelled in onDestroy.
     */
    private Timer timer;
    /**
     * Toggles between 0 and 1 at the end of each reward. The ring restarts by itself after the
     * first, third, fifth claim and so on; after the others it waits for a jump or scroll event.
     */
    private int jinducount = 0;

    //设置阅读资讯数量
    private int readcount = 0;
    //当前已完成资讯数
    private int count = 0;
    //总资讯数
    private int tcount = 0;
    //今日奖励金币数
    private String today_video_coin = "0";
    //今日视频总数
    private String today_video_total = "0";
    /**
     * Prepared with the coin sound in initMediaPlayer, played on each reward and released in
     * onDestroy.
     */
    private MediaPlayer mediaPlayer = new MediaPlayer();
    /**
     * Set by the polling timer when it attaches the ring and cleared in onExitLp, which lets the
     * timer attach a new ring to the next page.
     */
    private boolean isaddview = false;
    /**
     * Builds and positions the floating ring. initfloat creates it and must run before addview
     * attaches it.
     */
    private FloatingView floatingView;
    /**
     * The content page that carries the ring. Ring methods return early when it is null or
     * finishing, and onExitLp clears it.
     */
    private Activity floatActivity;
    /**
     * First-use guide overlay that addview inflates into the page root.
     */
    private View susview;

    @Override
    protected void onLoadContentView() {
        setContentView(R.layout.fragment_svideo);
        setStatusBarFullTransparent(true);
        TextView topheight = findViewById(R.id.topheight);
        // Sizes the top spacer to the status bar height, so content starts below the bar once the
        // bar is made transparent.
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) topheight.getLayoutParams();
        layoutParams.height = getStatusBarHeight();
        topheight.setLayoutParams(layoutParams);
    }

    @Override
    protected void onLoad(Bundle savedInstanceState) {
        findViewById(R.id.close).setOnClickListener(view ->  finish());
        geturl();
        initMediaPlayer();
        // Polling starts while both timer and floatActivity are still null, which the guard in
        // startaddviewtimer requires.
        startaddviewtimer();
    }

    private void initMediaPlayer() {
        // try-with-resources closes the descriptor. The player is prepared synchronously so it can
        // be started later without waiting, and a failure is only logged, leaving the player
        // unprepared.
        try (AssetFileDescriptor fileDescriptor = getAssets().openFd("jinbi.wav")) {
            // Offset and length are passed because an asset descriptor can point into a larger
            // file rather than a file of its own.
            mediaPlayer.setDataSource(fileDescriptor.getFileDescriptor(),
                    fileDescriptor.getStartOffset(), fileDescriptor.getLength());
            mediaPlayer.prepare();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Loads the channel list and opens the first channel. An empty list or an error leaves the
     * content area hidden.
     */
    private void geturl(){
        //创建CPU内容组件管理对象
        CpuChannelListManager cpuChannelListManager = new CpuChannelListManager(mActivity, new CpuChannelListManager.CpuChannelListListener() {
            @Override
            public void onChannelListLoaded(List<CpuChannelResponse> cpuResponses) {
                //展示第一个频道
                if(cpuResponses!=null&&cpuResponses.size()>0){
                    showSelectedCpuWebPage(cpuResponses.get(0).getChannelId());
                }

            }

            @Override
            public void onChannelListError(String message, int code) {

            }
        });
        cpuChannelListManager.loadChannelList("","");//获取频道列表
    }

    /**
     * Configures floatingView for the given page without attaching it; addview does that. The
     * saved top margin is reused, so a height dragged to on one page carries over to later pages.
     */
    public void initfloat(Activity activity){
        try {
            if(activity.isFinishing())return;
            floatingView=new FloatingView();
            floatingView.customView(R.layout.pull_zixun_jindu);
            floatingView.setTopStatusBar(HelperUtils.dipToPx(mActivity,48));
            floatingView.setAllright(true);
            floatingView.setHavmove(false);
            FrameLayout.LayoutParams layoutParams=new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            layoutParams.gravity = Gravity.RIGHT;
            String videotop = DBHelper.getInstance(activity).getConfig("video_fview_top");
            if(HelperUtils.strEmpty(videotop)){
                // The first-time margin centres the ring: (fullHeight - 126dp) / 2 - 27dp. At a
                // 2000 px height and density 3 this is (2000 - 378) / 2 - 81 = 730 px, which is
                // then saved for later pages.
                int videotopfl = (SystemUtils.getFullActivityHeight(activity) -
                        HelperUtils.dipToPx(mActivity, 126)) / 2-HelperUtils.dipToPx(mActivity, 27);
                layoutParams.topMargin = videotopfl;
                DBHelper.getInstance(activity).add("video_fview_top",tostring(videotopfl));
            }else {
                layoutParams.topMargin = parseint(videotop);
            }
            floatingView.layoutParams(layoutParams);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Attaches the guide overlay and the ring to the page root, wires their taps and loads the
     * ring's animated images. Any exception is logged and the rest of the setup is skipped.
     */
    public void addview(Activity activity){
        try {
            if(activity.isFinishing())return;
            LayoutInflater inflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            susview = inflater.inflate(R.layout.bd_suspension, null,false);
            floatingView.getActivityRoot(activity).addView(susview);
            LinearLayout box = susview.findViewById(R.id.suspension_box);
            RelativeLayout.LayoutParams layoutParams=(RelativeLayout.LayoutParams) box.getLayoutParams();
            // Centres the guide box vertically. At a 2000 px height and density 3 this is (2000 -
            // 345) / 2 = 827 px after integer division.
            layoutParams.topMargin = (SystemUtils.getFullActivityHeight(activity) -
                    HelperUtils.dipToPx(activity, 115)) / 2;
            box.setLayoutParams(layoutParams);
            // Any tap on the guide tries to start the ring. Only the know button hides the guide,
            // stores weblook_is_first and lets the ring be dragged.
            susview.findViewById(R.id.suspension_bg).setOnClickListener(view -> sendProgress());
            susview.findViewById(R.id.suspension_box).setOnClickListener(view -> sendProgress());
            susview.findViewById(R.id.suspension_box_text).setOnClickListener(view -> sendProgress());
            susview.findViewById(R.id.suspension_box_know).setOnClickListener(view -> {
                sendProgress();
                susview.findViewById(R.id.suspension_box).setVisibility(View.GONE);
                susview.findViewById(R.id.suspension_bg).setVisibility(View.GONE);
                DBHelper.getInstance(activity).add("weblook_is_first","1");
                floatingView.setHavmove(true);
            });
            floatingView.add();
            floatingView.listener(new MagnetViewListener() {
                @Override
                public void onRemove(FloatingMagnetView magnetView) {

                }

                @Override
                public void onClick(FloatingMagnetView magnetView) {
                    if(!HelpConfig.islogin){
                        startActivity(WxLoginActivity.class);
                    }else if(type!=1){
                        showhongbao();
                    }else {
                        showjinbi();
                    }
                }

                @Override
                public void onMoved(int x, int y) {
                    // Saves the dragged height so that initfloat places the ring on the next page
                    // at the same spot.
                    DBHelper.getInstance(activity).add("video_fview_top",tostring(y));
                }
            });
            floatview = floatingView.getView();
            // Setting a click listener makes the view clickable, so taps on the tip and the
            // overlay are used up here instead of reaching the views below.
            floatview.findViewById(R.id.news_tip).setOnClickListener(view -> {

            });
            floatview.findViewById(R.id.noclick).setOnClickListener(view -> {

            });
            floatview.findViewById(R.id.tomorrow_get).setOnClickListener(view -> {
                if(!HelpConfig.islogin){
                    startActivity(WxLoginActivity.class);
                }
            });
            // Logged-out users get a login prompt in place of the tomorrow text.
            if(!HelpConfig.islogin){
                ((TextView)floatview.findViewById(R.id.tomorrow_get)).setText("登录领金币");
                floatview.findViewById(R.id.tomorrow_get).setVisibility(View.VISIBLE);
                floatview.findViewById(R.id.tomorrow_get).setBackgroundColor(Color.TRANSPARENT);
                floatview.findViewById(R.id.tomorrow_get).setBackgroundResource(R.drawable.video_news_box);
            }
            // Images are loaded as GIFs and their decoded resources are cached on disk.
            Glide.with(activity).asGif().apply(new RequestOptions()
                    .diskCacheStrategy(DiskCacheStrategy.RESOURCE)).load(R.drawable.jindu_hongbao_gif)
                    .into((ImageView) floatview.findViewById(R.id.cpv_hongbao));
            Glide.with(activity).asGif().apply(new RequestOptions()
                    .diskCacheStrategy(DiskCacheStrategy.RESOURCE)).load(R.drawable.video_dialog_tip)
                    .into((ImageView) floatview.findViewById(R.id.news_tip));
            Glide.with(activity).asGif().apply(new RequestOptions()
                    .diskCacheStrategy(DiskCacheStrategy.RESOURCE)).load(R.drawable.point_tip)
                    .into((ImageView) floatview.findViewById(R.id.point_tip));
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * The ring's own view, used to look up its child views.
     */
    private FloatingMagnetView floatview;
    public FloatingView getFloatingView() {
        return floatingView;
    }

    /**
     * 展示内容页
     */
    private void showSelectedCpuWebPage(int channelId) {
        //使用自定义的请求参数
        SharedPreUtils spUtils = SharedPreUtils.getInstance();
        // The outer id is a random UUID with its dashes removed (32 hex characters) cut to its
        // first 16 characters. It is stored so the same id is sent on every later visit.
        String outerId = spUtils.getString("outerId");
        if (TextUtils.isEmpty(outerId)) {
            outerId = UUID.randomUUID().toString().replace("-", "");
            outerId = outerId.substring(0, 16);//截取前16位
            spUtils.putString("outerId", outerId);
        }
        // Request options for the content pages: regular font size, dark mode off, and the stored
        // user id.
        CPUWebAdRequestParam adRequestParam = new CPUWebAdRequestParam.Builder()
                .setLpFontSize(CpuLpFontSize.REGULAR)//字体大小
                .setLpDarkMode(false)//是否开启夜间模式
                .setCustomUserId(outerId)//设置自定义用户标识
                .setSubChannelId("")//自定义二级标签ID
                .build();
        CpuAdView cpuAdView = new CpuAdView(mActivity,
                "",
                channelId,
                adRequestParam,
                new CpuAdView.CpuAdViewInternalStatusListener() {
                    @Override
                    public void loadDataError(final String message) {

                    }

                    @Override
                    public void onExitLp() {
                        seconds = 0;
                        ticket = "";
                        startProgress = true;
                        sendend = false;
                        is_max = -1;
                        type = 1;
                        isPause = false;
                        isaddview = false;
                        jinducount = 0;
                        count = 0;
                        tcount = 0;
                        today_video_coin = "0";
                        today_video_total = "0";
                        // Clears the ring on the page being left before dropping the reference to
                        // it.
                        if(floatActivity!=null && floatActivity.findViewById(R.id.cpv)!=null){
                            ((CircularProgressView)floatActivity.findViewById(R.id.cpv)).clear();
                        }
                        floatActivity = null;
                        // readcount is zeroed only when the report succeeds, so a failed report is
                        // sent again on a later exit with the larger count.
                        if (HelpConfig.islogin && readcount > 0) {
                            new AsyncConnection(mActivity, new AsyncCallBack() {
                                @Override
                                public void onSuccess(ArrayMap<String, Object> postmap) {
                                    readcount = 0;
                                }
                            },"GET").execute("https://api.example/api/v2/video/count?v=" + readcount,null);
                        }
                    }

                    @Override
                    public void onAdImpression(final String result) {

                    }

                    @Override
                    public void onLpContentStatus(Map<String, Object> vMap) {
                        // A jump counts as one read for logged-in users. If the round is complete,
                        // for example tcount 5 and count 5, count goes back to 0 and the tips are
                        // hidden, so the count check in sendProgress passes again.
                        if(tostring(vMap.get("act")).equals("jump")){
                            if(floatActivity!=null) {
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
                        }else if(tostring(vMap.get("act")).equals("scroll")){
                            sendProgress();
                        }
                    }

                    @Override
                    public void onAdClick() {

                    }

                    @Override
                    public void onContentImpression(final String result) {

                    }

                    @Override
                    public void onContentClick() {

                    }
                });
        //请求数据
        cpuAdView.requestData();
        // The feed view is centred in its container, which is then shown, and the loading dialog
        // is removed.
        RelativeLayout.LayoutParams cpuLp = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        cpuLp.addRule(RelativeLayout.CENTER_IN_PARENT);
        ((RelativeLayout)findViewById(R.id.baidu_content)).addView(cpuAdView, cpuLp);
        findViewById(R.id.baidu_content).setVisibility(View.VISIBLE);
        HelperUtils.removeLoadDialog();
    }

    /**
     * Polls every 500 ms, after a 500 ms delay, for a foreground activity, not finishing, whose
     * class name contains "AppActivity". isaddview makes each such page get the ring only once.
     * The timer keeps running until onDestroy, so later pages are picked up too.
     */
    private void startaddviewtimer(){
        // Only one timer is created, and only while no page holds the ring.
        if(timer==null && floatActivity==null) {
            timer = new Timer();
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    // Runs on the timer thread. isaddview is set here, before posting to the UI
                    // thread, so the next tick 500 ms later cannot attach a second ring while the
                    // first one is still being built.
                    Activity activity = CustomApplication.getActivity();
                    if (activity != null && !activity.isFinishing() && activity.getLocalClassName().contains("AppActivity")) {
                        if(!isaddview) {
                            isaddview = true;
                            floatActivity = activity;
                            // The order is required: initfloat creates floatingView, addview
                            // attaches it, and start fills it from the server.
                            activity.runOnUiThread(() -> {
                                initfloat(activity);
                                addview(activity);
                                start();
                            });
                        }
                    }
                }
            }, 500, 500);
        }
    }


    /**
     * Fetches the current reward state and arms the ring. It does nothing when logged out or when
     * no live page holds the ring.
     */
    public void start(){
        if(!HelpConfig.islogin){
            return;
        }
        if(floatActivity==null || floatActivity.isFinishing()){
            return;
        }
        new AsyncConnection(floatActivity, new AsyncCallBack() {
            @Override
            public void onSuccess(ArrayMap<String, Object> postmap) {
                // Checked again because the page can close while the request is in flight.
                if(floatActivity==null || floatActivity.isFinishing()){
                    return;
                }
                // A missing single_num gives tcount 0, which turns off the per-round limit in
                // sendProgress and in the jump handler.
                tcount = postmap.containsKey("single_num")?parseint(postmap.get("single_num")):0;
                today_video_coin = tostring(postmap.get("today_video_coin"));
                today_video_total = tostring(postmap.get("today_video_total"));
                if(jinbidialog!=null && jinbidialog.isShowing()){
                    setText(jinbidialog.getWindow(),R.id.count,today_video_total);
                    setText(jinbidialog.getWindow(),R.id.jiangli,"+"+today_video_coin);
                }
                // startpro runs first so that seconds, ticket and is_max are set before
                // sendProgress reads them. Clearing startProgress is what lets sendProgress
                // proceed.
                startpro(postmap);
                startProgress = false;
                if(floatActivity.findViewById(R.id.cpv)!=null){
                    ((CircularProgressView)floatActivity.findViewById(R.id.cpv)).setProgress(0);
                }
                sendProgress();
                if(susview!=null){
                    setText(susview,R.id.suspension_box_text,postmap.get("tip"));
                }
                // The guide is shown until weblook_is_first is stored. While it is shown, the ring
                // cannot be dragged.
                if(HelperUtils.strEmpty(DBHelper.getInstance(floatActivity).getConfig("weblook_is_first"))){
                    if(susview!=null) {
                        susview.findViewById(R.id.suspension_box).setVisibility(View.VISIBLE);
                        susview.findViewById(R.id.suspension_bg).setVisibility(View.VISIBLE);
                    }
                    if(floatingView!=null){
                        floatingView.setHavmove(false);
                    }
                }else {
                    if(floatingView!=null){
                        floatingView.setHavmove(true);
                    }
                }
            }
        },"GET").execute("https://api.example/api/v2/video/coin",null);
    }

    /***
     * 发送金币
     */
    private void endsend(){
        // Claims the reward for the current ticket. On any outcome it frees sendend, and it
        // re-arms the ring either from the reply or through start.
        if(floatActivity==null || floatActivity.isFinishing()){
            return;
        }
        new AsyncConnection(floatActivity, new AsyncCallBack() {
            @Override
            public void onFail(ArrayMap<String, Object> postmap,Context context) {
                // On failure, start fetches fresh state and a new ticket and re-arms the ring.
                // When logged out, start does nothing.
                super.onFail(postmap,context);
                sendend = false;
                startProgress = false;
                start();
            }

            @Override
            public void onError() {
                sendend = false;
                startProgress = false;
                start();
            }

            @Override
            public void onSuccess(ArrayMap<String, Object> postmap) {
                if(floatActivity==null || floatActivity.isFinishing()){
                    return;
                }
                // Counts claims in this round against tcount.
                count++;
                sendend = false;
                today_video_coin = tostring(postmap.get("today_video_coin"));
                today_video_total = tostring(postmap.get("today_video_total"));
                if(jinbidialog!=null && jinbidialog.isShowing()){
                    setText(jinbidialog.getWindow(),R.id.count,today_video_total);
                    setText(jinbidialog.getWindow(),R.id.jiangli,"+"+today_video_coin);
                }
                setText(floatActivity,R.id.bonus,"金币+"+postmap.get("reward"));
                // The sound is not restarted if it is still playing from a previous reward.
                if(!mediaPlayer.isPlaying()){
                    mediaPlayer.start();
                }
                bonusIn();
                //2秒后隐藏奖励并重新开始进度
                new CountDownTimer(2000, 1000) {
                    public void onTick(long millisUntilFinished) {

                    }

                    public void onFinish() {
                        if(floatActivity==null || floatActivity.isFinishing()){
                            return;
                        }
                        floatActivity.findViewById(R.id.bonus).setVisibility(View.INVISIBLE);
                        // The ring is re-armed from the reward reply's own type, status, time and
                        // ticket.
                        startpro(postmap);
                        startProgress = false;
                        ((CircularProgressView)floatActivity.findViewById(R.id.cpv)).setProgress(0);
                        if(jinducount==0){
                            jinducount++;
                            sendProgress();
                        }else {
                            jinducount=0;
                        }

                        if(is_max!=1){
                            //本轮资讯已看完，显示提示
                            if(tcount>0 && count>=tcount){
                                floatActivity.findViewById(R.id.news_tip).setVisibility(View.VISIBLE);
                                floatActivity.findViewById(R.id.noclick).setVisibility(View.VISIBLE);
                            }
                        }
                    }
                }.start();
            }
        },"GET").execute("https://api.example/api/v2/video/coin?ticket="+ticket,null);
    }


    /**
     * Claims the red envelope. It then closes the envelope dialog, updates the ring from the reply
     * and shows the reward dialog, whose close runs onResume to refresh the profile and pocket. It
     * also records that the point tip was seen.
     */
    final void sendhongbao(AlertDialog dialog){
        if(floatActivity==null || floatActivity.isFinishing()){
            return;
        }
        new AsyncConnection(floatActivity, new AsyncCallBack() {
            @Override
            public void onSuccess(ArrayMap<String, Object> postmap) {
                if(dialog!=null){
                    dialog.dismiss();
                }
                startpro(postmap);
                DeiFenUtils.getInstance().show(floatActivity,0,
                        parseint(postmap.get("reward")),
                        0, Float.parseFloat(tostring(postmap.get("coupon"))),
                        "","", new DeiFenUtils.DeiFenCall() {
                            @Override
                            public void onClose() {
                                onResume();
                            }
                        });
                //不再显示红包提示
                DBHelper.getInstance(floatActivity).add("point_tip_first","1");
            }
        },"GET").execute("https://api.example/api/v2/video/redenv",null);
    }


    private void showhongbao(){
        try {
            if(floatActivity==null || floatActivity.isFinishing()){
                return;
            }
            AlertDialog dialog = new AlertDialog.Builder(floatActivity).create();
            Window window = dialog.getWindow();
            dialog.show();
            window.setContentView(R.layout.dialog_hongbao);
            dialog.setCancelable(false);
            ImageView hb_bg = window.findViewById(R.id.hb_bg);
            hb_bg.setImageResource(R.drawable.dialog_hongbao_sp);
            // Opening pauses the ring while an ad of kind 7 plays. Both the close and the
            // other-outcome callbacks unpause, try the ring and claim the envelope.
            window.findViewById(R.id.open).setOnClickListener(view -> {
                isPause = true;
                AdLoad.getInstance().loadTopOnAd(floatActivity, 7, "", new AdLoad.LoadAdCallBack() {
                    @Override
                    public void onClose() {
                        isPause = false;
                        sendProgress();
                        sendhongbao(dialog);
                    }

                    @Override
                    public void onOhter() {
                        isPause = false;
                        sendProgress();
                        sendhongbao(dialog);
                    }
                });
            });
            // Dismisses without claiming; the ring is unaffected.
            window.findViewById(R.id.channel).setOnClickListener(view -> dialog.dismiss());
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Opens the coin info dialog with today's video count and coins. The dialog is stored in
     * jinbidialog so reward replies can update those values while it is open.
     */
    private void showjinbi(){
        try {
            if(floatActivity==null || floatActivity.isFinishing()){
                return;
            }
            jinbidialog = new AlertDialog.Builder(floatActivity).create();
            Window window = jinbidialog.getWindow();
            jinbidialog.show();
            jinbidialog.setContentView(R.layout.dialog_news_jinbi);
            jinbidialog.setCancelable(false);
            setText(window,R.id.title,"刷视频领金币");
            setText(window,R.id.count,today_video_total);
            setText(window,R.id.jiangli,"+"+today_video_coin);
            setText(window,R.id.message,"1.点击进入任意资讯或视频，<font color='#323232'>进度条即可转动</font>；<br/>2.当进度条转满一圈时，可自动领取奖励；<br/>3.当进度条停止转动时，<font color='#323232'>向上滑动页面或换一篇可继续转动。</font>");
            window.findViewById(R.id.channel).setOnClickListener(view -> {
                if (jinbidialog != null) {
                    jinbidialog.dismiss();
                }
            });
            window.findViewById(R.id.ok).setOnClickListener(view -> {
                if (jinbidialog != null) {
                    jinbidialog.dismiss();
                }
            });
            // The halo spins with a linear interpolator, so its speed is constant.
            Animation rotate = AnimationUtils.loadAnimation(floatActivity, R.anim.rotate);
            rotate.setInterpolator(new LinearInterpolator());
            window.findViewById(R.id.guanghuan).startAnimation(rotate);
        }catch (Exception e){
            e.printStackTrace();
        }
    }
    /***
     * 发送进度条
     */
    final void sendProgress(){
        // Each gate returns silently: logged out, ring already running or not re-armed, daily
        // limit reached, ad playing, round complete, no live page, or no ring view on it.
        if(!HelpConfig.islogin){
            return;
        }
        if(startProgress) {
            return;
        }
        if(is_max==1){
            return;
        }
        if(isPause){
            return;
        }
        if(tcount>0 && count >= tcount){
            return;
        }
        if(floatActivity==null || floatActivity.isFinishing()){
            return;
        }
        if(floatActivity.findViewById(R.id.cpv)==null){
            return;
        }
        // Set before the animation starts, so further jump or scroll calls during a running ring
        // are ignored.
        startProgress = true;
        CircularProgressView view = floatActivity.findViewById(R.id.cpv);
        view.setProgress(0);
        // Animates from 0 to 100 over seconds * 1000 ms. The finish callback claims the reward.
        view.setProgress(100, seconds * 1000, new CircularProgressView.ProFinish() {
            public void finish() {
                // Ensures one claim per ring even if finish fires more than once.
                if(sendend) {
                    return;
                }
                sendend = true;
                if(mActivity.isFinishing()){
                    return;
                }
                endsend();
            }
        });
    }

    /***
     * 开始动画进度
     */
    private void startpro(ArrayMap<String, Object> postmap){
        if(floatActivity==null || floatActivity.isFinishing()){
            return;
        }
        // Applies a reward-state or reward reply to the ring: its icon by type, its limit state by
        // status, and the next ring's duration and ticket.
        type = parseint(postmap.get("type"));
        if(type == 1){
            floatActivity.findViewById(R.id.cpv_hongbao).setVisibility(View.GONE);
            floatActivity.findViewById(R.id.cpv_jinbi).setVisibility(View.VISIBLE);
            floatActivity.findViewById(R.id.point_tip).setVisibility(View.INVISIBLE);
        }else {
            floatActivity.findViewById(R.id.cpv_hongbao).setVisibility(View.VISIBLE);
            floatActivity.findViewById(R.id.cpv_jinbi).setVisibility(View.GONE);
            // The point tip shows on the red envelope until a claim stores point_tip_first.
            floatActivity.findViewById(R.id.point_tip).setVisibility(
                    HelperUtils.strEmpty(DBHelper.getInstance(floatActivity).getConfig(
                            "point_tip_first"))?View.VISIBLE:View.INVISIBLE);
        }
        is_max = parseint(postmap.get("status"));
        // Status 1 hides the count, shows the come-back-tomorrow label and greys the coin.
        // sendProgress then stops starting rings.
        if(is_max==1){
            floatActivity.findViewById(R.id.hb_count).setVisibility(View.INVISIBLE);
            ((TextView)floatActivity.findViewById(R.id.tomorrow_get)).setText("明天再领");
            floatActivity.findViewById(R.id.tomorrow_get).setBackgroundColor(Color.TRANSPARENT);
            floatActivity.findViewById(R.id.tomorrow_get).setBackgroundResource(R.drawable.video_news_box);
            ((ImageView)floatActivity.findViewById(R.id.cpv_jinbi)).setImageResource(R.drawable.show_jinbi_hui);
        }else {
            // Missing keys keep the previous seconds and ticket.
            if(postmap.containsKey("time")){
                seconds = parseint(postmap.get("time"));
            }
            if(postmap.containsKey("ticket")){
                ticket = tostring(postmap.get("ticket"));
            }
            if(is_max==2){
                floatActivity.findViewById(R.id.hb_count).setVisibility(View.INVISIBLE);
            }else {
                // Shows progress as count/target, for example 3/10.
                setText(floatActivity,R.id.hb_target, postmap.get("count")+ "/" + postmap.get("target"));
                floatActivity.findViewById(R.id.hb_count).setVisibility(View.VISIBLE);
            }
            ((TextView)floatActivity.findViewById(R.id.tomorrow_get)).setText("");
            // Clears the tomorrow label and its background so the ring shows plainly.
            floatActivity.findViewById(R.id.tomorrow_get).setBackgroundColor(Color.parseColor("#00000000"));
            floatActivity.findViewById(R.id.tomorrow_get).setBackgroundResource(0);
            ((ImageView)floatActivity.findViewById(R.id.cpv_jinbi)).setImageResource(R.drawable.show_jinbi);
        }
    }

    /**
     * Plays the slide-in for the bonus label. Clearing the old animation first makes a repeated
     * reward restart it from the beginning.
     */
    private void bonusIn(){
        if(floatActivity==null || floatActivity.isFinishing()){
            return;
        }
        View bns = floatActivity.findViewById(R.id.bonus);
        Animation in = AnimationUtils.loadAnimation(floatActivity, R.anim.bonus_in);
        bns.clearAnimation();
        bns.startAnimation(in);
        bns.setVisibility(View.VISIBLE);
    }

    /**
     * Sets the pocket button by server state. Status 0 means come back tomorrow, a positive
     * interval shows a wait, and otherwise the pocket can be opened. The interval is multiplied by
     * 1000, so 90 becomes 90000 before formatting.
     */
    private void getfudai(){
        new AsyncConnection(mActivity, new AsyncCallBack() {
            @Override
            public void onSuccess(ArrayMap<String, Object> postmap) {
                if(parseint(postmap.get("status"))==0){
                    setText(R.id.fudai_state,"明天再领");
                    findViewById(R.id.fudai).setOnClickListener(view -> {
                        HelperUtils.showToast(mActivity,"明天再领");
                    });
                }else {
                    if(parseint(postmap.get("interval"))>0){
                        setText(R.id.fudai_state,"看资讯 " + HelperUtils.stringForTime(parseint(postmap.get("interval"))*1000));
                        findViewById(R.id.fudai).setOnClickListener(view -> showfudaitime(HelperUtils.stringForTime(parseint(postmap.get("interval"))*1000)));
                    }else {
                        findViewById(R.id.fudai).setOnClickListener(view -> showfudai());
                        setText(R.id.fudai_state,"点击开启福袋");
                    }
                }
            }
        },"GET").execute("https://api.example/api/v2/reward/pocket",null);
    }

    /**
     * Shows how long is left before the pocket opens. Both buttons close the dialog and free the
     * shared flag.
     */
    private void showfudaitime(String time){
        try {
            if(mActivity.isFinishing()){
                return;
            }
            // HelpConfig.hasdialog is shared, so only one pocket dialog can be open at a time. It
            // stays set until a dismiss button, the reward dialog's close, a cancelled opening or a
            // failed claim clears it.
            if(HelpConfig.hasdialog){
                return;
            }
            HelpConfig.hasdialog = true;
            AlertDialog dialog = new AlertDialog.Builder(mActivity).create();
            Window window = dialog.getWindow();
            dialog.show();
            window.setContentView(R.layout.dialog_fudai_tip);
            dialog.setCancelable(false);
            setText(window,R.id.time,time);
            window.findViewById(R.id.ok).setOnClickListener(view -> {
                dialog.dismiss();
                HelpConfig.hasdialog = false;
            });
            window.findViewById(R.id.channel).setOnClickListener(view -> {
                dialog.dismiss();
                HelpConfig.hasdialog = false;
            });
            Animation rotate = AnimationUtils.loadAnimation(mActivity, R.anim.rotate);
            rotate.setInterpolator(new LinearInterpolator());
            window.findViewById(R.id.guanghuan).startAnimation(rotate);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Plays the pocket opening. When the animation ends, the claim is sent and the dialog closes;
     * a cancelled animation only frees the flag.
     */
    private void showfudai(){
        try {
            if(mActivity.isFinishing()){
                return;
            }
            if(HelpConfig.hasdialog){
                return;
            }
            HelpConfig.hasdialog = true;
            AlertDialog dialog = new AlertDialog.Builder(mActivity).create();
            Window window = dialog.getWindow();
            dialog.show();
            window.setContentView(R.layout.dialog_fudai);
            dialog.setCancelable(false);
            LottieAnimationView lottie = window.findViewById(R.id.lottie);
            lottie.addAnimatorListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    sendfudai();
                    dialog.dismiss();
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                    HelpConfig.hasdialog = false;
                }

                @Override
                public void onAnimationRepeat(Animator animation) {
                }
            });
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Claims the pocket and shows the coin and coupon won. Failure or error frees the shared
     * dialog flag so the pocket can be tried again.
     */
    private void sendfudai(){
        new AsyncConnection(mActivity, new AsyncCallBack() {
            @Override
            public void onSuccess(ArrayMap<String, Object> postmap) {
                DeiFenUtils.getInstance().show(mActivity,0,
                        parseint(postmap.get("coin")),
                        0, Float.parseFloat(tostring(postmap.get("coupon"))),
                        "","开启福袋", new DeiFenUtils.DeiFenCall() {
                            @Override
                            public void onClose() {
                                onResume();
                            }
                        });
            }

            @Override
            public void onFail(ArrayMap<String, Object> postmap,Context context) {
                super.onFail(postmap,context);
                HelpConfig.hasdialog = false;
            }

            @Override
            public void onError() {
                HelpConfig.hasdialog = false;
            }
        }).execute("https://api.example/api/v2/reward/pocket",null);
    }

    @Override
    protected void setProFile(ArrayMap<String, Object> postmap) {
        try {
            if (postmap == null) {
                setText(R.id.jinbi,"-");
                setText(R.id.fudai_state,"看资讯 开福袋");
                findViewById(R.id.fudai).setOnClickListener(view -> {
                    startActivity(WxLoginActivity.class);
                });
            } else {
                setText(R.id.jinbi,postmap.get("point"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        setProFile(HelpConfig.usermap);
        if(HelpConfig.islogin) {
            getfudai();
            updateuser();
        }
    }

    @Override
    public void onDestroy() {
        // Stops the polling timer and frees the sound player.
        super.onDestroy();
        if(timer!=null){
            timer.cancel();
            timer = null;
        }
        if(mediaPlayer!=null){
            mediaPlayer.stop();
            mediaPlayer.release();
        }
    }

}
