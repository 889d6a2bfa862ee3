/*
 * Lists the downloaded videos of one album, read from the Realm records whose albumId matches the
 * intent extra, and lets the user play or delete each one. onCreate opens the Realm and fills
 * downloadFileList through findFile. It then binds that list to a swipe list view. The swipe
 * view's single action removes the thumbnail file, the video file, the Realm record and the row
 * together. Tapping a row opens the online detail screen when the network is connected and
 * LocalVideoPlay otherwise. The Realm stays open for the activity's lifetime and is closed in
 * onDestroy.
 */
package com.pelralia.peanutbaby.UI.xx;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.pelralia.peanutbaby.R;
import com.pelralia.peanutbaby.SwipeListView.SwipeMenu;
import com.pelralia.peanutbaby.SwipeListView.SwipeMenuCreator;
import com.pelralia.peanutbaby.SwipeListView.SwipeMenuItem;
import com.pelralia.peanutbaby.SwipeListView.SwipeMenuListView;
import com.pelralia.peanutbaby.UI.BaseActivity;
import com.pelralia.peanutbaby.UI.homeview.ClassDetialActivity;
import com.pelralia.peanutbaby.Util.BasicTool;
import com.pelralia.peanutbaby.Util.ConstData;
import com.pelralia.peanutbaby.Util.ImageLoadUtil.Imager;
import com.pelralia.peanutbaby.Util.RealmUtil;
import com.pelralia.peanutbaby.download.DownloadFileBean;

