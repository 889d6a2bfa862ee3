/* Stand-in for Alibaba Baichuan trade (com.alibaba.nb.android.trade): the SDK's events. The stand-in has no flow of
   its own waiting for an activity result (4097) or for the back key (4099), so every event answers 4100: not taken
   by the SDK, the screen handles it itself (the app then steps back through its WebView, or finishes). */
package com.alibaba.nb.android.trade;

public class AliTradeEvent {
    private static final int NOT_HANDLED = 4100;

    public static int postEvent(int event, Object... args) {
        return NOT_HANDLED;
    }
}
