/*
 * A mutable holder for one circle's id, title, description, picture address and joined flag, read
 * and written through plain accessors. The boolean getter is named getAdded rather than isAdded.
 */
package com.pelralia.peanutbaby.Data;

//圈子列表里的一个圈子
public class CircleData {
    private String Id;
    private String Title;
    private String Desc;
    private String Imgurl;
    private boolean Added; //当前用户是否已加入这个圈子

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

    public String getDesc() {
        return Desc;
    }

    public void setDesc(String desc) {
        Desc = desc;
    }

    public String getImgurl() {
        return Imgurl;
    }

    public void setImgurl(String imgurl) {
        Imgurl = imgurl;
    }

    public boolean getAdded() {
        return Added;
    }

    public void setAdded(boolean added) {
        Added = added;
    }
}
