// Stand-in for the Cocos engine's host activity: shows a plain full-screen "Game" placeholder
// instead of the engine's render surface.
package com.cocos.lib;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.TextView;

public class CocosActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView surface = new TextView(this);
        surface.setText("Game");
        surface.setTextSize(32);
        surface.setTextColor(Color.WHITE);
        surface.setGravity(Gravity.CENTER);
        surface.setBackgroundColor(Color.rgb(30, 60, 110));
        setContentView(surface);
    }
}
