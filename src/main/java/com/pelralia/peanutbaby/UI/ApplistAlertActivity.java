/*
 * Opens a web page in BaseWebActivity, optionally behind a login and with login cookies. onCreate
 * reads the extras and adds a share button when sharing is allowed. onResume loads the page only
 * once: it first sends the user to log in when that is required, then writes the cookies if asked
 * and loads the url. Sharing sends the title, description and url as plain text through the system
 * chooser.
 */
package com.pelralia.peanutbaby.UI;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.CookieManager;

import com.pelralia.peanutbaby.R;
import com.pelralia.peanutbaby.Util.BasicTool;
import com.pelralia.peanutbaby.Util.CookieUtil;

/**
 * 服务器命令（CMD webview）和各处介绍页打开的网页。
 * extras：url、title、desc、share_enabled（"0" 或空为不能分享）、login_must（需先登录）、
 * set_cookie（向 domain 写入登录 cookie magic1 / magic2，有效期 expire 小时）。
 */
public class ApplistAlertActivity extends BaseWebActivity {

	private String url, title, desc, shareEnabled, domain;
	private boolean loginMust, setCookie;
	private int expire;

	/**
	 * loginRequested records that the login screen was opened once; pageLoaded stops later resumes
	 * from reloading the page.
	 */
	private boolean loginRequested = false;
	private boolean pageLoaded = false;

	/**
	 * Sets only the four string extras, so pages opened this way need no login and get no cookies.
	 */
	public static void intentTo(Context context, String url, String title, String desc, String shareEnabled) {
		Intent intent = new Intent(context, ApplistAlertActivity.class);
		intent.putExtra("url", url);
		intent.putExtra("title", title);
		intent.putExtra("desc", desc);
		intent.putExtra("share_enabled", shareEnabled);
		context.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Intent intent = getIntent();
		url = intent.getStringExtra("url");
		title = intent.getStringExtra("title");
		desc = intent.getStringExtra("desc");
		shareEnabled = intent.getStringExtra("share_enabled");
		loginMust = intent.getBooleanExtra("login_must", false);
		setCookie = intent.getBooleanExtra("set_cookie", false);
		domain = intent.getStringExtra("domain");
		expire = intent.getIntExtra("expire", 0);

		setPageTitle(title);
		// A null, empty or "0" value hides the share button; any other value shows it.
		if (!TextUtils.isEmpty(shareEnabled) && !shareEnabled.equals("0")) {
			title_btn_right.setVisibility(View.VISIBLE);
			BasicTool.showDrawablePic(title_btn_right, R.drawable.share_button_white, false);
			title_btn_right.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					share();
				}
			});
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (pageLoaded) {
			return;
		}
		// 需要登录的页面：先去登录，登录后回来再加载；没登录就回来则关闭
		if (loginMust && !isLoginState()) {
			if (!loginRequested) {
				loginRequested = true;
				LogInActivity.intentTo(m_Context);
			} else {
				finish();
			}
			return;
		}
		if (setCookie) {
			writeCookie();
		}
		loadPage(url);
		pageLoaded = true;
	}

	/**
	 * 用当前的 access token 生成 magic1 / magic2，写到 domain（没有 domain 时用页面的主机）
	 */
	private void writeCookie() {
		try {
			CookieUtil cookieUtil = CookieUtil.getInstance();
			// The cookie values come from CookieUtil after it has been given the web view's user
			// agent and the expiry.
			cookieUtil.setUa(webView.getSettings().getUserAgentString());
			cookieUtil.setExpire(expire);
			cookieUtil.refreshCookie();

			String cookieDomain = TextUtils.isEmpty(domain) ? Uri.parse(url).getHost() : domain;
			CookieManager cookieManager = CookieManager.getInstance();
			cookieManager.setAcceptCookie(true);
			cookieManager.setCookie(cookieDomain, "magic1=" + cookieUtil.getMagic1() + "; domain=" + cookieDomain + "; path=/");
			cookieManager.setCookie(cookieDomain, "magic2=" + cookieUtil.getMagic2() + "; domain=" + cookieDomain + "; path=/");
			// flush writes the cookies to storage right away.
			cookieManager.flush();
		} catch (Exception e) {
			// Any failure is only printed; the page still loads, without the cookies.
			e.printStackTrace();
		}
	}

	private void share() {
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_SUBJECT, title);
		StringBuilder text = new StringBuilder();
		if (!TextUtils.isEmpty(title)) {
			text.append(title).append("\n");
		}
		if (!TextUtils.isEmpty(desc)) {
			text.append(desc).append("\n");
		}
		// The url always ends the text and follows the title and description lines when those are
		// present.
		text.append(url);
		intent.putExtra(Intent.EXTRA_TEXT, text.toString());
		startActivity(Intent.createChooser(intent, title));
	}
}
