/* Replacement of Alibaba Baichuan trade (com.alibaba.nb.android.trade): my orders. Nothing is ever bought, so it is
   a plain page saying there are none. */
package com.alibaba.nb.android.trade.uibridge;

public class AliTradeMyOrdersPage extends AliTradeBasePage {

    public AliTradeMyOrdersPage(int orderType, boolean allOrders) {
    }

    @Override
    public String getUrl() {
        return textPage("我的订单", "暂无订单");
    }
}
