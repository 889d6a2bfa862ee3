/* Replacement of Alibaba Baichuan trade (com.alibaba.nb.android.trade): result of AliTradeSDK.asyncInit. */
package com.alibaba.nb.android.trade.callback;

public interface AliTradeInitCallback {
    void onSuccess();

    void onFailure(int code, String msg);
}
