/*
 * Maps one page of a question list: the questions plus a next value for the following page. Each
 * entry carries counts, author details and a cut-down preview answer.
 */
package com.pelralia.peanutbaby.Bean;

import java.util.List;

/**
 * 问题列表 (GetQAList、MyPersonalQA): data.question_list[] 与翻页游标 data.next。
 */
public class QA_QuestionListBean extends ResultBean {

    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        private List<QuestionListBean> question_list;
        /**
         * This is kept as an opaque string; nothing here parses it.
         */
        private String next;

        public List<QuestionListBean> getQuestion_list() {
            return question_list;
        }

        public String getNext() {
            return next;
        }

        public static class QuestionListBean {
            private String id;
            private String title;
            private String content;
            /**
             * The answer and follower counts default to 0 when missing.
             */
            private int doctor_answer;
            private int user_answer;
            private int follow;
            private String user_name;
            private String user_head;
            private String create_period;
            /**
             * 列表里展示的一条回答（专家优先），没有回答时为 null。
             */
            private AnswerBean answer;

            public String getId() {
                return id;
            }

            public String getTitle() {
                return title;
            }

            public String getContent() {
                return content;
            }

            public int getDoctor_answer() {
                return doctor_answer;
            }

            public int getUser_answer() {
                return user_answer;
            }

            public int getFollow() {
                return follow;
            }

            public String getUser_name() {
                return user_name;
            }

            public String getUser_head() {
                return user_head;
            }

            public String getCreate_period() {
                return create_period;
            }

            public AnswerBean getAnswer() {
                return answer;
            }

            /**
             * This is a smaller type than the AnswerBean in QA_QuestionDetailBean, with no id,
             * likes or time, so a list entry carries nothing that identifies the answer.
             */
            public static class AnswerBean {
                private String user_name;
                private String user_head;
                private String content;

                public String getUser_name() {
                    return user_name;
                }

                public String getUser_head() {
                    return user_head;
                }

                public String getContent() {
                    return content;
                }
            }
        }
    }
}
