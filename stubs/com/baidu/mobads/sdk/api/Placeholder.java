// Stand-in helpers for the Baidu Mobads SDK (not a class of the SDK): main-thread answers, the
// coloured "Ad" box and its dialog, and the placeholder content items.
package com.baidu.mobads.sdk.api;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Every ad built on these helpers reports this fixed eCPM level, whereas the SDK's getECPMLevel
 * gives the level of the ad it actually loaded.
 */
final class Placeholder {
    static final String ECPM = "100";
    static final String IMAGE = "data:image/png;base64,iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAIAAACQd1PeAAAADElEQVR4nGPoWrIfAAOpAe4b8NjgAAAAAElFTkSuQmCC";
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private Placeholder() {
    }

    static void post(Runnable r, long delayMillis) {
        MAIN.postDelayed(r, delayMillis);
    }

    static TextView box(Context context) {
        TextView box = new TextView(context);
        box.setText("Ad");
        box.setTextSize(32);
        box.setTextColor(Color.WHITE);
        box.setBackgroundColor(0xFFE5733A);
        box.setGravity(Gravity.CENTER);
        box.setMinHeight((int) (180 * context.getResources().getDisplayMetrics().density));
        return box;
    }

    static void showDialog(final Context context, final Runnable onShown, final Runnable onClicked, final Runnable onClosed) {
        post(() -> {
            // Without a live Activity, no dialog is shown: onShown and onClosed run back to back
            // and onClicked never runs, so a reward video shown this way still completes and
            // grants its reward.
            if (!(context instanceof Activity) || ((Activity) context).isFinishing()) {
                onShown.run();
                onClosed.run();
                return;
            }
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            LinearLayout layout = new LinearLayout(context);
            layout.setOrientation(LinearLayout.VERTICAL);
            TextView box = box(context);
            box.setOnClickListener(v -> onClicked.run());
            layout.addView(box);
            TextView close = new TextView(context);
            close.setText("Close");
            close.setTextSize(18);
            close.setGravity(Gravity.CENTER);
            close.setPadding(0, 24, 0, 24);
            close.setOnClickListener(v -> dialog.dismiss());
            layout.addView(close);
            dialog.setContentView(layout);
            dialog.setOnDismissListener(d -> onClosed.run());
            dialog.show();
            onShown.run();
        }, 0);
    }

    static List<IBasicCPUData> page(int channel, int page, int size, NativeCPUManager.CPUAdListener listener) {
        List<IBasicCPUData> items = new ArrayList<>();
        for (int i = 0; i < size; i++) {
            items.add(new Item(channel, (page - 1) * size + i, listener));
        }
        return items;
    }

    static final class Item implements IBasicCPUData {
        final int channel;
        final int n;
        private final NativeCPUManager.CPUAdListener listener;

        Item(int channel, int n, NativeCPUManager.CPUAdListener listener) {
            this.channel = channel;
            this.n = n;
            this.listener = listener;
        }

        @Override
        public String getType() {
            return n % 3 == 2 ? "video" : "news";
        }

        @Override
        public String getTitle() {
            return "Channel " + channel + " article " + (n + 1);
        }

        @Override
        public String getAuthor() {
            return "Author " + (n % 5 + 1);
        }

        @Override
        public List<String> getImageUrls() {
            return n % 3 == 1 ? Arrays.asList(IMAGE, IMAGE, IMAGE) : Collections.singletonList(IMAGE);
        }

        @Override
        public List<String> getSmallImageUrls() {
            return getImageUrls();
        }

        @Override
        public String getThumbUrl() {
            return IMAGE;
        }

        @Override
        public String getVUrl() {
            return n % 3 == 2 ? "https://cpu.example/video/" + channel + "/" + n + ".mp4" : "";
        }

        @Override
        public void handleClick(View view) {
            AppActivity.open(view.getContext(), channel, n, null, listener);
        }

        @Override
        public void onImpression(View view) {
        }

        @Override
        public String toString() {
            return getTitle() + "\n" + getAuthor() + " · " + getType();
        }
    }
}
