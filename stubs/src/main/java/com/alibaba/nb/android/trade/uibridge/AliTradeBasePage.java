/* Replacement of Alibaba Baichuan trade (com.alibaba.nb.android.trade): a page to show, as the URL a WebView loads. */
package com.alibaba.nb.android.trade.uibridge;

import android.net.Uri;

public abstract class AliTradeBasePage {

    public abstract String getUrl();

    /** A plain page holding one line of text, for the pages that have nothing to show. */
    static String textPage(String title, String text) {
        return "data:text/html;charset=utf-8," + Uri.encode("<html><head><meta charset=\"utf-8\"><title>" + title
                + "</title></head><body><p>" + text + "</p></body></html>");
    }
}
