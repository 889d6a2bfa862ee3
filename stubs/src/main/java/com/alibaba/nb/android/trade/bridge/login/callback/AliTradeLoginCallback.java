/* Replacement of Alibaba Baichuan login (com.alibaba.nb.android.trade): result of showLogin. */
package com.alibaba.nb.android.trade.bridge.login.callback;

public interface AliTradeLoginCallback {
    void onSuccess();

    void onFailure(int code, String msg);
}
