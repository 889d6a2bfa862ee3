/*
 * Shows images in a full-screen pager. onCreate reads the image list and the start index from the
 * intent, builds one FIT_CENTER ImageView per entry whose picture loads from the network, and
 * gives these views to a ViewPager. A page-change listener and one explicit first call both feed
 * showIndex, which keeps the position label in step with the pager. imageCount is shared by setup
 * and showIndex, and it stays 0 when no images arrive.
 */
package com.pelralia.peanutbaby.ImageChooseGallery;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelralia.peanutbaby.Bean.ImageUrlBean;
import com.pelralia.peanutbaby.R;
import com.pelralia.peanutbaby.UI.BaseActivity;
import com.pelralia.peanutbaby.Util.BasicTool;
import com.pelralia.peanutbaby.adapter.SeeLargePostImageAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 问题图片的大图浏览：imgList 为各图地址，从第 tag 张开始，左右翻页，右上角显示“第几张/共几张”。
 */
public class ImageGallery extends BaseActivity {

    private TextView indexText;
    /**
     * Stays 0 when the list is null or empty. In that case showIndex blanks the label and every
     * start index is reset to 0.
     */
    private int imageCount;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_pager);

        @SuppressWarnings("unchecked")
        List<ImageUrlBean> imgList = (List<ImageUrlBean>) getIntent().getSerializableExtra("imgList");
        int start = getIntent().getIntExtra("tag", 0);

        ImageView backBtn = findViewById(R.id.back_btn);
        BasicTool.showDrawablePic(backBtn, R.drawable.back_button, false);
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        indexText = findViewById(R.id.image_index);

        // Remains null when there are no images, and the adapter receives null in that case.
        ArrayList<View> pages = null;
        if (imgList != null && imgList.size() > 0) {
            pages = new ArrayList<>();
            for (ImageUrlBean bean : imgList) {
                ImageView imageView = new ImageView(this);
                imageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT));
                imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                BasicTool.showInternetPic(imageView, bean.getImageUrl(), R.drawable.load_pic_big, R.drawable.load_pic_big);
                pages.add(imageView);
            }
            imageCount = pages.size();
        }

        ViewPager pager = findViewById(R.id.image_pager);
        pager.setAdapter(new SeeLargePostImageAdapter(pages, this));
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                showIndex(position);
            }
        });
        // Clamps out-of-range tags: with 3 images, a tag of 5 or -1 becomes 0. With no images, any
        // tag becomes 0.
        if (start < 0 || start >= imageCount) {
            start = 0;
        }
        pager.setCurrentItem(start);
        // Called directly because ViewPager reports no page selection when the requested item is
        // already current, as with start 0. With 3 images and start 2, the listener and this call
        // both set the label to 3/3.
        showIndex(start);
    }

    private void showIndex(int position) {
        // Turns the zero-based page into a one-based label: position 0 of 4 images reads 1/4.
        indexText.setText(imageCount == 0 ? "" : (position + 1) + "/" + imageCount);
    }
}
