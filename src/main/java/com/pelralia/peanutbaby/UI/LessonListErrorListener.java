/*
 * Volley error callback for the lesson category request. Any error switches the activity to its
 * no-network view through showNoNet and shows the toast_no_net text briefly.
 */
package com.pelralia.peanutbaby.UI;

import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.pelralia.peanutbaby.R;

/**
 * 课程分类取不到：显示无网络页，点击可重试。
 */
public class LessonListErrorListener implements Response.ErrorListener {

    private final LessonClassificationActivity activity;

    public LessonListErrorListener(LessonClassificationActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        activity.showNoNet();
        Toast.makeText(activity, activity.getString(R.string.toast_no_net), Toast.LENGTH_SHORT).show();
    }
}
