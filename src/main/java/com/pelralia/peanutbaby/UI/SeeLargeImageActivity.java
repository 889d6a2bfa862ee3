/*
 * Shows a list of images full screen as swipeable, zoomable pages, opening at the position the
 * caller chooses. Callers fill the static picUrls list before starting the activity. onCreate
 * turns each URL into one ZoomableImageView page in list order and loads the image asynchronously
 * through the shared ImageLoader. The intent extra "ID" selects the first visible page.
 */
package com.pelralia.peanutbaby.UI;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;
import com.pelralia.peanutbaby.R;
import com.pelralia.peanutbaby.SelectImgsFromPhone.view.ViewPagerFixed;
import com.pelralia.peanutbaby.SelectImgsFromPhone.view.ZoomableImageView;
import com.pelralia.peanutbaby.adapter.SeeLargePostImageAdapter;

import java.util.ArrayList;

public class SeeLargeImageActivity extends BaseActivity {
    private final String TAG = "SeeLargeImageActivity";
    private Context m_Context;
    // 保存点击放大图片的数据
    public static ArrayList<String> picUrls=new ArrayList<String>();
    private ViewPagerFixed pager;
    private SeeLargePostImageAdapter adapter;
    private ArrayList<View> listViews = null;

    private DisplayImageOptions options;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_see_large_image);
        m_Context = this;

        // Images are cached on disk but not in memory, and decoded as RGB_565 (2 bytes per pixel
        // instead of 4 for ARGB_8888); a placeholder shows while loading and on failure.
        options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.select_imgs_pictures_no)
                .showImageOnFail(R.drawable.select_imgs_pictures_no)
                .cacheInMemory(false)
                .cacheOnDisk(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();

        pager = (ViewPagerFixed) findViewById(R.id.gallery01);
        pager.setOnPageChangeListener(pageChangeListener);
        for(int i=0;i<picUrls.size();i++){
            initListViews(picUrls.get(i));
        }
        adapter = new SeeLargePostImageAdapter(listViews,m_Context);
        pager.setAdapter(adapter);
        pager.setPageMargin(getResources().getDimensionPixelOffset(R.dimen.ui_10_dip));
        // The page index defaults to 0 when the extra is absent.
        int id = getIntent().getIntExtra("ID", 0);
        pager.setCurrentItem(id);
    }

    /**
     * listViews is created on the first call; each call adds one black-backed page that fills the
     * pager.
     */
    private void initListViews(String path) {

        if(listViews == null)
            listViews = new ArrayList<View>();
        ZoomableImageView img = new ZoomableImageView(m_Context);
        img.setBackgroundColor(0xff000000);
        ImageLoader.getInstance().displayImage(path, img, options);
        img.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
                ViewGroup.LayoutParams.FILL_PARENT));
        listViews.add(img);
    }

    /**
     * None of the page-change callbacks does anything.
     */
    private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {

        public void onPageSelected(int arg0) {

        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {
        }

        @Override
        public void onPageScrollStateChanged(int arg0) {
        }
    };

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        MobclickAgent.onPageStart(TAG);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
        MobclickAgent.onPageEnd(TAG);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        System.gc();
    }
}
