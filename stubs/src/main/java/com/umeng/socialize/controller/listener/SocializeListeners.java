/* Replacement of Umeng social, old API (com.umeng.socialize): the listener told about a share, with
   StatusCode.ST_CODE_SUCCESSED when the link was handed on. */
package com.umeng.socialize.controller.listener;

import com.umeng.socialize.bean.SHARE_MEDIA;

public final class SocializeListeners {

    private SocializeListeners() {
    }

    public interface SnsPostListener {
        void onStart();

        void onComplete(SHARE_MEDIA platform, int eCode);
    }
}
