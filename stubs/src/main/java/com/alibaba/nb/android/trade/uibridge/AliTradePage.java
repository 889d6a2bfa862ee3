/* Replacement of Alibaba Baichuan trade (com.alibaba.nb.android.trade): a page given by its URL. */
package com.alibaba.nb.android.trade.uibridge;

public class AliTradePage extends AliTradeBasePage {
    private final String url;

    public AliTradePage(String url) {
        this.url = url;
    }

    @Override
    public String getUrl() {
        return url;
    }
}
