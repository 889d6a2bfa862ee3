package com.pelralia.peanutbaby.UI;

import android.annotation.SuppressLint;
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

/**
 * 服务说明页: 载入 SubmitOrderActivity 传入的 url。
 */
public class ServiceIntroductionActivity extends BaseActivity {

    private final String TAG = "ServiceIntroductionActivity";
    private WebView serviceIntroductionWebview;
    private String url = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_service_introduction);
        url = getIntent().getStringExtra("url");

        initTitleBar();
        initView();
    }

    private void initTitleBar() {
        ImageButton title_btn_left = (ImageButton) findViewById(R.id.title_btn_left);
        TextView title_title = (TextView) findViewById(R.id.title_title);
        title_title.setText(getString(R.string.service_introduction_title));
        BasicTool.showDrawablePic(title_btn_left, R.drawable.back_button, false);
        title_btn_left.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void initView() {
        serviceIntroductionWebview = (WebView) findViewById(R.id.serviceIntroductionWebview);
        WebSettings settings = serviceIntroductionWebview.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        // 页面内的链接仍在本页打开
        serviceIntroductionWebview.setWebViewClient(new WebViewClient());
        if (url != null) {
            serviceIntroductionWebview.loadUrl(url);
        }
    }

    @Override
    public void onBackPressed() {
        // 网页能后退时先后退
        if (serviceIntroductionWebview != null && serviceIntroductionWebview.canGoBack()) {
            serviceIntroductionWebview.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        MobclickAgent.onPageStart(TAG);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
        MobclickAgent.onPageEnd(TAG);
    }
}
