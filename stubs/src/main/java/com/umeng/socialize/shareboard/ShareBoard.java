/* Replacement of Umeng social (com.umeng.socialize), shared by its new and old API: the share board is a plain list
   dialog of the platforms, and a share hands the text and link to Android's own ACTION_SEND chooser. */
package com.umeng.socialize.shareboard;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.utils.ShareBoardlistener;

import java.util.List;

public final class ShareBoard {

    private ShareBoard() {
    }

    /** Shows the board; a tap on a platform closes it and calls listener. */
    public static AlertDialog show(Activity activity, final List<SHARE_MEDIA> platforms,
                                   final ShareBoardlistener listener) {
        final String[] words = new String[platforms.size()];
        for (int i = 0; i < words.length; i++) {
            words[i] = showWord(platforms.get(i));
        }
        return new AlertDialog.Builder(activity)
                .setTitle("分享到")
                .setItems(words, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        SHARE_MEDIA platform = platforms.get(which);
                        listener.onclick(new SnsPlatform(), platform);
                    }
                })
                .show();
    }

    /** Starts the system chooser with the title, text and link; throws if nothing can take it. */
    public static void send(Activity activity, String title, String text, String url) {
        StringBuilder body = new StringBuilder();
        for (String part : new String[]{title, text, url}) {
            if (!TextUtils.isEmpty(part)) {
                body.append(body.length() > 0 ? "\n" : "").append(part);
            }
        }
        Intent send = new Intent(Intent.ACTION_SEND);
        send.setType("text/plain");
        send.putExtra(Intent.EXTRA_SUBJECT, title);
        send.putExtra(Intent.EXTRA_TEXT, body.toString());
        activity.startActivity(Intent.createChooser(send, "分享到"));
    }

    /** Runs r later on the main thread, as the SDK's own callbacks arrive. */
    public static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }

    private static String showWord(SHARE_MEDIA platform) {
        switch (platform) {
            case WEIXIN:
                return "微信";
            case WEIXIN_CIRCLE:
                return "微信朋友圈";
            case QZONE:
                return "QQ空间";
            case SMS:
                return "短信";
            case SINA:
                return "新浪微博";
            case TENCENT:
                return "腾讯微博";
            case RENREN:
                return "人人网";
            case EMAIL:
                return "邮件";
            default:
                return platform.name();
        }
    }
}
