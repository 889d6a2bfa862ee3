/*
 * Shows the shared download manager's tasks as a swipe list with size, speed, state and progress
 * per row; a tap on a row's icon resumes or pauses its task. Each getView binds a row to one
 * DownloadInfo and gives that task a fresh MyDownloadListener tagged with the row's holder, so
 * progress callbacks redraw the row in place. onDestroy later swaps those listeners for
 * SaveOnFinish. allTask is fetched once in onCreateView and counted directly by the adapter, whose
 * notifyDataSetChanged also toggles the empty page. The swipe delete, the icon tap and
 * saveFinished all address a task by its DownloadModel id.
 */
package com.pelralia.peanutbaby.UI.Fragment;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.format.Formatter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lzy.okserver.download.DownloadInfo;
import com.lzy.okserver.download.DownloadManager;
import com.lzy.okserver.download.DownloadService;
import com.lzy.okserver.listener.DownloadListener;
import com.lzy.okserver.task.ExecutorWithListener;
import com.pelralia.peanutbaby.R;
import com.pelralia.peanutbaby.SwipeListView.SwipeMenu;
import com.pelralia.peanutbaby.SwipeListView.SwipeMenuCreator;
import com.pelralia.peanutbaby.SwipeListView.SwipeMenuItem;
import com.pelralia.peanutbaby.SwipeListView.SwipeMenuListView;
import com.pelralia.peanutbaby.Util.BasicTool;
import com.pelralia.peanutbaby.Util.ConstData;
import com.pelralia.peanutbaby.Util.ImageLoadUtil.Imager;
import com.pelralia.peanutbaby.Util.RealmUtil;
import com.pelralia.peanutbaby.Util.xinutil.ToastUtils;
import com.pelralia.peanutbaby.download.DownloadFileBean;
import com.pelralia.peanutbaby.download.DownloadModel;
import com.pelralia.peanutbaby.download.VideoAlbumBean;

import io.realm.Realm;
import io.realm.RealmResults;

import java.io.File;
import java.util.List;

/**
 * Lists the tasks held by the shared download manager. When a task reaches FINISH, it is removed
 * from the manager and recorded in Realm as a DownloadFileBean, plus a VideoAlbumBean if its album
 * is not stored yet (saveFinished; SaveOnFinish does the same while this list is not open).
 */
public class DownloadingFragment extends Fragment implements ExecutorWithListener.OnAllTaskEndListener {
    /**
     * Fetched once from the manager and never reassigned here; the adapter, the swipe delete and
     * onDestroy all index or walk it.
     */
    private List<DownloadInfo> allTask;
    /**
     * The manager shared through DownloadService; static saveFinished fetches the same one again
     * from DownloadService because it has no fragment.
     */
    private DownloadManager downloadManager;
    private SwipeMenuListView downloadListView;
    private MyAdapter myAdapter;
    private RealmResults<VideoAlbumBean> albumFileBean;
    private Realm realm,albumRealm;
    private boolean isAlbumToRealm = false;   //此专辑id是否在realm中存在
    private RelativeLayout nodataBack;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View downLoadingView = inflater.inflate(R.layout.fragment_download, container, false);
        nodataBack = (RelativeLayout)downLoadingView.findViewById(R.id.nodataBack);
        // This instance is only closed in onDestroyView; saveFinished opens and closes its own.
        realm = RealmUtil.getRealmInstance();
        //创建下载管理器类
        downloadManager = DownloadService.getDownloadManager();
        //所有下载任务
        allTask = downloadManager.getAllTask();

