/* Stand-in for the dou361 ijkplayer fork (com.dou361.ijkplayer): a plain player with the members the app calls. It
 * holds the play source and "plays" by advancing a position with the clock; nothing is decoded or drawn. Its own
 * controls (thumbnail, title, time, play, full screen, back) are a box built in code and put into the root view's
 * "video_play" container, or the root view itself. From the root view it also uses, looked up by name where they
 * exist, the related items item1 and item2 (shown when playback ends) and the ad views refrence_ad_img and
 * refrence_ad_close. */
package com.dou361.ijkplayer.widget;

import android.app.Activity;
import android.app.Application;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dou361.ijkplayer.bean.VideoijkBean;
import com.dou361.ijkplayer.listener.OnShowThumbnailListener;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class PlayerView {
    private final Activity activity;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final ImageView thumbnail;
    private final TextView titleView;
    private final TextView centerView;
    private final TextView timeView;
    private final TextView streamView;
    private final TextView fullScreenView;
    private final LinearLayout bottomBar;
    private final View item1;
    private final View item2;
    private final View adImage;
    private final View adClose;

    private VideoijkBean source;
    private boolean isLocalVideo;
    private boolean playing;
    private boolean resumeAfterPause;
    private boolean forbidTouch;
    private boolean hideCenterPlayer;
    private long positionMs;
    private long startedAt;
    private long durationMs = -1;
    private List<Map<String, String>> refrenceList;
    private OnFirstBackImgClickListener backImgClickListener;
    private OnRefrenceListClickListener refrenceListClickListener;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            if (!playing) {
                return;
            }
            if (durationMs >= 0 && currentPositionMs() >= durationMs) {
                complete();
            } else {
                updateTime();
                handler.postDelayed(this, 1000);
            }
        }
    };

    public PlayerView(Activity activity, Application application, View rootView) {
        this.activity = activity;
        item1 = findByName(rootView, "item1");
        item2 = findByName(rootView, "item2");
        adImage = findByName(rootView, "refrence_ad_img");
        adClose = findByName(rootView, "refrence_ad_close");
        View.OnClickListener refrenceClick = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (refrenceListClickListener != null) {
                    refrenceListClickListener.onRefrenceListClick(v);
                }
            }
        };
        for (View view : new View[]{item1, item2, adImage, adClose}) {
            if (view != null) {
                view.setOnClickListener(refrenceClick);
                view.setVisibility(View.GONE);
            }
        }

        FrameLayout box = new FrameLayout(activity);
        box.setBackgroundColor(Color.BLACK);
        thumbnail = new ImageView(activity);
        thumbnail.setScaleType(ImageView.ScaleType.CENTER_CROP);
        box.addView(thumbnail, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));

        LinearLayout topBar = new LinearLayout(activity);
        TextView backView = controlText("返回");
        backView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!leaveFullScreen()) {
                    if (backImgClickListener != null) {
                        backImgClickListener.onFirstBackImgClickListener();
                    } else {
                        PlayerView.this.activity.finish();
                    }
                }
            }
        });
        topBar.addView(backView);
        titleView = controlText("");
        topBar.addView(titleView);
        box.addView(topBar, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP));

        centerView = controlText("播放");
        box.addView(centerView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));

        bottomBar = new LinearLayout(activity);
        timeView = controlText("00:00");
        bottomBar.addView(timeView);
        streamView = controlText("标清");
        bottomBar.addView(streamView);
        fullScreenView = controlText("全屏");
        fullScreenView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!leaveFullScreen()) {
                    PlayerView.this.activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                }
            }
        });
        bottomBar.addView(fullScreenView);
        box.addView(bottomBar, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));

        box.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (forbidTouch) {
                    return;
                }
                if (playing) {
                    pause();
                } else {
                    startPlay();
                }
            }
        });
        View container = findByName(rootView, "video_play");
        ViewGroup parent = container instanceof ViewGroup ? (ViewGroup) container
                : rootView instanceof ViewGroup ? (ViewGroup) rootView : null;
        if (parent != null) {
            parent.addView(box, 0, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
        }
    }

    private static View findByName(View rootView, String name) {
        int id = rootView.getResources().getIdentifier(name, "id", rootView.getContext().getPackageName());
        return id == 0 ? null : rootView.findViewById(id);
    }

    private TextView controlText(String text) {
        TextView view = new TextView(activity);
        view.setText(text);
        view.setTextColor(Color.WHITE);
        int padding = Math.round(8 * activity.getResources().getDisplayMetrics().density);
        view.setPadding(padding, padding, padding, padding);
        return view;
    }

    /** 0 puts the time and the controls in a row, 1 stacks them. */
    public PlayerView setProcessDurationOrientation(int orientation) {
        bottomBar.setOrientation(orientation == 1 ? LinearLayout.VERTICAL : LinearLayout.HORIZONTAL);
        return this;
    }

    /** Lays the time line out for the screen's orientation: in a row in portrait, stacked otherwise. */
    public PlayerView toggleProcessDurationOrientation() {
        return setProcessDurationOrientation(
                getScreenOrientation() == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT ? 0 : 1);
    }

    /** Nothing is drawn, so the scale type changes nothing. */
    public PlayerView setScaleType(int scaleType) {
        return this;
    }

    /** With true, touching the player does not play or pause it. */
    public PlayerView forbidTouch(boolean forbidTouch) {
        this.forbidTouch = forbidTouch;
        return this;
    }

    /** Hides the label of the stream (the definition) being played. */
    public PlayerView hideSteam(boolean isHide) {
        streamView.setVisibility(isHide ? View.GONE : View.VISIBLE);
        return this;
    }

    public PlayerView hideCenterPlayer(boolean isHide) {
        hideCenterPlayer = isHide;
        centerView.setVisibility(isHide || playing ? View.GONE : View.VISIBLE);
        return this;
    }

    public PlayerView setBackImgClickListener(OnFirstBackImgClickListener listener) {
        backImgClickListener = listener;
        return this;
    }

    public PlayerView setOnRefrenceListClickListener(OnRefrenceListClickListener listener) {
        refrenceListClickListener = listener;
        return this;
    }

    public PlayerView setTitle(String title) {
        titleView.setText(title);
        return this;
    }

    /** A new source stops the one playing and starts from 0. */
    public PlayerView setPlaySource(VideoijkBean videoijkBean) {
        stop();
        source = videoijkBean;
        positionMs = 0;
        updateTime();
        return this;
    }

    public PlayerView setIsLocalVideo(boolean isLocalVideo) {
        this.isLocalVideo = isLocalVideo;
        return this;
    }

    /** The length of the video as the server writes it: seconds, "mm:ss" or "hh:mm:ss". */
    public PlayerView setVideoTotalTime(String videoTotalTime) {
        durationMs = -1;
        if (videoTotalTime != null && videoTotalTime.trim().length() > 0) {
            try {
                long seconds = 0;
                for (String part : videoTotalTime.trim().split(":")) {
                    seconds = seconds * 60 + Long.parseLong(part.trim());
                }
                durationMs = seconds * 1000;
            } catch (NumberFormatException e) {
                durationMs = -1;
            }
        }
        updateTime();
        return this;
    }

    public PlayerView showThumbnail(OnShowThumbnailListener listener) {
        if (listener != null) {
            listener.onShowThumbnail(thumbnail);
        }
        return this;
    }

    /** Plays the source from the current position (from 0 after the end); a missing source or file is refused. */
    public PlayerView startPlay() {
        if (playing) {
            return this;
        }
        String url = source == null ? null : source.getUrl();
        if (url == null || url.length() == 0 || (isLocalVideo && !new File(url).isFile())) {
            centerView.setText("无法播放此视频");
            centerView.setVisibility(View.VISIBLE);
            return this;
        }
        if (durationMs >= 0 && positionMs >= durationMs) {
            positionMs = 0;
        }
        playing = true;
        startedAt = SystemClock.elapsedRealtime();
        thumbnail.setVisibility(View.GONE);
        centerView.setVisibility(View.GONE);
        showRefrenceItems(false);
        handler.removeCallbacks(tick);
        handler.post(tick);
        return this;
    }

    private void pause() {
        if (playing) {
            positionMs = currentPositionMs();
            playing = false;
            handler.removeCallbacks(tick);
            centerView.setText("播放");
            centerView.setVisibility(hideCenterPlayer ? View.GONE : View.VISIBLE);
            updateTime();
        }
    }

    private void stop() {
        pause();
        resumeAfterPause = false;
    }

    private void complete() {
        positionMs = durationMs;
        playing = false;
        handler.removeCallbacks(tick);
        updateTime();
        thumbnail.setVisibility(View.VISIBLE);
        centerView.setText("重新播放");
        centerView.setVisibility(View.VISIBLE);
        showRefrenceItems(true);
    }

    private long currentPositionMs() {
        long position = playing ? positionMs + SystemClock.elapsedRealtime() - startedAt : positionMs;
        return durationMs >= 0 ? Math.min(position, durationMs) : position;
    }

    /** In milliseconds. */
    public int getCurrentPosition() {
        return (int) currentPositionMs();
    }

    private void updateTime() {
        String text = format(currentPositionMs());
        timeView.setText(durationMs >= 0 ? text + "/" + format(durationMs) : text);
    }

    private static String format(long ms) {
        long seconds = ms / 1000;
        return String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60);
    }

    /** The related items offered when playback ends; item1 and item2 show entries 0 and 1. */
    public PlayerView setRefrenceLayout(List<Map<String, String>> list) {
        refrenceList = list;
        if (item1 instanceof TextView && list != null && list.size() > 0) {
            ((TextView) item1).setText(list.get(0).get("relation_text"));
        }
        if (item2 instanceof TextView && list != null && list.size() > 1) {
            ((TextView) item2).setText(list.get(1).get("relation_text"));
        }
        return this;
    }

    private void showRefrenceItems(boolean show) {
        int size = refrenceList == null ? 0 : refrenceList.size();
        if (item1 != null) {
            item1.setVisibility(show && size > 0 ? View.VISIBLE : View.GONE);
        }
        if (item2 != null) {
            item2.setVisibility(show && size > 1 ? View.VISIBLE : View.GONE);
        }
    }

    /** Shows the ad image (loaded with Universal Image Loader when that is set up) and its close button. */
    public void setRefrenceAdLayoutShow(String imgUrl) {
        if (adImage != null) {
            if (adImage.getVisibility() != View.VISIBLE && adImage instanceof ImageView
                    && ImageLoader.getInstance().isInited()) {
                ImageLoader.getInstance().displayImage(imgUrl, (ImageView) adImage);
            }
            adImage.setVisibility(View.VISIBLE);
        }
        if (adClose != null) {
            adClose.setVisibility(View.VISIBLE);
        }
    }

    public void setRefrenceAdLayoutClose() {
        if (adImage != null) {
            adImage.setVisibility(View.GONE);
        }
        if (adClose != null) {
            adClose.setVisibility(View.GONE);
        }
    }

    /** ActivityInfo.SCREEN_ORIENTATION_PORTRAIT (1) or SCREEN_ORIENTATION_LANDSCAPE (0), from the configuration. */
    public int getScreenOrientation() {
        return activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT
                ? ActivityInfo.SCREEN_ORIENTATION_PORTRAIT : ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
    }

    private boolean leaveFullScreen() {
        if (getScreenOrientation() == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
            return false;
        }
        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        return true;
    }

    public void onConfigurationChanged(Configuration newConfig, List<Map<String, String>> list) {
        setRefrenceLayout(list);
        toggleProcessDurationOrientation();
        fullScreenView.setText(newConfig.orientation == Configuration.ORIENTATION_PORTRAIT ? "全屏" : "退出全屏");
    }

    /** In full screen, back goes to portrait and is handled here. */
    public boolean onBackPressed() {
        return leaveFullScreen();
    }

    public void onPause() {
        resumeAfterPause = playing;
        pause();
    }

    public void onResume() {
        if (resumeAfterPause) {
            resumeAfterPause = false;
            startPlay();
        }
    }

    public void onDestroy() {
        stop();
        handler.removeCallbacksAndMessages(null);
    }

    public interface OnFirstBackImgClickListener {
        void onFirstBackImgClickListener();
    }

    public interface OnRefrenceListClickListener {
        void onRefrenceListClick(View view);
    }
}
