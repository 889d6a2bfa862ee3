/* Replacement of Umeng social, old API (com.umeng.socialize), under the short member names the older screens call:
   c() = the config (its a(...) sets the board's platforms), a(content) = content for its platform, a(String) = text,
   a(UMediaObject) = image (not kept: only text and links are shared), a(listener) = listen,
   a(Activity, boolean) / a(Activity, listener) = open the board.
   A platform picked on the (plain list) board is shared through Android's ACTION_SEND chooser with that platform's
   content (else the first content set, else the text); the listeners get onStart, then onComplete. */
package com.umeng.socialize.controller;

import android.app.Activity;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeConfig;
import com.umeng.socialize.bean.StatusCode;
import com.umeng.socialize.controller.listener.SocializeListeners.SnsPostListener;
import com.umeng.socialize.media.BaseShareContent;
import com.umeng.socialize.media.UMediaObject;
import com.umeng.socialize.shareboard.ShareBoard;
import com.umeng.socialize.shareboard.SnsPlatform;
import com.umeng.socialize.utils.ShareBoardlistener;

import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

public class UMSocialService {
    private final SocializeConfig config = new SocializeConfig();
    private final Map<SHARE_MEDIA, BaseShareContent> contents = new LinkedHashMap<SHARE_MEDIA, BaseShareContent>();
    private final Set<SnsPostListener> listeners = new LinkedHashSet<SnsPostListener>();
    private String text = "";

    UMSocialService() {
    }

    public SocializeConfig c() {
        return config;
    }

    public void a(BaseShareContent content) {
        contents.put(content.getTargetPlatform(), content);
    }

    public void a(String text) {
        this.text = text;
    }

    public void a(UMediaObject media) {
    }

    public void a(SnsPostListener listener) {
        listeners.add(listener);
    }

    public void a(Activity activity, boolean forceLogin) {
        open(activity, null);
    }

    public void a(Activity activity, SnsPostListener listener) {
        open(activity, listener);
    }

    private void open(final Activity activity, SnsPostListener listener) {
        final Set<SnsPostListener> notified = new LinkedHashSet<SnsPostListener>(listeners);
        if (listener != null) {
            notified.add(listener);
        }
        ShareBoard.show(activity, config.getPlatforms(), new ShareBoardlistener() {
            @Override
            public void onclick(SnsPlatform snsPlatform, SHARE_MEDIA platform) {
                share(activity, platform, notified);
            }
        });
    }

    private void share(Activity activity, SHARE_MEDIA platform, Set<SnsPostListener> notified) {
        BaseShareContent content = contents.get(platform);
        if (content == null && !contents.isEmpty()) {
            content = contents.values().iterator().next();
        }
        for (SnsPostListener l : notified) {
            l.onStart();
        }
        int code = StatusCode.ST_CODE_SUCCESSED;
        try {
            if (content == null) {
                ShareBoard.send(activity, "", text, "");
            } else {
                ShareBoard.send(activity, content.getTitle(), content.getText(), content.getTargetUrl());
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            code = StatusCode.ST_CODE_ERROR;
        }
        for (SnsPostListener l : notified) {
            l.onComplete(platform, code);
        }
    }
}
