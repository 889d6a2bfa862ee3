/*
 * A mutable id and name pair, built field by field through its setters; the capitalised field
 * names are internal only.
 */
package com.pelralia.peanutbaby.Bean;

/**
 * 课程详情里的知识点标签 (lore_point 的 id 与 name)，点击后打开对应的百科详情。
 */
public class CourseDetailTag {

    private String TagId;
    private String TagName;

    public String getTagId() {
        return TagId;
    }

    public void setTagId(String tagId) {
        TagId = tagId;
    }

    public String getTagName() {
        return TagName;
    }

    public void setTagName(String tagName) {
        TagName = tagName;
    }
}
