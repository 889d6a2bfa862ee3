/*
 * Fetches one discussion thread's detail with a single request and turns its image list into
 * ViewPager pages. The thread id and title come from the launching intent. Each returned image
 * pair yields one full-screen ImageView loaded from its second URL, and a page-change listener
 * keeps the n/total index text in step with imageCount. The pending request is cancelled in
 * onDestroy.
 */
package com.pelralia.peanutbaby.UI;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.pelralia.libcore.url.CommonParam;
import com.pelralia.peanutbaby.R;
import com.pelralia.peanutbaby.Util.BasicTool;
import com.pelralia.peanutbaby.Util.ConstData;
import com.pelralia.peanutbaby.adapter.SeeLargePostImageAdapter;
import com.pelralia.peanutbaby.net.request.RequestManager;
import com.pelralia.peanutbaby.net.request.UrlRequest;

import org.json.JSONArray;
import org.json.JSONObject;

import java.net.URLEncoder;
import java.util.ArrayList;

/**
 * 一个讨论帖 (T_Follow_ThreadId) 的图片：取帖子详情，逐张显示原图 (imglist 每项为 [缩略图, 原图])，标题为帖子标题。
 */
public class DiscussPictureActivity extends BaseActivity {

    private ViewPager pager;
    private TextView indexText;
    private UrlRequest postRequest;
    /**
     * Set by showPictures and read by the page listener to build the position/total label.
     */
    private int imageCount;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_pager);

        String threadId = getIntent().getStringExtra("T_Follow_ThreadId");
        TextView titleText = findViewById(R.id.title_text);
        titleText.setText(getIntent().getStringExtra("T_Follow_Title"));
        ImageView backBtn = findViewById(R.id.back_btn);
        BasicTool.showDrawablePic(backBtn, R.drawable.back_button, false);
        backBtn.setOnClickListener(new BackClickListener(this));
        indexText = findViewById(R.id.image_index);
        pager = findViewById(R.id.image_pager);
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Pages are 0-based, so the third page of five shows 3/5.
                indexText.setText((position + 1) + "/" + imageCount);
            }
        });
        loadPictures(threadId);
    }

    private void loadPictures(String threadId) {
        try {
            // A missing thread id makes URLEncoder.encode throw; the catch below logs it and no
            // request is sent.
            String url = ConstData.GetPostDetailURLHead + CommonParam.commonParam()
                    + "&id=" + URLEncoder.encode(threadId, "UTF-8");
            postRequest = new UrlRequest(url, null, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    // A non-success result goes to the shared error-code handler and leaves the
                    // pager empty; errcode defaults to 0 when it is absent.
                    if (!ConstData.RightResult.equals(response.optString("result"))) {
                        BasicTool.dealErrorCodeInJson(DiscussPictureActivity.this,
                                response.optInt("errcode"), response.optString("errmsg"));
                        return;
                    }
                    JSONObject data = response.optJSONObject("data");
                    JSONObject article = data == null ? null : data.optJSONObject("article");
                    // Any missing level yields null, which showPictures treats as no images.
                    JSONArray imgList = article == null ? null : article.optJSONArray("imglist");
                    showPictures(imgList);
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // Shows only a toast; the pager stays empty and there is no retry.
                    Toast.makeText(DiscussPictureActivity.this, getString(R.string.toast_no_net), Toast.LENGTH_SHORT).show();
                }
            });
            RequestManager.getInstance(this).addRequest(postRequest);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void showPictures(JSONArray imgList) {
        // Stays null until the first usable pair, so an empty or missing list hands the adapter
        // null rather than an empty list.
        ArrayList<View> pages = null;
        for (int i = 0; imgList != null && i < imgList.length(); i++) {
            JSONArray pair = imgList.optJSONArray(i);
            // Entries that are not arrays are skipped and do not count toward the total.
            if (pair == null) {
                continue;
            }
            if (pages == null) {
                pages = new ArrayList<>();
            }
            ImageView imageView = new ImageView(this);
            imageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
            imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            // Index 1 holds the full-size image; the same placeholder is shown while it loads and
            // if it fails.
            BasicTool.showInternetPic(imageView, pair.optString(1), R.drawable.load_pic_big, R.drawable.load_pic_big);
            pages.add(imageView);
        }
        imageCount = pages == null ? 0 : pages.size();
        pager.setAdapter(new SeeLargePostImageAdapter(pages, this));
        // Sets 1/total directly, because the first page is selected without onPageSelected firing;
        // with no images the label is blank.
        indexText.setText(imageCount == 0 ? "" : "1/" + imageCount);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Null when building the URL failed before any request was created.
        if (postRequest != null) {
            postRequest.cancel();
        }
    }
}
