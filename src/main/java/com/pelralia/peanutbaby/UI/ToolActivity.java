/*
 * Hosts a WebView that loads the URL from the "url" extra and shows the "title" extra in the title
 * bar. It exposes a "peanutcmd" object to page scripts, whose solvecmd parses a JSON string and
 * hands it to CMDUtil. onPageStarted records the URL being loaded, and solvecmd runs a command
 * only when that URL is same-origin with the launch URL, as judged by
 * BaseWebActivity.isSameOrigin. The back button and back key step back through web history and
 * finish only when none remains; the close text finishes at once.
 */
package com.pelralia.peanutbaby.UI;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.pelralia.peanutbaby.R;
import com.pelralia.peanutbaby.Util.BasicTool;
import com.pelralia.peanutbaby.Util.CMDUtil;
import com.pelralia.peanutbaby.Util.xinutil.JavaScriptInterface;

import org.json.JSONException;
import org.json.JSONObject;

public class ToolActivity extends BaseActivity {

	private final String TAG = ToolActivity.class.getSimpleName();

	private Context m_Context;
	private WebView toolWebView;
	private String urlPathString = "";
	/**
	 * Volatile because onPageStarted writes it on the UI thread while WebView calls JavaScript
	 * interface methods on a separate thread.
	 */
	private volatile String currentUrl = null;
	private String title = "";
	ImageButton title_btn_left;
	ImageButton title_btn_right;
	TextView title_title;
	TextView title_text_close;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_tool);

		m_Context = this;

		Intent intent = getIntent();
		urlPathString = intent.getStringExtra("url");
		title = intent.getStringExtra("title");

		initTitleBar();
		initView();
	}

	private void initTitleBar() {
		try {
			title_btn_left = (ImageButton) findViewById(R.id.title_btn_left);
			title_btn_right = (ImageButton) findViewById(R.id.title_btn_right);
			title_title = (TextView) findViewById(R.id.title_title);
			title_text_close = (TextView) findViewById(R.id.title_text_close);
			// The left back button is shown and the right button is hidden but keeps its space.
			title_btn_left.setVisibility(View.VISIBLE);
			title_btn_right.setVisibility(View.INVISIBLE);
			title_title.setVisibility(View.VISIBLE);
			title_title.setText(title);
			BasicTool.showDrawablePic(title_btn_left, R.drawable.back_button, false);

			title_btn_left.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					clickBack();
				}
			});

			title_text_close.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					finish();
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void initView() {
		try {
			toolWebView = (WebView) findViewById(R.id.toolWebView);
			toolWebView.getSettings().setJavaScriptEnabled(true);
			toolWebView.getSettings().setSupportZoom(true);
			toolWebView.getSettings().setBuiltInZoomControls(true);
			toolWebView.getSettings().setUseWideViewPort(true);
			toolWebView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
			toolWebView.getSettings().setLoadWithOverviewMode(true);

			toolWebView.loadUrl(urlPathString);

			// do alert in js
			toolWebView.setWebChromeClient(new WebChromeClient() {});

			// 添加js接口
			toolWebView.addJavascriptInterface(new JavaScriptSolve(), "peanutcmd");
			toolWebView.setWebViewClient(new WebViewClient() {
				@Override
				public void onPageStarted(WebView view, String url, Bitmap favicon) {
					// Updated at every navigation start, so redirects and link clicks change the
					// origin that solvecmd checks against.
					currentUrl = url;
					super.onPageStarted(view, url, favicon);
				}

				/**
				 * 网页加载完成
				 */
				@Override
				public void onPageFinished(WebView view, String url) {
					super.onPageFinished(view, url);
				}

				/**
				 * 网页加载失败
				 */
				@Override
				public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
					super.onReceivedError(view, errorCode, description, failingUrl);
				}
			});

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	class JavaScriptSolve implements JavaScriptInterface {

		@Override
		@JavascriptInterface
		public void solvecmd(final String jsonString) {
			// Commands are ignored once the page has navigated to a different origin from the
			// launch URL.
			if (!BaseWebActivity.isSameOrigin(urlPathString, currentUrl))
				return;
			try {
				// Malformed JSON is caught and printed; other exceptions raised inside CMDUtil are
				// not caught here.
				CMDUtil.cmdUtil(m_Context, new JSONObject(jsonString));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	private void clickBack() {
		// Goes back one page of WebView history while any exists; only then does it close the
		// activity.
		if (toolWebView.canGoBack())
			toolWebView.goBack();
		else
			finish();
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
		MobclickAgent.onPageEnd(TAG);
		// The page reloads every time the activity leaves the foreground, so its state is
		// refreshed on return.
		toolWebView.reload();
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		MobclickAgent.onPageStart(TAG);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// The hardware back key uses the same history-first logic as the title-bar back
			// button.
			clickBack();
			return false;
		}
		return super.onKeyDown(keyCode, event);
	}

}
