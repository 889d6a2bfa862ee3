/*
 * Opens WebViewActivity on the handout URL given at construction, adding the extra whereFrom set
 * to "detail".
 */
package com.pelralia.peanutbaby.UI;

import android.content.Intent;
import android.view.View;

import com.pelralia.peanutbaby.exodemo.WebViewActivity;

/**
 * 打开课程讲义网页。
 */
public class HandoutClickListener implements View.OnClickListener {

    /**
     * Used both as the Intent's context and to start the web page.
     */
    private final LessonDetailCannotPlayVideoActivity activity;
    private final String handoutUrl;

    public HandoutClickListener(LessonDetailCannotPlayVideoActivity activity, String handoutUrl) {
        this.activity = activity;
        this.handoutUrl = handoutUrl;
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent(activity, WebViewActivity.class);
        intent.putExtra("whereFrom", "detail");
        intent.putExtra("url", handoutUrl);
        activity.startActivity(intent);
    }
}
