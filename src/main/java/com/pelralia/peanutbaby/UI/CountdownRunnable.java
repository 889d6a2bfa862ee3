/*
 * Runs on the activity's handler, one tick per second, reading and writing the countdownSeconds
 * field shared with RegisterActivity.
 */
package com.pelralia.peanutbaby.UI;

import com.pelralia.peanutbaby.R;

/**
 * 验证码倒计时：每秒把 countdownSeconds 减一并显示在按钮上，倒计时期间按钮不可用，
 * 到 0 时恢复“获取验证码”。
 */
class CountdownRunnable implements Runnable {

	private RegisterActivity activity;

	CountdownRunnable(RegisterActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		// onResume 和获取成功都会 post，先去掉排队中的一次，保证每秒只走一格
		activity.handler.removeCallbacks(this);
		// Decrements only while positive: entered at 60 it shows 59 and reposts; entered at 1 or 0
		// it ends at 0 and re-enables the button.
		if (activity.countdownSeconds > 0) {
			activity.countdownSeconds--;
		}
		if (activity.countdownSeconds > 0) {
			activity.captchaButton.setText(activity.getString(R.string.register_already_sent)
					+ "(" + activity.countdownSeconds + ")");
			activity.captchaButton.setEnabled(false);
			activity.handler.postDelayed(this, 1000);
		} else {
			activity.captchaButton.setText(activity.getString(R.string.register_get_captcha));
			activity.captchaButton.setEnabled(true);
		}
	}
}
