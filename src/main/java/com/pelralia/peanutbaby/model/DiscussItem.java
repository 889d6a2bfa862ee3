/*
 * Holds one discussion row as plain values. They are set once through the constructor and only
 * read afterwards.
 */
package com.pelralia.peanutbaby.model;

/**
 * 课程详情里的一条相关讨论（圈子里的帖子）。
 */
public class DiscussItem {

    private String id;
    private String title;
    private String circle; // 所在圈子名
    private String circleId;
    /**
     * Read through hasPicture() rather than a get-style getter.
     */
    private boolean picture; // 帖子是否带图
    private boolean essence; // 是否精华
    /**
     * Kept exactly as given, with no range check, so a negative count stays negative.
     */
    private int replyNum;

    /**
     * All arguments are positional. circle comes before circleId, and picture comes before
     * essence, so swapping two neighbouring arguments of the same type still compiles.
     */
    public DiscussItem(String id, String title, String circle, String circleId,
                       boolean picture, boolean essence, int replyNum) {
        this.id = id;
        this.title = title;
        this.circle = circle;
        this.circleId = circleId;
        this.picture = picture;
        this.essence = essence;
        this.replyNum = replyNum;
    }

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getCircle() {
        return circle;
    }

    public boolean hasPicture() {
        return picture;
    }

    public boolean isEssence() {
        return essence;
    }

    public int getReplyNum() {
        return replyNum;
    }
}
