package com.pelralia.peanutbaby.Bean;

/**
 * 回答问题 (AnswerQuestion) 的结果，只看 result、errcode、errmsg。
 */
public class Answer_QuestionBean extends ResultBean {
}
