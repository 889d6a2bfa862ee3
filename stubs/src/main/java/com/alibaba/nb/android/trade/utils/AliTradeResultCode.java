/* Replacement of Alibaba Baichuan trade (com.alibaba.nb.android.trade): the result code the app compares with. */
package com.alibaba.nb.android.trade.utils;

public enum AliTradeResultCode {
    QUERY_ORDER_RESULT_EXCEPTION(1001, "查询订单结果异常");

    public final int code;
    public final String msg;

    AliTradeResultCode(int code, String msg) {
        this.code = code;
        this.msg = msg;
    }
}
