/*
 * Same pattern as the expert page: a fixed title and local text with no loadPage call, so bridge
 * commands are ignored.
 */
package com.pelralia.peanutbaby.UI;

import android.os.Bundle;

import com.pelralia.peanutbaby.R;

/**
 * 活动页 peanutbaby:FollowActivity 打开的关注我们
 */
public class FollowActivity extends BaseWebActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setPageTitle(getString(R.string.follow_title));
		loadText(getString(R.string.follow_text));
	}
}
