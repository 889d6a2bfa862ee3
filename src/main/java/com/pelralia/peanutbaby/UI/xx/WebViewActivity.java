/*
 * Shows one web page in a WebView with a title bar and a back button. A missing type or any type
 * other than 2 uses the url and title extras. Type 2 swaps both for the fixed notice page on the
 * ConstData server head and a string resource title. The system back key steps back through the
 * page history before it closes the screen.
 */
package com.pelralia.peanutbaby.UI.xx;

import android.os.Bundle;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelralia.peanutbaby.R;
import com.pelralia.peanutbaby.UI.BackClickListener;
import com.pelralia.peanutbaby.UI.BaseActivity;
import com.pelralia.peanutbaby.Util.BasicTool;
import com.pelralia.peanutbaby.Util.ConstData;

/**
 * 显示一个说明网页。type 2 为问答须知（回答、提问页的说明按钮），地址和标题固定；
 * type 3 为工具说明页，地址和标题由 url、title 给出。
 */
public class WebViewActivity extends BaseActivity {

    private static final int TYPE_QA_NOTICE = 2;
    private static final int TYPE_TOOL_INFO = 3;

    private WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_page);

        String url = getIntent().getStringExtra("url");
        String title = getIntent().getStringExtra("title");
        // The default is TYPE_TOOL_INFO, so callers that pass only url and title need no type
        // extra.
        if (getIntent().getIntExtra("type", TYPE_TOOL_INFO) == TYPE_QA_NOTICE) {
            url = ConstData.ServerURLHead_Https + "/peanut/questionNotice.jsp";
            title = getString(R.string.qa_notice_title);
        }

        TextView titleText = findViewById(R.id.title_text);
        titleText.setText(title);
        ImageView backBtn = findViewById(R.id.back_btn);
        BasicTool.showDrawablePic(backBtn, R.drawable.back_button, false);
        backBtn.setOnClickListener(new BackClickListener(this));

        webView = findViewById(R.id.web_view);
        webView.getSettings().setJavaScriptEnabled(true);
        // 页内链接仍在本页打开
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(url);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back first walks the WebView's own history; only when there is none does the activity
        // handle it and close.
        if (keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
