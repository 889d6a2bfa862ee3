package com.pelralia.peanutbaby.biz;

/**
 * 回复列表里夹带的推广条目（带 referral 键）。PostDetailActivity 把它解析出来，但不读取也不放进回复列表。
 */
public class AdvertisementInPostReply {
}
