/*
 * Shows the app name and version as a small HTML snippet through BaseWebActivity's loadText, with
 * the about title in the title bar.
 */
package com.pelralia.peanutbaby.UI;

import android.os.Bundle;

import com.pelralia.peanutbaby.R;
import com.pelralia.peanutbaby.Util.xinutil.VersionUtil;

/**
 * 关于我们：应用名和版本号
 */
public class AboutActivity extends BaseWebActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setPageTitle(getString(R.string.about_title));
		loadText("<h3>" + getString(R.string.app_name) + "</h3><p>" + getString(R.string.about_version)
				+ VersionUtil.getVersion(this) + "</p>");
	}
}
