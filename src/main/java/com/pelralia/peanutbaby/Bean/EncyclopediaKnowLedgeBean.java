/*
 * Maps a topic's knowledge points into three parts under data: one focus picture, points that
 * carry a picture and two description lines, and plain points with only an id and a name. Each
 * part is null when its key is missing.
 */
package com.pelralia.peanutbaby.Bean;

import java.util.List;

/**
 * 百科某专题下的知识点 (EncyclopediaKnowledgeList): 顶部焦点图 focus_map，带图知识点 img_point[]，
 * 普通知识点 normal_point[]。
 */
public class EncyclopediaKnowLedgeBean extends ResultBean {

    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        /**
         * This is a single object, not a list, holding just one picture address.
         */
        private FocusMapBean focus_map;
        private List<ImgPointBean> img_point;
        private List<NormalPointBean> normal_point;

        public FocusMapBean getFocus_map() {
            return focus_map;
        }

        public List<ImgPointBean> getImg_point() {
            return img_point;
        }

        public List<NormalPointBean> getNormal_point() {
            return normal_point;
        }

        public static class FocusMapBean {
            private String img;

            public String getImg() {
                return img;
            }
        }

        public static class ImgPointBean {
            private String id;
            private String name;
            private String img;
            /**
             * The two description strings are kept as separate fields and are not joined.
             */
            private String desc1;
            private String desc2;

            public String getId() {
                return id;
            }

            public String getName() {
                return name;
            }

            public String getImg() {
                return img;
            }

            public String getDesc1() {
                return desc1;
            }

            public String getDesc2() {
                return desc2;
            }
        }

        /**
         * These have the same id and name as ImgPointBean but no picture or descriptions.
         */
        public static class NormalPointBean {
            private String id;
            private String name;

            public String getId() {
                return id;
            }

            public String getName() {
                return name;
            }
        }
    }
}
