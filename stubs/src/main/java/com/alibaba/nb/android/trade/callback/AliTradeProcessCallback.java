/* Replacement of Alibaba Baichuan trade (com.alibaba.nb.android.trade): result of showing a trade page. */
package com.alibaba.nb.android.trade.callback;

import com.alibaba.nb.android.trade.model.AliTradeResult;

public interface AliTradeProcessCallback {
    void onTradeSuccess(AliTradeResult tradeResult);

    void onFailure(int code, String msg);
}
