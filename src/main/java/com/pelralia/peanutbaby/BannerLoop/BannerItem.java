package com.pelralia.peanutbaby.BannerLoop;

/**
 * 旧版课程分类页(LessonClassificationActivity.banners)用的轮播项, 内容与 BannerInfo 相同。
 */
public class BannerItem extends BannerInfo {
}
