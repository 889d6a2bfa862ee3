package com.pelralia.peanutbaby.exodemo;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelralia.peanutbaby.R;
import com.pelralia.peanutbaby.Util.BasicTool;

/**
 * 视频课程的讲义网页 (extra url)。whereFrom 为 "detail" 时由课程详情页打开，标题为“课程讲义”。
 */
public class WebViewActivity extends Activity {

    private WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_page);

        TextView titleText = (TextView) findViewById(R.id.title_text);
        if ("detail".equals(getIntent().getStringExtra("whereFrom"))) {
            titleText.setText(R.string.lesson_handout_title);
        }
        ImageView backBtn = (ImageView) findViewById(R.id.back_btn);
        BasicTool.showDrawablePic(backBtn, R.drawable.back_button, false);
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        webView = (WebView) findViewById(R.id.web_view);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(getIntent().getStringExtra("url"));
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
