/*
 * Lists red packets from the server as tappable images and claims one when it is tapped. getdata
 * builds one ImageView per item, tagged with the item id, showing a claimable or finished image by
 * its state. Tapping a claimable packet may first play an ad, then calls senddata with that id. A
 * successful claim finds the image by its tag, marks it finished, disables it and shows the reward
 * dialog.
 */
package com.evsanix.xclxx.view.activity;

import android.content.Context;
import android.os.Bundle;
import android.util.ArrayMap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evsanix.xclxx.R;
import com.evsanix.xclxx.ad.AdLoad;
import com.evsanix.xclxx.net.AsyncCallBack;
import com.evsanix.xclxx.net.AsyncConnection;
import com.evsanix.xclxx.utils.HelperUtils;
import com.evsanix.xclxx.view.BaseActivity;
import com.evsanix.xclxx.view.dialog.DeiFenUtils;

import java.util.List;

public class HongBaoActivity extends BaseActivity {
    @Override
    protected void onLoadContentView() {
        setContentView(R.layout.activity_hongbaoqun);
        setStatusBarFullTransparent(true);
        final TextView topheight = findViewById(R.id.topheight);
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) topheight.getLayoutParams();
        layoutParams.height = getStatusBarHeight();
        topheight.setLayoutParams(layoutParams);
    }

    @Override
    protected void onLoad(Bundle savedInstanceState) {
        // Every getdata callback removes this dialog again.
        HelperUtils.loadDialog(mContext);
        getdata();
        findViewById(R.id.back).setOnClickListener(v -> finish());
    }

    protected void getdata() {

        new AsyncConnection(mContext, new AsyncCallBack() {
            @Override
            public void onSuccess(final ArrayMap<String, Object> arrayMap) {
                HelperUtils.removeLoadDialog();
                // The reply must carry an item list; its size is read without a null check.
                final List<ArrayMap<String, Object>> item = (List<ArrayMap<String, Object>>) arrayMap.get("item");
                final LinearLayout content = findViewById(R.id.content);
                // Clearing first keeps a repeated load from adding the images twice.
                content.removeAllViews();
                findViewById(R.id.list_top).setVisibility(View.VISIBLE);
                for (int i = 0; i < item.size(); i++) {
                    final ImageView img = new ImageView(mContext);
                    // senddata finds this view again through the tag, e.g. "hongbao_7" for id 7.
                    img.setTag("hongbao_" + item.get(i).get("id"));
                    img.setScaleType(ImageView.ScaleType.FIT_XY);
                    img.setAdjustViewBounds(true);
                    // State 0 means claimable; any other value shows the finished image.
                    if (parseint(item.get(i).get("state")) == 0) {
                        img.setImageResource(R.drawable.hongbaoqun_list_item);
                    } else {
                        img.setImageResource(R.drawable.hongbaoqun_list_finish);
                    }
                    // Copied into a final local so the lambda can read it.
                    final int index = i;
                    img.setOnClickListener(v -> {
                        // A finished packet cannot be claimed again.
                        if (parseint(item.get(index).get("state")) != 0) {
                            return;
                        }
                        //判断是否看广告
                        if (parseint(item.get(index).get("adv")) == 1) {
                            // The claim is sent from both onClose and onOhter, so it goes out on
                            // either ad outcome.
                            AdLoad.getInstance().loadTopOnAd(
                                    mContext,
                                    33,
                                    "",
                                    new AdLoad.LoadAdCallBack() {

                                        @Override
                                        public void onClose() {
                                            senddata(parseint(item.get(index).get("id")));
                                        }

                                        @Override
                                        public void onOhter() {
                                            senddata(parseint(item.get(index).get("id")));
                                        }
                                    });
                        } else {
                            senddata(parseint(item.get(index).get("id")));
                        }

                    });

                    // Images are 254dp wide with 12dp above and below.
                    final LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(diptopx(254), ViewGroup.LayoutParams.WRAP_CONTENT);
                    layoutParams.topMargin = diptopx(12);
                    layoutParams.bottomMargin = diptopx(12);
                    img.setLayoutParams(layoutParams);
                    content.addView(img);
                }
                // list_bottom is shown only when status is 0.
                findViewById(R.id.list_bottom).setVisibility(parseint(arrayMap.get("status")) == 0 ? View.VISIBLE : View.GONE);
            }

            @Override
            public void onError() {
                HelperUtils.removeLoadDialog();
            }

            @Override
            public void onFail(ArrayMap<String, Object> arrayMap, Context context) {
                super.onFail(arrayMap, context);
                HelperUtils.removeLoadDialog();
            }


        }, "GET").execute("https://api.example/api/v2/qun/index", null);

    }


    /**
     * Unlike getdata, it shows no loading dialog and uses the two-argument constructor.
     */
    protected void senddata(final int id) {

        new AsyncConnection(mContext, new AsyncCallBack() {
            @Override
            public void onSuccess(final ArrayMap<String, Object> arrayMap) {

                final LinearLayout content = findViewById(R.id.content);

                final ImageView img = content.findViewWithTag("hongbao_" + id);
                img.setImageResource(R.drawable.hongbaoqun_list_finish);
                // The item map still has state 0, so replacing the listener is what stops a second
                // claim.
                img.setOnClickListener(v -> {
                });

                // Updates list_bottom from the claim reply's status, as getdata does.
                findViewById(R.id.list_bottom).setVisibility(parseint(arrayMap.get("status")) == 0 ? View.VISIBLE : View.GONE);
                // The dialog shows the coin value from the reply.
                DeiFenUtils.getInstance().show(mContext, 0, parseint(arrayMap.get("coin")), 0, 0, "", "", null);

            }

            @Override
            public void onError() {
                HelperUtils.removeLoadDialog();
            }

            @Override
            public void onFail(ArrayMap<String, Object> arrayMap, Context context) {
                super.onFail(arrayMap, context);
                HelperUtils.removeLoadDialog();
            }


        }).execute("https://api.example/api/v2/qun/index", "id=" + id);

    }
}
