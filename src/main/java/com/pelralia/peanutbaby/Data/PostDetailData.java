/*
 * Holds the opening post on a post's detail page: it inherits every field of a list post and adds
 * the author's head image address, the current user's collect flag and two image lists. Both lists
 * start empty, so their getters return a list rather than null until a setter replaces it.
 */
package com.pelralia.peanutbaby.Data;

import java.util.ArrayList;

//帖子详情页的楼主帖子: 列表里的帖子再加上头像、收藏状态和图片
public class PostDetailData extends PostListData {
    private String AuthorHeadUrl;
    private boolean Collected; //当前用户是否已收藏
    private ArrayList<String> ThumbnailList = new ArrayList<String>(); //缩略图
    private ArrayList<String> OriginImg = new ArrayList<String>(); //原图，和缩略图一一对应

    public String getAuthorHeadUrl() {
        return AuthorHeadUrl;
    }

    public void setAuthorHeadUrl(String authorHeadUrl) {
        AuthorHeadUrl = authorHeadUrl;
    }

    public boolean getCollected() {
        return Collected;
    }

    public void setCollected(boolean collected) {
        Collected = collected;
    }

    public ArrayList<String> getThumbnailList() {
        return ThumbnailList;
    }

    public void setThumbnailList(ArrayList<String> thumbnailList) {
        // Stores the caller's list object itself rather than a copy, so later edits to that list
        // show through getThumbnailList.
        ThumbnailList = thumbnailList;
    }

    public ArrayList<String> getOriginImg() {
        return OriginImg;
    }

    public void setOriginImg(ArrayList<String> originImg) {
        OriginImg = originImg;
    }
}
