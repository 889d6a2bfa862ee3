/* Replacement of OkGo (com.lzy.okgo): a GET request to one URL, made by OkGo.get and run on OkGo's shared client
 * (the download manager runs it). */
package com.lzy.okgo.request;

import com.lzy.okgo.OkGo;

import okhttp3.Call;
import okhttp3.Request;

public class GetRequest {
    private final String url;

    public GetRequest(String url) {
        this.url = url;
    }

    public String getUrl() {
        return url;
    }

    /** A call of this request on OkGo's client; from > 0 asks for the bytes from that offset on. */
    public Call getCall(long from) {
        Request.Builder builder = new Request.Builder().url(url).get();
        if (from > 0) {
            builder.header("Range", "bytes=" + from + "-");
        }
        return OkGo.getInstance().getOkHttpClient().newCall(builder.build());
    }
}
