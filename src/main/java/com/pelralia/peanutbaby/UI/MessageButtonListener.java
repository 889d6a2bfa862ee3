/*
 * Click handler that calls openMessageCenter on the lesson classification activity and keeps no
 * state of its own.
 */
package com.pelralia.peanutbaby.UI;

import android.view.View;

/**
 * 课程分类页标题栏的消息按钮。
 */
public class MessageButtonListener implements View.OnClickListener {

    private final LessonClassificationActivity activity;

    public MessageButtonListener(LessonClassificationActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.openMessageCenter();
    }
}
