/*
 * Holds static fields filled once, in the static block, when the class is first touched: screen
 * width, storage paths, share platform ids and keys from string resources, and API addresses
 * copied from ConstData. Several fields are aliases assigned from another field, so both names
 * start with the same value. None is final, so a later write to one does not change the other.
 */
package com.pelralia.peanutbaby.Util;

import com.pelralia.peanutbaby.R;

/**
 * 旧版课程页面（课程分类、课程详情、播放页）用到的接口地址、本地目录和分享平台的 appid。
 * 两套名称（如 videoVoteUrl 与 VIDEO_USEFUL）来自不同时期的页面，指的是同一个值。
 * 在类第一次被用到时取值，此时 MyApplication 已按服务器设置 (ConstData.ServerURLHead_Https) 算好各接口地址。
 */
public class ApiUrls {

    public static int screenWidth;

    // 本地存储：应用目录和其中保存图片的目录
    public static String ROOT_PATH;
    public static String IMAGE_DIR;
    public static String storageRoot;
    public static String imageFolder;

    // 分享平台
    public static String WEIXIN_APP_ID;
    public static String WEIXIN_APP_SECRET;
    public static String SHARE_APP_ID;
    public static String SHARE_APP_SECRET;
    public static String weixinAppId;
    public static String weixinAppSecret;
    public static String QQ_APP_ID;
    public static String QQ_APP_KEY;
    public static String qqAppId;
    public static String qqAppKey;

    // 接口
    public static String VIDEO_USEFUL; // 视频“有用/没用”投票
    public static String videoVoteUrl;
    public static String LESSON_DETAIL_URL; // 课程详情
    public static String BANNER_URL; // 轮播图
    public static String LESSON_CLASSIFICATION_URL; // 课程分类

    static {
        // Needs the application instance to exist already; values are read at load time, so later
        // changes to ConstData or the display are not seen here.
        MyApplication app = MyApplication.getInstance();
        screenWidth = app.getResources().getDisplayMetrics().widthPixels;

        ROOT_PATH = ConstData.AppPath + ConstData.AppDirName;
        IMAGE_DIR = ConstData.TodayDirName;
        storageRoot = ROOT_PATH;
        imageFolder = IMAGE_DIR;

        WEIXIN_APP_ID = app.getString(R.string.wx_app_id);
        WEIXIN_APP_SECRET = app.getString(R.string.wx_app_secret);
        SHARE_APP_ID = WEIXIN_APP_ID;
        SHARE_APP_SECRET = WEIXIN_APP_SECRET;
        weixinAppId = WEIXIN_APP_ID;
        weixinAppSecret = WEIXIN_APP_SECRET;
        QQ_APP_ID = app.getString(R.string.qq_app_id);
        QQ_APP_KEY = app.getString(R.string.qq_app_key);
        qqAppId = QQ_APP_ID;
        qqAppKey = QQ_APP_KEY;

        // 与 ConstData 中同一接口的地址相同
        VIDEO_USEFUL = ConstData.ClickUsefulOrUselessURLHead;
        videoVoteUrl = VIDEO_USEFUL;
        LESSON_DETAIL_URL = ConstData.LessonDetailURLHead;
        BANNER_URL = ConstData.BannerLoopURLHead;
        LESSON_CLASSIFICATION_URL = ConstData.LessonTagListURLHead;
    }
}
