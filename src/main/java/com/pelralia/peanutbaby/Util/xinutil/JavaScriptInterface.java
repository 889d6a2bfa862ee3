/*
 * Declares one command callback taking a string, annotated so that WebView JavaScript can call it.
 */
package com.pelralia.peanutbaby.Util.xinutil;

import android.webkit.JavascriptInterface;

public interface JavaScriptInterface {
    @JavascriptInterface
    public void solvecmd(String cmd);
}
