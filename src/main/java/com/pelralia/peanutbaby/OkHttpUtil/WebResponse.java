/*
 * A throw from onSuccessResponse is caught by OkHttpUtils and passed to onFailResponse with the
 * same tag.
 */
package com.pelralia.peanutbaby.OkHttpUtil;

import java.io.IOException;

import okhttp3.Call;

/**
 * OkHttpUtils 的字符串请求回调, 在主线程调用; tag 是发请求时传入的值, 用来区分同一个界面的多个请求。
 */
public interface WebResponse {
    void onSuccessResponse(Call call, String resultBean, int tag) throws IOException;

    void onFailResponse(Call call, IOException e, int requestCode);
}
