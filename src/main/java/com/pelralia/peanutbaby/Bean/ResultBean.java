/*
 * Base status fields; the shown subclasses add at most a data field, so each reply exposes result,
 * errcode and errmsg through these getters.
 */
package com.pelralia.peanutbaby.Bean;

/**
 * 接口返回的公共部分: result ("ok" 为成功)、errcode、errmsg。各接口的 Bean 继承它，Gson 也填父类的字段。
 */
public class ResultBean {

    private String result;
    private int errcode;
    private String errmsg;

    public String getResult() {
        return result;
    }

    public int getErrcode() {
        return errcode;
    }

    public String getErrmsg() {
        return errmsg;
    }
}
