/*
 * Carries one reply under a post: author details, text, the floor number and two separate image
 * lists, one for originals and one for thumbnails. All fields are plain and mutable. The lists
 * start empty, so their getters do not return null unless a setter was given null.
 */
package com.pelralia.peanutbaby.Data;

import java.util.ArrayList;

//帖子的一条回复
public class ReplyData {
    private String Id;
    private String Time;
    private String Author;
    private String AuthorTag;
    private ArrayList<String> Imglist = new ArrayList<String>(); //原图
    private ArrayList<String> ThumbnailList = new ArrayList<String>(); //缩略图
    private String AuthorHeadUrl;
    private String Content;
    private String ReplyInfo; //回复的是谁
    private boolean Sensitive;
    /**
     * 0 until setFloor is called.
     */
    private int Floor; //楼层

    public String getId() {
        return Id;
    }

    public void setId(String id) {
        Id = id;
    }

    public String getTime() {
        return Time;
    }

    public void setTime(String time) {
        Time = time;
    }

    public String getAuthor() {
        return Author;
    }

    public void setAuthor(String author) {
        Author = author;
    }

    public String getAuthorTag() {
        return AuthorTag;
    }

    public void setAuthorTag(String authorTag) {
        AuthorTag = authorTag;
    }

    public ArrayList<String> getImglist() {
        return Imglist;
    }

    /**
     * Swaps in the caller's list object without copying, so later edits to that list show through
     * getImglist.
     */
    public void setImglist(ArrayList<String> imglist) {
        Imglist = imglist;
    }

    public ArrayList<String> getThumbnailList() {
        return ThumbnailList;
    }

    public void setThumbnailList(ArrayList<String> thumbnailList) {
        ThumbnailList = thumbnailList;
    }

    public String getAuthorHeadUrl() {
        return AuthorHeadUrl;
    }

    public void setAuthorHeadUrl(String authorHeadUrl) {
        AuthorHeadUrl = authorHeadUrl;
    }

    public String getContent() {
        return Content;
    }

    public void setContent(String content) {
        Content = content;
    }

    public String getReplyInfo() {
        return ReplyInfo;
    }

    public void setReplyInfo(String replyInfo) {
        ReplyInfo = replyInfo;
    }

    public void setSensitive(boolean sensitive) {
        Sensitive = sensitive;
    }

    public int getFloor() {
        return Floor;
    }

    public void setFloor(int floor) {
        Floor = floor;
    }
}
