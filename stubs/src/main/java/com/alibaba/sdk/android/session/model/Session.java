/* Replacement of Alibaba Baichuan login (com.alibaba.sdk.android): the login state when it was asked for. */
package com.alibaba.sdk.android.session.model;

public class Session {
    private final boolean login;

    public Session(boolean login) {
        this.login = login;
    }

    public Boolean isLogin() {
        return login;
    }
}
