/*
 * Holds one article row as four strings, set once by the constructor and only read afterwards.
 */
package com.pelralia.peanutbaby.model;

/**
 * 课程详情里的一篇相关阅读文章。
 */
public class ReadItem {

    private String id;
    private String imgUrl;
    private String summary;
    private String title;

    /**
     * The order is id, imgUrl, summary, title. Summary comes before title, so swapping those two
     * at a call site compiles without error.
     */
    public ReadItem(String id, String imgUrl, String summary, String title) {
        this.id = id;
        this.imgUrl = imgUrl;
        this.summary = summary;
        this.title = title;
    }

    public String getId() {
        return id;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public String getSummary() {
        return summary;
    }

    public String getTitle() {
        return title;
    }
}
