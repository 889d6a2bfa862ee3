/* Replacement of Alibaba Baichuan trade (com.alibaba.nb.android.trade): a completed trade. The stand-in never makes
   one: nothing is bought. */
package com.alibaba.nb.android.trade.model;

public class AliTradeResult {
}
