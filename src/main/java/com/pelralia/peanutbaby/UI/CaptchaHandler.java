/*
 * Receives the messages CaptchaRequestTask posts and turns them into a toast or a call back into
 * RegisterActivity on the handler's thread; other what codes are ignored.
 */
package com.pelralia.peanutbaby.UI;

import android.os.Handler;
import android.os.Message;

import com.pelralia.peanutbaby.R;

/**
 * 在主线程处理获取验证码的结果。what: 0 成功（obj 为返回的 JSON），-1 网络失败。RegisterHandler 同样处理注册的结果。
 */
class CaptchaHandler extends Handler {

	final RegisterActivity activity;

	CaptchaHandler(RegisterActivity activity) {
		this.activity = activity;
	}

	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
			case 0:
				onResult((String) msg.obj);
				break;
			case -1:
				activity.showToast(activity.getString(R.string.toast_no_net));
				break;
			default:
				break;
		}
	}

	/**
	 * Overridable, so a subclass can pass the raw JSON string to a different RegisterActivity
	 * method.
	 */
	void onResult(String message) {
		activity.onCaptchaResult(message);
	}
}
