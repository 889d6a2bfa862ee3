/*
 * Shared base for in-app web pages. onCreate inflates the layout, wires the title bar, then
 * configures the WebView, so subclasses must call setPageTitle and loadPage or loadText after
 * super.onCreate. The left title button and the hardware back key both go through clickBack, which
 * steps back in the page history before closing; the close text finishes at once. Pages send JSON
 * commands through the peanutcmd bridge, which runs them only while the current page shares scheme
 * and host with the URL last given to loadPage.
 */
package com.pelralia.peanutbaby.UI;

import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.TextView;

import com.pelralia.peanutbaby.R;
import com.pelralia.peanutbaby.Util.BasicTool;
import com.pelralia.peanutbaby.Util.CMDUtil;
import com.pelralia.peanutbaby.Util.xinutil.JavaScriptInterface;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 应用内网页的公共部分（与 ToolActivity 同一个布局）：标题栏、返回（网页能后退时先后退）、
 * 关闭，以及页面调用的 js 接口 peanutcmd。子类设置标题并加载页面。
 */
public abstract class BaseWebActivity extends BaseActivity {

	protected WebView webView;
	protected ImageButton title_btn_left, title_btn_right;
	protected TextView title_title, title_text_close;
	private String startUrl;
	/**
	 * Written by onPageStarted and read by the bridge, which the WebView calls off the main
	 * thread; volatile makes the latest value visible there.
	 */
	private volatile String currentUrl;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_tool);
		initTitleBar();
		initWebView();
	}

	private void initTitleBar() {
		title_btn_left = findViewById(R.id.title_btn_left);
		title_btn_right = findViewById(R.id.title_btn_right);
		title_title = findViewById(R.id.title_title);
		title_text_close = findViewById(R.id.title_text_close);
		title_btn_left.setVisibility(View.VISIBLE);
		title_btn_right.setVisibility(View.INVISIBLE);
		title_title.setVisibility(View.VISIBLE);
		BasicTool.showDrawablePic(title_btn_left, R.drawable.back_button, false);

		title_btn_left.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				clickBack();
			}
		});
		title_text_close.setOnClickListener(new BackClickListener(this));
	}

	private void initWebView() {
		webView = findViewById(R.id.toolWebView);
		WebSettings settings = webView.getSettings();
		settings.setJavaScriptEnabled(true);
		settings.setDomStorageEnabled(true);
		settings.setSupportZoom(true);
		settings.setBuiltInZoomControls(true);
		settings.setUseWideViewPort(true);
		settings.setLoadWithOverviewMode(true);
		webView.setWebChromeClient(new WebChromeClient());
		// 页面里的链接仍在本页打开
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				currentUrl = url;
				super.onPageStarted(view, url, favicon);
			}
		});
		webView.addJavascriptInterface(new JavaScriptSolve(), "peanutcmd");
	}

	protected void setPageTitle(String title) {
		title_title.setText(title);
	}

	protected void loadPage(String url) {
		if (url != null && !url.equals("")) {
			// Kept as the origin that bridge commands are checked against; a null or empty URL is
			// ignored and leaves the previous value.
			startUrl = url;
			webView.loadUrl(url);
		}
	}

	/**
	 * 显示本地的一段文字页面
	 */
	protected void loadText(String html) {
		// Does not set startUrl, so on a page loaded only this way every bridge call is dropped.
		webView.loadDataWithBaseURL(null, "<html><body style=\"padding:16px;color:#333333\">" + html
				+ "</body></html>", "text/html", "utf-8", null);
	}

	class JavaScriptSolve implements JavaScriptInterface {

		@Override
		@JavascriptInterface
		public void solvecmd(final String jsonString) {
			// The origin is compared at call time, so after the page navigates to another host its
			// commands are ignored; malformed JSON is only logged.
			if (!isSameOrigin(startUrl, currentUrl))
				return;
			try {
				CMDUtil.cmdUtil(m_Context, new JSONObject(jsonString));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Only scheme and host are compared: the same host with another path passes, while the same
	 * host reached over a different scheme fails.
	 */
	static boolean isSameOrigin(String startUrl, String url) {
		if (url == null || startUrl == null)
			return false;
		Uri start = Uri.parse(startUrl);
		Uri page = Uri.parse(url);
		return TextUtils.equals(start.getScheme(), page.getScheme()) && TextUtils.equals(start.getHost(), page.getHost());
	}

	private void clickBack() {
		if (webView.canGoBack()) {
			webView.goBack();
		} else {
			finish();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			clickBack();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
