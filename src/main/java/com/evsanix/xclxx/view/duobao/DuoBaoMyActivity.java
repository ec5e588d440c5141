/*
 * Lists the user's draw entries page by page. setList() requests page N with a GET, appends the
 * rows to a list shared with RecyclerViewAdapter, and adjusts the SmartRefreshLayout: pull-down
 * resets to page 1 and pull-up advances the page. Each row shows a status taken from lucky and st,
 * together with a four-column grid of the user's codes from RecyclerGridAdapter, where the winning
 * code is marked. A winning row shows a button that opens DuoBaoClaimPrizeActivity. The page
 * counter, row list and refresh layout are shared by the request callback and the gesture
 * listeners, which are attached only after a non-empty page arrives.
 */
package com.evsanix.xclxx.view.duobao;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.ArrayMap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.evsanix.xclxx.R;
import com.evsanix.xclxx.net.AsyncCallBack;
import com.evsanix.xclxx.net.AsyncConnection;
import com.evsanix.xclxx.view.BaseActivity;
import com.evsanix.xclxx.view.duobao.bean.DuobaoMy;
import com.evsanix.xclxx.view.duobao.bean.DuobaoMyList;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;
import java.util.List;

public class DuoBaoMyActivity extends BaseActivity {

    private RecyclerView recycler_view;
    private LinearLayout nodata;
    /**
     * The same list instance is handed to the adapter, so appends in the callback and clears in
     * the refresh listener change what the adapter shows once it is notified.
     */
    private List<DuobaoMy.DataBeanX.DataBean> list = new ArrayList<>();
    private RecyclerViewAdapter viewAdapter = null;
    /**
     * 1-based page index sent in the URL; load-more increments it, refresh resets it, and the
     * failure handlers never lower it below 1.
     */
    private int page = 1; //默认等于1
    /**
     * Static so the static nested adapter can read it when deciding on the footer; it is also the
     * per_page size sent to the server.
     */
    private static int page_limit = 10;
    private SmartRefreshLayout smartrefresh;

    @Override
    protected void onLoad(Bundle savedInstanceState) {
        setContentView(R.layout.activity_duobao_my);
        setStatusBarFullTransparent(true);// 设置透明状态栏
        TextView topheight = findViewById(R.id.topheight);
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) topheight.getLayoutParams();
        layoutParams.height = getStatusBarHeight();
        topheight.setLayoutParams(layoutParams);

        smartrefresh = findViewById(R.id.smartrefresh);
        recycler_view = findViewById(R.id.recycler_view);
        nodata = findViewById(R.id.nodata);
        findViewById(R.id.back).setOnClickListener(view -> finish());

