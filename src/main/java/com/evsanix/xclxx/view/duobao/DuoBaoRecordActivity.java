/*
 * Shows a paged list of past draw records fetched by HTTP GET, where each record row can expand
 * and holds a nested list of its ten entries. setList requests the current page, parses the
 * response into DuobaoRecord beans and appends them to beanList, which the outer adapter holds by
 * reference, so notifyDataSetChanged is enough to show new rows. The load-more listener advances
 * page and calls setList again, refresh resets page to 1 and clears the list first, and the error
 * and fail callbacks roll page back. Expanded state lives in each bean's type field, so it
 * survives view recycling.
 */
package com.evsanix.xclxx.view.duobao;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.ArrayMap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.request.RequestOptions;
import com.evsanix.xclxx.R;
import com.evsanix.xclxx.net.AsyncCallBack;
import com.evsanix.xclxx.net.AsyncConnection;
import com.evsanix.xclxx.view.BaseActivity;
import com.evsanix.xclxx.view.duobao.bean.DuobaoRecord;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;
import java.util.List;

public class DuoBaoRecordActivity extends BaseActivity {

    /**
     * Page size, sent as per_page and used as the threshold for more data; static because
     * RecyclerViewAdapter also reads it to decide whether its bottom view shows.
     */
    private static int page_limit = 10;
    private SmartRefreshLayout smartrefresh;
    private RecyclerView recycler_view;
    private LinearLayout nodata;
    private RecyclerViewAdapter viewAdapter = null;
    /**
     * One-based page number put into the request URL: incremented before a load-more, reset to 1
     * on refresh, and decremented on error or fail but never below 1.
     */
    private int page = 1;
    /**
     * Stays 0 until the first non-empty page arrives, then becomes 1, so only the first record
     * loaded after onLoad is marked type 1 (expanded); refresh does not reset it.
     */
    private int first = 0;
    /**
     * Kept so the listener added on the previous successful page can be removed before a new one
     * is added, otherwise a listener would pile up per page.
     */
    private RecyclerView.OnScrollListener stopFling;
    /**
     * Shared by reference with viewAdapter: pages are appended here and the adapter is only
     * notified, never given a new list.
     */
    List<DuobaoRecord.DataBeanX.DataBean> beanList = new ArrayList<>();

    @Override
    protected void onLoad(Bundle bundle) {
        setContentView(R.layout.activity_duo_bao_record);
        setStatusBarFullTransparent(true);

        // With a fully transparent status bar the content would start under it, so this spacer
        // view is sized to the status bar height; the cast requires its parent to be a
        // LinearLayout.
        TextView topheight = findViewById(R.id.topheight);
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) topheight.getLayoutParams();
        layoutParams.height = getStatusBarHeight();
        topheight.setLayoutParams(layoutParams);

        smartrefresh = findViewById(R.id.smartrefresh);
        recycler_view = findViewById(R.id.recycler_view);
        nodata = findViewById(R.id.nodata);
        findViewById(R.id.back).setOnClickListener(v -> finish());
        first = 0;

