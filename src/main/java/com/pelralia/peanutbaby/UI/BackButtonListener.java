/*
 * Closes the lesson classification page on click, inheriting all behaviour from BackClickListener.
 */
package com.pelralia.peanutbaby.UI;

/**
 * 课程分类页的返回按钮：与 BackClickListener 相同，关闭页面。
 */
public class BackButtonListener extends BackClickListener {

    public BackButtonListener(LessonClassificationActivity activity) {
        super(activity);
    }
}
