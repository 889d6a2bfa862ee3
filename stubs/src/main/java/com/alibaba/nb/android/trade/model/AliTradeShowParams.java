/* Replacement of Alibaba Baichuan trade (com.alibaba.nb.android.trade): how to open a page. */
package com.alibaba.nb.android.trade.model;

public class AliTradeShowParams {

    public AliTradeShowParams(AliOpenType openType, boolean backWhenOpenFailed) {
    }
}
