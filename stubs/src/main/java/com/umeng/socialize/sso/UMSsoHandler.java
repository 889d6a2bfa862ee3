/* Replacement of Umeng social, old API (com.umeng.socialize): a platform handler, under the short member names the
   older screens call: d(url) = the link the platform shares, i() = add the platform. The stand-in reaches no platform
   and signs in to none: a handler keeps nothing, and sharing goes through the share board. */
package com.umeng.socialize.sso;

public abstract class UMSsoHandler {

    public void d(String url) {
    }

    public void i() {
    }
}
