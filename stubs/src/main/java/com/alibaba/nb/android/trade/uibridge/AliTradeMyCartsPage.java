/* Replacement of Alibaba Baichuan trade (com.alibaba.nb.android.trade): the cart. No shop is reached and nothing is
   ever put in it, so it is a plain page saying it is empty. */
package com.alibaba.nb.android.trade.uibridge;

public class AliTradeMyCartsPage extends AliTradeBasePage {

    @Override
    public String getUrl() {
        return textPage("购物车", "购物车是空的");
    }
}