        // Whether the empty page shows is decided here and again on each adapter refresh.
        if(allTask.size()==0){
            nodataBack.setVisibility(View.VISIBLE);  //无数据空白页面
        }else {
            nodataBack.setVisibility(View.GONE);   //有数据时为空
        }
        downloadListView = (SwipeMenuListView)downLoadingView.findViewById(R.id.download_list);
        downloadListView.setSwipeDirection(1);
        //正在下载列表的侧滑删除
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
                DownloadInfo downloadInfo = allTask.get(position);
                downloadInfo.getUrl();
                // The task's DownloadModel id names both its partial files and is the key passed
                // to removeTask.
                DownloadModel downloadFileBean = (DownloadModel)downloadInfo.getData();
                // It deletes the thumbnail (VideoImgDownloadPath + id + VideoImgType) and the
                // video (VideoDownloadPath + id + VideoDownloadType), named as in
                // DownloadedFragment.
                deleteFile(ConstData.VideoImgDownloadPath+downloadFileBean.getId()+ ConstData.VideoImgType);
                deleteFile(ConstData.VideoDownloadPath+downloadFileBean.getId()+ConstData.VideoDownloadType);
                downloadManager.removeTask(((DownloadModel) allTask.get(position).getData()).getId());  //删除下载管理器中的该下载任务
                myAdapter.notifyDataSetChanged();    //刷新j页面

