/*
 * Maps the courses of one album: data holds a course list whose entries carry only an id and a
 * title. Any level is null if its key is missing.
 */
package com.pelralia.peanutbaby.Bean;

import java.util.List;

/**
 * 专辑内的课程列表 (LessonAlbumDetailURLHead): data.course[]。
 */
public class CourseListBean extends ResultBean {

    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        private List<CourseBean> course;

        public List<CourseBean> getCourse() {
            return course;
        }

        public static class CourseBean {
            private String id;
            private String title;

            public String getId() {
                return id;
            }

            public String getTitle() {
                return title;
            }
        }
    }
}
