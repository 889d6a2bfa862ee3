/*
 * Shows a fixed title and local text in the shared web page; since loadPage is never called, its
 * peanutcmd calls are dropped.
 */
package com.pelralia.peanutbaby.UI;

import android.os.Bundle;

import com.pelralia.peanutbaby.R;

/**
 * 活动页 peanutbaby:ExpertActivity 打开的专家介绍
 */
public class ExpertActivity extends BaseWebActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setPageTitle(getString(R.string.expert_title));
		loadText(getString(R.string.expert_text));
	}
}
