/*
 * Shows a web page whose URL comes from the intent in a WebView with JavaScript and zoom enabled,
 * under a title bar that has only a back button and a fixed title. Links using the peanutbaby:
 * scheme are intercepted to open ExpertActivity or FollowActivity or to close the screen; every
 * other link loads in the same WebView. On creation it stores the application's current activity
 * red-point id in preferences, and the pause and resume hooks report page analytics.
 */
package com.pelralia.peanutbaby.UI;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.pelralia.peanutbaby.R;
import com.pelralia.peanutbaby.Util.MyApplication;
import com.pelralia.peanutbaby.Util.PrefUtils;

import java.io.InputStream;

public class PersonalActivityActivity extends BaseActivity {

	private Context context;

	private final String logTag = "PersonalActivityActivity";

	ImageButton previousButton, nextButton, leftButton, rightButton;

	TextView titleText;

	WebView webView;
	String pageUrl = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_personal_activity);

		context = this;

		Intent intent = getIntent();
		pageUrl = intent.getStringExtra("url");
		MyApplication myApplication = (MyApplication) getApplication();
		// Saves the application's current red-point id under this preference key each time the
		// screen opens.
		PrefUtils.saveValue(context, "Applist_ActivityRedPointId", myApplication.getActivityRedpointID());

		initTitleBar();

		initWebView();
	}

	// 初始化标题栏
	private void initTitleBar() {
		try {
			leftButton = (ImageButton) findViewById(R.id.title_btn_left);
			rightButton = (ImageButton) findViewById(R.id.title_btn_right);
			previousButton = (ImageButton) findViewById(R.id.title_previous);
			nextButton = (ImageButton) findViewById(R.id.title_next);
			titleText = (TextView) findViewById(R.id.title_title);

			// Of the four title-bar buttons, only the left one is shown, and it acts as back.
			leftButton.setVisibility(View.VISIBLE);
			rightButton.setVisibility(View.INVISIBLE);
			previousButton.setVisibility(View.INVISIBLE);
			nextButton.setVisibility(View.INVISIBLE);
			titleText.setVisibility(View.VISIBLE);
			titleText
					.setText(getString(R.string.personal_activity_title));
			// The back icon is decoded from a raw resource, and the stream is closed once the
			// bitmap exists.
			InputStream is = getResources().openRawResource(
					R.raw.back_button);
			leftButton.setImageBitmap(BitmapFactory.decodeStream(is));
			is.close();
			leftButton.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					finish();
				}
			});

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void initWebView() {
		try {
			webView = (WebView) findViewById(R.id.webView);
			webView.getSettings().setJavaScriptEnabled(true);
			webView.getSettings().setSupportZoom(true);
			webView.getSettings().setBuiltInZoomControls(true);
			webView.getSettings().setUseWideViewPort(true);
			webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
			webView.getSettings().setLoadWithOverviewMode(true);

			webView.loadUrl(pageUrl);

			webView.setWebViewClient(new WebViewClient()
			{
				@Override
				public void onPageStarted(WebView view, String url, Bitmap favicon) {
					super.onPageStarted(view, url, favicon);
				}

				@Override
				public void onPageFinished(WebView view, String url) {
					// If automatic image loading was turned off, it is switched back on once the
					// page finishes.
					if(!view.getSettings().getLoadsImagesAutomatically()) {
						view.getSettings().setLoadsImagesAutomatically(true);
					}
				}

				@Override
				public boolean shouldOverrideUrlLoading(WebView view, String url) {
					// Exact string matches only: ExpertActivity and FollowActivity replace this
					// screen, and MainActivity just closes it to return to the previous one.
					if(url.equals("peanutbaby:ExpertActivity")) {
						Intent intent = new Intent();
						intent.setClass(PersonalActivityActivity.this, ExpertActivity.class);
						startActivity(intent);
						finish();
						return true;
					}
					else if(url.equals("peanutbaby:FollowActivity")) {
						Intent intent = new Intent();
						intent.setClass(PersonalActivityActivity.this, FollowActivity.class);
						startActivity(intent);
						finish();
						return true;
					}
					else if(url.equals("peanutbaby:MainActivity")) {
						finish();
						return true;
					}
					else
					{
						// Other URLs are loaded in this WebView instead of an external browser;
						// returning true tells the WebView the URL has been handled here.
						view.loadUrl(url);
						return true;
					}
				}

			});
		}

		catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
		MobclickAgent.onPageEnd(logTag);
		// The page reloads whenever the screen is paused, so coming back shows a fresh copy.
		webView.reload();
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		MobclickAgent.onPageStart(logTag);
	}
}