        // The list field is newly created at this point, so the clear only has an effect if it
        // already holds rows.
        if (list.size() > 0) {
            list.clear();
        }
        setList();
    }

    private void setList() {
        AsyncCallBack asyncCallBack = new AsyncCallBack() {
            @Override
            public void onSuccess(ArrayMap<String, Object> result) {
                if (!StringUtil.isEmpty(result)) {
                    JSONObject object = new JSONObject();
                    object.putAll(result);
                    DuobaoMy duobaoMy = object.toJavaObject(DuobaoMy.class);
                    if (!StringUtil.isEmpty(duobaoMy)) {
                        // The refresh indicator is stopped on every parsed response, whether or
                        // not it has rows.
                        smartrefresh.finishRefresh();
                        // An empty first page shows the no-data view; an empty later page ends
                        // loading and keeps the rows.
                        if (!StringUtil.isEmpty(duobaoMy.getData().getData())) {
                            // Hides the no-data view in case an earlier empty result showed it.
                            nodata.setVisibility(View.GONE);
                            smartrefresh.setVisibility(View.VISIBLE);
                            // Rows are appended, never replaced; the refresh listener empties the
                            // list before asking for page 1 again.
                            for (int i = 0; i < duobaoMy.getData().getData().size(); i++) {
                                list.add(duobaoMy.getData().getData().get(i));
                            }

                            // The adapter is created with the first non-empty page and reused
                            // afterwards; later pages only notify it.
                            if (viewAdapter == null) {
                                LinearLayoutManager layoutManager = new LinearLayoutManager(mActivity);
                                layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
                                recycler_view.setLayoutManager(layoutManager);
                                viewAdapter = new RecyclerViewAdapter(mActivity, list);
                                recycler_view.setAdapter(viewAdapter);
                            } else {
                                viewAdapter.notifyDataSetChanged();
                            }

                            // Based on the total rows loaded: with 7 rows after page 1 both pull
                            // gestures are turned off, and with 10 or more they stay on.
                            if (list.size() < page_limit) {
                                smartrefresh.setEnableRefresh(false); //禁用下拉刷新功能
                                smartrefresh.setEnableLoadMore(false);
                            } else {
                                smartrefresh.setEnableRefresh(true); //启用下拉刷新功能
                                smartrefresh.setEnableLoadMore(true);
                            }

                            // Based on this page alone: a full page of 10 finishes the load after
                            // 400 ms as successful with more data still expected, while a page of
                            // 4 marks the end so load-more stops firing.
                            if (duobaoMy.getData().getData().size() < page_limit) {
                                smartrefresh.finishLoadMoreWithNoMoreData(); //将不会再次触发加载更多事件
                            } else {
                                smartrefresh.finishLoadMore(400, true, false);
                            }

                            //加载更多（上拉刷新）
                            smartrefresh.setOnLoadMoreListener(new OnLoadMoreListener() {
                                // This listener and the refresh one below are set again on every
                                // non-empty page, each replacing the previous one, so neither
                                // gesture has a handler before the first rows arrive.
                                @Override
                                public void onLoadMore(RefreshLayout refreshlayout) {
                                    // The page number is advanced before the request and is
                                    // rolled back if the request fails.
                                    page++;
                                    setList();
                                }
                            });

                            //刷新（下拉刷新）
                            smartrefresh.setOnRefreshListener(new OnRefreshListener() {
                                @Override
                                public void onRefresh(RefreshLayout refreshlayout) {
                                    // Resets to page 1 and empties the rows before the request;
                                    // viewAdapter is non-null here because this listener is set
                                    // only after the adapter exists.
                                    page = 1;
                                    if (list.size() > 0) {
                                        list.clear();
                                        viewAdapter.notifyDataSetChanged();
                                    }
                                    setList();
                                }
                            });
                        } else if (list.size() > 0) {
                            smartrefresh.finishLoadMoreWithNoMoreData();
                        } else {
                            nodata.setVisibility(View.VISIBLE);
                            smartrefresh.setVisibility(View.GONE);
                        }
                    }
                }
            }

            @Override
            public void onError() {
                // Both indicators are stopped whichever gesture started the request; keeping page
                // at 1 or above means a failed refresh still asks for page 1 next time.
                smartrefresh.finishRefresh();
                smartrefresh.finishLoadMore();
                if (page > 1) page--;
            }

            @Override
            public void onFail(ArrayMap<String, Object> result, Context mContext) {
                smartrefresh.finishRefresh();
                smartrefresh.finishLoadMore();
                if (page > 1) page--;
            }
        };
        AsyncConnection connection = new AsyncConnection(mActivity, asyncCallBack, "GET", true, true);
        // For example, page 3 gives "...member/draw?page=3&per_page=10".
        String url = "https://api.example/api/v2/member/draw?page=" + page + "&per_page=" + page_limit;
        connection.execute(url, null);
    }


    public static class RecyclerViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        private Context mContext;
        private List<DuobaoMy.DataBeanX.DataBean> mDatas;

        public RecyclerViewAdapter(final Context mContext, final List<DuobaoMy.DataBeanX.DataBean> mDatas) {
            this.mContext = mContext;
            this.mDatas = mDatas;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {
            final View itemView = LayoutInflater.from(mContext).inflate(R.layout.item_my_layout, parent, false);
            return new NormalHolder(itemView);
        }

        @Override
        public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
            final NormalHolder normalHolder = (NormalHolder) holder;

            // Each row reads only this one bean; all status, grid and footer choices below come
            // from it and from the list size.
            final DuobaoMy.DataBeanX.DataBean dataBean = mDatas.get(position);

            normalHolder.number.setText(dataBean.getTitle());

            // A lucky value of 1 takes precedence over st: the row shows the congratulation text,
            // the winning code in orange and the claim button.
            if (dataBean.getLucky() == 1) {
                normalHolder.prize.setText("恭喜中奖");
                normalHolder.prize.setTextColor(mContext.getResources().getColor(R.color.red));
                normalHolder.type.setText("中奖码:" + dataBean.getDraw_code());
                normalHolder.type.setTextColor(mContext.getResources().getColor(R.color.orange));
                normalHolder.led.setVisibility(View.VISIBLE);
            } else {
                // Every row that did not win hides the claim button, so a recycled row that showed
                // it before does not keep it.
                normalHolder.led.setVisibility(View.GONE);
                // An st of 1 (awaiting the draw) and an st of 0 (in progress) both show the open
                // date in brackets, or empty text when no date is set.
                if (dataBean.getSt() == 1) {
                    if (!StringUtil.isEmpty(dataBean.getOpen_date())) {
                        normalHolder.prize.setText("(" + dataBean.getOpen_date() + ")");
                    } else {
                        normalHolder.prize.setText("");
                    }
                    normalHolder.prize.setTextColor(mContext.getResources().getColor(R.color.grey));
                    normalHolder.type.setText("待开奖");
                    normalHolder.type.setTextColor(mContext.getResources().getColor(R.color.blue));
                } else if (dataBean.getSt() == 0) {
                    if (!StringUtil.isEmpty(dataBean.getOpen_date())) {
                        normalHolder.prize.setText("(" + dataBean.getOpen_date() + ")");
                    } else {
                        normalHolder.prize.setText("");
                    }
                    normalHolder.prize.setTextColor(mContext.getResources().getColor(R.color.grey));
                    normalHolder.type.setText("进行中");
                    normalHolder.type.setTextColor(mContext.getResources().getColor(R.color.green));
                } else {
                    // Any other st value is treated as a lost entry and shows the draw code.
                    normalHolder.prize.setText("未中奖");
                    normalHolder.type.setText("中奖码:" + dataBean.getDraw_code());
                    normalHolder.type.setTextColor(mContext.getResources().getColor(R.color.orange));
                }
            }

            // The code grid is rebuilt at each bind. Each of the user's codes becomes a
            // DuobaoMyList entry, with type 1 when it matches the draw code and 0 otherwise.
            if (!StringUtil.isEmpty(dataBean.getMy())) {
                List<DuobaoMyList> list = new ArrayList<>();
                for (int i = 0; i < dataBean.getMy().size(); i++) {
                    if (dataBean.getMy().get(i) == dataBean.getDraw_code()) {
                        list.add(new DuobaoMyList(1, dataBean.getMy().get(i)));
                    } else {
                        list.add(new DuobaoMyList(0, dataBean.getMy().get(i)));
                    }
                }
                // Four codes per row: for example, 6 codes fill one row and two cells of the next.
                GridLayoutManager gridLayoutManager = new GridLayoutManager(mContext, 4, GridLayoutManager.VERTICAL, false);
                normalHolder.item_recycler.setLayoutManager(gridLayoutManager);
                RecyclerGridAdapter gridAdapter = new RecyclerGridAdapter(mContext, list);
                normalHolder.item_recycler.setAdapter(gridAdapter);
            }

            // The footer view appears only on the last row, and only when the total is below
            // page_limit: with 7 rows the row at position 6 shows it, and with 12 rows none does.
            if (mDatas.size() == position + 1) {
                if (mDatas.size() < page_limit) {
                    normalHolder.view.setVisibility(View.VISIBLE);
                } else {
                    normalHolder.view.setVisibility(View.GONE);
                }
            } else {
                normalHolder.view.setVisibility(View.GONE);
            }

            // Opens the claim screen without extras; that screen loads its own product list.
            normalHolder.led.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(mContext, DuoBaoClaimPrizeActivity.class);
                    mContext.startActivity(intent);
                }
            });
        }

        @Override
        public int getItemCount() {
            return mDatas.size();
        }

        public class NormalHolder extends RecyclerView.ViewHolder {
            public TextView number, prize, type;
            public RecyclerView item_recycler;
            public LinearLayout view, led;

            /**
             * Finds the row's views once per holder; view is the footer and led is the claim
             * button toggled during binding.
             */
            public NormalHolder(View itemView) {
                super(itemView);
                number = itemView.findViewById(R.id.number);
                prize = itemView.findViewById(R.id.prize);
                type = itemView.findViewById(R.id.type);
                item_recycler = itemView.findViewById(R.id.item_recycler);
                view = itemView.findViewById(R.id.view);
                led = itemView.findViewById(R.id.led);
            }
        }
    }

    /**
     * 九宫格数据适配器
     */
    public static class RecyclerGridAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        private Context mContext;
        /**
         * The code entries for one row, built in RecyclerViewAdapter.onBindViewHolder and never
         * changed afterwards.
         */
        private List<DuobaoMyList> mDatas;

        public RecyclerGridAdapter(final Context mContext, final List<DuobaoMyList> mDatas) {
            this.mContext = mContext;
            this.mDatas = mDatas;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {
            final View itemView = LayoutInflater.from(mContext).inflate(R.layout.item_grid_layout, parent, false);
            return new NormalHolder(itemView);
        }

        @Override
        public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
            final NormalHolder normalHolder = (NormalHolder) holder;

            // The matching code, type 1, is shown in red and all other codes in grey2.
            if (mDatas.get(position).getType() == 1) {
                normalHolder.code.setTextColor(mContext.getResources().getColor(R.color.red));
            } else {
                normalHolder.code.setTextColor(mContext.getResources().getColor(R.color.grey2));
            }

            // Concatenating with "" always hands setText a String, so the number is shown as its
            // digits.
            normalHolder.code.setText("" + mDatas.get(position).getNumber());

        }

        @Override
        public int getItemCount() {
            return mDatas.size();
        }

        public class NormalHolder extends RecyclerView.ViewHolder {
            public TextView code;

            public NormalHolder(View itemView) {
                super(itemView);
                code = itemView.findViewById(R.id.code);
            }
        }
    }
}
