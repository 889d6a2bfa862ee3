package com.pelralia.peanutbaby.biz;

import com.google.gson.JsonElement;

/**
 * 回复列表里夹带的推广条目（带 referral 键）。PostDetailActivity 把它解析出来，但不放进回复列表。
 */
public class AdvertisementInPostReply {

    private String id;
    /**
     * 推广内容，原样保留服务器给出的 JSON。
     */
    private JsonElement referral;
}
