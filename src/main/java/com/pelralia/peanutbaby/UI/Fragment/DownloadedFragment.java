/*
 * Shows the albums of finished downloads stored in Realm, one row per VideoAlbumBean, and opens
 * DownLoadedVideoActivity for the tapped album. onCreateView opens a Realm instance, and findFile
 * copies the stored albums into albumFileList. It then wires the adapter, the tap handler and a
 * one-item swipe delete menu, and the instance stays open until onDestroyView. A swipe delete
 * removes the album's video, thumbnail and cover files from disk, then its Realm records in one
 * transaction, then its list entry. For this to work, albumFileList and the live albumFileBean
 * results must keep the same order, so one position names the same album in both.
 */
package com.pelralia.peanutbaby.UI.Fragment;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelralia.peanutbaby.R;
import com.pelralia.peanutbaby.SwipeListView.SwipeMenu;
import com.pelralia.peanutbaby.SwipeListView.SwipeMenuCreator;
import com.pelralia.peanutbaby.SwipeListView.SwipeMenuItem;
import com.pelralia.peanutbaby.SwipeListView.SwipeMenuListView;
import com.pelralia.peanutbaby.UI.xx.DownLoadedVideoActivity;
import com.pelralia.peanutbaby.Util.BasicTool;
import com.pelralia.peanutbaby.Util.ConstData;
import com.pelralia.peanutbaby.Util.ImageLoadUtil.Imager;
import com.pelralia.peanutbaby.Util.RealmUtil;
import com.pelralia.peanutbaby.download.DownloadFileBean;
import com.pelralia.peanutbaby.download.VideoAlbumBean;

import io.realm.Realm;
import io.realm.RealmResults;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 描述:下载完成
 */

public class DownloadedFragment extends Fragment {
    private SwipeMenuListView downloadListView;
    private MyAdapter  myAdapter;
    /**
     * Plain copy of the stored albums, filled once by findFile; the adapter, the tap handler and
     * the swipe handler all index it by row position.
     */
    private List<VideoAlbumBean> albumFileList;
    /**
     * Holds the files of the album being deleted, reassigned on each swipe delete and walked twice
     * there: first to delete files, then to delete records.
     */
    private RealmResults<DownloadFileBean> downloadFileBean;
    /**
     * Live query over every stored album; the swipe handler deletes from it by row position, which
     * relies on its order matching albumFileList.
     */
    private RealmResults<VideoAlbumBean> albumFileBean;
    private List<String> fileList;
    private Realm realm,albumRealm;
    private RelativeLayout nodataBack;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View downLoadingView = inflater.inflate(R.layout.fragment_download, container, false);
        nodataBack = (RelativeLayout)downLoadingView.findViewById(R.id.nodataBack);
        // Every query and transaction in this fragment goes through this instance, which is closed
        // in onDestroyView.
        realm = RealmUtil.getRealmInstance();
        albumFileList = new ArrayList<>();

        downloadListView = (SwipeMenuListView)downLoadingView.findViewById(R.id.download_list);
        downloadListView.setSwipeDirection(1);
        fileList = new ArrayList<>();
        // Must run before the empty-page check and before the adapter is set, because both read
        // albumFileList.
        findFile();

        // Whether the empty page shows is decided here, and again after each swipe delete.
        if(albumFileList.size()==0){
            nodataBack.setVisibility(View.VISIBLE);  //没数据此处为空页面
        }else {
            nodataBack.setVisibility(View.GONE);   //有数据不为空
        }
        myAdapter = new MyAdapter();
        downloadListView.setAdapter(myAdapter);

        downloadListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(getContext(), DownLoadedVideoActivity.class);
                // Row position equals the albumFileList index because the adapter counts that
                // list; the album id and name are passed as the extras "albumId" and "albumName".
                intent.putExtra("albumId",albumFileList.get(position).getAlbumId());
                intent.putExtra("albumName",albumFileList.get(position).getAlbumName());
                startActivity(intent);
            }
        });
        // Every row gets the same single delete item, and the click handler below does not read
        // which item was tapped.
        SwipeMenuCreator creator = new SwipeMenuCreator() {

            @Override
            public void create(SwipeMenu menu) {

                SwipeMenuItem deleteItem = new SwipeMenuItem(getContext());

                deleteItem.setBackground(new ColorDrawable(Color.rgb(0xF9,
                        0x3F, 0x25)));

                deleteItem.setWidth(BasicTool.dip2px(getContext(), 90));

                deleteItem.setIcon(R.drawable.ic_delete);

                menu.addMenuItem(deleteItem);
            }
        };
        downloadListView.setMenuCreator(creator);
        downloadListView.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {
                //开始视频删除
                downloadFileBean = realm.where(DownloadFileBean.class).equalTo("albumId",albumFileList.get(position).getAlbumId()).findAll();
                // For each video of the album, it removes the thumbnail named fileId plus
                // VideoImgType and the video named fileId plus VideoDownloadType; deleteFile skips
                // paths that are missing.
                for (DownloadFileBean downloadFileBeanBean:downloadFileBean) {
                    String downloadName = downloadFileBeanBean.getFileId() + ConstData.VideoDownloadType;
                    String imgDownloadName = downloadFileBeanBean.getFileId();
                    deleteFile(ConstData.VideoImgDownloadPath + imgDownloadName + ConstData.VideoImgType);
                    deleteFile(ConstData.VideoDownloadPath + downloadName);
                }
                // The album cover is named by album id plus VideoAlbumImgType, the same path
                // getView loads it from.
                deleteFile(ConstData.VideoImgDownloadPath+albumFileList.get(position).getAlbumId()+ConstData.VideoAlbumImgType);
                // The album record and every file record of that album are deleted together in one
                // transaction, after their files are gone from disk.
                realm.beginTransaction();
                // Deleting by position is right only while the results keep albumFileList's order;
                // for example, swiping row 2 deletes albumFileBean element 2 here and
                // albumFileList element 2 below.
                albumFileBean.deleteFromRealm(position);
                for (DownloadFileBean downloadFileBeanBean:downloadFileBean) {
                    downloadFileBeanBean.deleteFromRealm();
                }
                realm.commitTransaction();
                // albumFileList is a plain copy, not live, so the entry is removed by hand to keep
                // getCount in step with Realm.
                albumFileList.remove(position);
                // Only the switch to the empty page is needed here, because a delete can only
                // shrink the list.
                if(albumFileList.size()==0){
                    nodataBack.setVisibility(View.VISIBLE);  //没数据此处为空页面
                }
                myAdapter.notifyDataSetChanged();
                return false;
            }
        });

        return downLoadingView;
    }

    /**
     * Appends each stored album in query order without clearing first, so it is meant to run once
     * per created view.
     */
    private void findFile() {
        albumFileBean = realm.where(VideoAlbumBean.class).findAll();
        for (VideoAlbumBean albumBean:albumFileBean) {
            albumFileList.add(albumBean);
        }
    }

    /**
     * Deletes only an existing regular file; a missing path or a directory is left alone, and the
     * result of delete is not checked.
     */
    private void deleteFile(String path) {
        File file = new File(path);
        if (file.exists() && file.isFile()) {
            file.delete();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Closes the instance opened in onCreateView.
        realm.close();
    }

    /**
     * Binds albums to the downloading row layout, showing only the cover and the album name.
     */
    private class MyAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return albumFileList.size();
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
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder = null;

            // Each row view is inflated once and its child views are cached in the tag; recycled
            // rows take the holder back from the tag.
            if (convertView == null) {
                convertView = LayoutInflater.from(getContext()).inflate(
                        R.layout.fragment_downloading_item, null);// 去拿View
                viewHolder = new ViewHolder();// 为了以后复用数据

                viewHolder.icon = (ImageView) convertView
                        .findViewById(R.id.download_img);
                viewHolder.zhezao = (ImageView) convertView.findViewById(R.id.zhezao);
                viewHolder.download_status = (ImageView) convertView.findViewById(R.id.download_status);
                viewHolder.name = (TextView) convertView
                        .findViewById(R.id.download_title);
                viewHolder.pbProgress = (ProgressBar) convertView
                        .findViewById(R.id.download_progress);
                viewHolder.tvProgress = (TextView) convertView
                        .findViewById(R.id.tvProgress);
                viewHolder.netSpeed = (TextView) convertView
                        .findViewById(R.id.netSpeed);
                viewHolder.downloadSize = (TextView) convertView
                        .findViewById(R.id.downloadSize);

                convertView.setTag(viewHolder);
            } else {
                // convertView != null, 复用了以前的内存对象
                viewHolder = (ViewHolder) convertView.getTag();
            }
            // The shared row layout carries progress, speed and status views that have no meaning
            // for a finished album, so they are hidden on every bind.
            viewHolder.pbProgress.setVisibility(View.GONE);
            viewHolder.downloadSize.setVisibility(View.GONE);
            viewHolder.downloadSize.setVisibility(View.GONE);
            viewHolder.netSpeed.setVisibility(View.GONE);
            viewHolder.tvProgress.setVisibility(View.GONE);
            viewHolder.zhezao.setVisibility(View.GONE);
            viewHolder.download_status.setVisibility(View.GONE);

            String albumName = albumFileList.get(position).getAlbumName();
            String Id = albumFileList.get(position).getAlbumId();
            //TODO 制作相册封面的url为id+ConstData.VideoAlbumImgType
            String imgPath = ConstData.VideoImgDownloadPath + Id + ConstData.VideoAlbumImgType;
            Imager.loadRoundTransform(getContext(), imgPath, viewHolder.icon);
            viewHolder.name.setText(albumName);

            return convertView;
        }

        class ViewHolder {
            private ImageView icon,zhezao,download_status;
            private TextView name;
            private ProgressBar pbProgress;
            private TextView tvProgress,netSpeed,downloadSize;
        }
    }
}
