/* Replacement of Alibaba Baichuan login (com.alibaba.sdk.android): result of a logout. */
package com.alibaba.sdk.android.login.callback;

public interface LogoutCallback {
    void onSuccess();

    void onFailure(int code, String msg);
}
