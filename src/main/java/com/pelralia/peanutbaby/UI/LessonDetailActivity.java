/*
 * Declares an empty activity screen that extends BaseActivity.
 */
package com.pelralia.peanutbaby.UI;

public class LessonDetailActivity extends BaseActivity {

}
