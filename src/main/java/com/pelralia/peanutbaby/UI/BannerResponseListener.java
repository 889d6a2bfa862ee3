/*
 * Parses the carousel response into the activity's shared static banners list, then starts the
 * lesson list load whatever the result field says.
 */
package com.pelralia.peanutbaby.UI;

import com.android.volley.Response;
import com.pelralia.peanutbaby.BannerLoop.BannerItem;
import com.pelralia.peanutbaby.Util.ConstData;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 轮播图 (data.carousel[]{imgurl, cmd}) 放进 LessonClassificationActivity.banners，然后加载课程分类。
 */
public class BannerResponseListener implements Response.Listener<JSONObject> {

    private final LessonClassificationActivity activity;

    public BannerResponseListener(LessonClassificationActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onResponse(JSONObject response) {
        // Cleared first so a failed or empty response leaves no banners from an earlier load.
        LessonClassificationActivity.banners.clear();
        if (ConstData.RightResult.equals(response.optString("result"))) {
            JSONObject data = response.optJSONObject("data");
            JSONArray carousel = data == null ? null : data.optJSONArray("carousel");
            // A missing data object or carousel array gives an empty list; each entry becomes one
            // BannerItem with its image URL and optional cmd object.
            for (int i = 0; carousel != null && i < carousel.length(); i++) {
                JSONObject item = carousel.optJSONObject(i);
                BannerItem banner = new BannerItem();
                banner.setImageUrl(item.optString("imgurl"));
                banner.setCmd(item.optJSONObject("cmd"));
                LessonClassificationActivity.banners.add(banner);
            }
        }
        // Runs for both success and error results, so the lessons load even when there are no
        // banners.
        activity.loadLessonList();
    }
}
