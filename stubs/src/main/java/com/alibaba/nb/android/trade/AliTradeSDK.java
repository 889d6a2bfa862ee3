/* Stand-in for Alibaba Baichuan trade (com.alibaba.nb.android.trade): no shop is reached and nothing is ever bought.
   asyncInit reports success; getService hands out the page service (pages are loaded into the app's WebView, see
   IAliTradeService) and the login service (one fixed stand-in session). */
package com.alibaba.nb.android.trade;

import android.app.Activity;
import android.app.Application;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.alibaba.nb.android.trade.bridge.login.AliTradeLoginService;
import com.alibaba.nb.android.trade.callback.AliTradeInitCallback;
import com.alibaba.nb.android.trade.callback.AliTradeProcessCallback;
import com.alibaba.nb.android.trade.model.AliTradeShowParams;
import com.alibaba.nb.android.trade.uibridge.AliTradeBasePage;
import com.alibaba.nb.android.trade.uibridge.IAliTradeService;

import java.util.Map;

public class AliTradeSDK {
    private static final IAliTradeService tradeService = new TradeService();
    private static final AliTradeLoginService loginService = new AliTradeLoginService();

    public static void asyncInit(Application app, String key, AliTradeInitCallback callback) {
        callback.onSuccess();
    }

    public static void setISVVersion(String version) {
    }

    public static <T> T getService(Class<T> type) {
        if (type == IAliTradeService.class) {
            return type.cast(tradeService);
        }
        if (type == AliTradeLoginService.class) {
            return type.cast(loginService);
        }
        return null;
    }

    private static class TradeService implements IAliTradeService {

        @Override
        public void show(Activity activity, WebView webView, WebViewClient webViewClient, AliTradeBasePage page,
                         AliTradeShowParams showParams, Map<String, String> urlParams,
                         Map<String, String> exParams, AliTradeProcessCallback callback) {
            if (webView == null) {
                show(activity, page, showParams, urlParams, exParams, callback);
                return;
            }
            if (webViewClient != null) {
                webView.setWebViewClient(webViewClient);
            }
            webView.loadUrl(pageUrl(page, exParams));
        }

        @Override
        public void show(Activity activity, AliTradeBasePage page, AliTradeShowParams showParams,
                         Map<String, String> urlParams, Map<String, String> exParams,
                         AliTradeProcessCallback callback) {
            try {
                activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(pageUrl(page, exParams))));
            } catch (ActivityNotFoundException e) {
                if (callback != null) {
                    callback.onFailure(-1, e.getMessage());
                }
            }
        }

        /** The page's URL; a web page's query gets exParams added. */
        private static String pageUrl(AliTradeBasePage page, Map<String, String> exParams) {
            String url = page.getUrl();
            Uri uri = Uri.parse(url);
            if (exParams == null || exParams.isEmpty() || !uri.isHierarchical()) {
                return url;
            }
            Uri.Builder builder = uri.buildUpon();
            for (Map.Entry<String, String> e : exParams.entrySet()) {
                builder.appendQueryParameter(e.getKey(), e.getValue());
            }
            return builder.build().toString();
        }
    }
}
