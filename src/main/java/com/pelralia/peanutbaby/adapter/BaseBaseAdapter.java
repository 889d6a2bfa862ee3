/*
 * Abstract list-adapter base whose image helpers hand straight off to BasicTool and whose dp
 * helper converts with the screen density; the BaseAdapter methods themselves are left to
 * subclasses.
 */
package com.pelralia.peanutbaby.adapter;

import android.content.Context;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.pelralia.peanutbaby.Util.BasicTool;

/**
 * 列表适配器的基类: 子类共用的显示图片和 dp 换算方法。
 */
public abstract class BaseBaseAdapter extends BaseAdapter {

    protected void showInternetPic(ImageView imageView, String picUrl) {
        BasicTool.showInternetPic(imageView, picUrl);
    }

    protected void showInternetPic(ImageView imageView, String picUrl, int loadingImgId, int failImgId) {
        BasicTool.showInternetPic(imageView, picUrl, loadingImgId, failImgId);
    }

    protected void showDrawablePic(ImageView imageView, int resId) {
        BasicTool.showDrawablePic(imageView, resId);
    }

    protected int dip2px(Context context, float dpValue) {
        float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the int cast rounds to the nearest pixel: 3 dp at density 1.5 is 4.5,
        // plus 0.5 gives 5.0, so 5 px.
        return (int) (dpValue * scale + 0.5f);
    }
}
