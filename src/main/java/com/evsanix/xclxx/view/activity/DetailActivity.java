/*
 * Shows a paged list of records fetched from the server for the kind given in the "act" extra.
 * load() asks for page + 1. On success it appends the returned rows to list, takes page and
 * lastpage from the reply and refreshes the adapter. The scroll listener calls load() whenever the
 * last row comes into view. The loading flag and the page bound allow one request at a time and
 * stop requesting once the last page has arrived.
 */
package com.evsanix.xclxx.view.activity;

import android.os.Bundle;
import android.util.ArrayMap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.evsanix.xclxx.R;
import com.evsanix.xclxx.net.AsyncCallBack;
import com.evsanix.xclxx.net.AsyncConnection;
import com.evsanix.xclxx.view.BaseActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * The records of the kind the "act" extra names (tixian, suipian, jinbi, hongbao, yaoqing, kankan),
 * a page at a time as the list is scrolled to its end.
 */
public class DetailActivity extends BaseActivity {
    private final List<ArrayMap<String, Object>> list = new ArrayList<>();
    private BaseAdapter adapter;
    private String act;
    /**
     * The last page loaded, 0 before any; the next request always asks for page + 1.
     */
    private int page = 0;
    /**
     * Starts at 1 so the first load() passes the page >= lastpage check; after a reply with
     * current_page 3 and last_page 3, every later load() returns at once.
     */
    private int lastpage = 1;
    /**
     * True while a request is outstanding; both onSuccess and onError clear it, so a page that
     * failed can be asked for again by scrolling.
     */
    private boolean loading = false;

    @Override
    protected void onLoadContentView() {
        setContentView(R.layout.activity_detail);
    }

    @Override
    protected void onLoad(Bundle savedInstanceState) {
        act = getIntent().getStringExtra("act");
        findViewById(R.id.back).setOnClickListener(v -> finish());
        ListView listview = findViewById(R.id.listview);
        listview.setEmptyView(findViewById(R.id.empty));
        adapter = new BaseAdapter() {
            @Override
            public int getCount() {
                return list.size();
            }

            @Override
            public Object getItem(int position) {
                return list.get(position);
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // Reuses convertView when the list offers one, so only as many rows are inflated
                // as fit on screen.
                View item = convertView != null ? convertView : View.inflate(mContext, R.layout.item_detail, null);
                setText(item, R.id.title, list.get(position).get("title"));
                setText(item, R.id.time, list.get(position).get("time"));
                setText(item, R.id.num, list.get(position).get("num"));
                return item;
            }
        };
        listview.setAdapter(adapter);
        listview.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int first, int visible, int total) {
                // With nothing shown, 0 + 0 >= 0 also holds, so this fires right after layout too;
                // the guard in load() is what keeps that from sending a second request.
                if (first + visible >= total) {
                    load();
                }
            }
        });
        // First page; a scroll callback may call load() at the same moment, but the loading flag
        // turns the second call away.
        load();
    }

    private void load() {
        if (loading || page >= lastpage) {
            return;
        }
        loading = true;
        new AsyncConnection(mActivity, new AsyncCallBack() {
            @Override
            public void onSuccess(ArrayMap<String, Object> result) {
                setText(R.id.detail_title, result.get("title"));
                // The page number is taken from the reply rather than counted locally, so the next
                // request follows the server's current_page.
                page = parseint(result.get("current_page"));
                lastpage = parseint(result.get("last_page"));
                list.addAll((List<ArrayMap<String, Object>>) result.get("data"));
                adapter.notifyDataSetChanged();
                loading = false;
            }

            @Override
            public void onError() {
                loading = false;
            }
        }, "GET").execute("https://api.example/api/v2/reward/detail?act=" + act + "&page=" + (page + 1) + "&per_page=20", null);
    }
}
