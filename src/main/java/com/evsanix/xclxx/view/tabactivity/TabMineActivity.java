/*
 * Builds the account tab: it sizes a spacer to the status bar, wires every button to a target
 * screen and fills the header from the user map. Most buttons read HelpConfig.islogin when tapped
 * and open WxLoginActivity instead when it is false. The support chat and settings buttons skip
 * that check. Each resume repaints from HelpConfig.usermap, calls updateuser, and creates the ad
 * loader if the user is logged in and none exists yet. onDestroy releases that loader.
 */
package com.evsanix.xclxx.view.tabactivity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.ArrayMap;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.request.RequestOptions;
import com.evsanix.xclxx.R;
import com.evsanix.xclxx.ad.ExpressAdLoad;
import com.evsanix.xclxx.config.HelpConfig;
import com.evsanix.xclxx.view.BaseActivity;
import com.evsanix.xclxx.view.WebActivity;
import com.evsanix.xclxx.view.WxLoginActivity;
import com.evsanix.xclxx.view.activity.DetailActivity;
import com.evsanix.xclxx.view.activity.InfoActivity;
import com.evsanix.xclxx.view.activity.SettingActivity;
import com.evsanix.xclxx.view.activity.TiXianNewActivity;
import com.evsanix.xclxx.view.dialog.QianDaoDialog;

public class TabMineActivity extends BaseActivity {

	/**
	 * Stays null while logged out. Both onLoad and onResume create it only when it is null, so at
	 * most one loader exists per activity, and a login made elsewhere produces the ad on the next
	 * resume.
	 */
	private ExpressAdLoad expressAdLoad;

	/**
	 * Callers check login and the null field first. The ad is placed into the R.id.ad view of
	 * fragment_mine.
	 */
	public void loadad(){
		expressAdLoad = new ExpressAdLoad(mActivity);
		expressAdLoad.getTopOnAd(findViewById(R.id.ad));
	}

