/*
 * Plays a downloaded video from local storage using the videoId and videoName extras. onCreate
 * first checks that a Realm record exists for the id and that the file is present at the download
 * path. If either check fails, it shows a toast, finishes and returns before any player is built,
 * which is why every later lifecycle method checks player for null. Otherwise it starts a
 * PlayerView on the local path and keeps a screen-bright wake lock held. Pause, resume,
 * configuration, back and destroy events are forwarded to the player.
 */
package com.pelralia.peanutbaby.UI.xx;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.PowerManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;

import com.dou361.ijkplayer.bean.VideoijkBean;
import com.dou361.ijkplayer.widget.PlayerView;
import com.pelralia.peanutbaby.R;
import com.pelralia.peanutbaby.UI.BaseActivity;
import com.pelralia.peanutbaby.Util.ConstData;
import com.pelralia.peanutbaby.Util.MyApplication;
import com.pelralia.peanutbaby.Util.RealmUtil;
import com.pelralia.peanutbaby.Util.xinutil.ToastUtils;
import com.pelralia.peanutbaby.download.DownloadFileBean;
import com.pelralia.peanutbaby.videoplayer.MediaUtils;

import io.realm.Realm;
import io.realm.RealmResults;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class LocalVideoPlay extends BaseActivity {

    View rootView;
    private PlayerView player;
    private Realm downloadRealm;
    private String localVideoPath = null;
    private Context mContext;
    private PowerManager.WakeLock wakeLock;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        LayoutInflater inflater = getLayoutInflater();
        rootView = inflater.from(this).inflate(R.layout.activity_local_video_play, null);
        setContentView(rootView);
        rootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Compares the window's full height with the content height. For example, 1920 -
                // 1200 = 720 is over 100, so the system UI is shown. A gap of 100 or less hides
                // the navigation bar.
                int heightDiff = rootView.getRootView().getHeight() - rootView.getHeight();
                if (heightDiff > 100) {
                    rootView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
                } else {
                    rootView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
                }
            }
        });

        final PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
        wakeLock = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK, "liveTAG");
        // acquired in onCreate and again in onResume, released on back or at destroy
        wakeLock.setReferenceCounted(false);
        // With reference counting off, the extra acquire in onResume does not stack up, and a
        // single release frees the lock.
        wakeLock.acquire();


        String videoId = getIntent().getStringExtra("videoId");
        String videoName = getIntent().getStringExtra("videoName");
        downloadRealm = RealmUtil.getRealmInstance();
        // Looks up the download record by file id. An empty result is treated the same as a
        // missing file.
        RealmResults<DownloadFileBean> downloadFileBean = downloadRealm.where(DownloadFileBean.class).equalTo("fileId", videoId).findAll();
        if (downloadFileBean.size() != 0) {
            localVideoPath = downloadFileBean.get(0).getFileUrl();
            localVideoPath = ConstData.VideoDownloadPath + videoId + ConstData.VideoDownloadType;
            // The path is built from the download folder, the id and the extension. The record
            // alone does not prove the file is still on disk, so its existence is checked before
            // playing.
            File localVideo = new File(localVideoPath);
            // finish() only schedules the close, so setup stops here without building the player.
            if (!localVideo.exists()) {
                finish();
                ToastUtils.showShort("本地视频已被删除");
                return;
            }
        } else {
            // With no record there is nothing to play, so the activity closes.
            ToastUtils.showShort("本地视频已被删除");
            finish();
            return;
        }
        // Wraps the verified local path as the player's only play source.
        VideoijkBean videoijkBean = new VideoijkBean();
        videoijkBean.setUrl(localVideoPath);

        //----------video player---------
        player = new PlayerView(this, MyApplication.getInstance(), rootView) {
            @Override
            public PlayerView toggleProcessDurationOrientation() {
                // When getScreenOrientation returns 1, hideSteam gets true and the process
                // orientation is set to 0. Any other value gives false and 1.
                hideSteam(getScreenOrientation() == 1);
                return setProcessDurationOrientation(getScreenOrientation() == 1 ? 0 : 1);
            }
        }.setTitle(videoName)
                .setProcessDurationOrientation(0)
                .setScaleType(1)
                .forbidTouch(false)
                .hideSteam(true)
                .hideCenterPlayer(true)
                .setPlaySource(videoijkBean).startPlay();


    }

    @Override
    protected void onPause() {
        super.onPause();
        // The player is null when onCreate returned early, so every forwarded call is guarded.
        if (player != null) {
            player.onPause();
        }
        MediaUtils.muteAudioFocus(mContext, true);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (player != null) {
            player.onResume();
        }
        // Undoes the muteAudioFocus(true) call made in onPause.
        MediaUtils.muteAudioFocus(mContext, false);
        if (wakeLock != null) {
            wakeLock.acquire();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (player != null) {
            player.onDestroy();
        }
        // downloadRealm is set before either early return, so it is never null here.
        downloadRealm.close();
        // Checks isHeld because onBackPressed may already have released the lock.
        if (wakeLock != null && wakeLock.isHeld()) {
            wakeLock.release();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (player != null) {
            List<Map<String, String>> refrenceList = new ArrayList<Map<String, String>>();
            // The player always receives an empty reference list here.
            player.onConfigurationChanged(newConfig, refrenceList);
        }

    }

    @Override
    public void onBackPressed() {
        // The player gets the back press first. Only when it does not consume the press, or when
        // no player was built, does the activity close and release the wake lock.
        if (player == null || !player.onBackPressed()) {
            super.onBackPressed();
            if (wakeLock != null) {
                wakeLock.release();
            }
        }
    }


}
