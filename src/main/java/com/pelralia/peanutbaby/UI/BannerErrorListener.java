/*
 * When the banner request fails, the carousel is skipped and the lesson list loads straight away,
 * so a banner error does not stop the lessons.
 */
package com.pelralia.peanutbaby.UI;

import com.android.volley.Response;
import com.android.volley.VolleyError;

/**
 * 轮播图取不到时不显示轮播，照常加载课程分类。
 */
public class BannerErrorListener implements Response.ErrorListener {

    private final LessonClassificationActivity activity;

    public BannerErrorListener(LessonClassificationActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        activity.loadLessonList();
    }
}
