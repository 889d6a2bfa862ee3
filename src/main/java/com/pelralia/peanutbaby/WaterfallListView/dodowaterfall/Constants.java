/*
 * Holds fixed integer settings for the waterfall list package; none of them are computed.
 */
package com.pelralia.peanutbaby.WaterfallListView.dodowaterfall;

public  class Constants {

    public static final int COLUMN_COUNT = 2;

    public static final int PICTURE_COUNT_PER_LOAD = 30;

    public static final int PICTURE_TOTAL_COUNT = 10000;

    public static final int HANDLER_WHAT = 1;

    public static final int MESSAGE_DELAY = 200;
}
