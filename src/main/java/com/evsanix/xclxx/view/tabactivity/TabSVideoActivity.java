/*
 * Hosts a short-video channel page in a WebView and a daily reward pocket. On load, geturl fetches
 * the channel list, keeps the first channel's regex in pat and loads its url with a light-theme
 * parameter. Tapped links take one of three routes. Non-web schemes go to an external app. Links
 * matching pat stay in the WebView. Other links open SVideoActivity, or the login screen when
 * logged out. On each resume while logged in, getfudai queries the pocket and sets its label and
 * click action. Opening the pocket runs showfudai, then sendfudai, then the reward dialog. The
 * static HelpConfig.hasdialog flag stops these dialogs from overlapping.
 */
package com.evsanix.xclxx.view.tabactivity;

import android.animation.Animator;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.util.ArrayMap;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.airbnb.lottie.LottieAnimationView;
import com.evsanix.xclxx.R;
import com.evsanix.xclxx.config.HelpConfig;
import com.evsanix.xclxx.net.AsyncCallBack;
import com.evsanix.xclxx.net.AsyncConnection;
import com.evsanix.xclxx.utils.DownloadTask;
import com.evsanix.xclxx.utils.HelperUtils;
import com.evsanix.xclxx.view.BaseActivity;
import com.evsanix.xclxx.view.WxLoginActivity;
import com.evsanix.xclxx.view.activity.SVideoActivity;
import com.evsanix.xclxx.view.dialog.DeiFenUtils;

import java.util.List;
import java.util.regex.Pattern;

public class TabSVideoActivity extends BaseActivity {

