/* Stand-in for Alibaba Baichuan login (com.alibaba.nb.android.trade): no Taobao account is reached. showLogin signs
   in one fixed stand-in session and logout signs it out; both report success on the main thread. */
package com.alibaba.nb.android.trade.bridge.login;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.alibaba.nb.android.trade.bridge.login.callback.AliTradeLoginCallback;
import com.alibaba.sdk.android.login.callback.LogoutCallback;
import com.alibaba.sdk.android.session.model.Session;

public class AliTradeLoginService {
    private volatile boolean loggedIn;

    public boolean isServiceAvliable() {
        return true;
    }

    public Session getSession() {
        return new Session(loggedIn);
    }

    public void showLogin(Activity activity, final AliTradeLoginCallback callback) {
        loggedIn = true;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onSuccess();
            }
        });
    }

    public void logout(Activity activity, final LogoutCallback callback) {
        loggedIn = false;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onSuccess();
            }
        });
    }
}
