/* Replacement of Alibaba Baichuan trade (com.alibaba.nb.android.trade): how to open a page. */
package com.alibaba.nb.android.trade.model;

public class AliTradeShowParams {
    private final AliOpenType openType;
    private final boolean backWhenOpenFailed;

    public AliTradeShowParams(AliOpenType openType, boolean backWhenOpenFailed) {
        this.openType = openType;
        this.backWhenOpenFailed = backWhenOpenFailed;
    }
}
