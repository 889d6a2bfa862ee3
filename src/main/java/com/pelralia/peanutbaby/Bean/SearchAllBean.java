/*
 * Maps the course part of a search reply: matching courses plus paging numbers for both courses
 * and questions. Course title and desc arrive with their keyword markers in place, and nothing
 * here removes them.
 */
package com.pelralia.peanutbaby.Bean;

import java.util.List;

/**
 * 搜索结果 (SearchResult): 课程 data.courseList[]，以及课程、问题各自的显示条数和是否还有下一页。
 * 问题列表 data.questionList 由 SearchActivity 直接从 JSON 读取。
 */
public class SearchAllBean extends ResultBean {

    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        private List<CourseListBean> courseList;
        /**
         * These flags are stored as ints, not booleans, so callers must test them against a
         * number; they are 0 when absent.
         */
        private int questionHasNext;
        /**
         * The show counts are taken as sent and are not derived from the length of courseList.
         */
        private int questionShowNum;
        private int courseHasNext;
        private int courseShowNum;

        public List<CourseListBean> getCourseList() {
            return courseList;
        }

        public int getQuestionHasNext() {
            return questionHasNext;
        }

        public int getQuestionShowNum() {
            return questionShowNum;
        }

        public int getCourseHasNext() {
            return courseHasNext;
        }

        public int getCourseShowNum() {
            return courseShowNum;
        }

        /**
         * title 与 desc 里的关键字用 &lt;aaa&gt;...&lt;/aaa&gt; 标出。
         */
        public static class CourseListBean {
            /**
             * This nested type has the same simple name as the top-level CourseListBean in this
             * package, so imports must be qualified carefully. Unlike that class, it has setters,
             * so its fields can be changed after parsing.
             */
            private String id;
            private String title;
            private String desc;
            private String img;

            public String getId() {
                return id;
            }

            public void setId(String id) {
                this.id = id;
            }

            public String getTitle() {
                return title;
            }

            public void setTitle(String title) {
                this.title = title;
            }

            public String getDesc() {
                return desc;
            }

            public void setDesc(String desc) {
                this.desc = desc;
            }

            public String getImg() {
                return img;
            }

            public void setImg(String img) {
                this.img = img;
            }
        }
    }
}
