/*
 * Each page loads its day's data with one request built from its position and shows a loading or
 * failure line until the data arrives. It then fills a tip, a suggestion list and a recipe list
 * from the response. The lists are backed by HashMap rows that the adapters read; suggestion
 * pictures download in the background and trigger another refresh when they finish. When the page
 * becomes visible it tells the host activity whether it is today, and a float_img in the day's
 * data updates static fields and the application-wide float button flag.
 */
package com.pelralia.peanutbaby.UI.Fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.pelralia.libcore.url.CommonParam;
import com.pelralia.peanutbaby.OkHttpUtil.DownloadProgressListener;
import com.pelralia.peanutbaby.OkHttpUtil.OkHttpUtils;
import com.pelralia.peanutbaby.R;
import com.pelralia.peanutbaby.UI.TodayActivity;
import com.pelralia.peanutbaby.Util.BasicTool;
import com.pelralia.peanutbaby.Util.ConstData;
import com.pelralia.peanutbaby.Util.MyApplication;
import com.pelralia.peanutbaby.adapter.TodayRecipeListAdapter;
import com.pelralia.peanutbaby.adapter.TodaySuggestionListAdapter;
import com.pelralia.peanutbaby.net.request.RequestManager;
import com.pelralia.peanutbaby.net.request.UrlRequest;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

import okhttp3.Response;

/**
 * 孕期中的一天 (TodayActivity 翻页里的一页)：当天的提示、今日建议文章和今日食谱。
 * 第 position 页是孕期第 position + 1 天，请求时带上距预产期的天数。
 * 当天数据里的悬浮广告 (float_img) 记在 float_img_url / float_img_cmd，圈子和课程页的悬浮按钮用它。
 */
public class DailyFragment extends Fragment {

    /**
     * 翻到某一天时通知宿主，isShowBackToToday 为 true 表示这一页不是今天，显示“回到今天”。
     */
    public interface DayChangeInterface {
        void onDayChanged(boolean isShowBackToToday);
    }

    private static final String ARG_POSITION = "position";

    /**
     * Static and shared by all pages: whichever day last returned a float_img sets them, and days
     * without one leave the previous values in place.
     */
    public static String float_img_url = "";
    public static JSONObject float_img_cmd;

    private Context m_Context;
    private int position;
    private TextView stateText;
    private View contentView;
    private TextView tipText;
    private ListView suggestionList;
    private View recipeTitle;
    private ListView recipeList;
    private UrlRequest dayRequest;

    /**
     * Rows are cleared and refilled in place, so the adapters created in onCreateView keep
     * pointing at the same lists.
     */
    private final ArrayList<HashMap<String, Object>> suggestionItems = new ArrayList<>();
    private final ArrayList<HashMap<String, Object>> recipeItems = new ArrayList<>();
    private TodaySuggestionListAdapter suggestionAdapter;
    private TodayRecipeListAdapter recipeAdapter;

    /**
     * The position is passed in the arguments rather than through a constructor, so it survives
     * when the fragment is re-created.
     */
    public static DailyFragment newInstance(int position) {
        DailyFragment fragment = new DailyFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_POSITION, position);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        position = getArguments().getInt(ARG_POSITION);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        m_Context = getContext();
        View rootView = inflater.inflate(R.layout.fragment_daily, container, false);
        stateText = rootView.findViewById(R.id.daily_state);
        contentView = rootView.findViewById(R.id.daily_content);
        tipText = rootView.findViewById(R.id.daily_tip);
        suggestionList = rootView.findViewById(R.id.daily_suggestion_list);
        recipeTitle = rootView.findViewById(R.id.daily_recipe_title);
        recipeList = rootView.findViewById(R.id.daily_recipe_list);

