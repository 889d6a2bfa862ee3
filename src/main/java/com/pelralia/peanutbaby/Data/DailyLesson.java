package com.pelralia.peanutbaby.Data;

/**
 * 每日推荐里的课程项(BasicTool.IntentDAFA 的 VIDEO 类型); 目前只作为类型使用。
 */
public class DailyLesson {
}
