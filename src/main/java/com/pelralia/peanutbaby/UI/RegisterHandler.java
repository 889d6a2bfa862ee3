/*
 * Keeps CaptchaHandler's message handling but sends the result text to the activity's
 * onRegisterResult.
 */
package com.pelralia.peanutbaby.UI;

/**
 * 在主线程处理注册的结果，消息与 CaptchaHandler 相同。
 */
class RegisterHandler extends CaptchaHandler {

	RegisterHandler(RegisterActivity activity) {
		super(activity);
	}

	@Override
	void onResult(String message) {
		activity.onRegisterResult(message);
	}
}
