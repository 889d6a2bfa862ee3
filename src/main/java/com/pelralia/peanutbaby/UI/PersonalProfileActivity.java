/*
 * Personal profile web page: after the base setup, sets the profile title and loads the URL passed
 * in the "url" extra.
 */
package com.pelralia.peanutbaby.UI;

import android.os.Bundle;

import com.pelralia.peanutbaby.R;

/**
 * “我”页面的个人档案网页（extra url，由启动数据的 startup_profile_page_url 拼成）
 */
public class PersonalProfileActivity extends BaseWebActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setPageTitle(getString(R.string.personal_profile_title));
		loadPage(getIntent().getStringExtra("url"));
	}
}
