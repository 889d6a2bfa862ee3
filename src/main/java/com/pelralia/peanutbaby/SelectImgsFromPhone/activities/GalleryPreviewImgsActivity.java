/*
 * Shows the picked photos full screen in a ViewPager, one local file per page, starting at the
 * position given by the "ID" extra. onCreate gets the PostPic list for the "from" extra, builds
 * the pager and adapter, and jumps to the clamped start page. The delete button removes the
 * current entry from that list, refreshes the adapter and moves to a page that still exists. The
 * "n/total" title is rewritten on every page change and after each delete, and the screen closes
 * once the list is empty.
 */
package com.pelralia.peanutbaby.SelectImgsFromPhone.activities;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.download.ImageDownloader;
import com.pelralia.peanutbaby.Data.PostPic;
import com.pelralia.peanutbaby.R;
import com.pelralia.peanutbaby.UI.BaseActivity;
import com.pelralia.peanutbaby.Util.BasicTool;

import java.util.ArrayList;

/**
 * 预览已选的图片: 来源界面(extra "from")的 picPathItems 逐张显示, 从第 "ID" 张开始;
 * 删除当前这张会直接改动那个列表, 删光后关闭。来源界面在 onResume 里刷新图片格子。
 */
public class GalleryPreviewImgsActivity extends BaseActivity {

    private ArrayList<PostPic> picPathItems;
    private ViewPager viewPager;
    private TextView title_title;
    private PreviewAdapter previewAdapter;
    private DisplayImageOptions options;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gallery_preview_imgs);
        picPathItems = AlbumSelectImgsActivity.getPicPathItems(getIntent().getStringExtra("from"));
        int startIndex = getIntent().getIntExtra("ID", 0);

        // Each page decodes its file with no memory or disk caching, at RGB_565 (2 bytes per pixel
        // instead of 4) and subsampled by a whole-number factor, to hold down memory for large
        // photos.
        options = new DisplayImageOptions.Builder()
                .cacheInMemory(false)
                .cacheOnDisk(false)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .imageScaleType(ImageScaleType.IN_SAMPLE_INT)
                .build();

        ImageButton title_btn_left = findViewById(R.id.title_btn_left);
        title_title = findViewById(R.id.title_title);
        BasicTool.showDrawablePic(title_btn_left, R.drawable.back_button, false);
        title_btn_left.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                finish();
            }
        });
        findViewById(R.id.galleryPreviewDelete).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                deleteCurrent();
            }
        });

        viewPager = findViewById(R.id.galleryPreviewPager);
        previewAdapter = new PreviewAdapter();
        viewPager.setAdapter(previewAdapter);
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                updateTitle();
            }
        });
        // This check must come before the jump below, because with no items size() - 1 would be
        // -1.
        if (picPathItems.isEmpty()) {
            finish();
            return;
        }
        // Clamps the requested start into range: with 3 items, an "ID" of 7 opens index 2 and -1
        // opens index 0.
        viewPager.setCurrentItem(Math.min(Math.max(startIndex, 0), picPathItems.size() - 1), false);
        updateTitle();
    }

    private void updateTitle() {
        // The page number is shown 1-based, so index 0 of 5 reads "1/5".
        title_title.setText((viewPager.getCurrentItem() + 1) + "/" + picPathItems.size());
    }

    private void deleteCurrent() {
        int current = viewPager.getCurrentItem();
        // If the current index is past the end, the list is left untouched.
        if (current < picPathItems.size()) {
            picPathItems.remove(current);
        }
        if (picPathItems.isEmpty()) {
            finish();
            return;
        }
        previewAdapter.notifyDataSetChanged();
        // Stays at the same index, which now holds the next photo, or steps back if the last one
        // was removed: deleting index 2 of 3 leaves 2 items and shows index 1 as "2/2".
        viewPager.setCurrentItem(Math.min(current, picPathItems.size() - 1), false);
        updateTitle();
    }

    private class PreviewAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            return picPathItems.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public int getItemPosition(Object object) {
            // 删除后所有页重新生成
            return POSITION_NONE;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Each page is a new ImageView that fills the pager and fits the whole picture. It is
            // also returned as the page key, which isViewFromObject compares by identity and
            // destroyItem removes.
            ImageView imageView = new ImageView(container.getContext());
            imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            container.addView(imageView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
            // The stored path gets the file scheme so the image loader reads it from local
            // storage.
            String picUrl = ImageDownloader.Scheme.FILE.wrap(picPathItems.get(position).getPicPath());
            ImageLoader.getInstance().displayImage(picUrl, imageView, options);
            return imageView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
    }
}
