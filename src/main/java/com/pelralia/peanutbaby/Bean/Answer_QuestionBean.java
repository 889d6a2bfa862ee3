package com.pelralia.peanutbaby.Bean;

/**
 * 回答问题 (AnswerQuestion) 的结果，只看 result、errcode、errmsg。
 */
public class Answer_QuestionBean {

    private String result;
    private int errcode;
    private String errmsg;

    public String getResult() {
        return result;
    }

    public int getErrcode() {
        return errcode;
    }

    public String getErrmsg() {
        return errmsg;
    }
}
