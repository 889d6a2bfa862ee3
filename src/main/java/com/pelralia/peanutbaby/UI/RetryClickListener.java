/*
 * Click handler on the no-network view that calls the lesson classification activity's retry and
 * holds only that reference.
 */
package com.pelralia.peanutbaby.UI;

import android.view.View;

/**
 * 无网络页上的重试。
 */
public class RetryClickListener implements View.OnClickListener {

    private final LessonClassificationActivity activity;

    public RetryClickListener(LessonClassificationActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.retry();
    }
}
