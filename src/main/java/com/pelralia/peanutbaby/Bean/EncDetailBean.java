/*
 * Maps the related content for one knowledge point into two independent lists under data: courses
 * with text and a picture, and questions that each carry one nested answer. Either list, and a
 * question's answer, is null when its key is absent, so readers must check before use.
 */
package com.pelralia.peanutbaby.Bean;

import java.util.List;

/**
 * 百科知识点详情 (EncyclopediaDetail): 相关课程 data.course[] 与相关问题 data.question[]。
 */
public class EncDetailBean extends ResultBean {

    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        private List<CourseBean> course;
        private List<QuestionBean> question;

        public List<CourseBean> getCourse() {
            return course;
        }

        public List<QuestionBean> getQuestion() {
            return question;
        }

        public static class CourseBean {
            private String id;
            private String title;
            private String desc;
            private String img;

            public String getId() {
                return id;
            }

            public String getTitle() {
                return title;
            }

            public String getDesc() {
                return desc;
            }

            public String getImg() {
                return img;
            }
        }

        public static class QuestionBean {
            private String id;
            private String title;
            /**
             * The period is kept as server text and is not parsed.
             */
            private String create_period;
            /**
             * This is a single answer object, not a list, holding only the answerer's name and the
             * text.
             */
            private AnswerBean answer;

            public String getId() {
                return id;
            }

            public String getTitle() {
                return title;
            }

            public String getCreate_period() {
                return create_period;
            }

            public AnswerBean getAnswer() {
                return answer;
            }

            public static class AnswerBean {
                private String user_name;
                private String content;

                public String getUser_name() {
                    return user_name;
                }

                public String getContent() {
                    return content;
                }
            }
        }
    }
}