        suggestionAdapter = new TodaySuggestionListAdapter(m_Context, suggestionItems);
        suggestionList.setAdapter(suggestionAdapter);
        recipeAdapter = new TodayRecipeListAdapter(m_Context, recipeItems);
        recipeList.setAdapter(recipeAdapter);
        // Tapping the loading or failure line retries the request.
        stateText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadDay();
            }
        });
        loadDay();
        return rootView;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Today is page fertility_past_days - 1, so every other page asks the host to show the
        // back-to-today control.
        if (isVisibleToUser && getActivity() instanceof DayChangeInterface) {
            ((DayChangeInterface) getActivity()).onDayChanged(position != TodayActivity.fertility_past_days - 1);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cancels the pending day request together with the view.
        if (dayRequest != null) {
            dayRequest.cancel();
        }
    }

    private void loadDay() {
        // Content is hidden while loading, so a retry never shows old rows next to the loading
        // text.
        stateText.setVisibility(View.VISIBLE);
        stateText.setText(R.string.content_loading);
        contentView.setVisibility(View.GONE);
        // Page position + 1 is the day of the pregnancy, and the days left to the due date are the
        // total minus that day; position 0 sends Today_Due_Days_Total - 1.
        int leftDays = ConstData.Today_Due_Days_Total - (position + 1);
        String url = ConstData.TodayDataURLHead + CommonParam.commonParam()
                + "&status=pregnant&predict_today_date_left=" + leftDays;
        dayRequest = new UrlRequest(url, null, new com.android.volley.Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    // getString and getInt throw when result, errcode or errmsg is missing; the
                    // catch below turns that into the failed state.
                    if (response.getString("result").equals(ConstData.RightResult)) {
                        showDay(response.getJSONObject("data"));
                    } else {
                        BasicTool.dealErrorCodeInJson(m_Context, response.getInt("errcode"), response.getString("errmsg"));
                        stateText.setText(R.string.content_load_failed);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    stateText.setText(R.string.content_load_failed);
                }
            }
        }, new com.android.volley.Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                stateText.setText(R.string.content_load_failed);
            }
        });
        RequestManager.getInstance(m_Context).addRequest(dayRequest);
    }

    /**
     * data: tip，articles[]{id, title, desc, img}，recipes[]{id, title, desc, url, thumbnail, image}，
     * 可选的 float_img{imgurl, cmd}。
     */
    private void showDay(JSONObject data) throws JSONException {
        // A missing tip shows as empty text.
        tipText.setText(data.optString("tip"));

        suggestionItems.clear();
        JSONArray articles = data.optJSONArray("articles");
        for (int i = 0; articles != null && i < articles.length(); i++) {
            // id, title and desc are required here; if one is missing it throws and the whole day
            // shows as failed.
            JSONObject article = articles.getJSONObject(i);
            HashMap<String, Object> map = new HashMap<>();
            map.put("period_article_id", article.getString("id"));
            map.put("period_article_title", article.getString("title"));
            map.put("period_article_desc", article.getString("desc"));
            // The page position is stored with each row for the adapter to read.
            map.put("period_article_due_date", position);
            suggestionItems.add(map);
            // Called after the row is added, so the download callbacks update the same map the
            // list displays.
            fetchArticlePicture(map, article.optString("img"));
        }

        recipeItems.clear();
        JSONArray recipes = data.optJSONArray("recipes");
        for (int i = 0; recipes != null && i < recipes.length(); i++) {
            JSONObject recipe = recipes.getJSONObject(i);
            HashMap<String, Object> map = new HashMap<>();
            map.put("recipe_id", recipe.getString("id"));
            map.put("recipe_title", recipe.getString("title"));
            map.put("recipe_desc", recipe.getString("desc"));
            // url and the image fields are optional and become empty strings when they are absent.
            map.put("recipe_url", recipe.optString("url"));
            map.put("recipe_thumbnail", recipe.optString("thumbnail"));
            map.put("recipe_image", recipe.optString("image"));
            map.put("recipe_due_date", position);
            recipeItems.add(map);
        }
        // Hides the recipe heading when the day has no recipes.
        recipeTitle.setVisibility(recipeItems.size() == 0 ? View.GONE : View.VISIBLE);

        JSONObject floatImg = data.optJSONObject("float_img");
        if (floatImg != null) {
            float_img_url = floatImg.optString("imgurl");
            float_img_cmd = floatImg.optJSONObject("cmd");
            // The float button is turned on only for a non-empty image URL; an empty URL turns it
            // off.
            MyApplication.getInstance().setShowFloatButton(!TextUtils.isEmpty(float_img_url));
        }

        // Refreshes before swapping the state line for the content, so the lists are sized for the
        // new rows.
        refreshLists();
        stateText.setVisibility(View.GONE);
        contentView.setVisibility(View.VISIBLE);
    }

    /**
     * 今日建议的配图存到 TodayDirName 目录，列表按文件名显示：下载中为 "null"，失败为 "fail"。
     */
    private void fetchArticlePicture(final HashMap<String, Object> map, String imgUrl) {
        if (TextUtils.isEmpty(imgUrl)) {
            map.put("period_article_pic_name", "fail");
            return;
        }
        final String dir = ConstData.AppPath + ConstData.AppDirName + ConstData.TodayDirName;
        // Takes everything after the last slash, so a URL ending in /img/a.jpg saves as a.jpg; a
        // URL with no slash uses the whole string.
        final String name = imgUrl.substring(imgUrl.lastIndexOf('/') + 1);
        // A file that was already downloaded is reused without a request.
        if (new File(dir, name).exists()) {
            map.put("period_article_pic_name", name);
            return;
        }
        map.put("period_article_pic_name", "null");
        OkHttpUtils.getInstance().fileDownload(new DownloadProgressListener() {
            @Override
            public void onDownloadProgress(long currentSize, long totalSize, boolean done) {
            }

            // Both callbacks write the final name into the same row and then refresh, which does
            // nothing once the view is gone.
            @Override
            public void onDownloadSuccess(Response response) {
                map.put("period_article_pic_name", name);
                refreshLists();
            }

            @Override
            public void onDownloadFailed(Exception e) {
                map.put("period_article_pic_name", "fail");
                refreshLists();
            }
        }, imgUrl, dir, name);
    }

    private void refreshLists() {
        // Download callbacks can arrive after onDestroyView, when there is no view to refresh.
        if (getView() == null) {
            return;
        }
        suggestionAdapter.notifyDataSetChanged();
        recipeAdapter.notifyDataSetChanged();
        // Heights are recomputed from the children after each data change, since the rows may have
        // changed in number or content.
        BasicTool.setListViewHeightBasedOnChildren(suggestionList);
        BasicTool.setListViewHeightBasedOnChildren(recipeList);
    }
}
