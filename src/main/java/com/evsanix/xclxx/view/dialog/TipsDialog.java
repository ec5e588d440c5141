/*
 * Activity shown as a tips dialog: it displays the message extra and the optional title extra. It
 * closes only through its two buttons, since back is ignored.
 */
package com.evsanix.xclxx.view.dialog;

import android.graphics.Color;
import android.os.Bundle;

import com.evsanix.xclxx.R;
import com.evsanix.xclxx.view.BaseActivity;

public class TipsDialog extends BaseActivity {

    @Override
    protected void onLoadContentView() {
        setContentView(R.layout.dialog_tips);
        setStatusBarFullTransparent(false);
        // #99000000 is black at alpha 0x99, which dims whatever lies behind the dialog.
        findViewById(R.id.bg).setBackgroundColor(Color.parseColor("#99000000"));
    }
    @Override
    protected void onLoad(Bundle savedInstanceState) {
        if(getIntent().hasExtra("title")){
            setText(R.id.title,getIntent().getStringExtra("title"));
        }
        setText(R.id.message,getIntent().getStringExtra("message"));
        findViewById(R.id.ok).setOnClickListener(v -> {finish();});
        findViewById(R.id.channel).setOnClickListener(v -> {finish();});
    }
    @Override
    public void onBackPressed() {

    }
}
