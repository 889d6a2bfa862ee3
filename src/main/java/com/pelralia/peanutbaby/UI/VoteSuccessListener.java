/*
 * Volley success callback for the same vote request. It reads the activity's vote flags at the
 * moment the reply arrives and stores them. If the server rejects the vote, it passes the error
 * code and message to the shared error handler.
 */
package com.pelralia.peanutbaby.UI;

import com.android.volley.Response;
import com.pelralia.peanutbaby.Util.BasicTool;
import com.pelralia.peanutbaby.Util.ConstData;
import com.pelralia.peanutbaby.Util.PrefUtils;

import org.json.JSONObject;

/**
 * 投票被服务器接受后，记下本机对该视频的投票 ("videoUseful" + id: 1 有用，-1 没用，0 未投)，
 * 下次打开页面时据此显示按钮。
 */
public class VoteSuccessListener implements Response.Listener<JSONObject> {

    private final LessonDetailCannotPlayVideoActivity activity;

    public VoteSuccessListener(LessonDetailCannotPlayVideoActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onResponse(JSONObject response) {
        if (ConstData.RightResult.equals(response.optString("result"))) {
            // isUseful is checked first, so it wins if both flags are set; for example, isUseful
            // false and isUseless true gives "-1".
            String vote = activity.isUseful ? "1" : (activity.isUseless ? "-1" : "0");
            PrefUtils.saveString(activity, "videoUseful" + activity.videoId, vote);
        } else {
            BasicTool.dealErrorCodeInJson(activity, response.optInt("errcode"), response.optString("errmsg"));
        }
    }
}
