/*
 * Forwards each click to RegisterActivity.attemptRegister and holds only that activity reference.
 */
package com.pelralia.peanutbaby.UI;

import android.view.View;

/**
 * 注册页“完成注册”按钮
 */
class RegisterClickListener implements View.OnClickListener {

	private RegisterActivity activity;

	RegisterClickListener(RegisterActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.attemptRegister();
	}
}
