/*
 * A plain title and content pair, set once in the constructor. Neither is checked, so either one
 * may be null.
 */
package com.pelralia.peanutbaby.model;

/**
 * 专家介绍的一项：标题和内容。
 */
public class IntroItem {

    private String title;
    private String content;

    public IntroItem(String title, String content) {
        this.title = title;
        this.content = content;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }
}
