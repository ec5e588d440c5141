/*
 * Slides a rotating series of items across this layout, each from the right edge until it is past
 * the left edge. setBarrages copies the items and starts a Handler loop. Every 3000 ms the loop
 * inflates the layout given to setResourceid, fills it from the next item and animates it,
 * wrapping the index after the last item. Each item's keys are view id names in that layout, and
 * its values become HTML text or an image URL. Detaching from the window stops the loop.
 */
package com.evsanix.xclxx.view.custom;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.util.ArrayMap;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.request.RequestOptions;

import java.util.ArrayList;
import java.util.List;

public class HorizontalAutoScrollView extends RelativeLayout {
    private List<ArrayMap<String,Object>> cache = new ArrayList<>();
    private List<ArrayMap<String, Object>> barrages = new ArrayList<>();
    /**
     * Layout inflated once per shown item. It must be set before setBarrages starts the loop.
     */
    private int resourceid = 0;

    public HorizontalAutoScrollView(Context context) {
        super(context);
    }

    public HorizontalAutoScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HorizontalAutoScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setResourceid(int resourceid) {
        this.resourceid = resourceid;
    }

    public void setBarrages(List<ArrayMap<String, Object>> barrages) {
        // An empty list is ignored, keeping the current items and loop. A null list throws here.
        if (!barrages.isEmpty()) {
            this.barrages.clear();
            this.barrages.addAll(barrages);
            // Keeps index in range when the new list is shorter; for example, index 4 with three
            // items restarts at 0.
            if (index > this.barrages.size() - 1) {
                index = 0;
            }
            // A running loop has its next tick pending; a second call starts no second loop.
            if (!mHandler.hasMessages(0)) {
                mHandler.sendEmptyMessage(0);
            }
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Ends the loop, so the handler no longer holds the view and its context.
        mHandler.removeMessages(0);
    }


    private void showBarrage(ArrayMap<String, Object> item) {

        // At most two items slide at once. A tick that finds two still running shows nothing, yet
        // the handler still advances index, so that item waits a full round.
        if (getChildCount() >= 2){
            return;
        }

        // The start offset is the width minus the left padding, so each item enters at the right
        // edge.
        final int containWith = this.getRight()-this.getLeft()-this.getPaddingLeft();

        View view  = LayoutInflater.from(getContext()).inflate(resourceid, null);

        for(String key : item.keySet()){
            // Keys with no matching view in the inflated layout are skipped. Values go through
            // String.valueOf, so a null value shows as the text null.
            int resId = getResources().getIdentifier(key, "id", getContext().getPackageName());
            View itemView = view.findViewById(resId);
            if(itemView ==null){
                continue;
            }
            if(itemView instanceof TextView){
                ((TextView)itemView).setText(Html.fromHtml(String.valueOf(item.get(key))));
            }
            if(itemView instanceof ImageView){
                try {
                    // The application context keeps the Glide request independent of any activity
                    // lifecycle.
                    Glide.with(getContext().getApplicationContext()).
                            load(String.valueOf(item.get(key))).
                            apply(RequestOptions.bitmapTransform(new CircleCrop())).
                            into((ImageView) itemView);
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        }
        // Unspecified specs give the item's natural width, which becomes the end offset so the
        // item fully leaves. For example, a width of 1080 and an item of 300 slides from 1080 to
        // -300.
        view.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        int measuredwidth = view.getMeasuredWidth();

        Animation animation = createTranslateAnim(containWith, -measuredwidth);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Removing the finished view frees a slot under the two-child cap.
                removeView(view);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        view.startAnimation(animation);
        addView(view);
    }

    /**
     * Index of the next item to show, shared by the handler and setBarrages.
     */
    int index = 0;
    Handler mHandler = new Handler(){

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            ArrayMap<String,Object> item = barrages.get(index);
            showBarrage(item);
            index++;
            if(index>barrages.size()-1){
                index = 0;
            }
            // Reposts itself until the view is detached. A 6000 ms slide with a 3000
            // ms interval means about two items overlap, which matches the two-child cap.
            mHandler.sendEmptyMessageDelayed(0, 3000);
        }
    };

    public Animation createTranslateAnim(int startX, int endX) {
        TranslateAnimation anim = new TranslateAnimation(startX, endX,
                0, 0);
        anim.setDuration(6000);
        anim.setInterpolator(new LinearInterpolator());
        // Holds the item at its end position until onAnimationEnd removes it.
        anim.setFillAfter(true);
        return anim;
    }
}
