package com.pelralia.peanutbaby.UI;

import android.view.View;

/**
 * 课程分类页的返回按钮。
 */
public class BackButtonListener implements View.OnClickListener {

    private final LessonClassificationActivity activity;

    public BackButtonListener(LessonClassificationActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.finish();
    }
}
