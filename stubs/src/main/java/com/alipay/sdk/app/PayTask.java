/* Stand-in for Alipay (com.alipay.sdk.app.PayTask), a billing service: no payment is made. pay() answers, in
   Alipay's result format, the status held in resultStatus: 6001 (cancelled, unpaid). Only a test may set it. */
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {
    static String resultStatus = "6001";

    public PayTask(Activity activity) {
    }

    public String pay(String orderInfo) {
        String status = resultStatus;
        String memo = "9000".equals(status) ? "处理成功" : "用户中途取消";
        return "resultStatus={" + status + "};memo={" + memo + "};result={}";
    }
}
