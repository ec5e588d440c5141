/*
 * SwipeRefreshLayout around a ListView it creates itself. A pull calls the listener's onRefresh,
 * and reaching the last row calls onLoadMore once. The owner must call onLoadFinish after every
 * refresh or load-more, since that both hides the spinner and clears the loading flag.
 */
package com.evsanix.xclxx.view.activity.bdnews;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.widget.AbsListView;
import android.widget.ListView;

/** A ListView that asks for a refresh when pulled down and for more when scrolled to its end. */
public class RefreshAndLoadMoreView extends SwipeRefreshLayout {

    private final ListView listView;
    private LoadAndRefreshListener listener;
    private boolean loading;

    public RefreshAndLoadMoreView(Context context, AttributeSet attrs) {
        super(context, attrs);
        listView = new ListView(context);
        addView(listView);
        setOnRefreshListener(() -> {
            if (listener != null) {
                listener.onRefresh();
            }
        });
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int first, int visible, int total) {
                // total > 0 skips the empty list, where 0 + 0 >= 0 would otherwise fire; loading
                // and isRefreshing keep a load-more from overlapping another one or a refresh.
                if (total > 0 && first + visible >= total && !loading && !isRefreshing() && listener != null) {
                    // Set before the call, so further onScroll callbacks during the load do not
                    // fire again.
                    loading = true;
                    listener.onLoadMore();
                }
            }
        });
    }

    public ListView getListView() {
        return listView;
    }

    public void setLoadAndRefreshListener(LoadAndRefreshListener listener) {
        this.listener = listener;
    }

    /** Ends a refresh or a load-more. */
    public void onLoadFinish() {
        loading = false;
        setRefreshing(false);
    }

    public interface LoadAndRefreshListener {
        void onRefresh();

        void onLoadMore();
    }
}
