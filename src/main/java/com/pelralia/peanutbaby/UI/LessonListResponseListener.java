/*
 * Parses the lesson category response into the activity's parallel mTitles and mPositions lists
 * and its tab count, then shows either the lesson tabs or the no-network view. A non-success
 * result goes to BasicTool's error handling and then to the no-network view.
 */
package com.pelralia.peanutbaby.UI;

import com.android.volley.Response;
import com.pelralia.peanutbaby.Util.BasicTool;
import com.pelralia.peanutbaby.Util.ConstData;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * 课程分类 (data.tags[]{title, position})：每个分类一个标签页，position 交给该页的 LessonListFragment。
 */
public class LessonListResponseListener implements Response.Listener<JSONObject> {

    private final LessonClassificationActivity activity;

    public LessonListResponseListener(LessonClassificationActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onResponse(JSONObject response) {
        if (!ConstData.RightResult.equals(response.optString("result"))) {
            BasicTool.dealErrorCodeInJson(activity, response.optInt("errcode"), response.optString("errmsg"));
            activity.showNoNet();
            return;
        }
        JSONObject data = response.optJSONObject("data");
        JSONArray tags = data == null ? null : data.optJSONArray("tags");
        // New lists on every response, so a retry replaces the old tabs instead of appending to
        // them; a title and its position share the same index.
        activity.mTitles = new ArrayList<String>();
        activity.mPositions = new ArrayList<String>();
        // A missing data or tags field leaves both lists empty.
        for (int i = 0; tags != null && i < tags.length(); i++) {
            JSONObject tag = tags.optJSONObject(i);
            activity.mTitles.add(tag.optString("title"));
            activity.mPositions.add(tag.optString("position"));
        }
        activity.mTabCount = activity.mTitles.size();
        // Zero tags, for example an empty tags array, is handled like a failure and shows the
        // no-network view.
        if (activity.mTabCount == 0) {
            activity.showNoNet();
        } else {
            activity.showLessonTabs();
        }
    }
}