        setList();
    }

    /**
     * Fetches the page numbered by page and merges it into the screen; the load-more and refresh
     * listeners it installs call it again, so every later fetch goes through here.
     */
    private void setList() {
        new AsyncConnection(mActivity, new AsyncCallBack() {
            @Override
            public void onSuccess(ArrayMap<String, Object> data) {
                if (!StringUtil.isEmpty(data)) {
                    // The response arrives as an ArrayMap, so it is copied into a fastjson
                    // JSONObject and then mapped onto DuobaoRecord by field name.
                    JSONObject jo = new JSONObject();
                    jo.putAll(data);
                    DuobaoRecord duobaoRecord = jo.toJavaObject(DuobaoRecord.class);
                    if (!StringUtil.isEmpty(duobaoRecord)) {
                        // Called for every parsed response, load-more included, so any pending
                        // refresh header is always closed.
                        smartrefresh.finishRefresh();
                        if (!StringUtil.isEmpty(duobaoRecord.getData().getData())) {
                            nodata.setVisibility(View.GONE);
                            smartrefresh.setVisibility(View.VISIBLE);
                            for (int i = 0; i < duobaoRecord.getData().getData().size(); i++) {
                                beanList.add(duobaoRecord.getData().getData().get(i));
                            }

                            // beanList.get(0) cannot fail here because this page's items were just
                            // appended to it.
                            if (first == 0) {
                                first = 1;
                                beanList.get(0).setType(1);
                            }

                            // The layout manager and adapter are created once, on the first
                            // non-empty page; later pages only notify the existing adapter.
                            if (viewAdapter == null) {
                                LinearLayoutManager layoutManager = new LinearLayoutManager(mActivity);
                                layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
                                //布局管理器
                                recycler_view.setLayoutManager(layoutManager);
                                viewAdapter = new RecyclerViewAdapter(mActivity, beanList);
                                //设置适配器
                                recycler_view.setAdapter(viewAdapter);
                            } else {
                                viewAdapter.notifyDataSetChanged();
                            }

                            // Swaps the previous scroll listener for a fresh one each time a page
                            // succeeds.
                            recycler_view.removeOnScrollListener(stopFling);
                            recycler_view.addOnScrollListener(stopFling = new RecyclerView.OnScrollListener() {
                                @Override
                                public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                                    super.onScrollStateChanged(recyclerView, newState);

                                    // SETTLING is the fling after the finger lifts, so stopping
                                    // the scroll here makes the list halt where the touch ended
                                    // instead of gliding on.
                                    if (newState == recyclerView.SCROLL_STATE_SETTLING) {
                                        recycler_view.stopScroll();
                                    }

                                }
                            });

                            // Compares the total loaded so far: a first page of 7 records disables
                            // both refresh and load-more, while 10 or more enables both.
                            if (beanList.size() < page_limit) {
                                smartrefresh.setEnableRefresh(false);
                                smartrefresh.setEnableLoadMore(false);
                            } else {
                                smartrefresh.setEnableRefresh(true);
                                smartrefresh.setEnableLoadMore(true);
                            }

                            // Compares only this page's count: page 2 returning 4 records marks no
                            // more data, while a full 10 ends the load-more at once as successful
                            // with more data possible.
                            if (duobaoRecord.getData().getData().size() < page_limit) {
                                smartrefresh.finishLoadMoreWithNoMoreData();
                            } else {
                                smartrefresh.finishLoadMore(0, true, false);
                            }

                            // Both listeners are set again on every successful page, each time
                            // with the same behaviour.
                            smartrefresh.setOnLoadMoreListener(new OnLoadMoreListener() {
                                @Override
                                public void onLoadMore(RefreshLayout refreshlayout) {
                                    page += 1;
                                    setList();
                                }
                            });

                            smartrefresh.setOnRefreshListener(new OnRefreshListener() {
                                @Override
                                public void onRefresh(RefreshLayout refreshlayout) {
                                    // The list is cleared and the adapter notified before
                                    // fetching, so old rows disappear at once and the new first
                                    // page is not appended after them.
                                    page = 1;
                                    if (beanList.size() > 0) {
                                        beanList.clear();
                                        viewAdapter.notifyDataSetChanged();
                                    }
                                    setList();
                                }
                            });
                        } else if (beanList.size() > 0) {
                            smartrefresh.finishLoadMoreWithNoMoreData();
                        } else {
                            // When there are no records at all, the empty-state view replaces
                            // the refresh layout.
                            nodata.setVisibility(View.VISIBLE);
                            smartrefresh.setVisibility(View.GONE);
                        }
                    }
                }
            }

            @Override
            public void onError() {
                // Both indicators are stopped because the failed call may have come from either
                // gesture; page is rolled back so the next load-more asks for the same page again,
                // and page 1 stays 1.
                smartrefresh.finishRefresh();
                smartrefresh.finishLoadMore();
                if (page > 1) page--;
            }

            @Override
            public void onFail(ArrayMap<String, Object> map, Context context) {
                smartrefresh.finishRefresh();
                smartrefresh.finishLoadMore();
                if (page > 1) page--;

            }
        }, "GET", true, true)
                .execute("https://api.example/api/v2/draw/past?page=" + page + "&per_page=" + page_limit, null);
    }

    /**
     * Adapter for the nested list inside one record row, showing each ten entry's nickname and
     * creation time.
     */
    public static class RecyclerViewItemAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        private Context mContext;
        private List<DuobaoRecord.DataBeanX.DataBean.TenBean> mDatas;

        public RecyclerViewItemAdapter(Context context, List<DuobaoRecord.DataBeanX.DataBean.TenBean> data) {
            mContext = context;
            mDatas = data;
        }


        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            //加载卡片布局
            View itemView = LayoutInflater.from(mContext).inflate(R.layout.item_record_item_layout, parent, false);
            //实例化自定义的ViewHolder
            return new NormalHolder(itemView);
        }


        /**
         * 将数据设置给卡片上的控件
         */
        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
            NormalHolder normalHolder = (NormalHolder) holder;
            DuobaoRecord.DataBeanX.DataBean.TenBean bean = mDatas.get(position);
            // Concatenating with "" turns any value into a String, so a null nickname or time
            // shows as the text null.
            normalHolder.name.setText("" + bean.getNickname());
            normalHolder.time.setText("" + bean.getCreated_at());

            // The divider view is hidden on the last row only; with 3 entries, rows 0 and 1 show
            // it and row 2 does not.
            if (mDatas.size() == position + 1) {
                normalHolder.view.setVisibility(View.GONE);
            } else {
                normalHolder.view.setVisibility(View.VISIBLE);
            }


        }


        @Override
        public int getItemCount() {
            return mDatas.size();
        }


        /**
         * Caches the row's views so binding does no lookups.
         */
        public class NormalHolder extends RecyclerView.ViewHolder {
            public TextView time;
            public TextView name;
            public View view;

            public NormalHolder(View itemView) {
                super(itemView);
                time = itemView.findViewById(R.id.time);
                name = itemView.findViewById(R.id.name);
                view = itemView.findViewById(R.id.view);
            }
        }
    }

    /**
     * Adapter for the outer list: binds one draw record per row, its avatar, draw figures, expand
     * toggle and nested entry list.
     */
    public static class RecyclerViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        private Context mContext;
        private List<DuobaoRecord.DataBeanX.DataBean> mDatas;


        public RecyclerViewAdapter(Context context, List<DuobaoRecord.DataBeanX.DataBean> data) {
            mContext = context;
            mDatas = data;
        }


        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            //加载卡片布局
            View itemView = LayoutInflater.from(mContext).inflate(R.layout.item_record_layout, parent, false);
            //实例化自定义的ViewHolder
            return new NormalHolder(itemView);
        }


        /**
         * 将数据设置给卡片上的控件
         */
        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
            final NormalHolder normalHolder = (NormalHolder) holder;

            final DuobaoRecord.DataBeanX.DataBean bean = mDatas.get(position);
            normalHolder.name.setText(bean.getNickname());
            normalHolder.number.setText(bean.getTitle());
            normalHolder.code.setText("" + bean.getDraw_code());
            // The process label is the record title followed by a fixed suffix, and first_num is
            // shown after a fixed formula prefix.
            normalHolder.process.setText(bean.getTitle() + "开奖过程");
            normalHolder.numa.setText("" + bean.getNuma());
            normalHolder.num.setText("" + bean.getNum());
            normalHolder.remainder.setText("" + bean.getMod_num());
            normalHolder.prize.setText("" + bean.getDraw_code());
            normalHolder.first_num.setText("（数值A/本期夺宝总次数）所得余数+" + bean.getFirst_num());
            // Avatars are cropped to a circle and loaded only when the record has one.
            RequestOptions options = new RequestOptions();
            options.transform(new CircleCrop());
            if (!StringUtil.isEmpty(bean.getAvatar()))
                Glide.with(mContext).load(bean.getAvatar()).apply(options).into(normalHolder.img);
            // The nested list gets a new layout manager and adapter each time this row is bound to
            // a record that has a ten list, and no adapter otherwise.
            if (!StringUtil.isEmpty(bean.getTen())) {
                LinearLayoutManager layoutManager = new LinearLayoutManager(mContext);
                layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
                //布局管理器
                normalHolder.recycler_item.setLayoutManager(layoutManager);
                RecyclerViewItemAdapter adapter = new RecyclerViewItemAdapter(mContext, bean.getTen());
                //设置适配器
                normalHolder.recycler_item.setAdapter(adapter);
            } else {
                // Clearing the adapter stops a recycled row from still showing the entries of the
                // record it was last bound to.
                normalHolder.recycler_item.setAdapter(null);
            }

            // Type 1 means expanded: the detail section is visible and the icon shows the collapse
            // image; any other value shows the collapsed form.
            if (bean.getType() == 1) {
                normalHolder.expansion_type.setVisibility(View.VISIBLE);
                normalHolder.expansion.setImageDrawable(mContext.getResources().getDrawable(R.drawable.duobao_put_away));
            } else {
                normalHolder.expansion_type.setVisibility(View.GONE);
                normalHolder.expansion.setImageDrawable(mContext.getResources().getDrawable(R.drawable.duobao_expansion));
            }

            // A new listener is set on every bind so it captures the current bean; flipping the
            // bean's type, not just the views, keeps the state when the row is recycled and bound
            // again.
            normalHolder.expansion.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (bean.getType() == 0) {
                        bean.setType(1);
                        normalHolder.expansion_type.setVisibility(View.VISIBLE);
                        normalHolder.expansion.setImageDrawable(mContext.getResources().getDrawable(R.drawable.duobao_put_away));
                    } else {
                        bean.setType(0);
                        normalHolder.expansion_type.setVisibility(View.GONE);
                        normalHolder.expansion.setImageDrawable(mContext.getResources().getDrawable(R.drawable.duobao_expansion));
                    }
                }
            });

            // The bottom view shows only on the last row of a list shorter than page_limit: with 6
            // records it shows on row 5, and with 10 or more it never shows.
            if (mDatas.size() == position + 1 && mDatas.size() < page_limit) {
                normalHolder.view.setVisibility(View.VISIBLE);
            } else {
                normalHolder.view.setVisibility(View.GONE);
            }


        }


        @Override
        public int getItemCount() {
            return mDatas.size();
        }


        /**
         * Caches the record row's views, including the nested RecyclerView that the bind step
         * gives a new adapter.
         */
        public class NormalHolder extends RecyclerView.ViewHolder {
            public TextView number;
            public ImageView img;
            public ImageView expansion;
            public TextView code;
            public TextView name;
            public TextView process;
            public TextView numa;
            public TextView num;
            public TextView remainder;
            public TextView prize;
            public TextView first_num;
            public LinearLayout view;
            public LinearLayout expansion_type;
            public RecyclerView recycler_item;

            public NormalHolder(View itemView) {
                super(itemView);
                number = itemView.findViewById(R.id.number);
                img = itemView.findViewById(R.id.img);
                expansion = itemView.findViewById(R.id.expansion);
                code = itemView.findViewById(R.id.code);
                name = itemView.findViewById(R.id.name);
                process = itemView.findViewById(R.id.process);
                numa = itemView.findViewById(R.id.numa);
                num = itemView.findViewById(R.id.num);
                remainder = itemView.findViewById(R.id.remainder);
                prize = itemView.findViewById(R.id.prize);
                first_num = itemView.findViewById(R.id.first_num);
                view = itemView.findViewById(R.id.view);
                expansion_type = itemView.findViewById(R.id.expansion_type);
                recycler_item = itemView.findViewById(R.id.recycler_item);
            }
        }
    }
}
