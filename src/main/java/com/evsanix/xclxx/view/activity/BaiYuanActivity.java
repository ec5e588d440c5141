/*
 * Runs a screen for a cash-accumulation campaign. getdata fetches the summary and fills the
 * balance, progress bar, countdown, check-in row and task list, then chains getlist for the paged
 * reward log and getfinishlist for two auto-scrolling tickers. Watching a rewarded ad (loadvideo)
 * or claiming a task (lingqu) opens a reward dialog and calls getdata again, so all views are
 * rebuilt from the server each time. The flags loadvideost and lingqust hold -1 while idle and 0
 * while a request is in flight, which blocks repeated taps. A CountDownTimer and two
 * java.util.Timer tickers run alongside, and onDestroy cancels all three.
 */
package com.evsanix.xclxx.view.activity;

import android.animation.FloatEvaluator;
import android.animation.ValueAnimator;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.ArrayMap;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.LinearInterpolator;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.request.RequestOptions;
import com.evsanix.xclxx.R;
import com.evsanix.xclxx.ad.AdLoad;
import com.evsanix.xclxx.net.AsyncCallBack;
import com.evsanix.xclxx.net.AsyncConnection;
import com.evsanix.xclxx.utils.HelperUtils;
import com.evsanix.xclxx.view.BaseActivity;
import com.evsanix.xclxx.view.custom.CustomScrollView;
import com.evsanix.xclxx.view.dialog.ShareDialog;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class BaiYuanActivity extends BaseActivity {
    /**
     * Countdown until the accumulated cash expires. startTimer replaces it with a new one each
     * time getdata reports an active campaign.
     */
    private CountDownTimer timer;
    /**
     * Scrolls the top ticker every 2000 ms. Its ticks arrive on a background thread and are posted
     * to the UI thread.
     */
    private Timer topTimer;
    /**
     * Ticker for the list inside the first-reward dialog. Either button of that dialog cancels it
     * and sets it to null.
     */
    private Timer dialogTimer;
    /**
     * Footer of the log list that shows the load status text. It stays hidden until the first
     * result or failure arrives.
     */
    private View bottom;
    private ListView listview;
    private ListView toplistview;
    private CustomScrollView scrollview;
    private ListView dialoglistview;
    /**
     * 1-based page of the log request. A full reload resets it to 1, and it only advances when the
     * previous load did not fail, so a failed page is requested again.
     */
    private int page = 1;
    private int page_limit = 15;
    /**
     * True only when the last page came back with exactly page_limit rows.
     */
    private boolean hasmore = false;
    private boolean iserror = false;
    /**
     * Set while a log page request is pending, so the scroll listener cannot start a second one.
     */
    private boolean loaddata = false;
    /**
     * Finger Y at ACTION_DOWN (y1) and at the latest ACTION_MOVE (y2). Their difference tells the
     * drag direction.
     */
    private float y1 = 0f;
    private float y2 = 0f;
    /**
     * Vertical offset of the log list in pixels, estimated by getScrollY. hasscrolly records that
     * the list has moved away from its top since the last touch.
     */
    private int scrolly = 0;
    private boolean hasscrolly = false;
    private List<ArrayMap<String, Object>> list = new ArrayList<>();
    /**
     * Button state from the server. 0 enables the watch-video button and 2 shows the "continue
     * tomorrow" toast. -1 means no data has arrived yet.
     */
    private int btn_st = -1;
    private int loadvideost = -1;
    /**
     * Finished-withdrawal records shared by the top ticker adapter and the dialog ticker adapter.
     * Both read it through a modulo index.
     */
    private List<ArrayMap<String, Object>> finishlist = new ArrayList<>();
    private int lingqust = -1;
    @Override
    protected void onLoadContentView() {
        setContentView(R.layout.activity_baiyuan);
    }
    @Override
    protected void onLoad(Bundle savedInstanceState) {
        // The header spacer takes the status bar height, so content starts below the transparent
        // status bar.
        setStatusBarFullTransparent(false);
        TextView topheight = findViewById(R.id.topheight);
        RelativeLayout.LayoutParams topheightParams = (RelativeLayout.LayoutParams) topheight.getLayoutParams();
        topheightParams.height = getStatusBarHeight();
        topheight.setLayoutParams(topheightParams);
        findViewById(R.id.back).setOnClickListener(v -> {
            finish();
        });
        findViewById(R.id.guize).setOnClickListener(v -> {
            showTipsDialog("规则说明", "1.活动金额跟“我的金币”账户无关，累计到100元即可提现到微信钱包；<br/>" +
                    "2.用户在活动中可通过看视频、每天登录、做任务等方式获得金额；<br/>" +
                    "3.需要在页面规定时间内积累到100元，否则所积累的现金会失效并重新开始；<br/>" +
                    "4.禁止使用作弊或其它不正当手段刷取金额，一经发现收回已发现金，并追究相关责任。", "好的", true, null);
        });
        scrollview = findViewById(R.id.scrollview);
        listview = findViewById(R.id.listview);
        listview.setVerticalFadingEdgeEnabled(false);
        listview.setVerticalScrollBarEnabled(false);
        listview.setSelector(new ColorDrawable(Color.TRANSPARENT));
        // The footer is added before setAdapter and is counted by getCount of the list view. That
        // is why the load-more check below compares against the total count minus one.
        bottom = View.inflate(mContext, R.layout.item_listview_bottom, null);
        bottom.setVisibility(View.GONE);
        listview.addFooterView(bottom);
        listview.setAdapter(adapter);
        listview.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Loads the next page only once scrolling has stopped and no request is pending.
                if(AbsListView.OnScrollListener.SCROLL_STATE_IDLE == scrollState && !loaddata){
                    int totalItemCount = view.getCount();
                    int lastVisibleItem = view.getLastVisiblePosition();
                    // The last visible position equals the total count minus one only when the
                    // footer is on screen. Example: 15 rows plus the footer give a count of 16, so
                    // the load runs when position 15 is visible.
                    if(hasmore && lastVisibleItem == (totalItemCount - 1)) {
                        loaddata = true;
                        // After a failure the page number is kept, so the same page is fetched
                        // again.
                        if(!iserror) {
                            page++;
                        }
                        getlist(false);
                    }
                }
            }

            // Maps each position that has been first visible to its last measured height and top.
            // getScrollY sums these values.
            private SparseArray recordSp = new SparseArray(0);
            private int mCurrentfirstVisibleItem = 0;

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                mCurrentfirstVisibleItem = firstVisibleItem;
                View firstView = view.getChildAt(0);
                if (null != firstView) {
                    ItemRecod itemRecod = (ItemRecod) recordSp.get(firstVisibleItem);
                    if (null == itemRecod) {
                        itemRecod = new ItemRecod();
                    }
                    itemRecod.height = firstView.getHeight();
                    itemRecod.top = firstView.getTop();
                    recordSp.append(firstVisibleItem, itemRecod);
                    scrolly = getScrollY();
                    if(scrolly > 0){
                        hasscrolly = true;
                    }
                }
            }

            // Estimates the scroll offset as the sum of the recorded heights above the first
            // visible item minus that item's top. Example: rows 0 and 1 recorded at 70 px each and
            // row 2 first visible with top -20 give 140 - (-20) = 160. Positions never seen as
            // first visible (skipped by a fast fling) add 0.
            private int getScrollY() {
                int height = 0;
                ItemRecod itemRecod = null;
                for (int i = 0; i < mCurrentfirstVisibleItem; i++) {
                    itemRecod = (ItemRecod) recordSp.get(i);
                    if(null != itemRecod) {
                        height += itemRecod.height;
                    }
                }
                itemRecod = (ItemRecod) recordSp.get(mCurrentfirstVisibleItem);
                if (null == itemRecod) {
                    itemRecod = new ItemRecod();
                }
                return height - itemRecod.top;
            }

            class ItemRecod {
                int  height = 0;
                int  top = 0;
            }
        });
        // Decides whether the outer CustomScrollView may take the gesture from the inner log list.
        // It returns false, so the ListView still handles every event itself.
        listview.setOnTouchListener((v, event) -> {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    y1 = event.getY();
                    break;
                case MotionEvent.ACTION_MOVE:
                    y2 = event.getY();
                    break;
                case MotionEvent.ACTION_UP:
                    break;
            }
            // With the list at its top, the first touch after it was scrolled hands interception
            // back to the outer view. Otherwise the list keeps the gesture only when the outer
            // view is scrolled to its bottom (scrollY plus height equals the child's measured
            // height) and the finger is moving up or has not moved.
            if(scrolly == 0){
                if(hasscrolly) {
                    hasscrolly = false;
                    scrollview.requestDisallowInterceptTouchEvent(false);
                }else{
                    if(scrollview.getScrollY() + scrollview.getHeight() == scrollview.getChildAt(0).getMeasuredHeight()){
                        if(y2 - y1 <= 0){
                            scrollview.requestDisallowInterceptTouchEvent(true);
                        }else{
                            scrollview.requestDisallowInterceptTouchEvent(false);
                        }
                    }
                }
            }else{
                // While the list is scrolled away from its top, it keeps every gesture.
                hasscrolly = true;
                scrollview.requestDisallowInterceptTouchEvent(true);
            }
            return false;
        });
        findViewById(R.id.num).setOnClickListener(v->{
            if(btn_st == 0) {
                loadvideo();
            }else if(btn_st == 2){
                showToast("明天继续");
            }
        });
        // The loading dialog opened here is closed by each getdata callback.
        HelperUtils.loadDialog(mContext);
        loadtopview();
        getdata();
    }

    private void loadtopview(){
        toplistview = findViewById(R.id.toplistview);
        toplistview.setVerticalFadingEdgeEnabled(false);
        toplistview.setVerticalScrollBarEnabled(false);
        toplistview.setSelector(new ColorDrawable(Color.TRANSPARENT));
        toplistview.setAdapter(new BaseAdapter() {
            @Override
            public int getCount() {
                // Reports Integer.MAX_VALUE rows whenever any record exists, so the ticker can
                // scroll without end. getView maps each position back with the modulo.
                return finishlist.size() > 0 ? Integer.MAX_VALUE : 0;
            }
            @Override
            public Object getItem(int position) {
                return null;
            }
            @Override
            public long getItemId(int position) {
                return 0;
            }
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View item = convertView;
                if(item == null){
                    item = LayoutInflater.from(mContext).inflate(R.layout.item_baiyuan_top_list, null);
                }
                // The modulo wraps the position. Example: with 4 records, position 9 shows record
                // 1.
                ArrayMap<String, Object> data = finishlist.get(position % finishlist.size());
                setText(item, R.id.title, "" + data.get("username") + data.get("title1") + "<font color='#fbe20f'>" + data.get("jine") + "元</font>");
                setText(item, R.id.done_date, data.get("time"));
                ImageView avatar = item.findViewById(R.id.avatar);
                RequestOptions options = new RequestOptions();
                options.transform(new CircleCrop());
                // Glide is skipped once the activity is finishing.
                if(!mActivity.isFinishing()) {
                    Glide.with(mContext)
                            .load(data.get("avatar"))
                            .apply(options)
                            .into(avatar);
                }
                return item;
            }
        });
        // Returning true consumes every touch, so the user cannot drag the ticker. Only the timer
        // moves it.
        toplistview.setOnTouchListener((v, event) -> {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    break;
                case MotionEvent.ACTION_MOVE:
                    break;
                case MotionEvent.ACTION_UP:
                    break;
            }
            return true;
        });
        // Starts at once and repeats every 2000 ms, scrolling by 21 dp over 500 ms. The view call
        // is posted to the UI thread because TimerTask runs on the Timer's own thread.
        topTimer = new Timer();
        topTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                runOnUiThread(()->{
                    toplistview.smoothScrollBy(diptopx(21), 500);
                });
            }
        }, 0, 2000);
    }

    /**
     * Runs in two steps: it first fetches a ticket, then shows the rewarded ad with that ticket.
     * Every outcome sets the guard back to -1, so the button works again after a failure.
     */
    private void loadvideo(){
        if(loadvideost != -1) {
            return;
        }
        loadvideost = 0;
        AsyncConnection connection = new AsyncConnection(mContext, new AsyncCallBack() {
            @Override
            public void onSuccess(ArrayMap<String, Object> result) {
                AdLoad.getInstance().loadTopOnAd(mContext, 12, tostring(result.get("ticket")), new AdLoad.LoadAdCallBack() {
                    @Override
                    public void onClose(ArrayMap<String, Object> extra) {
                        loadvideost = -1;
                        // On close, the ad extras carry the server's new state under "help2".
                        // btn_st is updated before the reward dialog opens, so that dialog's
                        // button matches the new state.
                        ArrayMap<String, Object> data = (ArrayMap<String, Object>) extra.get("help2");
                        btn_st = parseint(data.get("btn_st"));
                        showjiangli(tostring(data.get("coin")), tostring(data.get("diff_coin")), tostring(data.get("sum_coin")));
                        getdata();
                    }

                    @Override
                    public void onOhter() {
                        loadvideost = -1;
                    }
                });
            }
            @Override
            public void onError() {
                loadvideost = -1;
            }
            @Override
            public void onFail(ArrayMap<String, Object> result, Context mContext) {
                super.onFail(result, mContext);
                loadvideost = -1;
            }
        }, "GET");
        connection.execute("https://api.example/api/v2/reward/help2/click", null);
    }

    private void getdata(){
        AsyncConnection connection = new AsyncConnection(mContext, new AsyncCallBack() {
            @Override
            public void onSuccess(ArrayMap<String, Object> result) {
                // The log list and the ticker data load only after the summary has arrived.
                getlist(true);
                getfinishlist();
                // The listener is bound again on each refresh, so the dialog uses the latest coin
                // and diff_coin values.
                findViewById(R.id.tixian).setOnClickListener(v -> {
                    showtixian(tostring(result.get("coin")), tostring(result.get("diff_coin")));
                });
                findViewById(R.id.tixian).setVisibility(View.VISIBLE);
                setText(R.id.coin, result.get("coin"));
                setText(R.id.diff_coin, "仅差" + result.get("diff_coin") + "可提现");
                ProgressBar progress = findViewById(R.id.diff_coin_progress);
                // coin is in yuan on a 0 to 100 scale. Multiplying it by 100 against a maximum of
                // 10000 keeps two decimals. Example: coin 37.5 gives progress 3750, which fills
                // 37.5% of the bar.
                progress.setMax(10000);
                progress.setProgress((int)(Double.parseDouble(tostring(result.get("coin"))) * 100));
                TextView diff_coin = findViewById(R.id.diff_coin);
                LinearLayout.LayoutParams diffcoinParams = (LinearLayout.LayoutParams) diff_coin.getLayoutParams();
                // Moves the label along a 186 dp track in proportion to coin. Example: coin 37.5
                // puts its left margin at 0.375 of 186 dp, converted to pixels and truncated.
                diffcoinParams.leftMargin = (int)(diptopx(186) * (Double.parseDouble(tostring(result.get("coin"))) / 100));
                diff_coin.setLayoutParams(diffcoinParams);
                btn_st = parseint(result.get("btn_st"));
                // The count text on the button shows only when the button is active (btn_st 0).
                setText(R.id.num, btn_st == 0 ? result.get("num") : "");
                findViewById(R.id.num).setBackgroundResource(btn_st == 0 ? R.drawable.baiyuan_btn : R.drawable.baiyuan_btn_hui);
                int status = parseint(result.get("status"));
                // Status 0 or 1 means the campaign is running. 1 also opens the first-reward
                // dialog. Any other value means the cash has expired, and a dialog offers a
                // restart.
                if(status == 0 || status == 1) {
                    // The server sends time in seconds. It is converted to milliseconds for the
                    // formatter and given to startTimer as seconds.
                    setText(R.id.time, HelperUtils.stringForTimeDay(parseint(result.get("time")) * 1000) + "后现金失效");
                    startTimer(parseint(result.get("time")));
                    if(status == 1) {
                        showfirst(tostring(result.get("coin")));
                    }
                }else{
                    setText(R.id.time, "现金失效");
                    showshixiao();
                }
                checklist((List<ArrayMap<String, Object>>) result.get("task_login"));
                tasklist((List<ArrayMap<String, Object>>) result.get("task_zhuan"));
                HelperUtils.removeLoadDialog();
            }
            @Override
            public void onError() {
                HelperUtils.removeLoadDialog();
            }
            @Override
            public void onFail(ArrayMap<String, Object> result, Context mContext) {
                super.onFail(result, mContext);
                HelperUtils.removeLoadDialog();
            }
        }, "GET");
        connection.execute("https://api.example/api/v2/reward/help2/index", null);

    }
    private void getfinishlist(){
        AsyncConnection connection = new AsyncConnection(mContext, new AsyncCallBack() {
            @Override
            public void onSuccess(ArrayMap<String, Object> result) {
                // The records are replaced, not appended, so repeated refreshes do not grow the
                // ticker.
                finishlist.clear();
                finishlist.addAll((List<ArrayMap<String, Object>>) result.get("data"));
                // The dialog ticker exists only after showfirst has run, so it is notified only
                // when it is set.
                if(dialoglistview != null) {
                    ((BaseAdapter) dialoglistview.getAdapter()).notifyDataSetChanged();
                }
                if(toplistview != null) {
                    ((BaseAdapter) toplistview.getAdapter()).notifyDataSetChanged();
                    toplistview.setVisibility(View.VISIBLE);
                }
            }
        }, "GET");
        connection.execute("https://api.example/api/v2/reward/help2/tx", null);
    }

    /**
     * Animates the main progress bar from start to newscore on the same 0 to 10000 scale, and
     * moves the label as getdata does. Example: p 5000 puts the label at half of 186 dp.
     */
    public void autoProgress(int start, int newscore, int duration) {
        ValueAnimator valueAnimator = ValueAnimator.ofInt(start, newscore);
        valueAnimator.addUpdateListener(animation -> {
            int p = (Integer) animation.getAnimatedValue();
            ProgressBar progress = findViewById(R.id.diff_coin_progress);
            progress.setProgress(p);
            TextView diff_coin = findViewById(R.id.diff_coin);
            LinearLayout.LayoutParams diffcoinParams = (LinearLayout.LayoutParams) diff_coin.getLayoutParams();
            diffcoinParams.leftMargin = (int)(diptopx(186) * (p / 10000f));
            diff_coin.setLayoutParams(diffcoinParams);
        });
        valueAnimator.setInterpolator(new LinearInterpolator());
        valueAnimator.setDuration(duration);
        valueAnimator.start();
    }

    /**
     * Counts a TextView from start to newscore. The pattern shows one or two decimals: 7 becomes
     * "7.0" and 12.5 becomes "12.5".
     */
    private void autoIncrement(TextView view, float start, float newscore, long duration) {
        ValueAnimator valueAnimator = ValueAnimator.ofFloat(start, newscore);
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            private FloatEvaluator evalutor = new FloatEvaluator();
            private DecimalFormat format = new DecimalFormat("####0.0#");

            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float fraction = animation.getAnimatedFraction();
                float p = evalutor.evaluate(fraction, start, newscore);
                view.setText(format.format(p));
            }
        });
        valueAnimator.setDuration(duration);
        valueAnimator.start();
    }
    /**
     * Any earlier countdown is cancelled first, so only one ticks and only one onFinish triggers a
     * reload.
     */
    private void startTimer(int seconds){
        if(timer != null) {
            timer.cancel();
            timer = null;
        }
        timer = new CountDownTimer(1000L * seconds, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // One second is added to the remaining milliseconds before the value is formatted.
                setText(R.id.time, HelperUtils.stringForTimeDay((int)(millisUntilFinished + 1000)) + "后现金失效");
            }
            @Override
            public void onFinish() {
                // When the countdown ends, the summary is fetched again, and the server's status
                // decides whether the expired dialog appears.
                getdata();
            }
        };
        timer.start();
    }
    /**
     * Rebuilds the check-in row from scratch on each refresh. Each entry gets one fifth of the row
     * width after 22 dp is removed.
     */
    private void checklist(List<ArrayMap<String, Object>> checklist){
        LinearLayout layout = findViewById(R.id.checklist);
        layout.removeAllViews();
        // Uses the row's current laid-out width. Example: 1080 px minus 22 dp at density 3 (66 px)
        // gives 1014 / 5 = 202 px per entry.
        int itemwidth = (layout.getWidth() - diptopx(22)) / 5;
        View item;
        for (int i = 0; i < checklist.size(); i++) {
            ArrayMap<String, Object> itemdata = checklist.get(i);
            item = View.inflate(this, R.layout.item_baiyuan_checklist, null);
            setText(item, R.id.jine, itemdata.get("jine"));
            setText(item, R.id.txt, itemdata.get("txt"));
            // st 1 and 2 draw the entry in muted colours with the grey envelope. st 0 and 3 use
            // the bright colours.
            int st = parseint(itemdata.get("st"));
            ((TextView) item.findViewById(R.id.jine)).setTextColor(Color.parseColor(st == 1 || st == 2 ? "#ffd1b1" : "#ffd500"));
            ((TextView) item.findViewById(R.id.jine_tag)).setTextColor(Color.parseColor(st == 1 || st == 2 ? "#ffd1b1" : "#ffd500"));
            ((ImageView) item.findViewById(R.id.hongbao)).setImageResource(st == 1 || st == 2 ? R.drawable.baiyuan_hongbao_hui : R.drawable.baiyuan_hongbao);
            // Any st above 0 replaces the text with a badge image, chosen by st as 1, 2 or any
            // other value. Only st 3 makes the entry claimable.
            if(st > 0){
                ((ImageView) item.findViewById(R.id.st)).setImageResource(st == 1 ? R.drawable.baiyuan_hongbao_yl : st == 2 ? R.drawable.baiyuan_hongbao_gq : R.drawable.baiyuan_hongbao_lq);
                item.findViewById(R.id.txt).setVisibility(View.GONE);
                item.findViewById(R.id.st).setVisibility(View.VISIBLE);
                if(st == 3){
                    item.setOnClickListener(v -> {
                        // Shares the claim guard with the task list, so one claim at a time can be
                        // in flight.
                        if(lingqust == -1){
                            lingqust = 0;
                            lingqu(parseint(itemdata.get("id")));
                        }
                    });
                }
            }
            layout.addView(item, new LinearLayout.LayoutParams(itemwidth, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
    }
    /**
     * Rebuilds the task rows on each refresh. The first row hides its divider line.
     */
    private void tasklist(List<ArrayMap<String, Object>> tasklist){
        LinearLayout layout = findViewById(R.id.tasklist);
        layout.removeAllViews();
        ArrayMap<String, Object> itemdata;
        View item;
        for (int i = 0; i < tasklist.size(); i++) {
            itemdata = tasklist.get(i);
            item = View.inflate(this, R.layout.item_baiyuan_tasklist, null);
            if(i == 0){
                item.findViewById(R.id.line).setVisibility(View.GONE);
            }
            setText(item, R.id.title, itemdata.get("title"));
            setText(item, R.id.desc, itemdata.get("desc"));
            int st = parseint(itemdata.get("st"));
            int id = parseint(itemdata.get("id"));
            // Task id 8 always opens ShareDialog as an activity, whatever its st.
            if(id == 8){
                ((ImageView) item.findViewById(R.id.st)).setImageResource(R.drawable.baiyuan_rw_yq);
                item.setOnClickListener(v -> {
                    startActivity(new Intent(mActivity, ShareDialog.class));
                });
            }else{
                ((ImageView) item.findViewById(R.id.st)).setImageResource(st == 0 ? R.drawable.baiyuan_rw_go : st == 1 ? R.drawable.baiyuan_rw_hui : R.drawable.baiyuan_rw_lq);
                item.setOnClickListener(v -> {
                    // st 0 closes this screen and returns to the previous one. st 2 claims the
                    // reward. st 1 shows the grey icon and does nothing on tap.
                    if(st == 0) {
                        finish();
                    }else if(st == 2){
                        if(lingqust == -1){
                            lingqust = 0;
                            lingqu(id);
                        }
                    }
                });
            }
            layout.addView(item, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
    }
    /**
     * Claims the reward for the given task or check-in id, passed as a query parameter. Every
     * outcome clears the guard, and success shows the reward and refreshes the screen.
     */
    private void lingqu(int id){
        AsyncConnection connection = new AsyncConnection(mContext, new AsyncCallBack() {
            @Override
            public void onSuccess(ArrayMap<String, Object> result) {
                lingqust = -1;
                showjiangli(tostring(result.get("coin")), tostring(result.get("diff_coin")), tostring(result.get("sum_coin")));
                getdata();
            }
            @Override
            public void onError() {
                lingqust = -1;
            }
            @Override
            public void onFail(ArrayMap<String, Object> result, Context mContext) {
                super.onFail(result, mContext);
                lingqust = -1;
            }
        }, "GET");
        connection.execute("https://api.example/api/v2/reward/help2/task?id=" + id, null);
    }
    private void showjiangli(String coin, String diff_coin, String sum_coin){
        AlertDialog dialog = new AlertDialog.Builder(this).create();
        Window window = dialog.getWindow();
        // The content is set after show(), because AlertDialog installs its own layout when it is
        // first shown. setCancelable(false) leaves the buttons as the only way to close it.
        dialog.show();
        window.setContentView(R.layout.dialog_baiyuan_zhang);
        dialog.setCancelable(false);
        window.findViewById(R.id.close).setOnClickListener(v -> {
            dialog.dismiss();
        });
        setText(window, R.id.coin, "恭喜获得" + coin + "元");
        setText(window, R.id.diff_coin, "仅差<font color='#e22d1e'>" + diff_coin + "</font>元可提现");
        setText(window, R.id.sum_coin, sum_coin);
        ((ImageView) window.findViewById(R.id.btn)).setImageResource(btn_st == 0 ? R.drawable.baiyuan_zhang_dialog_btn : R.drawable.baiyuan_btn_hui);
        // The button image and its action both read btn_st as it is when the dialog opens. Tapping
        // starts another video only when the button is active.
        window.findViewById(R.id.btn).setOnClickListener(v -> {
            dialog.dismiss();
            if(btn_st == 0) {
                loadvideo();
            }
        });
    }
    private void showfirst(String coin){
        AlertDialog dialog = new AlertDialog.Builder(this).create();
        Window window = dialog.getWindow();
        dialog.show();
        window.setContentView(R.layout.dialog_baiyuan_jiangli);
        dialog.setCancelable(false);
        // Both exits cancel the ticker. Without this, the Timer would keep scrolling the dismissed
        // dialog's list.
        window.findViewById(R.id.close).setOnClickListener(v -> {
            dialog.dismiss();
            if(dialogTimer != null) {
                dialogTimer.cancel();
                dialogTimer = null;
            }
        });
        setText(window, R.id.coin, coin);
        window.findViewById(R.id.btn).setOnClickListener(v -> {
            dialog.dismiss();
            if(dialogTimer != null) {
                dialogTimer.cancel();
                dialogTimer = null;
            }
        });
        // Kept in a field so getfinishlist can notify this adapter when new records arrive after
        // the dialog opens.
        dialoglistview = window.findViewById(R.id.listview);
        dialoglistview.setVerticalFadingEdgeEnabled(false);
        dialoglistview.setVerticalScrollBarEnabled(false);
        dialoglistview.setSelector(new ColorDrawable(Color.TRANSPARENT));
        dialoglistview.setAdapter(new BaseAdapter() {
            @Override
            public int getCount() {
                return finishlist.size() > 0 ? Integer.MAX_VALUE : 0;
            }
            @Override
            public Object getItem(int position) {
                return null;
            }
            @Override
            public long getItemId(int position) {
                return 0;
            }
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View item = convertView;
                if(item == null){
                    item = LayoutInflater.from(mContext).inflate(R.layout.item_baiyuan_dialog_list, null);
                }
                ArrayMap<String, Object> data = finishlist.get(position % finishlist.size());
                setText(item, R.id.title, data.get("title"));
                setText(item, R.id.done_date, data.get("done_date"));
                ImageView avatar = item.findViewById(R.id.avatar);
                RequestOptions options = new RequestOptions();
                options.transform(new CircleCrop());
                if(!mActivity.isFinishing()) {
                    Glide.with(mContext)
                            .load(data.get("avatar"))
                            .apply(options)
                            .into(avatar);
                }
                return item;
            }
        });
        dialoglistview.setOnTouchListener((v, event) -> {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    break;
                case MotionEvent.ACTION_MOVE:
                    break;
                case MotionEvent.ACTION_UP:
                    break;
            }
            return true;
        });
        dialogTimer = new Timer();
        dialogTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                runOnUiThread(()->{
                    // Scrolls 80 dp per tick, once every 2000 ms.
                    dialoglistview.smoothScrollBy(diptopx(80), 500);
                });
            }
        }, 0, 2000);
    }
    private void showtixian(String coin, String diff_coin) {
        AlertDialog dialog = new AlertDialog.Builder(this).create();
        Window window = dialog.getWindow();
        dialog.show();
        window.setContentView(R.layout.dialog_baiyuan_jindu);
        dialog.setCancelable(false);
        window.findViewById(R.id.close).setOnClickListener(v -> {
            dialog.dismiss();
        });
        setText(window, R.id.diff_coin, "仅差" + diff_coin + "可提现");
        ProgressBar progress = window.findViewById(R.id.diff_coin_progress);
        progress.setMax(10000);
        // Uses the same scale as the main bar. Example: coin 50 gives 5000 of 10000.
        progress.setProgress((int)(Double.parseDouble(coin) * 100));
        TextView diff_coin_tv = window.findViewById(R.id.diff_coin);
        RelativeLayout.LayoutParams diffcoinParams = (RelativeLayout.LayoutParams) diff_coin_tv.getLayoutParams();
        // Uses the same position rule as the main label, plus a fixed 55 dp offset and
        // RelativeLayout parameters for this layout. Example: coin 50 gives 93 dp + 55 dp.
        diffcoinParams.leftMargin = (int)(diptopx(186) * (Double.parseDouble(coin) / 100)) + diptopx(55);
        diff_coin_tv.setLayoutParams(diffcoinParams);

        ((ImageView) window.findViewById(R.id.btn)).setImageResource(btn_st == 0 ? R.drawable.baiyuan_zhang_dialog_btn : R.drawable.baiyuan_btn_hui);
        window.findViewById(R.id.btn).setOnClickListener(v -> {
            dialog.dismiss();
            if(btn_st == 0) {
                loadvideo();
            }
        });
    }
    private void showshixiao(){
        AlertDialog dialog = new AlertDialog.Builder(this).create();
        Window window = dialog.getWindow();
        dialog.show();
        window.setContentView(R.layout.dialog_baiyuan_new);
        dialog.setCancelable(false);
        // Both buttons reload the summary after the expired dialog closes.
        window.findViewById(R.id.close).setOnClickListener(v -> {
            dialog.dismiss();
            getdata();
        });
        window.findViewById(R.id.btn).setOnClickListener(v -> {
            dialog.dismiss();
            getdata();
        });
    }

    private BaseAdapter adapter = new BaseAdapter(){
        @Override
        public int getCount() {
            return list.size();
        }
        @Override
        public Object getItem(int position) {
            return null;
        }
        @Override
        public long getItemId(int position) {
            return 0;
        }
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = convertView;
            if(view == null){
                view = LayoutInflater.from(mContext).inflate(R.layout.item_baiyuan_list, null);
            }
            // Returns the bare recycled or new view when the list is empty.
            if(list.size() == 0) {
                return view;
            }
            ArrayMap<String, Object> data = list.get(position);
            setText(view, R.id.title, data.get("title"));
            setText(view, R.id.category, data.get("category"));
            setText(view, R.id.coin, data.get("coin") + "元");
            return view;
        }
    };
    /**
     * When load_loading is true, this is a full reload that starts again at page 1. When it is
     * false, it fetches the page already set by the scroll listener.
     */
    private void getlist(boolean load_loading){
        if(load_loading){
            page = 1;
        }
        AsyncConnection connection = new AsyncConnection(mContext, new AsyncCallBack() {
            @Override
            public void onSuccess(ArrayMap<String, Object> result) {
                iserror = false;
                // The first page clears the old rows and scrolls back to the top before the new
                // rows are added.
                if(page == 1){
                    listview.setSelection(0);
                    list.clear();
                    hasmore = true;
                }
                List<ArrayMap<String, Object>> rows = (List<ArrayMap<String, Object>>) result.get("data");
                list.addAll(rows);
                // A full page means more may follow. Example: 15 rows keep loading on, and 7 rows
                // end the list.
                hasmore = rows.size() == page_limit;
                if(list.size() == 0){
                    setText(bottom, R.id.item_bottom, "暂无数据");
                }else {
                    setText(bottom, R.id.item_bottom, hasmore ? "加载中..." : "已无更多数据");
                }

                bottom.setVisibility(View.VISIBLE);

                LinearLayout.LayoutParams listviewParams = (LinearLayout.LayoutParams) listview.getLayoutParams();
                // Sizes the list to 70 dp per row plus 60 dp for the footer, capped at 500 dp.
                // Example: 3 rows give 270 dp, and 7 rows would give 550 dp, so they stop at 500
                // dp. Beyond the cap the list scrolls inside the outer scroll view.
                listviewParams.height = Math.min(diptopx(70) * list.size() + diptopx(60), diptopx(500));
                listview.setLayoutParams(listviewParams);

                adapter.notifyDataSetChanged();
                // Clearing the flag lets the scroll listener request the next page.
                loaddata = false;
            }
            @Override
            public void onFail(ArrayMap<String, Object> result, Context mContext) {
                super.onFail(result, mContext);
                // Marks the failure, so the next load-more trigger requests the same page again.
                iserror = true;
                setText(bottom, R.id.item_bottom, "加载失败");
                bottom.setVisibility(View.VISIBLE);
                adapter.notifyDataSetChanged();
                loaddata = false;
            }
        }, "GET");
        connection.execute("https://api.example/api/v2/reward/help2/logs?page=" + page + "&per_page=" + page_limit, null);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops the countdown and both tickers, so none touches views after the activity is
        // gone.
        if(timer != null) {
            timer.cancel();
            timer = null;
        }
        if(topTimer != null) {
            topTimer.cancel();
            topTimer = null;
        }
        if(dialogTimer != null) {
            dialogTimer.cancel();
            dialogTimer = null;
        }
    }

}
