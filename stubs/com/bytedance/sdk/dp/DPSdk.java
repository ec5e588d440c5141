// Stand-in for the ByteDance content SDK: init always succeeds, and the news widget is a plain list
// of placeholder articles; tapping one opens it (detail enter), tapping the open article closes it
// (detail exit), both reported with the article's group_id.
package com.bytedance.sdk.dp;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.HashMap;
import java.util.Map;

public class DPSdk {
    private static boolean initSuccess;

    public static boolean isInitSuccess() {
        return initSuccess;
    }

    /**
     * The arguments are ignored, and the listener gets true before init returns; the SDK's
     * listener can also get false.
     */
    public static void init(Context context, String configName, DPSdkConfig config) {
        initSuccess = true;
        if (config.initListener != null) {
            config.initListener.onInitComplete(true);
        }
    }

    public static IDPWidgetFactory factory() {
        return params -> {
            NewsFragment fragment = new NewsFragment();
            fragment.listener = params.listener;
            return () -> fragment;
        };
    }

    public static class NewsFragment extends Fragment {
        IDPNewsListener listener;

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            Context context = inflater.getContext();
            // group_id is the view's creation time in milliseconds plus the row, so it changes
            // whenever the view is rebuilt, unlike the SDK's article ids.
            long firstId = System.currentTimeMillis();
            String[] titles = new String[5];
            for (int i = 0; i < titles.length; i++) {
                titles[i] = "News " + (i + 1);
            }
            FrameLayout root = new FrameLayout(context);
            ListView list = new ListView(context);
            list.setAdapter(new ArrayAdapter<>(context, android.R.layout.simple_list_item_1, titles));
            TextView detail = new TextView(context);
            detail.setBackgroundColor(0xFFFFFFFF);
            detail.setVisibility(View.GONE);
            root.addView(list);
            root.addView(detail);
            Map<String, Object> open = new HashMap<>();
            list.setOnItemClickListener((parent, view, position, id) -> {
                open.put("group_id", firstId + position);
                detail.setText(titles[position]);
                detail.setVisibility(View.VISIBLE);
                if (listener != null) {
                    listener.onDPNewsDetailEnter(new HashMap<>(open));
                }
            });
            detail.setOnClickListener(v -> {
                detail.setVisibility(View.GONE);
                if (listener != null) {
                    listener.onDPNewsDetailExit(new HashMap<>(open));
                }
            });
            return root;
        }
    }
}
