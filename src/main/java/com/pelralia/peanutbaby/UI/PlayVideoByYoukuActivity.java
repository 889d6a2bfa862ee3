/*
 * Opens a lesson video page in a WebView, taking the URL from the "lesson_video_url" intent extra
 * and the title bar text from "videoTitle". onCreate reads the title, then initTitleBar shows only
 * the back button and the title, and initView enables JavaScript, loads the URL and attaches a
 * WebViewClient. Analytics page tracking brackets each resume and pause, and each pause reloads
 * the page.
 */
package com.pelralia.peanutbaby.UI;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.pelralia.peanutbaby.R;
import com.pelralia.peanutbaby.Util.BasicTool;

@SuppressLint("SetJavaScriptEnabled") public class PlayVideoByYoukuActivity extends BaseActivity {

	private final String TAG = "PlayVideoByYoukuActivity";
	private String videoTitle = "";
	
	ImageButton title_btn_left;
	ImageButton title_btn_right;
	ImageButton title_next;
	ImageButton title_previous;
	TextView title_title;
	
	WebView lessonDetailWebview;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_play_video_by_youku);

		// Get data
		Intent intent = getIntent();
		// Read before initTitleBar, which puts it in the title bar.
		videoTitle = intent.getStringExtra("videoTitle");

		initTitleBar();
		initView();
	}

	private void initTitleBar() {
		try {
			title_btn_left = (ImageButton) findViewById(R.id.title_btn_left);
			title_btn_right = (ImageButton) findViewById(R.id.title_btn_right);
			title_previous = (ImageButton) findViewById(R.id.title_previous);
			title_next = (ImageButton) findViewById(R.id.title_next);
			title_title = (TextView) findViewById(R.id.title_title);

			// Only the back button and title show; INVISIBLE keeps the other buttons' space in the
			// layout, so the title keeps its position.
			title_btn_left.setVisibility(View.VISIBLE);
			title_btn_right.setVisibility(View.INVISIBLE);
			title_previous.setVisibility(View.INVISIBLE);
			title_next.setVisibility(View.INVISIBLE);
			title_title.setVisibility(View.VISIBLE);

			title_title.setText(videoTitle);
			BasicTool.showDrawablePic(title_btn_left, R.drawable.back_button,
					false);

			title_btn_left.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					PlayVideoByYoukuActivity.this.finish();
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void initView() {
		try {
			lessonDetailWebview = (WebView) findViewById(R.id.lessonVideoWebView);

			lessonDetailWebview.getSettings().setJavaScriptEnabled(true);

			String lessonVideoUrl = getIntent().getStringExtra("lesson_video_url");
			
			lessonDetailWebview.loadUrl(lessonVideoUrl);
			// 覆盖webview本来的响应事件时用到的类
			WebViewClient client = new WebViewClient() {
				@Override
				public void onPageStarted(WebView view, String url,
						Bitmap favicon) {
					super.onPageStarted(view, url, favicon);
				}

				public void onPageFinished(WebView view, String url) {
					super.onPageFinished(view, url);
				}

				@Override
				public void onReceivedError(WebView view, int errorCode,
						String description, String failingUrl) {
					super.onReceivedError(view, errorCode, description,
							failingUrl);
				}
			};
			// 使webview可以使用该client处理链接
			lessonDetailWebview.setWebViewClient(client);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		try {
			if ((keyCode == KeyEvent.KEYCODE_BACK)) {
				// Back finishes the activity here and is then also passed on to the superclass.
				finish();
			}
			return super.onKeyDown(keyCode, event);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return super.onKeyDown(keyCode, event);
	}
	
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		MobclickAgent.onPageStart(TAG);
	}

	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
		MobclickAgent.onPageEnd(TAG);
		// Reloading on every pause resets the page, and any playback in it, whenever the activity
		// leaves the foreground.
		lessonDetailWebview.reload();
	}
}
