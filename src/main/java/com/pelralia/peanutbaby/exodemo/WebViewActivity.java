/*
 * Reuses the parent activity unchanged and swaps only the title text afterwards.
 */
package com.pelralia.peanutbaby.exodemo;

import android.os.Bundle;
import android.widget.TextView;

import com.pelralia.peanutbaby.R;

/**
 * 视频课程的讲义网页 (extra url)，即 UI.xx.WebViewActivity 的工具说明页。whereFrom 为 "detail" 时由课程详情页打开，
 * 标题为“课程讲义”。
 */
public class WebViewActivity extends com.pelralia.peanutbaby.UI.xx.WebViewActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs after super.onCreate so the view set up there can be found; the constant-first
        // equals also covers a missing extra.
        if ("detail".equals(getIntent().getStringExtra("whereFrom"))) {
            ((TextView) findViewById(R.id.title_text)).setText(R.string.lesson_handout_title);
        }
    }
}
