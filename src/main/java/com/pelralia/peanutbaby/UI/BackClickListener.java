/*
 * Click listener that finishes whichever activity it was given, whatever view was clicked, so
 * several pages reuse it.
 */
package com.pelralia.peanutbaby.UI;

import android.app.Activity;
import android.view.View;

/**
 * 标题栏返回按钮：关闭所在的界面
 */
public class BackClickListener implements View.OnClickListener {

	private Activity activity;

	public BackClickListener(Activity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.finish();
	}
}
