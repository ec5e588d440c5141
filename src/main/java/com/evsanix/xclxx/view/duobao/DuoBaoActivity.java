/*
 * Runs a prize-draw screen: it shows the current round (title, open date, entry count), a product
 * strip, the user's own draw codes, a paged draw log and scrolling notices, plus a button that
 * enters the draw by coins or after an ad. onLoad wires the views and calls data("") and
 * guangbo(); data() fetches the round, sets userfirst from the server field st and starts
 * logList() at page 1. A button tap calls start(), which either reloads through data(code) or
 * plays an ad through shipin(), whose close callback also calls data(code). A non-empty code makes
 * data() open showDuobao's result dialog. The static userfirst, the page counter, the datas list
 * shared with the log adapter, and the HelpConfig fields duobao and hasdialog are the state these
 * calls share.
 */
package com.evsanix.xclxx.view.duobao;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.util.ArrayMap;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.airbnb.lottie.LottieAnimationView;
import com.alibaba.fastjson.JSONObject;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.request.RequestOptions;
import com.evsanix.xclxx.R;
import com.evsanix.xclxx.ad.AdLoad;
import com.evsanix.xclxx.config.HelpConfig;
import com.evsanix.xclxx.net.AsyncCallBack;
import com.evsanix.xclxx.net.AsyncConnection;
import com.evsanix.xclxx.utils.HelperUtils;
import com.evsanix.xclxx.view.BaseActivity;
import com.evsanix.xclxx.view.WebActivity;
import com.evsanix.xclxx.view.WxLoginActivity;
import com.evsanix.xclxx.view.custom.CustomApplication;
import com.evsanix.xclxx.view.duobao.bean.DuobaoIndex;
import com.evsanix.xclxx.view.duobao.bean.DuobaoList;
import com.evsanix.xclxx.view.duobao.bean.DuobaoNotice;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;

import java.util.ArrayList;
import java.util.List;

public class DuoBaoActivity extends BaseActivity {

    private TextView duobao_tv;
    private TextView duobao_title;
    private TextView duobao_time;
    private TextView duobao_number;
    private ImageView duobao_liji;

    private LinearLayout no_data;

    private SmartRefreshLayout smartrefresh;
    private VerticalTextview playtext;
    private RecyclerView recycler_heng;
    private RecyclerView recycler_duobao;
    private RecyclerView recycler_view;
    private List<String> titleList = new ArrayList<>();

    private RecyclerHengAdapter hengAdapter;
    private RecyclerGridAdapter gridAdapter;
    private RecyclerViewAdapter viewAdapter;

    private DuobaoIndex duobaoIndex=new DuobaoIndex();

    private DuobaoNotice duobaoNotice=new DuobaoNotice();

    /**
     * Static, so the value is shared by every instance of this activity and outlives it. It is set
     * by data() from st, changed by start() and shipin(), read by both click handlers, and sent as
     * the type parameter of the draw POST.
     */
    private static int userfirst=2;//0金币夺宝 1观看广告夺宝 2不可夺宝

    private DuobaoList duobaoList=new DuobaoList();//抽奖记录

    /**
     * page is 1-based and counts the log page to request next; page_limit is both the per_page
     * query value and the threshold below which logList decides there are no more rows.
     */
    private int page=1,page_limit=10;

    /**
     * The same list object is handed to RecyclerViewAdapter, so it is cleared and refilled in
     * place rather than replaced; assigning a new list would leave the adapter showing the old
     * one.
     */
    List<DuobaoList.DataBeanX.DataBean> datas=new ArrayList<>();

