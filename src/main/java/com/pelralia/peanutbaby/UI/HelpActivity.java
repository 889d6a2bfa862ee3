/*
 * Help web page: after the base onCreate, sets the help title and loads the URL from the "helpUrl"
 * extra through BaseWebActivity.
 */
package com.pelralia.peanutbaby.UI;

import android.os.Bundle;

import com.pelralia.peanutbaby.R;

/**
 * 帮助网页（extra helpUrl）
 */
public class HelpActivity extends BaseWebActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setPageTitle(getString(R.string.help_title));
		loadPage(getIntent().getStringExtra("helpUrl"));
	}
}