	private WebView webview;
	/**
	 * Replaced by the first channel's pattern when geturl succeeds; every link test in the client
	 * compiles it again.
	 */
	private String pat = "";
	@Override
	protected void onLoadContentView() {
		setContentView(R.layout.fragment_svideo);
		setStatusBarFullTransparent(true);
		TextView topheight = findViewById(R.id.topheight);
		// The parent of the spacer must be a RelativeLayout, or this cast throws.
		RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)topheight.getLayoutParams();
		layoutParams.height = getStatusBarHeight();
		topheight.setLayoutParams(layoutParams);
	}


	@Override
	protected void onLoad(Bundle bundle) {
		findViewById(R.id.close).setOnClickListener(view -> finish());
		webview = findViewById(R.id.webview);
		webview.setVisibility(View.VISIBLE);
		initWebView(webview);
		webview.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// The suffix is appended at the end, so these prefix tests see the same scheme as
				// the raw url. Schemes other than http, https and ftp go, without the suffix, to an
				// external activity, and only when one resolves the intent.
				String light = url + (url.contains("?") ? "&" : "?") + "preferscolortheme=light";
				if(!(url+"&preferscolortheme=light").startsWith("http") && !(url+"&preferscolortheme=light").startsWith("https") && !(url+"&preferscolortheme=light").startsWith("ftp")){
					try{
						Uri uri = Uri.parse(url);
						Intent intent = new Intent(Intent.ACTION_VIEW, uri);
						List<ResolveInfo> queryIntentActivities = getPackageManager()
								.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
						// Starts the intent only when at least one activity resolves it; otherwise
						// the link is dropped and true is still returned.
						if (queryIntentActivities.size() > 0){
							// NEW_TASK starts the external app in its own task.
							intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							startActivity(intent);
						}
					}catch (Exception e){
						e.printStackTrace();
					}
				} else{
					// Links matching the channel pattern stay in this list; others open in the video player
					if(Pattern.compile(pat).matcher(url+"&preferscolortheme=light").find()) {
						// Below Android O, the client reloads the light url itself on the UI
						// thread and returns true. From O on, it returns the base WebViewClient
						// result, which is false, so the WebView loads the link itself.
						if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
							mActivity.runOnUiThread(() -> webview.loadUrl(light));
						} else {
							return super.shouldOverrideUrlLoading(view, url+"&preferscolortheme=light");
						}
					}else{
						// Login is checked when the link is tapped.
						if(HelpConfig.islogin) {
							Intent intent = new Intent(mActivity, SVideoActivity.class);
							intent.putExtra("ref", light);
							startActivity(intent);
						}else{
							startActivity(WxLoginActivity.class);
						}
					}
				}
				// Returning true keeps the WebView on the current page for the external and player
				// routes.
				return true;
			}
			@Override
			public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
				// Cancelling makes the WebView stop loading any page with an SSL error.
				handler.cancel();
			}
		});
		webview.setDownloadListener((url, userAgent, contentDisposition, mimetype, contentLength) -> {
			// The current time in milliseconds is passed as the second argument, with a null
			// fourth argument and false.
			new DownloadTask(mActivity,String.valueOf(System.currentTimeMillis()),url,null,false);
		});
		// Runs after the client is installed, so links in the first page go through the routing
		// above.
		geturl();
	}

	private void geturl() {
		new AsyncConnection(mActivity, new AsyncCallBack() {
			@Override
			public void onSuccess(ArrayMap<String, Object> map) {
				// Only the first channel is used; an empty or missing list makes this line throw
				// inside the callback.
				List<ArrayMap<String, Object>> list=(List<ArrayMap<String, Object>>)map.get("list");
				pat = tostring(list.get(0).get("pattern"));
				// The suffix is always joined with "&" here, unlike the separator choice in the
				// client.
				webview.loadUrl(tostring(list.get(0).get("url"))+"&preferscolortheme=light");
			}
		},"GET").execute("https://api.example/api/v2/video/channels/android?catid=0", null);
	}


	private void getfudai() {
		new AsyncConnection(mActivity, new AsyncCallBack() {
			@Override
			public void onSuccess(ArrayMap<String, Object> map) {
				// Status 0 means today's pocket is taken. Otherwise a positive interval, in
				// seconds, is a wait: 90 becomes 90000 ms for stringForTime. Zero or less means
				// the pocket can be opened.
				if (parseint(map.get("status"))==0) {
					setText(R.id.fudai_state, "明天再领");
					findViewById(R.id.fudai).setOnClickListener(view -> HelperUtils.showToast(mActivity,"明天再领"));
				} else{
					if(parseint(map.get("interval"))>0){
						setText(R.id.fudai_state, "看资讯 " + HelperUtils.stringForTime(parseint(map.get("interval")) * 1000));
						// The click re-reads interval from the same response, so the dialog shows
						// the time from the last query, not a live countdown.
						findViewById(R.id.fudai).setOnClickListener(view -> showfudaitime(HelperUtils.stringForTime(parseint(map.get("interval")) * 1000)));
					}else{
						findViewById(R.id.fudai).setOnClickListener(view -> showfudai());
						setText(R.id.fudai_state, "点击开启福袋");
					}
				}
			}
		},"GET").execute("https://api.example/api/v2/reward/pocket", null);
	}

	/**
	 * Returns early while another dialog holds hasdialog. Both buttons only dismiss the dialog and
	 * clear the flag.
	 */
	private void showfudaitime(String dt) {
		try {
			if (mActivity.isFinishing()) {
				return;
			}
			if(HelpConfig.hasdialog){
				return;
			}
			HelpConfig.hasdialog=true;
			final AlertDialog dialog = new AlertDialog.Builder(mActivity).create();
			final Window window = dialog.getWindow();
			// setContentView comes after show(), so the custom layout replaces the content
			// AlertDialog installs when shown.
			dialog.show();
			window.setContentView(R.layout.dialog_fudai_tip);
			dialog.setCancelable(false);
			setText(window, R.id.time, dt);
			window.findViewById(R.id.ok).setOnClickListener(view -> {dialog.dismiss();HelpConfig.hasdialog=false;});
			window.findViewById(R.id.channel).setOnClickListener(view -> {dialog.dismiss();HelpConfig.hasdialog=false;});
			// A linear interpolator keeps the halo spinning at a constant speed.
			Animation operatingAnim = AnimationUtils.loadAnimation(mActivity, R.anim.rotate);
			LinearInterpolator lin = new LinearInterpolator();
			operatingAnim.setInterpolator(lin);
			window.findViewById(R.id.guanghuan).startAnimation(operatingAnim);
		}catch (Exception e){
			e.printStackTrace();
		}
	}

	private void showfudai() {
		try {
			if (mActivity.isFinishing()) {
				return;
			}
			if(HelpConfig.hasdialog){
				return;
			}
			// This path leaves hasdialog set. sendfudai clears it on fail or error, the reward
			// dialog when it closes, and a cancelled opening here.
			HelpConfig.hasdialog=true;
			final AlertDialog dialog = new AlertDialog.Builder(mActivity).create();
			final Window window = dialog.getWindow();
			dialog.show();
			window.setContentView(R.layout.dialog_fudai);
			dialog.setCancelable(false);
			((LottieAnimationView)window.findViewById(R.id.lottie)).addAnimatorListener(new Animator.AnimatorListener() {
				@Override
				public void onAnimationStart(Animator animator) {

				}

				@Override
				public void onAnimationEnd(Animator animator) {
					// Sends the request, then closes the opening dialog; hasdialog stays set until
					// the request fails or the reward dialog closes.
					sendfudai();
					dialog.dismiss();
				}

				@Override
				public void onAnimationCancel(Animator animator) {
					HelpConfig.hasdialog=false;
				}

				@Override
				public void onAnimationRepeat(Animator animator) {

				}
			});
		}catch (Exception e){
			e.printStackTrace();
		}
	}

	private void sendfudai() {
		new AsyncConnection(mActivity, new AsyncCallBack() {
			@Override
			public void onSuccess(ArrayMap<String, Object> map) {
				// Shows the coin count and the coupon value, which is parsed with Float.parseFloat
				// and throws NumberFormatException when it is not numeric.
				DeiFenUtils.getInstance().show(mActivity,0,parseint(map.get("coin")),0f,Float.parseFloat(tostring(map.get("coupon"))),"","开启福袋",new DeiFenUtils.DeiFenCall() {
					@Override
					public void onClose() {
						// Calls onResume directly, which re-runs setProFile, getfudai and
						// updateuser, so the pocket label and click action reflect the claim.
						onResume();
					}
				});
			}
			@Override
			public void onFail(ArrayMap<String, Object> map, Context context) {
				// Keeps the base failure handling, then frees the dialog flag so the pocket can be
				// tried again.
				super.onFail(map, context);
				HelpConfig.hasdialog=false;
			}

			@Override
			public void onError() {
				HelpConfig.hasdialog=false;
			}
		}).execute("https://api.example/api/v2/reward/pocket", null);
	}

	@Override
	protected void setProFile(ArrayMap<String, Object> userMap) {
		try {
			if (userMap == null) {
				setText(R.id.jinbi, "-");
				setText(R.id.fudai_state, "看资讯 开福袋");
				findViewById(R.id.fudai).setOnClickListener(view -> startActivity(WxLoginActivity.class));
			} else {
				setText(R.id.jinbi, userMap.get("point"));
			}
		}catch (Exception e){
			e.printStackTrace();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		setProFile(HelpConfig.usermap);
		// The pocket query and updateuser run only while logged in.
		if(HelpConfig.islogin){
			getfudai();
			updateuser();
		}
	}

}
