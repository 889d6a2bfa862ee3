package com.pelralia.peanutbaby.Data;

import java.util.ArrayList;

//帖子详情页的楼主帖子
public class PostDetailData {
    private String Id;
    private String Title;
    private boolean IsEssence;
    private String Time;
    private String Author;
    private String AuthorTag;
    private String AuthorHeadUrl;
    private int ReplyNum;
    private String Content;
    private String CircleId;
    private boolean Collected; //当前用户是否已收藏
    private String CircleName;
    private ArrayList<String> ThumbnailList = new ArrayList<String>(); //缩略图
    private ArrayList<String> OriginImg = new ArrayList<String>(); //原图，和缩略图一一对应

    public void setId(String id) {
        Id = id;
    }

    public String getTitle() {
        return Title;
    }

    public void setTitle(String title) {
        Title = title;
    }

    public void setIsEssence(boolean isEssence) {
        IsEssence = isEssence;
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

    public String getAuthorHeadUrl() {
        return AuthorHeadUrl;
    }

    public void setAuthorHeadUrl(String authorHeadUrl) {
        AuthorHeadUrl = authorHeadUrl;
    }

    public void setReplyNum(int replyNum) {
        ReplyNum = replyNum;
    }

    public String getContent() {
        return Content;
    }

    public void setContent(String content) {
        Content = content;
    }

    public String getCircleId() {
        return CircleId;
    }

    public void setCircleId(String circleId) {
        CircleId = circleId;
    }

    public boolean getCollected() {
        return Collected;
    }

    public void setCollected(boolean collected) {
        Collected = collected;
    }

    public String getCircleName() {
        return CircleName;
    }

    public void setCircleName(String circleName) {
        CircleName = circleName;
    }

    public ArrayList<String> getThumbnailList() {
        return ThumbnailList;
    }

    public void setThumbnailList(ArrayList<String> thumbnailList) {
        ThumbnailList = thumbnailList;
    }

    public ArrayList<String> getOriginImg() {
        return OriginImg;
    }

    public void setOriginImg(ArrayList<String> originImg) {
        OriginImg = originImg;
    }
}
