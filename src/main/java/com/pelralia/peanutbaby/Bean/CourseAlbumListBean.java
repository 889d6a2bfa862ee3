/*
 * Maps the album list reply: a data object wrapping a list of albums, each with an id, a picture,
 * a title and two progress counts.
 */
package com.pelralia.peanutbaby.Bean;

import java.util.List;

/**
 * 课程专辑列表 (LessonVideoAlbumsURLHead): data.course_album[]，complete 为已完成课程数，all 为总课程数。
 */
public class CourseAlbumListBean extends ResultBean {

    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        private List<CourseAlbumBean> course_album;

        public List<CourseAlbumBean> getCourse_album() {
            return course_album;
        }

        public static class CourseAlbumBean {
            private String id;
            private String img;
            private String title;
            /**
             * If the reply omits these counts, they keep Java's default of 0, so code dividing
             * complete by all must handle all being 0.
             */
            private int complete;
            private int all;

            public String getId() {
                return id;
            }

            public String getImg() {
                return img;
            }

            public String getTitle() {
                return title;
            }

            public int getComplete() {
                return complete;
            }

            public int getAll() {
                return all;
            }
        }
    }
}
