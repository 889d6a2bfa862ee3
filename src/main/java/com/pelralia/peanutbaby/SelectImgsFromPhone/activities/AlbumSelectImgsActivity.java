/*
 * Lets the user pick images from every path in the device's media store, shown as a grid with
 * numbered selection marks. onCreate first finds which screen's shared static list to fill, works
 * out how many more images may be chosen, reads all paths and then builds the grid. Tapping
 * toggles a path in selectedPaths. The done button appends the chosen paths to that shared list
 * and finishes with RESULT_OK. Pressing done with nothing chosen finishes without setting a
 * result.
 */
package com.pelralia.peanutbaby.SelectImgsFromPhone.activities;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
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
import com.pelralia.peanutbaby.UI.ReplyPostActivity;
import com.pelralia.peanutbaby.UI.SubmitOrderActivity;
import com.pelralia.peanutbaby.UI.WriteFeedbackActivity;
import com.pelralia.peanutbaby.UI.WritePostActivity;
import com.pelralia.peanutbaby.adapter.ItemListAdapter;
import com.pelralia.peanutbaby.Util.BasicTool;

import java.util.ArrayList;

/**
 * 从手机相册选图: 列出 MediaStore 里的图片, 选好后追加到来源界面(extra "from" 为其类名)的静态 picPathItems,
 * 每个界面合计最多 3 张。来源界面在 onResume 里刷新图片格子。
 */
public class AlbumSelectImgsActivity extends BaseActivity {

    static final int MAX_PICS = 3;

    /**
     * The same list object the source screen owns, so additions made in clickDone are visible
     * there without passing data back.
     */
    private ArrayList<PostPic> picPathItems;
    private ArrayList<String> allPaths = new ArrayList<String>();
    private ArrayList<String> selectedPaths = new ArrayList<String>();
    private int maxSelect;
    private TextView doneText;
    private AlbumAdapter albumAdapter;
    private DisplayImageOptions options;

    /**
     * 来源界面的已选图片列表。预览页有的调用方不传 from, 这时取当前有图片的那个列表。
     */
    static ArrayList<PostPic> getPicPathItems(String from) {
        // Unknown or missing names fall through to the checks below.
        if (from != null) {
            switch (from) {
                case "SubmitOrderActivity":
                    return SubmitOrderActivity.picPathItems;
                case "WritePostActivity":
                    return WritePostActivity.picPathItems;
                case "ReplyPostActivity":
                    return ReplyPostActivity.picPathItems;
                case "WriteFeedbackActivity":
                    return WriteFeedbackActivity.picPathItems;
                default:
                    break;
            }
        }
        // Falls back to the first non-empty list in the order reply, feedback, post. If all three
        // are empty, the order-submission list is used.
        if (!ReplyPostActivity.picPathItems.isEmpty()) {
            return ReplyPostActivity.picPathItems;
        }
        if (!WriteFeedbackActivity.picPathItems.isEmpty()) {
            return WriteFeedbackActivity.picPathItems;
        }
        if (!WritePostActivity.picPathItems.isEmpty()) {
            return WritePostActivity.picPathItems;
        }
        return SubmitOrderActivity.picPathItems;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_album_select_imgs);
        picPathItems = getPicPathItems(getIntent().getStringExtra("from"));
        // Counts the free slots: with 1 picture already held, 3 - 1 = 2. The value never drops
        // below 0, even if the list already holds more than 3.
        maxSelect = Math.max(MAX_PICS - picPathItems.size(), 0);

        // Memory-only caching with RGB_565 and integer subsampling keeps many grid thumbnails
        // cheap. RGB_565 uses 2 bytes per pixel instead of 4.
        options = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(false)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .imageScaleType(ImageScaleType.IN_SAMPLE_INT)
                .build();

        initTitleBar();
        // Runs before the adapter is built, so the grid starts with the full path list.
        loadImages();

