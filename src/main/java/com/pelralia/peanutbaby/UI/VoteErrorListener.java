/*
 * Volley error callback for the vote request of a lesson detail page; it ignores what went wrong
 * and only shows a short toast with the activity's network-error text.
 */
package com.pelralia.peanutbaby.UI;

import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.pelralia.peanutbaby.R;

/**
 * 投票请求失败：提示网络错误。
 */
public class VoteErrorListener implements Response.ErrorListener {

    private final LessonDetailCannotPlayVideoActivity activity;

    public VoteErrorListener(LessonDetailCannotPlayVideoActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        Toast.makeText(activity, activity.getString(R.string.toast_net_error), Toast.LENGTH_SHORT).show();
    }
}
