/*
 * Shows the prize-claim form: data() fetches the prize products with a GET and lists them in a
 * horizontal RecyclerHengAdapter, where the product whose type is 1 is the selected one. Tapping
 * an item moves that single selection. The submit button checks the four inputs in order and then
 * start() posts the name, phone, joined address and selected product id. On success the server
 * message is shown and the screen closes. Selection state lives in the type field of the product
 * beans, which the activity changes and the adapter reads when it redraws.
 */
package com.evsanix.xclxx.view.duobao;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.ArrayMap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.bumptech.glide.Glide;
import com.evsanix.xclxx.R;
import com.evsanix.xclxx.net.AsyncCallBack;
import com.evsanix.xclxx.net.AsyncConnection;
import com.evsanix.xclxx.view.BaseActivity;
import com.evsanix.xclxx.view.duobao.bean.DuobaoIndex;

import java.util.List;

public class DuoBaoClaimPrizeActivity extends BaseActivity {

    /**
     * Null until the product list arrives in data(); it is created only when that list is
     * non-empty.
     */
    private RecyclerHengAdapter hengAdapter;
    private RecyclerView recycler_heng;
    private EditText name, phone, address, address_name;
    /**
     * Starts as an empty bean and is replaced by the parsed response in data(); start() reads the
     * selected product from it.
     */
    private DuobaoIndex duobaoIndex = new DuobaoIndex();

    @Override
    protected void onLoad(Bundle savedInstanceState) {
        setContentView(R.layout.activity_duobao_claimprize);

        setStatusBarFullTransparent(true);// 设置透明状态栏
        TextView topheight = findViewById(R.id.topheight);
        // The status bar is made transparent, so the topheight spacer is resized to the status bar
        // height to keep content below it; the cast assumes its parent is a LinearLayout.
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) topheight.getLayoutParams();
        layoutParams.height = getStatusBarHeight();
        topheight.setLayoutParams(layoutParams);

        findViewById(R.id.back).setOnClickListener(view -> finish());
        recycler_heng = findViewById(R.id.recycler_heng);
        name = findViewById(R.id.name);
        phone = findViewById(R.id.phone);
        address = findViewById(R.id.address);
        address_name = findViewById(R.id.address_name);

        // The product request is sent before the submit listener is attached; start() reads the
        // loaded products to find the selected id.
        data();

