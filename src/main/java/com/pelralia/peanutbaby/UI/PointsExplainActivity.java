/*
 * Shows a web page, whose URL arrives as the "path" intent extra, in a zoomable WebView under a
 * title bar with a back button and a fixed title. onCreate reads the URL, then initTitleBar and
 * initView run in that order. initView sets all WebView options before loading the page. Analytics
 * page tracking brackets resume and pause, and each pause reloads the page.
 */
package com.pelralia.peanutbaby.UI;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.pelralia.peanutbaby.R;
import com.pelralia.peanutbaby.Util.BasicTool;

public class PointsExplainActivity extends BaseActivity {
	
	private final String TAG = "PointsExplainActivity";
	private Context m_Context;
	private WebView pointsExplainWebview;
	private String urlPath = "";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_points_explain);
		
		m_Context = this;
		//get data;
		Intent intent = getIntent();
		// Kept in urlPath because initView loads it after the title bar is set up.
		urlPath = intent.getStringExtra("path");
		
		initTitleBar();
		initView();
	}

	
	private void initTitleBar(){
		try{
			ImageButton title_btn_left = (ImageButton) findViewById(R.id.title_btn_left);
			ImageButton title_btn_right = (ImageButton) findViewById(R.id.title_btn_right);
			ImageButton title_previous = (ImageButton) findViewById(R.id.title_previous);
			ImageButton title_next = (ImageButton) findViewById(R.id.title_next);
			TextView title_title = (TextView) findViewById(R.id.title_title);
			
			title_btn_left.setVisibility(View.VISIBLE);
			// INVISIBLE rather than GONE keeps these buttons' space, so the title stays where the
			// shared layout puts it.
			title_btn_right.setVisibility(View.INVISIBLE);
			title_previous.setVisibility(View.INVISIBLE);
			title_next.setVisibility(View.INVISIBLE);
			title_title.setVisibility(View.VISIBLE);
			
			title_title.setText(getString(R.string.points_explain_title));
			BasicTool.showDrawablePic(title_btn_left, R.drawable.back_button,false);
			
			title_btn_left.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					PointsExplainActivity.this.finish();
				}
			});}catch(Exception e){
				e.printStackTrace();
			}
	}
	
	@SuppressLint("SetJavaScriptEnabled") private void initView(){
		try{
		pointsExplainWebview = (WebView) findViewById(R.id.pointsExplainWebview);
		pointsExplainWebview.getSettings().setJavaScriptEnabled(true);
		// Zoom support plus built-in controls allow the user to pinch-zoom the page.
		pointsExplainWebview.getSettings().setSupportZoom(true);  
		pointsExplainWebview.getSettings().setBuiltInZoomControls(true);  
		// A wide viewport with overview mode lays the page out at its own width and opens it
		// zoomed out to fit the screen; SINGLE_COLUMN reflows content into one column.
		pointsExplainWebview.getSettings().setUseWideViewPort(true); 
		pointsExplainWebview.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
		pointsExplainWebview.getSettings().setLoadWithOverviewMode(true);
		
		pointsExplainWebview.loadUrl(urlPath);
		
		// Its overrides only defer to WebViewClient; setting a client keeps clicked links inside
		// this WebView instead of an external browser.
		WebViewClient client = new WebViewClient(){
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
			};
			
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
			}
			
			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				super.onReceivedError(view, errorCode, description, failingUrl);
			};
		};
		pointsExplainWebview.setWebViewClient(client);}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		
		MobclickAgent.onPause(this);
		MobclickAgent.onPageEnd(TAG);
		// The page is fetched again on every pause, so it is refreshed whenever the activity
		// leaves the foreground.
		pointsExplainWebview.reload();
	}

	@Override
	protected void onResume() {
		super.onResume();
		
		MobclickAgent.onResume(this);
		MobclickAgent.onPageStart(TAG);
	}
}
