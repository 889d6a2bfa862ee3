/*
 * Adds a nested data object carrying one id to the common result fields.
 */
package com.pelralia.peanutbaby.Bean;

/**
 * 提问 (AskQuestion) 的结果: data.id 为新问题的 id。
 */
public class Ask_QuestionBean extends ResultBean {

    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        private String id;

        public String getId() {
            return id;
        }
    }
}
