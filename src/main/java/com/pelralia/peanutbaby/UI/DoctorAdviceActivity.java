/*
 * Shows a web page whose URL arrives in the intent extra url, under a title bar whose text
 * subclasses choose by overriding getTitleId. The title back button and the system back key both
 * go through onBackPressed, which steps back in the page history before closing. Page views are
 * reported to the analytics agent on resume and pause.
 */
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
 * 医生建议页: 载入 CompleteConsultActivity 传入的 url。ServiceIntroductionActivity 是同样的页面，只换了标题。
 */
public class DoctorAdviceActivity extends BaseActivity {

    /**
     * Uses the runtime class name, so a subclass is recorded under its own page name.
     */
    private final String TAG = getClass().getSimpleName();
    private WebView doctorAdviceWebview;
    private String url = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_doctor_advice);
        url = getIntent().getStringExtra("url");

        initTitleBar();
        initView();
    }

    private void initTitleBar() {
        ImageButton title_btn_left = findViewById(R.id.title_btn_left);
        TextView title_title = findViewById(R.id.title_title);
        title_title.setText(getString(getTitleId()));
        BasicTool.showDrawablePic(title_btn_left, R.drawable.back_button, false);
        title_btn_left.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Routed through onBackPressed so the title button also steps back through the
                // page history first.
                onBackPressed();
            }
        });
    }

    /**
     * 标题栏的文字
     */
    protected int getTitleId() {
        return R.string.doctor_advice_title;
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void initView() {
        doctorAdviceWebview = findViewById(R.id.doctorAdviceWebview);
        WebSettings settings = doctorAdviceWebview.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        // 页面内的链接仍在本页打开
        doctorAdviceWebview.setWebViewClient(new WebViewClient());
        // A launch without the extra leaves the web view blank.
        if (url != null) {
            doctorAdviceWebview.loadUrl(url);
        }
    }

    @Override
    public void onBackPressed() {
        // 网页能后退时先后退
        if (doctorAdviceWebview != null && doctorAdviceWebview.canGoBack()) {
            doctorAdviceWebview.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        // Page start and end are paired across onResume and onPause, so each visible stretch is
        // recorded once.
        MobclickAgent.onPageStart(TAG);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
        MobclickAgent.onPageEnd(TAG);
    }
}
