/*
 * Adds a data object with one image id to the common result fields; data is null if the reply has
 * no data key.
 */
package com.pelralia.peanutbaby.Bean;

/**
 * 图片上传 (PostImg) 的结果: data.imgid 为服务器保存后给出的图片 id。
 */
public class UpLoadImgBean extends ResultBean {

    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        private String imgid;

        public String getImgid() {
            return imgid;
        }
    }
}