    @Override
    protected void onLoad(Bundle savedInstanceState) {
        setContentView(R.layout.activity_duobao);
        setStatusBarFullTransparent(false);

        findViewById(R.id.back).setOnClickListener(v -> finish());
        smartrefresh=findViewById(R.id.smartrefresh);
        playtext=findViewById(R.id.playtext);
        recycler_heng=findViewById(R.id.recycler_heng);
        recycler_duobao=findViewById(R.id.recycler_duobao);
        recycler_view=findViewById(R.id.recycler_view);
        duobao_tv=findViewById(R.id.duobao_tv);
        duobao_title=findViewById(R.id.duobao_title);
        duobao_time=findViewById(R.id.duobao_time);
        duobao_number=findViewById(R.id.duobao_number);
        duobao_liji=findViewById(R.id.duobao_liji);

        no_data=findViewById(R.id.no_data);

        // Pull-to-refresh is off; the layout is used only for load-more paging of the draw log.
        smartrefresh.setEnableRefresh(false);
        smartrefresh.setDisableContentWhenLoading(false);

        //禁用嵌套滑动
        recycler_view.setNestedScrollingEnabled(false);

        // Record and "my" screens need a login; without one, both buttons open the WeChat login
        // screen instead.
        findViewById(R.id.jl).setOnClickListener(v -> startActivity(HelpConfig.islogin ? DuoBaoRecordActivity.class:WxLoginActivity.class));
        findViewById(R.id.my).setOnClickListener(v -> startActivity(HelpConfig.islogin ? DuoBaoMyActivity.class:WxLoginActivity.class));
        findViewById(R.id.gz).setOnClickListener(v -> {
            // HelpConfig.duobao holds the rules link that data() stores from rule_link, so the
            // rules page can only open after the first index response has arrived.
            if (!StringUtil.isEmpty(HelpConfig.duobao)){
                Intent intent = new Intent(mActivity, WebActivity.class);
                intent.putExtra("title","夺宝规则");
                intent.putExtra("ref", HelpConfig.duobao);
                startActivity(intent);
            }else {
                HelperUtils.showToast(mActivity,"暂无规则");
            }
        });
        duobao_liji.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (HelpConfig.islogin){
                    // userfirst is 2 both when the round is over and while an ad draw is in
                    // progress, so a tap then only shows a wait toast.
                    if (userfirst==2){
                        HelperUtils.showToast(mActivity,"请稍等...");
                    }else {
                        start();
                    }
                }else {
                    startActivity(WxLoginActivity.class);
                }
            }
        });


        if (datas.size()>0){
            datas.clear();
        }

        data("");

        guangbo();
    }

    /**
     * Loads the current round and its draw log from page 1. A non-empty code also opens the
     * result dialog for that code.
     */
    private void data(String code){
        new AsyncConnection(mActivity, new AsyncCallBack() {
            @Override
            public void onSuccess(ArrayMap<String, Object> estr) {
                // Assumes title, open_date, num, rule_link, st and id are all present in the
                // response; toString() on a missing key would throw.
                duobao_title.setText(estr.get("title").toString());
                duobao_time.setText(estr.get("open_date").toString());
                duobao_number.setText("已有"+estr.get("num").toString()+"人夺宝");

                JSONObject all = new JSONObject();
                all.putAll(estr);
                // Copying the ArrayMap into a fastjson JSONObject lets toJavaObject map the same
                // response onto the typed DuobaoIndex bean.
                duobaoIndex=all.toJavaObject(DuobaoIndex.class);

                HelpConfig.duobao=estr.get("rule_link").toString();

                page=1;
                // logList runs asynchronously, so its rows arrive after the rest of this callback
                // has finished.
                logList(parseint(estr.get("id")));//夺宝记录



                int sts=parseint(estr.get("st"));
                if (sts==0){//第一次

                    userfirst=0;

                    String content="本次需消耗<font color='#ff3333'>"+estr.get("coin").toString()+"</font>枚金币";
                    duobao_tv.setText(Html.fromHtml(content));
                    duobao_liji.setImageDrawable(getResources().getDrawable(R.drawable.duobao_liji));
                    duobao_liji.setClickable(true);

                    if (!StringUtil.isEmpty(code)){
                        page=1;
                        if (datas.size()>0){
                            datas.clear();
                        }
                        smartrefresh.resetNoMoreData();//重置无更多数据状态

                        // The count passed is the size of the user's code list in this response,
                        // which already includes the new code; for example, a second draw with two
                        // codes gives num=2, which showDuobao shows as level 2.
                        showDuobao(code,duobaoIndex.getMy().size(),parseint(estr.get("st")));
                    }

                }else if (sts==1){//第二次

                    userfirst=1;

                    duobao_tv.setText(Html.fromHtml("<font color='#969799'>注：需观看广告视频</font>"));
                    duobao_liji.setImageDrawable(getResources().getDrawable(R.drawable.duobao_jixu));
                    duobao_liji.setClickable(true);

                    if (!StringUtil.isEmpty(code)){
                        page=1;
                        if (datas.size()>0){
                            datas.clear();
                        }
                        smartrefresh.resetNoMoreData();//重置无更多数据状态

                        showDuobao(code,duobaoIndex.getMy().size(),parseint(estr.get("st")));
                    }

                }else {//第三次及以后

                    // Any st other than 0 or 1 ends drawing for this round: the button becomes
                    // unclickable and shows the ended image.
                    userfirst=2;

                    duobao_tv.setText("");
                    duobao_liji.setClickable(false);
                    duobao_liji.setImageDrawable(getResources().getDrawable(R.drawable.duobao_jieshu));

                    if (!StringUtil.isEmpty(code)){
                        page=1;
                        if (datas.size()>0){
                            datas.clear();
                        }
                        smartrefresh.resetNoMoreData();//重置无更多数据状态
                        showDuobao(code,duobaoIndex.getMy().size(),parseint(estr.get("st")));
                    }
                }

                //商品
                duobaoIndex.getProds().get(0).setType(1);

                LinearLayoutManager linearLayoutManager = new LinearLayoutManager(mActivity);
                linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
                recycler_heng.setLayoutManager(linearLayoutManager);
                hengAdapter=new RecyclerHengAdapter(mActivity,duobaoIndex.getProds());
                recycler_heng.setAdapter(hengAdapter);
                hengAdapter.setOnItemClickListener(new RecyclerHengAdapter.OnItemClickListener() {
                    @Override
                    public void onItemClick(int position) {
                        // Tapping the already-selected product does nothing; otherwise every
                        // product is reset to type 0 and only the tapped one set to 1, so exactly
                        // one item stays highlighted.
                        if (duobaoIndex.getProds().get(position).getType()==1){
                            return;
                        }
                        for (int i = 0; i < duobaoIndex.getProds().size(); i++) {
                            duobaoIndex.getProds().get(i).setType(0);
                        }
                        duobaoIndex.getProds().get(position).setType(1);
                        hengAdapter.notifyDataSetChanged();
                    }
                });

                //我的夺宝码
                if (!StringUtil.isEmpty(duobaoIndex.getMy())){

                    no_data.setVisibility(View.GONE);
                    recycler_duobao.setVisibility(View.VISIBLE);

                    GridLayoutManager gridLayoutManager = new GridLayoutManager(CustomApplication.getAppContext(), 4, GridLayoutManager.VERTICAL,false);
                    recycler_duobao.setLayoutManager(gridLayoutManager);
                    gridAdapter=new RecyclerGridAdapter(mActivity,duobaoIndex.getMy());
                    recycler_duobao.setAdapter(gridAdapter);

                }else {
                    recycler_duobao.setVisibility(View.GONE);
                    no_data.setVisibility(View.VISIBLE);
                }





            }
        },"GET").execute("https://api.service.example/api/v2/draw/index",null);
    }

    private void start(){

        // Form body for the draw POST, for example id=7&type=0 for a coin draw in round 7 or
        // id=7&type=1 for an ad draw.
        String parData="id="+duobaoIndex.getId()+"&type="+userfirst;

        new AsyncConnection(mActivity, new AsyncCallBack() {
            @Override
            public void onSuccess(ArrayMap<String, Object> estr) {

                // userfirst is read when the response arrives; the coin branch moves it straight
                // to 1 and reloads with the returned draw code so the result dialog opens.
                if (userfirst==0){//金币

                    if (datas.size()>0){
                        datas.clear();
                    }

                    userfirst=1;

                    String code=estr.get("draw_code").toString();
                    data(code);

                    // Shows the ad-draw hint and button at once; the data(code) call above later
                    // overwrites both from the server's st.
                    duobao_tv.setText(Html.fromHtml("<font color='#969799'>注：需观看广告视频</font>"));
                    duobao_liji.setImageDrawable(getResources().getDrawable(R.drawable.duobao_jixu));

                }else {//广告

                    // Blocks further taps until the ad closes and data() reloads the state; a failed
                    // ad allows the ad draw again.
                    userfirst=2;

                    String tiket=estr.get("ticket").toString();
                    shipin(tiket);
                }

            }

            @Override
            public void onFail(ArrayMap<String, Object> estr, Context con) {
                // Only a failure with code 40300 also reloads the round state; any other failure
                // just shows the server message.
                if (parseint(estr.get("code"))==40300){
                    HelperUtils.showToast(mActivity,estr.get("message").toString());
                    data("");//刷新数据
                }else {
                    HelperUtils.showToast(mActivity,estr.get("message").toString());
                }
            }

            @Override
            public void onError() {

            }
        },"POST").execute("https://api.service.example/api/v2/draw/index",parData);
    }

    private void guangbo(){
        new AsyncConnection(mActivity, new AsyncCallBack() {
            @Override
            public void onSuccess(ArrayMap<String, Object> estr) {

                // Refills titleList from the notices in order; it is cleared first so a repeated
                // call does not duplicate entries before the scroller is restarted.
                if (!StringUtil.isEmpty(estr)){

                    JSONObject all = new JSONObject();
                    all.putAll(estr);
                    duobaoNotice=all.toJavaObject(DuobaoNotice.class);

                    if (!StringUtil.isEmpty(duobaoNotice)){

                        if (titleList.size()>0){
                            titleList.clear();
                        }
                        for (int i = 0; i < duobaoNotice.getData().size(); i++) {
                            titleList.add(duobaoNotice.getData().get(i).getNote());
                        }

                        playtext.setTextList(titleList);
                        playtext.setText(12, 3, Color.parseColor("#969699"));// 设置属性
                        playtext.setTextStillTime(3000);
                        playtext.setAnimTime(300);
                        playtext.startAutoScroll();
                    }
                }

            }
        },"GET").execute("https://api.service.example/api/v2/draw/notice",null);
    }


    /**
     * Plays the ad tied to the ticket from the ad-draw POST; the data from its close callback
     * carries the resulting draw code.
     */
    private void shipin(String tick){
        AdLoad.getInstance().loadTopOnAd(mActivity, 31, tick, new AdLoad.LoadAdCallBack() {
            @Override
            public void onClose(ArrayMap<String, Object> estr) {//关闭时递回数据
                Log.e("debug","成功");

                //刷新数据的同时提示哪个
                data(estr.get("draw_code").toString());
            }

            @Override
            public void onOhter() {
                Log.e("debug","失败");
                userfirst=1;
            }
        });
    }

    /**
     * Appends one page of the draw log for round id to datas (page 1 replaces it). The adapter holds
     * that same list, so it is built once and only notified afterwards.
     */
    private void logList(int id){

        // The request URL is built from the current page, so page must be set before the call; for
        // example, id=7 and page=2 asks for rows 11 to 20 with per_page=10.
        new AsyncConnection(mActivity, new AsyncCallBack() {
            @Override
            public void onSuccess(ArrayMap<String, Object> estr) {

                if (!StringUtil.isEmpty(estr)){

                    JSONObject all = new JSONObject();
                    all.putAll(estr);
                    duobaoList=all.toJavaObject(DuobaoList.class);
                    if (!StringUtil.isEmpty(duobaoList)){

                        if (page==1) datas.clear();
                        for (int i = 0; i < duobaoList.getData().getData().size(); i++) {
                            datas.add(duobaoList.getData().getData().get(i));
                        }

                        // Built on the first successful load only; later pages and reloads change
                        // datas in place and just notify the existing adapter.
                        if (viewAdapter==null){
                            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(mActivity);
                            linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
                            recycler_view.setLayoutManager(linearLayoutManager);
                            viewAdapter=new RecyclerViewAdapter(mActivity,datas);
                            recycler_view.setAdapter(viewAdapter);
                        }else {
                            viewAdapter.notifyDataSetChanged();
                        }


                        // With page_limit 10, a page of 7 rows ends paging; a full page of 10
                        // leaves load-more on, and if the total is an exact multiple the next
                        // request returns 0 rows and ends it then.
                        if (duobaoList.getData().getData().size()<page_limit){//是否加载无更多数据
                            smartrefresh.finishLoadMoreWithNoMoreData();
                        }else {
                            // SmartRefreshLayout's finishLoadMore(delay, success, noMoreData):
                            // finishes at once, marks the load as successful, and keeps load-more
                            // enabled.
                            smartrefresh.finishLoadMore(0,true,false);//是否可以加载
                        }

                        // Registered again after each successful load, so the listener always
                        // captures the id of the round last loaded; each pull asks for the next
                        // page.
                        smartrefresh.setOnLoadMoreListener(new OnLoadMoreListener() {
                            @Override
                            public void onLoadMore(RefreshLayout refreshLayout) {
                                page++;
                                logList(id);
                            }
                        });

                    }

                }
            }

            @Override
            public void onFail(ArrayMap<String, Object> estr, Context con) {
                smartrefresh.finishLoadMore();
                // Rolls back the increment done by onLoadMore so the next pull retries the same
                // page; for example, a failed page 3 sets page back to 2, and the next pull asks
                // for 3 again.
                if (page>1) page--;
            }

            @Override
            public void onError() {
                smartrefresh.finishLoadMore();
                if (page>1) page--;
            }
        },"GET").execute("https://api.service.example/api/v2/draw/log"+"?id="+id+"&page="+page+"&per_page="+page_limit,null);
    }

    /**
     * Shows the result dialog at most once at a time, using the global HelpConfig.hasdialog flag;
     * since the dialog cannot be cancelled, both of its buttons must clear that flag or every
     * later call would return early.
     */
    private void showDuobao(String code, int num, int sta){//code夺宝码  num已有夺宝码数  sta夺宝状态

        // Showing a dialog on an activity that is finishing can fail, so the dialog is skipped
        // then.
        if (mActivity.isFinishing()){
            return;
        }
        if (HelpConfig.hasdialog){
            return;
        }
        HelpConfig.hasdialog=true;

        AlertDialog dialog = new AlertDialog.Builder(mActivity).create();
        Window window = dialog.getWindow();
        // show() comes before setContentView because show() builds the AlertDialog's own layout,
        // which would replace content set earlier.
        dialog.show();
        window.setContentView(R.layout.dialog_duobao);
        dialog.setCancelable(false);

        LevelProgressBar progress_bar=window.findViewById(R.id.progress_bar);

        TextView exceed=window.findViewById(R.id.exceed);
        LottieAnimationView duobao=window.findViewById(R.id.duobao);
        ImageView desc=window.findViewById(R.id.desc);

        // Six levels, with the last one carrying the top-chance label; level 6 is reached once the
        // user holds five or more codes.
        progress_bar.setLevels(6);
        progress_bar.setLevelTexts(new String[]{"1","2","3","4","5","超高中奖率"});
        // For an ended round (sta 2) with five or more codes, the animation is hidden, the
        // alternate button image is used and the bar is fixed at the top level.
        if (sta==2){
            if (num>4){
                duobao.setVisibility(View.GONE);
                desc.setImageDrawable(getResources().getDrawable(R.drawable.duobao_tk_buttons));

                progress_bar.setCurrentLevel(6);//恒定
                exceed.setText("已超过99%用户");
            }
        }else {
            duobao.setVisibility(View.VISIBLE);
            desc.setImageDrawable(getResources().getDrawable(R.drawable.duobao_tk_button));

            // Maps the code count to a ranking line and level, for example num=5 or more gives 99%
            // and level 6, 4 gives 97%, 3 gives 95%, 2 gives 93%, and 1 gives 90% with level num.
            if (num>4){
                exceed.setText("已超过99%用户");
                progress_bar.setCurrentLevel(6);
            }else if (num>3){
                exceed.setText("已超过97%用户");
                progress_bar.setCurrentLevel(num);
            }else if (num>2){
                exceed.setText("已超过95%用户");
                progress_bar.setCurrentLevel(num);
            }else if (num>1){
                exceed.setText("已超过93%用户");
                progress_bar.setCurrentLevel(num);
            }else {
                exceed.setText("已超过90%用户");
                progress_bar.setCurrentLevel(num);
            }
        }

        progress_bar.setAnimMaxTime(1000);

        TextView number=window.findViewById(R.id.number);
        number.setText(code);

        // The main button closes the dialog and, for a round that is still open, enters the next
        // draw straight away using the current userfirst.
        desc.setOnClickListener(v -> {
            dialog.dismiss();
            HelpConfig.hasdialog=false;

            if (sta!=2){
                if (userfirst==2){
                    HelperUtils.showToast(mActivity,"请稍等...");
                }else if (userfirst==0){
                    start();
                }else if (userfirst==1){
                    start();
                }
            }




        });

        // The second button only closes the dialog and clears the flag.
        window.findViewById(R.id.channel).setOnClickListener(v -> {
            dialog.dismiss();
            HelpConfig.hasdialog=false;
        });

    }

    @Override
    public void onDestroy() {
        // Stops the notice scroller before the activity is torn down; playtext is null-checked
        // because it is only assigned in onLoad.
        if (playtext!=null){
            playtext.stopAutoScroll();
        }
        super.onDestroy();
    }

    /**
     * Horizontal product strip. It keeps the caller's list, so type changes made by the activity
     * show up after notifyDataSetChanged.
     */
    public static class RecyclerHengAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        private Context mContext;
        private List<DuobaoIndex.ProdsBean> mDatas;
        private OnItemClickListener listener;

        public interface OnItemClickListener{
            void onItemClick(int position);
        }

        public void setOnItemClickListener(OnItemClickListener listener){
            this.listener=listener;
        }

        public RecyclerHengAdapter(Context mContext, List<DuobaoIndex.ProdsBean> mDatas) {
            this.mContext = mContext;
            this.mDatas = mDatas;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

            View view = LayoutInflater.from(this.mContext).inflate(R.layout.item_heng_layout, parent, false);

            return new NormalHolder(view);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

            NormalHolder mHolder = (NormalHolder) holder;

            mHolder.textView.setText(mDatas.get(position).getName());

            // type 0 draws the grey background and any other value draws the red, selected
            // background.
            if (mDatas.get(position).getType()==0){//默认
                mHolder.item_layout.setBackgroundResource(R.drawable.duobao_radius_grey_15);
            }else {//选中状态
                mHolder.item_layout.setBackgroundResource(R.drawable.duobao_radius_red_15);
            }

            // The image is loaded only when the product has a non-empty image URL.
            if (!StringUtil.isEmpty(mDatas.get(position).getImgurl())){
                Glide.with(mContext).load(mDatas.get(position).getImgurl()).into(mHolder.img);
            }

            // The click reports the position captured at bind time; the activity's listener uses
            // it to index the same product list.
            mHolder.item_layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (listener!=null){
                        listener.onItemClick(position);
                    }
                }
            });

        }

        @Override
        public int getItemCount() {
            return mDatas.size();
        }

        public class NormalHolder extends RecyclerView.ViewHolder {

            public LinearLayout item_layout;
            public TextView textView;
            public ImageView img;

            public NormalHolder(View itemView) {
                super(itemView);
                item_layout=itemView.findViewById(R.id.item_layout);
                textView=itemView.findViewById(R.id.textView);
                img=itemView.findViewById(R.id.img);

            }

        }

    }

    /**
     * Grid of the user's draw codes, one Integer per cell.
     */
    public static class RecyclerGridAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        private Context mContext;
        private List<Integer> mDatas;

        public RecyclerGridAdapter(Context mContext, List<Integer> mDatas) {
            this.mContext = mContext;
            this.mDatas = mDatas;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

            View view = LayoutInflater.from(this.mContext).inflate(R.layout.item_grid_layout, parent, false);

            return new NormalHolder(view);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

            NormalHolder mHolder = (NormalHolder) holder;

            // Concatenating with "" turns the Integer into text; TextView.setText(int) would treat
            // the number as a string resource id.
            mHolder.code.setText(mDatas.get(position)+"");

        }

        @Override
        public int getItemCount() {
            return mDatas.size();
        }

        public class NormalHolder extends RecyclerView.ViewHolder {

            public TextView code;

            public NormalHolder(View itemView) {
                super(itemView);
                code=itemView.findViewById(R.id.code);
            }

        }

    }

    /**
     * Draw-log rows bound from the activity's shared datas list.
     */
    public static class RecyclerViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        private Context mContext;
        private List<DuobaoList.DataBeanX.DataBean> mDatas;

        public RecyclerViewAdapter(Context mContext, List<DuobaoList.DataBeanX.DataBean> mDatas) {
            this.mContext = mContext;
            this.mDatas = mDatas;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

            View view = LayoutInflater.from(this.mContext).inflate(R.layout.item_view_layout, parent, false);

            return new NormalHolder(view);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

            NormalHolder mHolder = (NormalHolder) holder;

            mHolder.name.setText(mDatas.get(position).getNickname());
            // Prefixing "" makes a String of the code, so setText never receives an int resource
            // id.
            mHolder.code.setText(""+mDatas.get(position).getDraw_code());
            mHolder.time.setText(mDatas.get(position).getTime());

            // Avatars are circle-cropped by Glide and loaded only when the URL is non-empty.
            RequestOptions options = new RequestOptions();
            options.transform(new CircleCrop());
            if (!StringUtil.isEmpty(mDatas.get(position).getAvatar())){
                Glide.with(mContext).load(mDatas.get(position).getAvatar()).apply(options).into(mHolder.img);
            }

            // The divider view is hidden on the last row only; for example, with 10 rows the row
            // at position 9 has none.
            if (mDatas.size()==position+1){
                mHolder.view.setVisibility(View.GONE);
            }else {
                mHolder.view.setVisibility(View.VISIBLE);
            }

        }

        @Override
        public int getItemCount() {
            return mDatas.size();
        }

        public class NormalHolder extends RecyclerView.ViewHolder {

            public TextView name;
            public TextView code;
            public TextView time;
            public ImageView img;

            public View view;

            public NormalHolder(View itemView) {
                super(itemView);
                name=itemView.findViewById(R.id.name);
                img=itemView.findViewById(R.id.img);
                code=itemView.findViewById(R.id.code);
                time=itemView.findViewById(R.id.time);

                view=itemView.findViewById(R.id.view);
            }

        }

    }

}