        findViewById(R.id.ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checks run in this order and stop at the first failure with its own toast, so a
                // single tap shows only one message.
                if (StringUtil.isEmpty(name.getText().toString())) {
                    showToast("请输入姓名！");
                    return;
                }
                if (StringUtil.isEmpty(phone.getText().toString())) {
                    showToast("请输入手机号码！");
                    return;
                }
                // Only the length is checked: a 10-character entry passes and a 9-character one is
                // rejected, whatever the characters are.
                if (phone.getText().length() < 10) {
                    showToast("请输入正确手机号码！");
                    return;
                }
                if (StringUtil.isEmpty(address.getText().toString())) {
                    showToast("请输入所在地区！");
                    return;
                }
                if (StringUtil.isEmpty(address_name.getText().toString())) {
                    showToast("请输入详细地址！");
                    return;
                }
                start();
            }
        });
    }

    private void data() {

        AsyncCallBack asyncCallBack = new AsyncCallBack() {
            @Override
            public void onSuccess(ArrayMap<String, Object> result) {

                // Copies the response map into a fastjson JSONObject so it can be bound to
                // DuobaoIndex by field name.
                JSONObject object = new JSONObject();
                object.putAll(result);
                duobaoIndex = object.toJavaObject(DuobaoIndex.class);
                // A null bean or an empty product list skips the whole list setup, leaving the row
                // empty and no click handler attached.
                if (!StringUtil.isEmpty(duobaoIndex)) {
                    if (!StringUtil.isEmpty(duobaoIndex.getProds())) {
                        // Preselects the first product, so a prod_id is chosen even if the user
                        // never taps an item.
                        duobaoIndex.getProds().get(0).setType(1);
                        LinearLayoutManager layoutManager = new LinearLayoutManager(mActivity);
                        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
                        recycler_heng.setLayoutManager(layoutManager);
                        hengAdapter = new RecyclerHengAdapter(mActivity, duobaoIndex.getProds());
                        recycler_heng.setAdapter(hengAdapter);

                        hengAdapter.setOnItemClickListener(new RecyclerHengAdapter.OnItemClickListener() {
                            @Override
                            public void onItemClick(int position) {
                                // Tapping the item that is already selected returns early and does
                                // no redraw.
                                if (duobaoIndex.getProds().get(position).getType() == 1) {
                                    return;
                                }
                                // Clearing every item before marking the tapped one keeps exactly
                                // one product with type 1.
                                for (int i = 0; i < duobaoIndex.getProds().size(); i++) {
                                    duobaoIndex.getProds().get(i).setType(0);
                                }
                                duobaoIndex.getProds().get(position).setType(1);

                                // A whole-list refresh is used because both the old and the new
                                // selection change background.
                                hengAdapter.notifyDataSetChanged();
                            }
                        });
                    }
                }
            }
        };
        AsyncConnection connection = new AsyncConnection(mActivity, asyncCallBack, "GET");
        String url = "https://api.example/api/v2/draw/index";
        connection.execute(url, null);
    }

    private void start() {

        // Stays 0 if no product has type 1; once a non-empty list has loaded, the preselection and
        // the click handler keep one product marked.
        int prodId = 0;
        for (DuobaoIndex.ProdsBean prod : duobaoIndex.getProds()) {
            if (prod.getType() == 1) {
                prodId = prod.getId();
            }
        }
        StringBuilder sb = new StringBuilder();
        // The body is form-encoded; each value goes through Uri.encode so spaces and non-ASCII
        // text are percent-escaped.
        sb.append("true_name=").append(Uri.encode(name.getText().toString()));
        sb.append("&phone=").append(Uri.encode(phone.getText().toString()));
        // Region and detail are joined with one space: "Area" and "Road 5" become "Area Road 5",
        // sent as "Area%20Road%205".
        sb.append("&addr=").append(Uri.encode(address.getText().toString() + " " + address_name.getText().toString()));
        sb.append("&prod_id=").append(prodId);

        String params = sb.toString();
        AsyncCallBack asyncCallBack = new AsyncCallBack() {
            @Override
            public void onSuccess(ArrayMap<String, Object> result) {
                // The screen closes only on success, after the server's message text is shown.
                showToast(result.get("message").toString());
                finish();
            }

            // Error and failure leave the form open with the user's input kept; no toast is shown
            // from here.
            @Override
            public void onError() {
            }

            @Override
            public void onFail(ArrayMap<String, Object> result, Context mContext) {
            }
        };
        AsyncConnection connection = new AsyncConnection(mContext, asyncCallBack, "POST");
        String url = "https://api.example/api/v2/draw/addr";
        connection.execute(url, params);
    }

    /**
     * 横向适配器
     */
    public static class RecyclerHengAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        private Context mContext;
        private List<DuobaoIndex.ProdsBean> mDatas;

        /**
         * Keeps the list reference it is given; the activity changes type on the beans reached
         * through duobaoIndex.getProds() and then calls notifyDataSetChanged to redraw.
         */
        public RecyclerHengAdapter(final Context mContext, final List<DuobaoIndex.ProdsBean> mDatas) {
            this.mContext = mContext;
            this.mDatas = mDatas;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {
            // Passing false leaves attaching the item view to RecyclerView.
            final View itemView = LayoutInflater.from(mContext).inflate(R.layout.item_heng_layout, parent, false);
            return new NormalHolder(itemView);
        }

        @Override
        public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {

            final NormalHolder normalHolder = (NormalHolder) holder;

            normalHolder.textView.setText(mDatas.get(position).getName());
            // Type 0 gets the grey background; any other value, in practice 1, gets the red
            // selected background.
            if (mDatas.get(position).getType() == 0) {
                normalHolder.item_layout.setBackgroundResource(R.drawable.duobao_radius_grey_15);
            } else {
                normalHolder.item_layout.setBackgroundResource(R.drawable.duobao_radius_red_15);
            }
            // No image load is started when the URL is empty.
            if (!StringUtil.isEmpty(mDatas.get(position).getImgurl())) {
                Glide.with(mContext).load(mDatas.get(position).getImgurl()).into(normalHolder.img);
            }

            normalHolder.item_layout.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Passes the position captured at bind time; clicks before a listener is set
                    // do nothing.
                    if (listener != null) {
                        listener.onItemClick(position);
                    }
                }
            });
        }


        @Override
        public int getItemCount() {
            return mDatas.size();
        }

        /**
         * Looks up the three views once per created holder so that binding only sets their
         * contents.
         */
        public class NormalHolder extends RecyclerView.ViewHolder {
            public LinearLayout item_layout;
            public TextView textView;
            public ImageView img;

            public NormalHolder(View itemView) {
                super(itemView);
                item_layout = itemView.findViewById(R.id.item_layout);
                textView = itemView.findViewById(R.id.textView);
                img = itemView.findViewById(R.id.img);
            }
        }


        //点击事件
        public interface OnItemClickListener {
            void onItemClick(int position);
        }

        /**
         * Holds a single listener; a later setOnItemClickListener call replaces the earlier one.
         */
        private OnItemClickListener listener;

        public void setOnItemClickListener(OnItemClickListener listener) {
            this.listener = listener;
        }
    }
}