	@Override
	protected void onLoadContentView() {
		setContentView(R.layout.fragment_mine);
		setStatusBarFullTransparent(false);
		TextView topheight = findViewById(R.id.topheight);
		// The cast needs the spacer's parent in fragment_mine to be a RelativeLayout; any other
		// parent throws ClassCastException here.
		RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)topheight.getLayoutParams();
		// The spacer is as tall as the status bar, so the content below it starts under the bar
		// rather than behind it.
		layoutParams.height = getStatusBarHeight();
		topheight.setLayoutParams(layoutParams);
	}

	@Override
	protected void onLoad(Bundle bundle) {
		findViewById(R.id.close).setOnClickListener(view -> finish());
		if(HelpConfig.islogin&&expressAdLoad==null){
			loadad();
		}
		findViewById(R.id.close).setOnClickListener(view -> {finish();});
		// islogin is read at tap time, not when the listener is set, so a later login takes effect
		// without rewiring. The balance opens the withdrawal screen with act "jinbi".
		findViewById(R.id.dangqianyue).setOnClickListener(view -> {
			if (HelpConfig.islogin){
				Intent intent=new Intent(mContext,TiXianNewActivity.class);
				intent.putExtra("act","jinbi");
				startActivity(intent);
			}else{
				startActivity(WxLoginActivity.class);
			}
		});
		// The ternary picks the target class per tap; logged-out users get the login screen.
		findViewById(R.id.qiandao_go).setOnClickListener(view -> startActivity(HelpConfig.islogin?QianDaoDialog.class:WxLoginActivity.class));
		findViewById(R.id.user_info).setOnClickListener(view -> startActivity(HelpConfig.islogin?InfoActivity.class:WxLoginActivity.class));
		findViewById(R.id.avatar_r).setOnClickListener(view -> startActivity(HelpConfig.islogin?InfoActivity.class:WxLoginActivity.class));
		findViewById(R.id.user_id).setOnClickListener(view -> startActivity(HelpConfig.islogin?InfoActivity.class:WxLoginActivity.class));
		findViewById(R.id.mytixianquan).setOnClickListener(view -> {
			if (HelpConfig.islogin){
				Intent intent=new Intent(mContext,TiXianNewActivity.class);
				intent.putExtra("act","hongbao");
				startActivity(intent);
			}else {
				startActivity(WxLoginActivity.class);
			}
		});
		// This button and wodesuipian both open DetailActivity with act "suipian".
		findViewById(R.id.mysuipian).setOnClickListener(view -> {
			if (HelpConfig.islogin){
				Intent intent=new Intent(mActivity, DetailActivity.class);
				intent.putExtra("act","suipian");
				startActivity(intent);
			}else{
				startActivity(WxLoginActivity.class);
			}
		});
		findViewById(R.id.jinbijilu).setOnClickListener(view -> {
			if (HelpConfig.islogin){
				Intent intent=new Intent(mActivity,DetailActivity.class);
				intent.putExtra("act","jinbi");
				startActivity(intent);
			}else{
				startActivity(WxLoginActivity.class);
			}
		});
		findViewById(R.id.tixianquanmx).setOnClickListener(view -> {
			if (HelpConfig.islogin){
				Intent intent=new Intent(mActivity,DetailActivity.class);
				intent.putExtra("act","hongbao");
				startActivity(intent);
			}else{
				startActivity(WxLoginActivity.class);
			}
		});
		findViewById(R.id.wodesuipian).setOnClickListener(view -> {
			if (HelpConfig.islogin){
				Intent intent=new Intent(mActivity,DetailActivity.class);
				intent.putExtra("act","suipian");
				startActivity(intent);
			}else{
				startActivity(WxLoginActivity.class);
			}
		});
		// Opens without a login check, unlike the detail buttons.
		findViewById(R.id.zaixiankefu).setOnClickListener(view -> {
			Intent intent=new Intent(mContext, WebActivity.class);
			intent.putExtra("title","在线客服");
			intent.putExtra("nogoback","1");
			intent.putExtra("nopadding","1");
			// Without a user map, openid is just the app name and no nickname or avatar is sent.
			// Nickname and avatar are URL-encoded.
			if(HelpConfig.usermap!=null){
				// openid is the app name followed directly by the uuid, with no separator and no
				// encoding. A missing uuid key makes get return null, which string concatenation
				// turns into the text "null".
				intent.putExtra("ref","https://chat.example/chat/pc?token=CHAT_TOKEN_PLACEHOLDER&openid="+getString(R.string.app_name)+HelpConfig.usermap.get("uuid")+"&nickName="+Uri.encode(tostring(HelpConfig.usermap.get("nickname")))+"&avatar="+Uri.encode(tostring(HelpConfig.usermap.get("avatar"))));
			}else{
				intent.putExtra("ref","https://chat.example/chat/pc?token=CHAT_TOKEN_PLACEHOLDER&openid="+getString(R.string.app_name));
			}
			startActivity(intent);
		});
		findViewById(R.id.wodeyaoqing).setOnClickListener(view -> {
			if (HelpConfig.islogin){
				Intent intent=new Intent(mActivity,DetailActivity.class);
				intent.putExtra("act","yaoqing");
				startActivity(intent);
			} else {
				startActivity(WxLoginActivity.class);
			}
		});
		// Settings also open while logged out.
		findViewById(R.id.setting).setOnClickListener(view -> {startActivity(SettingActivity.class);});
	}

	@Override
	protected void setProFile(ArrayMap<String, Object> userMap) {
		if (userMap!=null){
			setText(R.id.money,userMap.get("point"));
			setText(R.id.tixianquan,userMap.get("cash_balance"));
			setText(R.id.suipian,userMap.get("fragment"));
			setText(R.id.uid,userMap.get("uuid"));
			setText(R.id.username,userMap.get("nickname"));
			RequestOptions requestOptions=new RequestOptions();
			// Crops the loaded avatar to a circle.
			requestOptions.transform(new CircleCrop());
			// Avatar values that strempty treats as empty fall back to the bundled default
			// drawable instead of a Glide load.
			if(!strempty(userMap.get("avatar"))){
				Glide.with(mContext).load(tostring(userMap.get("avatar"))).apply(requestOptions).into((ImageView)findViewById(R.id.avatar));
			}else{
				((ImageView)findViewById(R.id.avatar)).setImageResource(R.drawable.def_avatar);
			}
		}else{
			setText(R.id.uid,"-");
			setText(R.id.username,"未登录");
			setText(R.id.money,"-");
			setText(R.id.tixianquan,"-");
			setText(R.id.suipian,"-");
			((ImageView)findViewById(R.id.avatar)).setImageResource(R.drawable.def_avatar);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Paints whatever map is cached first, then calls updateuser.
		setProFile(HelpConfig.usermap);
		updateuser();
		if(HelpConfig.islogin&&expressAdLoad==null){
			loadad();
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Null when no login happened during this activity, so unCall runs only for a loader that
		// was created.
		if(expressAdLoad!=null) {
			expressAdLoad.unCall();
		}
	}
}
