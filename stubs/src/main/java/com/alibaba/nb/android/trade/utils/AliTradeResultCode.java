/* Replacement of Alibaba Baichuan trade (com.alibaba.nb.android.trade): the result code the app compares with. */
package com.alibaba.nb.android.trade.utils;

public enum AliTradeResultCode {
    QUERY_ORDER_RESULT_EXCEPTION(1001);

    public final int code;

    AliTradeResultCode(int code) {
        this.code = code;
    }
}
