/*
 * Variant of the Baidu news reading task that draws the list itself. It overrides showContent,
 * which the parent calls once the channel is known, so the parent's CpuAdView is never built. It
 * fills a RefreshAndLoadMoreView from a NativeCPUManager: load(n) records the page and asks the
 * manager for it, and onAdLoaded replaces the items for page 1 and appends them otherwise.
 * Landing-page events go to the parent's read() and exit(), so reading time is counted as in the
 * parent.
 */
package com.evsanix.xclxx.view.activity.bdnews;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.baidu.mobads.sdk.api.IBasicCPUData;
import com.baidu.mobads.sdk.api.NativeCPUManager;
import com.evsanix.xclxx.R;
import com.evsanix.xclxx.config.HelpConfig;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The Baidu news reading task with the list drawn by the app: pages of content items in the
 * holders' rows, refreshed when pulled and extended at the end.
 */
public class BdNewsCustomListActivity extends BdNewsListActivity {

    /**
     * Rows in display order; onAdLoaded is the only place that changes it.
     */
    private final List<IBasicCPUData> items = new ArrayList<>();
    private NativeCPUManager manager;
    private RefreshAndLoadMoreView list;
    /**
     * The page last requested; onAdLoaded reads it to choose between replacing and appending.
     */
    private int page = 1;

    @Override
    protected void showContent() {
        list = findViewById(R.id.baidu_content);
        list.setVisibility(View.VISIBLE);
        list.getListView().setAdapter(adapter);
        list.setLoadAndRefreshListener(new RefreshAndLoadMoreView.LoadAndRefreshListener() {
            @Override
            public void onRefresh() {
                load(1);
            }

            @Override
            public void onLoadMore() {
                // The next page after the last one requested, whether or not that one succeeded.
                load(page + 1);
            }
        });
        manager = new NativeCPUManager(mActivity, "", new NativeCPUManager.CPUAdListener() {
            @Override
            public void onAdLoaded(List<IBasicCPUData> loaded) {
                // Page 1 comes from the first load or a pull refresh, so old rows are dropped;
                // after pages 1 to 3, pulling down leaves only the new page 1.
                if (page == 1) {
                    items.clear();
                }
                items.addAll(loaded);
                adapter.notifyDataSetChanged();
                // Called on success and on error, so the spinner stops and the view's loading flag
                // clears, allowing the next load-more.
                list.onLoadFinish();
            }

            @Override
            public void onDisLikeAdClick(int index, String title) {
            }

            @Override
            public void onAdError(String message, int code) {
                // Without this a failed load would leave the view in its loading state and no
                // further load-more would fire.
                list.onLoadFinish();
            }

            @Override
            public void onLpCustomEventCallBack(HashMap<String, Object> extraInfo, NativeCPUManager.DataPostBackListener postBack) {
                // A "jump" event starts the read timer in the parent.
                if ("jump".equals(extraInfo.get("act"))) {
                    read();
                }
            }

            @Override
            public void onExitLp() {
                // Leaving the landing page lets the parent report the read if it lasted long
                // enough.
                exit();
            }

            @Override
            public void onVideoDownloadSuccess() {
            }

            @Override
            public void onVideoDownloadFailed() {
            }
        });
        load(1);
    }

    private void load(int page) {
        this.page = page;
        manager.loadAd(page, channel, true);
    }

    private final BaseAdapter adapter = new BaseAdapter() {
        private final int[] layouts = {R.layout.bd_news_item_onepic, R.layout.bd_news_item_threepics, R.layout.bd_news_item_video2};

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public IBasicCPUData getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public int getViewTypeCount() {
            return layouts.length;
        }

        @Override
        public int getItemViewType(int position) {
            IBasicCPUData data = getItem(position);
            List<String> images = data.getImageUrls();
            // Type 2 for video items, 1 for at least three large pictures, otherwise 0; an item
            // with 2 large pictures gets type 0; the number indexes layouts and picks the holder,
            // so the two must stay in the same order.
            return "video".equals(data.getType()) ? 2 : images != null && images.size() >= 3 ? 1 : 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            int type = getItemViewType(position);
            // A holder is made only with a fresh view and kept in its tag; the ListView reuses
            // views by the reported view type, so a reused view already has the matching holder.
            if (convertView == null) {
                convertView = LayoutInflater.from(mActivity).inflate(layouts[type], parent, false);
                convertView.setTag(type == 2 ? new VideoViewHolder(convertView)
                        : type == 1 ? new ThreePicsViewHolder(convertView) : new OnePicViewHolder(convertView));
            }
            AbstractViewHolder holder = (AbstractViewHolder) convertView.getTag();
            holder.initWidgetWithData(getItem(position), position);
            // -1 is the colour int 0xFFFFFFFF, opaque white; the title size follows
            // HelpConfig.newsfontsize.
            holder.setAttribute(-1, HelpConfig.newsfontsize);
            return convertView;
        }
    };
}
