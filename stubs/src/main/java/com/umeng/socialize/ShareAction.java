/* Replacement of Umeng social (com.umeng.socialize.ShareAction): open() shows a plain board of the display list; the
   picked platform goes to the board listener (or is shared at once when there is none). share() hands the link's
   title, description and URL to Android's ACTION_SEND chooser and reports onStart, then onResult (or onError when
   nothing can take it), on the main thread. */
package com.umeng.socialize;

import android.app.Activity;
import android.app.AlertDialog;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMWeb;
import com.umeng.socialize.shareboard.ShareBoard;
import com.umeng.socialize.shareboard.SnsPlatform;
import com.umeng.socialize.utils.ShareBoardlistener;

import java.util.Arrays;

/**
 * Builds a share from chained setters; open shows a board that hands the pick to the board
 * listener or shares at once. Unlike Umeng, which sends to the chosen platform's app, share uses
 * the platform only to pass it to the callbacks, and reports onResult as soon as sending throws
 * nothing.
 */
public class ShareAction {
    private final Activity activity;
    private SHARE_MEDIA[] displayList = new SHARE_MEDIA[0];
    private ShareBoardlistener boardListener;
    private UMWeb web;
    private SHARE_MEDIA platform;
    private UMShareListener callback;
    private AlertDialog board;

    public ShareAction(Activity activity) {
        this.activity = activity;
    }

    public ShareAction setDisplayList(SHARE_MEDIA... list) {
        displayList = list;
        return this;
    }

    public ShareAction setShareboardclickCallback(ShareBoardlistener listener) {
        boardListener = listener;
        return this;
    }

    public ShareAction withMedia(UMWeb web) {
        this.web = web;
        return this;
    }

    public ShareAction setPlatform(SHARE_MEDIA platform) {
        this.platform = platform;
        return this;
    }

    public ShareAction setCallback(UMShareListener listener) {
        callback = listener;
        return this;
    }

    public void open() {
        close();
        board = ShareBoard.show(activity, Arrays.asList(displayList), new ShareBoardlistener() {
            @Override
            public void onclick(SnsPlatform snsPlatform, SHARE_MEDIA share_media) {
                if (boardListener != null) {
                    boardListener.onclick(snsPlatform, share_media);
                } else {
                    setPlatform(share_media).share();
                }
            }
        });
    }

    public void close() {
        if (board != null && board.isShowing()) {
            board.dismiss();
        }
        board = null;
    }

    public void share() {
        final SHARE_MEDIA sharePlatform = platform;
        final UMShareListener listener = callback;
        final UMWeb shareWeb = web;
        ShareBoard.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onStart(sharePlatform);
                }
                try {
                    if (shareWeb == null) {
                        ShareBoard.send(activity, "", "", "");
                    } else {
                        ShareBoard.send(activity, shareWeb.getTitle(), shareWeb.getDescription(), shareWeb.toUrl());
                    }
                } catch (RuntimeException e) {
                    if (listener != null) {
                        listener.onError(sharePlatform, e);
                    }
                    return;
                }
                if (listener != null) {
                    listener.onResult(sharePlatform);
                }
            }
        });
    }
}
