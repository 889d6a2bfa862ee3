/*
 * Makes one full-size, centre-cropped ImageView for a banner picture and starts loading it from
 * the given address through BasicTool.
 */
package com.pelralia.peanutbaby.BannerLoop;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.pelralia.peanutbaby.Util.BasicTool;

/**
 * 生成轮播图用的 ImageView, 图片由 ImageLoader 加载(网络地址或 drawable:// 本地图)。
 */
public class ViewFactory {

    public static ImageView getImageView(Context context, String url) {
        ImageView imageView = new ImageView(context);
        imageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        // The picture is cropped to fill the page while keeping its aspect ratio.
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        BasicTool.showInternetPic(imageView, url);
        return imageView;
    }
}