        GridView grid = findViewById(R.id.albumSelectGrid);
        albumAdapter = new AlbumAdapter(m_Context);
        grid.setAdapter(albumAdapter);
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                clickImage(allPaths.get(position));
            }
        });
        // Shown when the query returned nothing or failed.
        findViewById(R.id.albumSelectEmpty).setVisibility(allPaths.isEmpty() ? View.VISIBLE : View.GONE);
    }

    private void initTitleBar() {
        ImageButton title_btn_left = findViewById(R.id.title_btn_left);
        TextView title_title = findViewById(R.id.title_title);
        doneText = findViewById(R.id.albumSelectDone);
        title_title.setText(getString(R.string.album_select_title));
        BasicTool.showDrawablePic(title_btn_left, R.drawable.back_button, false);
        title_btn_left.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                finish();
            }
        });
        doneText.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                clickDone();
            }
        });
        // Called here so the counter shows the already-held count against the maximum before any
        // tap.
        updateDoneText();
    }

    /**
     * 按修改时间倒序读出相册里所有图片的路径
     */
    private void loadImages() {
        Cursor cursor = null;
        try {
            // Reads only the DATA column, newest modification first. Rows whose path is null are
            // skipped.
            cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    new String[]{MediaStore.Images.Media.DATA}, null, null,
                    MediaStore.Images.Media.DATE_MODIFIED + " DESC");
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    String path = cursor.getString(0);
                    if (path != null) {
                        allPaths.add(path);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    private void clickImage(String path) {
        // Tapping a selected image always removes it, even at the limit. A new image is added only
        // while fewer than maxSelect are chosen, so with maxSelect 0 every new tap shows the limit
        // toast.
        if (selectedPaths.contains(path)) {
            selectedPaths.remove(path);
        } else if (selectedPaths.size() < maxSelect) {
            selectedPaths.add(path);
        } else {
            showToast(getString(R.string.album_select_max, MAX_PICS));
            return;
        }
        updateDoneText();
        // Rebinds every visible cell because removing one path renumbers the marks of the images
        // chosen after it.
        albumAdapter.notifyDataSetChanged();
    }

    private void updateDoneText() {
        doneText.setText(getString(R.string.album_select_done, picPathItems.size() + selectedPaths.size(), MAX_PICS));
    }

    private void clickDone() {
        // With nothing chosen, finishes without setting a result, so the caller receives the
        // default cancelled result.
        if (selectedPaths.isEmpty()) {
            finish();
            return;
        }
        for (String path : selectedPaths) {
            // Checks the cap again against the live shared list, so the list never grows past
            // MAX_PICS even if it changed while this screen was open.
            if (picPathItems.size() < MAX_PICS) {
                picPathItems.add(new PostPic(path));
            }
        }
        setResult(RESULT_OK);
        finish();
    }

    private class AlbumAdapter extends ItemListAdapter<String> {

        AlbumAdapter(Context context) {
            super(context, allPaths, R.layout.item_album_select_img);
        }

        @Override
        protected void bindRow(View row, String path) {
            ImageView image = row.findViewById(R.id.albumSelectItemImage);
            TextView check = row.findViewById(R.id.albumSelectItemCheck);
            // Each path is wrapped in the loader's file scheme so the image is read from local
            // storage.
            ImageLoader.getInstance().displayImage(ImageDownloader.Scheme.FILE.wrap(path), image, options);

            // 选中的图显示选择的序号
            int index = selectedPaths.indexOf(path);
            GradientDrawable mark = new GradientDrawable();
            mark.setShape(GradientDrawable.OVAL);
            if (index >= 0) {
                mark.setColor(Color.parseColor("#FF5A6E"));
                check.setText(String.valueOf(index + 1));
            } else {
                // Unselected cells get a see-through dark circle with a white outline and no
                // number.
                mark.setColor(Color.parseColor("#66000000"));
                mark.setStroke(dip2px(1.5f), Color.WHITE);
                check.setText("");
            }
            check.setBackground(mark);
        }
    }
}
