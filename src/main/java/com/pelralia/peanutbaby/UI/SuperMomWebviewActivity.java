/*
 * Super mom web page. intentTo packs the URL into the "url" extra and starts the activity;
 * onCreate sets the title and loads that same extra.
 */
package com.pelralia.peanutbaby.UI;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.pelralia.peanutbaby.R;

/**
 * “我”页面的超级妈妈网页
 */
public class SuperMomWebviewActivity extends BaseWebActivity {

	/**
	 * Writes the same "url" key that onCreate reads, so launching through here keeps the two in
	 * step.
	 */
	public static void intentTo(Context context, String url) {
		Intent intent = new Intent(context, SuperMomWebviewActivity.class);
		intent.putExtra("url", url);
		context.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setPageTitle(getString(R.string.super_mom_title));
		loadPage(getIntent().getStringExtra("url"));
	}
}
