package com.pelralia.peanutbaby.biz;

import java.util.List;

/**
 * 旧版专辑详情: data.vd_list[] 为专辑内的视频。
 */
public class VideoAlbumDetailRet {

    private String result;
    private int errcode;
    private String errmsg;
    private DataBean data;

    public String getResult() {
        return result;
    }

    public int getErrcode() {
        return errcode;
    }

    public String getErrmsg() {
        return errmsg;
    }

    public static class DataBean {
        private List<VdListBean> vd_list;

        public static class VdListBean {
            private String id;
            private String title;
        }
    }
}