import io.realm.Realm;
import io.realm.RealmResults;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class DownLoadedVideoActivity extends BaseActivity {
    private ImageView back_btn, search_btn, message_btn;
    private TextView title;
    private SwipeMenuListView downloadListView;
    /**
     * Holds the same objects, in the same order, as downloadFileBean. The delete handler indexes
     * both with one position, so the two must always change together.
     */
    private List<DownloadFileBean> downloadFileList;
    private List<String> fileList;
    private String albumId;
    private String albumName;
    /**
     * Query result kept so that a row's record can be deleted by its position. It is usable only
     * while realm is open.
     */
    private RealmResults<DownloadFileBean> downloadFileBean;
    private MyAdapter myAdapter;
    private Realm realm;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_download_video);
        // Must be opened before findFile runs. It is closed in onDestroy, which also ends the use
        // of every record read from it.
        realm = RealmUtil.getRealmInstance();
        albumId = getIntent().getStringExtra("albumId");
        albumName = getIntent().getStringExtra("albumName");
        title = (TextView) findViewById(R.id.title_text);
        title.setText(albumName);
        back_btn = (ImageView) findViewById(R.id.back_btn);
        back_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        search_btn = (ImageView) findViewById(R.id.search_btn);
        search_btn.setVisibility(View.GONE);
        message_btn = (ImageView) findViewById(R.id.message_btn);
        message_btn.setVisibility(View.GONE);
        downloadListView = (SwipeMenuListView) findViewById(R.id.download_list);
        downloadListView.setSwipeDirection(1);
        downloadFileList = new ArrayList<>();
        // Runs after the list exists and before the adapter is attached, so the first layout
        // already has its rows.
        findFile();
        myAdapter = new MyAdapter();
        downloadListView.setAdapter(myAdapter);
        SwipeMenuCreator creator = new SwipeMenuCreator() {
            @Override
            public void create(SwipeMenu menu) {
                // create "delete" item
                SwipeMenuItem deleteItem = new SwipeMenuItem(
                        getApplicationContext());
                deleteItem.setBackground(new ColorDrawable(Color.rgb(249,
                        0x3F, 0x25)));
                // Converts 90 dp to pixels so the delete button keeps the same physical width on
                // every screen density.
                deleteItem.setWidth(BasicTool.dip2px(getApplicationContext(),
                        90));
                deleteItem.setIcon(R.drawable.ic_delete);
                menu.addMenuItem(deleteItem);
            }
        };
        downloadListView.setMenuCreator(creator);
        downloadListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (BasicTool.isNetworkConnected(DownLoadedVideoActivity.this)) {//有网，播放在线视频
                    Intent playIntent = new Intent(DownLoadedVideoActivity.this, ClassDetialActivity.class);
                    // The online screen gets only the id, while the local player below also gets
                    // the name. Both use the extra keys that LocalVideoPlay reads.
                    playIntent.putExtra("videoId", downloadFileList.get(position).getFileId());
                    startActivity(playIntent);
                } else {//无网，播放本地视频
                    Intent playIntent = new Intent(DownLoadedVideoActivity.this, LocalVideoPlay.class);
                    playIntent.putExtra("videoId", downloadFileList.get(position).getFileId());
                    playIntent.putExtra("videoName", downloadFileList.get(position).getFileName());
                    startActivity(playIntent);
                }
            }
        });
        downloadListView.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {
                //删除文件
                deleteVideo(ConstData.VideoImgDownloadPath + downloadFileList.get(position).getFileId() + ConstData.VideoImgType);
                String localVideoAddress = downloadFileList.get(position).getFileUrl();
                deleteVideo(ConstData.VideoDownloadPath + downloadFileList.get(position).getFileId() + ConstData.VideoDownloadType);
                // The record is removed inside a write transaction, and then the same index is
                // dropped from the copy list. For example, with three rows and position 1, record
                // 1 leaves Realm and row 1 leaves the list, so both hold two items in matching
                // order.
                realm.beginTransaction();
                downloadFileBean.deleteFromRealm(position);
                realm.commitTransaction();
                downloadFileList.remove(position);
                myAdapter.notifyDataSetChanged();
                return false;
            }
        });

    }

    /**
     * Copies every matching record into downloadFileList, keeping the query order so that list
     * positions line up with downloadFileBean.
     */
    private void findFile() {
        downloadFileBean = realm.where(DownloadFileBean.class).equalTo("albumId", albumId).findAll();
        for (DownloadFileBean bean : downloadFileBean) {
            downloadFileList.add(bean);
        }
    }


    /**
     * Deletes only when the path names an existing regular file. A missing path or a directory is
     * left alone, and a failed delete is silently ignored.
     */
    private void deleteVideo(String videoAddress) {
        File file = new File(videoAddress);
        if (file.exists() && file.isFile())
            file.delete();
    }

    private class MyAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // Counts from the copy list, so the row count drops as soon as the delete handler
            // removes an entry.
            return downloadFileList.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            // Inflates and looks up the child views only for a new row. Recycled rows reuse the
            // ViewHolder stored in the tag.
            if (convertView == null) {
                convertView = LayoutInflater.from(getApplicationContext()).inflate(R.layout.fragment_downloading_item, null);
                viewHolder = new ViewHolder();
                viewHolder.icon = (ImageView) convertView.findViewById(R.id.download_img);
                viewHolder.zhezao = (ImageView) convertView.findViewById(R.id.zhezao);
                viewHolder.download_status = (ImageView) convertView.findViewById(R.id.download_status);
                viewHolder.name = (TextView) convertView.findViewById(R.id.download_title);
                viewHolder.pbProgress = (ProgressBar) convertView.findViewById(R.id.download_progress);
                viewHolder.tvProgress = (TextView) convertView.findViewById(R.id.tvProgress);
                viewHolder.netSpeed = (TextView) convertView.findViewById(R.id.netSpeed);
                viewHolder.downloadSize = (TextView) convertView.findViewById(R.id.downloadSize);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            // These progress, speed, size, status and zhezao widgets are hidden on every call,
            // because a recycled row may come back in any state. Only the thumbnail and name are
            // shown here.
            viewHolder.pbProgress.setVisibility(View.GONE);
            viewHolder.downloadSize.setVisibility(View.GONE);
            viewHolder.downloadSize.setVisibility(View.GONE);
            viewHolder.netSpeed.setVisibility(View.GONE);
            viewHolder.tvProgress.setVisibility(View.GONE);
            viewHolder.zhezao.setVisibility(View.GONE);
            viewHolder.download_status.setVisibility(View.GONE);
            String videoName = downloadFileList.get(position).getFileName();
            String videoId = downloadFileList.get(position).getFileId();
            String imgPath = ConstData.VideoImgDownloadPath + videoId + ConstData.VideoImgType;
            // Loads the thumbnail from local storage by file id, using the same path the delete
            // handler removes.
            Imager.loadRoundTransform(getApplicationContext(), imgPath, viewHolder.icon);
            viewHolder.name.setText(videoName);
            return convertView;
        }

        class ViewHolder {
            private ImageView icon;
            private ImageView zhezao;
            private ImageView download_status;
            private TextView name;
            private TextView downloadSize;
            private TextView netSpeed;
            private TextView tvProgress;
            private ProgressBar pbProgress;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Closing here invalidates downloadFileBean and every bean in downloadFileList, so no row
        // may be read after this point.
        realm.close();
    }
}
