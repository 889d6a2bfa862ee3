/*
 * Holds one pinned post as an id and title pair. Both are set once in the constructor and only
 * read afterwards.
 */
package com.pelralia.peanutbaby.Data;

//圈子里置顶的帖子
public class TopData {
    private String id;
    private String title;

    public TopData(String id, String title) {
        this.id = id;
        this.title = title;
    }

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }
}
