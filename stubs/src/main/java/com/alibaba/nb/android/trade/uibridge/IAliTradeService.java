/* Replacement of Alibaba Baichuan trade (com.alibaba.nb.android.trade): shows a trade page, in the given WebView or,
   without one, through Android's ACTION_VIEW. exParams go into the query of a web page's URL. Nothing is ever bought:
   onTradeSuccess is never called; onFailure when the page cannot be opened. */
package com.alibaba.nb.android.trade.uibridge;

import android.app.Activity;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.alibaba.nb.android.trade.callback.AliTradeProcessCallback;
import com.alibaba.nb.android.trade.model.AliTradeShowParams;

import java.util.Map;

public interface IAliTradeService {

    void show(Activity activity, WebView webView, WebViewClient webViewClient, AliTradeBasePage page,
              AliTradeShowParams showParams, Map<String, String> urlParams, Map<String, String> exParams,
              AliTradeProcessCallback callback);

    void show(Activity activity, AliTradeBasePage page, AliTradeShowParams showParams,
              Map<String, String> urlParams, Map<String, String> exParams, AliTradeProcessCallback callback);
}
