package com.pelralia.peanutbaby.biz;

import com.pelralia.peanutbaby.Bean.ResultBean;

import java.util.List;

/**
 * 旧版专辑详情: data.vd_list[] 为专辑内的视频。
 */
public class VideoAlbumDetailRet extends ResultBean {

    private DataBean data;

    public static class DataBean {
        private List<VdListBean> vd_list;

        public static class VdListBean {
            private String id;
            private String title;
        }
    }
}
