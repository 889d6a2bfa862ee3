/*
 * Maps the full question page reply: one question with its author, follow state, pictures and
 * answer counts, plus two answer lists. Both answer lists share the AnswerBean fields and differ
 * only by type name. A missing question or list stays null, and missing numbers stay 0.
 */
package com.pelralia.peanutbaby.Bean;

import java.util.List;

/**
 * 问题详情 (GetQuestionDetail): data.question，专家回答 data.doctor_answer_list[]，
 * 妈妈回答 data.user_answer_list[]。
 */
public class QA_QuestionDetailBean extends ResultBean {

    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        private QuestionBean question;
        private List<DoctorAnswerListBean> doctor_answer_list;
        private List<UserAnswerListBean> user_answer_list;

        public QuestionBean getQuestion() {
            return question;
        }

        public List<DoctorAnswerListBean> getDoctor_answer_list() {
            return doctor_answer_list;
        }

        public List<UserAnswerListBean> getUser_answer_list() {
            return user_answer_list;
        }

        public static class QuestionBean {
            private String id;
            private String title;
            private String content;
            private String user_name;
            private String user_head;
            /**
             * The period is kept as server text and is not parsed.
             */
            private String create_period;
            /**
             * 当前用户是否已关注，follow 为关注人数。
             */
            private boolean followed;
            /**
             * This is the number of followers, separate from the current user's followed flag.
             */
            private int follow;
            /**
             * The full-size and thumbnail addresses are two independent lists; nothing here ties
             * their lengths together.
             */
            private List<String> img_list;
            private List<String> thumb_img_list;
            /**
             * These answer counts are taken as sent; they are not derived from the lengths of the
             * answer lists.
             */
            private int user_answer;
            private int doctor_answer;

            public String getId() {
                return id;
            }

            public String getTitle() {
                return title;
            }

            public String getContent() {
                return content;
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

            public boolean isFollowed() {
                return followed;
            }

            public int getFollow() {
                return follow;
            }

            public List<String> getImg_list() {
                return img_list;
            }

            public List<String> getThumb_img_list() {
                return thumb_img_list;
            }

            public int getUser_answer() {
                return user_answer;
            }

            public int getDoctor_answer() {
                return doctor_answer;
            }
        }

        /**
         * 一条回答。appraise_status 为 "like" 表示当前用户已点赞。
         */
        public static class AnswerBean {
            private String id;
            private int like_num;
            /**
             * This is kept as a string, so checks compare text rather than a boolean.
             */
            private String appraise_status;
            private String user_name;
            private String user_head;
            private String content;
            /**
             * Unlike the question's period, an answer carries a creation time, kept as server
             * text.
             */
            private String create_time;

            public String getId() {
                return id;
            }

            public int getLike_num() {
                return like_num;
            }

            public String getAppraise_status() {
                return appraise_status;
            }

            public String getUser_name() {
                return user_name;
            }

            public String getUser_head() {
                return user_head;
            }

            public String getContent() {
                return content;
            }

            public String getCreate_time() {
                return create_time;
            }
        }

        /**
         * These subclasses are empty: expert and user answers have the same fields, and the type
         * only tells the two lists apart.
         */
        public static class DoctorAnswerListBean extends AnswerBean {
        }

        public static class UserAnswerListBean extends AnswerBean {
        }
    }
}
