/* Stand-in for Umeng social sign-in (com.umeng.socialize.UMShareAPI): no WeChat is reached. doOauthVerify and
   getPlatformInfo answer, on the main thread, onStart and then onComplete with one fixed stand-in WeChat account, so
   the app's own login code runs on. */
package com.umeng.socialize;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.shareboard.ShareBoard;

import java.util.HashMap;
import java.util.Map;

public class UMShareAPI {
    private static UMShareAPI instance;

    public static synchronized UMShareAPI get(Context context) {
        if (instance == null) {
            instance = new UMShareAPI();
        }
        return instance;
    }

    /** Nothing waits for another app's answer: sign-in and share report on their own. */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public void release() {
    }

    public void doOauthVerify(Activity activity, SHARE_MEDIA platform, UMAuthListener listener) {
        answer(platform, UMAuthListener.ACTION_AUTHORIZE, listener);
    }

    public void getPlatformInfo(Activity activity, SHARE_MEDIA platform, UMAuthListener listener) {
        answer(platform, UMAuthListener.ACTION_GET_PROFILE, listener);
    }

    private static void answer(final SHARE_MEDIA platform, final int action, final UMAuthListener listener) {
        ShareBoard.post(new Runnable() {
            @Override
            public void run() {
                listener.onStart(platform);
                listener.onComplete(platform, action, standInAccount());
            }
        });
    }

    /** The one stand-in account, with the keys WeChat sign-in hands back. */
    private static Map<String, String> standInAccount() {
        Map<String, String> data = new HashMap<String, String>();
        data.put("uid", "standin-wx-unionid");
        data.put("unionid", "standin-wx-unionid");
        data.put("openid", "standin-wx-openid");
        data.put("access_token", "standin-wx-access-token");
        data.put("name", "花生妈妈");
        data.put("iconurl", "");
        data.put("gender", "女");
        return data;
    }
}
