/*
 * Describes one post as a set of plain mutable fields. The fields can be filled one at a time
 * through setters after the no-argument constructor, or set together by the eight-argument
 * constructor. PostDetailData extends this class, so any field added here also appears on the
 * detail page's opening post.
 */
package com.pelralia.peanutbaby.Data;

//帖子列表里的一个帖子
public class PostListData {
    private String Id;
    private String Title;
    private boolean IsEssence; //是否精华帖
    private boolean HasImg; //是否带图片
    private String Time;
    private String Author;
    private String AuthorTag;
    /**
     * Kept as a plain int; nothing here checks its range.
     */
    private int ReplyNum;
    private String Content;
    private String CircleId;
    private String CircleName;
    private String AuthorHead;

    /**
     * Leaves every String field null, both flags false and ReplyNum 0 until the setters fill them
     * in.
     */
    public PostListData() {
    }

    //每日推荐里的相关讨论只带这几项
    public PostListData(String id, String title, String circleName, String circleId, boolean hasImg,
                        boolean isEssence, int replyNum, String authorHead) {
        // Time, Author, AuthorTag and Content are not constructor arguments, so they stay null on
        // this path. Any view that shows them must handle null, or the caller must set them
        // afterwards.
        Id = id;
        Title = title;
        CircleName = circleName;
        CircleId = circleId;
        HasImg = hasImg;
        IsEssence = isEssence;
        ReplyNum = replyNum;
        AuthorHead = authorHead;
    }

    public String getId() {
        return Id;
    }

    public void setId(String id) {
        Id = id;
    }

    public String getTitle() {
        return Title;
    }

    public void setTitle(String title) {
        Title = title;
    }

    public boolean isIsEssence() {
        return IsEssence;
    }

    public void setIsEssence(boolean isEssence) {
        IsEssence = isEssence;
    }

    public boolean isHasImg() {
        return HasImg;
    }

    public void setHasImg(boolean hasImg) {
        HasImg = hasImg;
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

    public int getReplyNum() {
        return ReplyNum;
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

    public String getCircleName() {
        return CircleName;
    }

    public void setCircleName(String circleName) {
        CircleName = circleName;
    }

    public String getAuthorHead() {
        return AuthorHead;
    }

    public void setAuthorHead(String authorHead) {
        AuthorHead = authorHead;
    }
}
