/*
 * Tracks one picture attached to a question-and-answer post: its local path, whether it has been
 * uploaded, and the id returned for it.
 */
package com.pelralia.peanutbaby.Data;

import java.io.Serializable;

//问答的发帖图片等数据
public class PostPic implements Serializable {
    private String picPath; //本地的图片路径
    private boolean alreadyPost; //这张图是否上传成功
    /**
     * Empty rather than null until it is set, so callers can test it with isEmpty without a null
     * check.
     */
    private String picId;

    /**
     * A new picture starts as not uploaded with an empty id, so code that checks alreadyPost
     * before uploading picks it up on the next pass.
     */
    public PostPic(String path) {
        picPath = path;
        alreadyPost = false;
        picId = "";
    }

    public String getPicPath() {
        return picPath;
    }

    public void setPicPath(String picPath) {
        this.picPath = picPath;
    }

    public boolean isAlreadyPost() {
        return alreadyPost;
    }

    public void setAlreadyPost(boolean alreadyPost) {
        this.alreadyPost = alreadyPost;
    }

    public String getPicId() {
        return picId;
    }

    public void setPicId(String picId) {
        this.picId = picId;
    }
}
