package com.pelralia.peanutbaby.biz;

/**
 * 旧版专辑详情 (data.vd_list[] 为专辑内的视频)。LessonVideosActivity 只用 VdListBean 作为列表的元素类型，不解析它。
 */
public class VideoAlbumDetailRet {

    public static class DataBean {

        public static class VdListBean {
        }
    }
}