                return false;
            }
        });
        myAdapter = new MyAdapter();
        downloadListView.setAdapter(myAdapter);
        // Registers this fragment with the manager's executor for the end of all tasks; onDestroy
        // unregisters it.
        downloadManager.getThreadPool().getExecutor().addOnAllTaskEndListener(this);
        return downLoadingView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        realm.close();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Undoes the registration made in onCreateView.
        downloadManager.getThreadPool().getExecutor().removeOnAllTaskEndListener(this);
        // Rows installed MyDownloadListener, which holds a row holder and uses this fragment's
        // adapter. Each one is replaced by a SaveOnFinish, so a task that finishes later is still
        // recorded without this fragment. Listeners of other types are left as they are.
        for (DownloadInfo downloadInfo : allTask) {
            if (downloadInfo.getListener() instanceof MyDownloadListener) downloadInfo.setListener(new SaveOnFinish());
        }
    }
    @Override
    public void onResume() {
        super.onResume();
        // Redrawing every row on return also rebinds each shown task to a new listener through
        // getView.
        myAdapter.notifyDataSetChanged();       //刷新页面
    }

    @Override
    public void onAllTaskEnd() {
        for (DownloadInfo downloadInfo : allTask) {           //获取所有任务
            if (downloadInfo.getState() != DownloadManager.FINISH) return;   //检查是否全部下载完成
        }

    }

    private class MyAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return allTask.size();
        }

        @Override
        public DownloadInfo getItem(int position) {
            return allTask.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * The emptiness check is repeated on every refresh, so the empty page appears after a
         * swipe delete or after saveFinished removes the last task.
         */
        @Override
        public void notifyDataSetChanged() {
            super.notifyDataSetChanged();
            nodataBack.setVisibility(allTask.isEmpty() ? View.VISIBLE : View.GONE);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            DownloadInfo downloadInfo = getItem(position);
            ViewHolder holder;
            if (convertView == null) {
                convertView = View.inflate(getContext(), R.layout.fragment_downloading_item, null);
                holder = new ViewHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // refresh runs before the name and icon are set, and for a finished task it may
            // already call saveFinished and redraw the list.
            holder.refresh(downloadInfo);
            DownloadModel apk = (DownloadModel) downloadInfo.getData();   //每个item中使用的bean
            // A task without a DownloadModel falls back to the file name from its DownloadInfo.
            if (apk != null) {
                Imager.loadRoundTransform(getContext(), apk.getIconUrl(), holder.icon);
                holder.name.setText(apk.getName());
            } else {
                holder.name.setText(downloadInfo.getFileName());
            }
            // The holder handles icon taps and acts on whichever task refresh last bound to it.
            holder.icon.setOnClickListener(holder);
            //下载的监听发生改变后，缓存到holder
            DownloadListener downloadListener = new MyDownloadListener();
            downloadListener.setUserTag(holder);
            downloadInfo.setListener(downloadListener);

            return convertView;
        }
    }

    /** 列表中每一项的Holder */
    private class ViewHolder implements View.OnClickListener  {
        private ImageView icon,download_status;
        private TextView netSpeed;
        private TextView tvProgress;
        private TextView downloadSize;
        private TextView name;
        private ProgressBar pbProgress;
        /**
         * The task this row shows, set by refresh(DownloadInfo) and read by onClick and by
         * MyDownloadListener.onProgress.
         */
        private DownloadInfo downloadInfo;

        public ViewHolder(View convertView) {
            icon = (ImageView) convertView.findViewById(R.id.download_img);
            name = (TextView) convertView.findViewById(R.id.download_title);
            downloadSize = (TextView) convertView.findViewById(R.id.downloadSize);
            tvProgress = (TextView) convertView.findViewById(R.id.tvProgress);
            netSpeed = (TextView) convertView.findViewById(R.id.netSpeed);
            pbProgress = (ProgressBar) convertView.findViewById(R.id.download_progress);
            download_status = (ImageView) convertView.findViewById(R.id.download_status);
        }

        /** 绑定数据的刷新 */
        public void refresh(DownloadInfo downloadInfo) {
            this.downloadInfo = downloadInfo;
            refresh();
        }

        /** 所有文本的刷新 */
        private void refresh() {
            // Both lengths are byte counts, turned into readable sizes by the platform Formatter
            // and shown as current/total.
            String currentSize = Formatter.formatFileSize(getContext(), downloadInfo.getDownloadLength());
            String totalSize = Formatter.formatFileSize(getContext(), downloadInfo.getTotalLength());
            downloadSize.setText(currentSize + "/" + totalSize);
        if(downloadInfo.getState() == DownloadManager.NONE){
        }else if (downloadInfo.getState() == DownloadManager.PAUSE) {
            netSpeed.setText("暂停中");
            download_status.setImageResource(R.drawable.downloadpause);
        } else if(downloadInfo.getState() == DownloadManager.ERROR){
            netSpeed.setText("下载出错");
            download_status.setImageResource(R.drawable.downloadwait);
        } else if (downloadInfo.getState() == DownloadManager.WAITING) {
            netSpeed.setText("等待中");
            download_status.setImageResource(R.drawable.downloadwait);
        }else if(downloadInfo.getState() == DownloadManager.FINISH){
            // saveFinished stores the finished task in Realm and removes it from the manager, then
            // the whole list is redrawn.
            netSpeed.setText("下载完成");
            saveFinished(downloadInfo);
            myAdapter.notifyDataSetChanged();
        }else if(downloadInfo.getState() == DownloadManager.DOWNLOADING){
            String netWorkSpeed = Formatter.formatFileSize(getContext(), downloadInfo.getNetworkSpeed());
            netSpeed.setText(netWorkSpeed+"/s");
            download_status.setImageResource(R.drawable.downloading);
        }

            // The progress value is multiplied by 10000 and rounded, then divided by 100 as a
            // float to give two decimals. For example, 0.12345 gives 1235, then 12.35, shown as
            // 12.35%.
            tvProgress.setText(Math.round(downloadInfo.getProgress() * 10000) * 1.0f / 100 + "%");
            // Integer division drops the decimals, so the same 1235 becomes 12 on the bar.
            pbProgress.setProgress(Math.round(downloadInfo.getProgress() * 10000) / 100);
        }

        /** 监听点击事件 */
        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.download_img) {
                // NONE, PAUSE and ERROR re-add the task with its existing request and listener so
                // it starts again; DOWNLOADING pauses it; any other state is ignored.
                switch (downloadInfo.getState()) {
                    case DownloadManager.NONE:
                    case DownloadManager.PAUSE:
                    case DownloadManager.ERROR:
                        downloadManager.addTask(((DownloadModel) downloadInfo.getData()).getId(), downloadInfo.getRequest(), downloadInfo.getListener());
                        break;
                    case DownloadManager.DOWNLOADING:
                        // Pausing, adding and removing all use the model id, the key of the task.
                        downloadManager.pauseTask(((DownloadModel) downloadInfo.getData()).getId());
                        break;
                    default:
                        break;
                }
                // Redraws at once, so the state text follows the tap without waiting for a
                // progress callback.
                refresh();
            }
        }

    }
    /**
     * A finished task leaves the manager and is recorded in Realm as a DownloadFileBean, plus a
     * VideoAlbumBean if its album is not stored yet.
     */
    public static void saveFinished(DownloadInfo downloadInfo) {
        // The task is removed from the manager first, keyed by model id as in the swipe delete and
        // onClick; the record is then built from the same DownloadInfo.
        DownloadService.getDownloadManager().removeTask(((DownloadModel)downloadInfo.getData()).getId());
        //添加数据库
        DownloadModel downloadModel = (DownloadModel) downloadInfo.getData();   //下载信息
        Realm realm = RealmUtil.getRealmInstance();
        // The file record is committed in its own transaction before the album check, so it is
        // saved whether or not the album already exists.
        realm.beginTransaction();
        //文件下载完成的视频bean
        DownloadFileBean downloadFileBean = realm.createObject(DownloadFileBean.class);
        downloadFileBean.setFileUrl(downloadInfo.getUrl());
        downloadFileBean.setFileName(downloadModel.getName());
        downloadFileBean.setFileId(downloadModel.getId());
        downloadFileBean.setAlbumName(downloadModel.getAlbumName());
        downloadFileBean.setAlbumId(downloadModel.getAlbumId());

        realm.commitTransaction();
        //判断数据库中是否有此专辑的ID
        //1.查询realm中所有数据库
        RealmResults<VideoAlbumBean> albumFileBean = realm.where(VideoAlbumBean.class).findAll();
        boolean isAlbumToRealm = false;
        //判断realm中是否已经有此Album专辑
        for (VideoAlbumBean albumBean:albumFileBean) {
            if(albumBean.getAlbumId().equals(downloadModel.getAlbumId())){
                isAlbumToRealm = true;
                break;
            }
        }
        if(!isAlbumToRealm){
            realm.beginTransaction();
            VideoAlbumBean videoAlbumBean = realm.createObject(VideoAlbumBean.class);
            videoAlbumBean.setAlbumName(downloadModel.getAlbumName());
            videoAlbumBean.setAlbumId(downloadModel.getAlbumId());
            realm.commitTransaction();
        }
        // Closes the instance opened at the top of this method.
        realm.close();
    }

    /**
     * The listener a task starts with (ClassDetialActivity): it records the video when it finishes,
     * also while this list is not open. While the list shows the task, MyDownloadListener takes its
     * place and refresh records it.
     */
    public static class SaveOnFinish extends DownloadListener {
        @Override
        public void onProgress(DownloadInfo downloadInfo) {
        }

        @Override
        public void onFinish(DownloadInfo downloadInfo) {
            saveFinished(downloadInfo);
        }

        @Override
        public void onError(DownloadInfo downloadInfo, String errorMsg, Exception e) {
        }
    }

    /** 每个Item中下载监听的设置 */
    private class MyDownloadListener extends DownloadListener {

        @Override
        public void onProgress(DownloadInfo downloadInfo) {
            // The holder was set as user tag in getView. The row is refreshed only while it still
            // shows this task; otherwise a finished task is recorded here.
            ViewHolder holder = (ViewHolder) getUserTag();   //获取holder
            if (holder != null && holder.downloadInfo == downloadInfo) {
                holder.refresh();   //刷新holder
            } else if (downloadInfo.getState() == DownloadManager.FINISH) {
                saveFinished(downloadInfo);
                myAdapter.notifyDataSetChanged();
            }
        }

        @Override
        public void onFinish(DownloadInfo downloadInfo) {   //下载完成
            // The toast shows the video name followed by the finished text.
            DownloadModel model = (DownloadModel) downloadInfo.getData();
            ToastUtils.showShort(model.getName() + "下载完成");
        }

        @Override
        public void onError(DownloadInfo downloadInfo, String errorMsg, Exception e) {
            // A null message shows no toast.
            if (errorMsg != null) ToastUtils.showShort(errorMsg);
        }
    }
    /**
     * Follows the same rules as DownloadedFragment.deleteFile: only an existing regular file is
     * removed, and the result is not checked.
     */
    private void deleteFile(String path) {
        File file = new File(path);
        if (file.exists() && file.isFile()) {
            file.delete();
        }
    }
}
