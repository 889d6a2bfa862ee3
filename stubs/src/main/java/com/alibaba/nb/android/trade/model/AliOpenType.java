/* Replacement of Alibaba Baichuan trade (com.alibaba.nb.android.trade): how a page is opened (H5 = as a web page). */
package com.alibaba.nb.android.trade.model;

public enum AliOpenType {
    H5
}
