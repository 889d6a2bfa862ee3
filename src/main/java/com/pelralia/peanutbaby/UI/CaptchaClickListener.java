/*
 * Forwards a tap on the register page's get-captcha button to RegisterActivity.requestCaptcha,
 * ignoring which view was tapped.
 */
package com.pelralia.peanutbaby.UI;

import android.view.View;

/**
 * 注册页“获取验证码”按钮
 */
class CaptchaClickListener implements View.OnClickListener {

	private RegisterActivity activity;

	CaptchaClickListener(RegisterActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.requestCaptcha();
	}
}
