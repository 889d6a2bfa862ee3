/*
 * Static helpers for screens. Image, size and login helpers forward to BasicTool, and task
 * reporting goes to BasicTool.pointsNotifyFromClient. The open and play methods start
 * PostDetailActivity, TodaySuggestionActivity, ClassDetialActivity, PlayerActivity or
 * PlayVideoByYoukuActivity with the extras each one reads.
 */
package com.pelralia.peanutbaby.Util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.widget.ImageView;

import com.pelralia.peanutbaby.UI.PlayVideoByYoukuActivity;
import com.pelralia.peanutbaby.UI.PostDetailActivity;
import com.pelralia.peanutbaby.UI.TodaySuggestionActivity;
import com.pelralia.peanutbaby.UI.homeview.ClassDetialActivity;
import com.pelralia.peanutbaby.exodemo.PlayerActivity;
import com.pelralia.peanutbaby.model.ReadItem;
import com.pelralia.peanutbaby.model.VideoItem;

import java.io.File;

/**
 * 旧版课程页面用的界面工具，大多转给 BasicTool 里同样的功能。
 * 任务（看视频 watch_video、分享 share_article）在登录后上报，由服务器加积分。
 */
public class UiUtils {

    public enum MediaType {
        VIDEO
    }

    public static void setImage(ImageView view, int resId) {
        BasicTool.showDrawablePic(view, resId);
    }

    public static void setImage(ImageView view, int resId, boolean needCache) {
        BasicTool.showDrawablePic(view, resId, needCache);
    }

    public static void loadImage(ImageView view, String url, int loadingResId, int failResId) {
        BasicTool.showInternetPic(view, url, loadingResId, failResId);
    }

    public static int dip2px(Context context, int dip) {
        return BasicTool.dip2px(context, dip);
    }

    public static boolean isLoggedIn(Context context) {
        return BasicTool.isLoginState(context);
    }

    // 三组名称来自不同页面，意义相同：能否上报任务（已登录），以及上报任务。

    public static boolean canReportTask(Context context) {
        // All three checks end in BasicTool.isLoginState, so being logged in is the whole test,
        // whatever the task.
        return isLoggedIn(context);
    }

    public static void reportTask(Context context, String task) {
        // completeTask and finishTask both land here, and the task string, such as watch_video, is
        // passed on as given.
        BasicTool.pointsNotifyFromClient(context, task);
    }

    public static boolean isTaskEnabled(Context context) {
        return canReportTask(context);
    }

    public static void completeTask(Context context, String task) {
        reportTask(context, task);
    }

    public static boolean isTaskPending(Context context) {
        return canReportTask(context);
    }

    public static void finishTask(Context context, String task) {
        reportTask(context, task);
    }

    /**
     * 打开圈子里的一个帖子。
     */
    public static void openDiscussion(Context context, String postId, String title) {
        PostDetailActivity.intentTo(context, postId);
    }

    public static void openArticle(Context context, ReadItem item) {
        // Opens the article by id, with its summary as the second argument.
        TodaySuggestionActivity.intentTo(context, item.getId(), item.getSummary());
    }

    /**
     * 打开一个视频课程的详情页。讲义项没有 id，课程 id 在 value 里。
     */
    public static void openMedia(Context context, MediaType type, VideoItem item) {
        // An empty or null id falls back to value: a handout item with id "" and value "12" opens
        // course 12, sent as "videoId".
        String courseId = TextUtils.isEmpty(item.getId()) ? item.getValue() : item.getId();
        Intent intent = new Intent(context, ClassDetialActivity.class);
        intent.putExtra("videoId", courseId);
        context.startActivity(intent);
    }

    /**
     * 在播放页播放本机目录 path 下的视频文件 name。
     */
    public static void playLocalVideo(Context context, String path, String name) {
        Intent intent = new Intent(context, PlayerActivity.class);
        // path and name are joined as a File, so a path with or without a trailing slash gives the
        // same file Uri; the content type is passed as TYPE_OTHER.
        intent.setData(Uri.fromFile(new File(path, name)));
        intent.putExtra(PlayerActivity.EXTRA_CONTENT_TYPE, PlayerActivity.TYPE_OTHER);
        intent.putExtra("videoTitle", name);
        context.startActivity(intent);
    }

    /**
     * 在网页里播放优酷等站点的视频。
     */
    public static void playOnlineVideo(Context context, String title, String url) {
        Intent intent = new Intent(context, PlayVideoByYoukuActivity.class);
        intent.putExtra("videoTitle", title);
        intent.putExtra("lesson_video_url", url);
        context.startActivity(intent);
    }
}
