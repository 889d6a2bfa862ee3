package com.pelralia.peanutbaby.Bean;

/**
 * 提问 (AskQuestion) 的结果: data.id 为新问题的 id。
 */
public class Ask_QuestionBean {

    private String result;
    private int errcode;
    private String errmsg;
    private DataBean data;

    public String getResult() {
        return result;
    }

    public int getErrcode() {
        return errcode;
    }

    public String getErrmsg() {
        return errmsg;
    }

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
