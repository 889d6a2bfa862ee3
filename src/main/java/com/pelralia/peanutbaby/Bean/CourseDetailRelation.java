/*
 * In-memory holder, not a Realm object, for one related item on a course detail page: a title, an
 * image URL and a command string, all stored unchecked.
 */
package com.pelralia.peanutbaby.Bean;

public class CourseDetailRelation {

    private String relationTitle;
    private String relationImgUrl;
    /**
     * Kept as an opaque string; nothing here validates or interprets it.
     */
    private String relationCmd;

    public String getRelationTitle() {
        return relationTitle;
    }

    public void setRelationTitle(String relationTitle) {
        this.relationTitle = relationTitle;
    }

    public String getRelationImgUrl() {
        return relationImgUrl;
    }

    public void setRelationImgUrl(String relationImgUrl) {
        this.relationImgUrl = relationImgUrl;
    }

    public String getRelationCmd() {
        return relationCmd;
    }

    public void setRelationCmd(String relationCmd) {
        this.relationCmd = relationCmd;
    }
    
}
