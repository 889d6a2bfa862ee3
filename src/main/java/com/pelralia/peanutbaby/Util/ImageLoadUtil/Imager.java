/*
 * Displays images through the Universal Image Loader singleton, which the app must have
 * initialized before these calls. Absolute file paths are turned into file Uris. Every image
 * shares one set of display options, with an optional rounded-corner displayer.
 */
package com.pelralia.peanutbaby.Util.ImageLoadUtil;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.download.ImageDownloader;
import com.pelralia.peanutbaby.R;

/**
 * 加载图片到 ImageView：网络地址或本地文件路径都可以。
 */
public class Imager {

    private static final int ROUND_RADIUS_DIP = 6;

    public static void load(Context context, String url, ImageView imageView) {
        ImageLoader.getInstance().displayImage(toUri(url), imageView, options(null));
    }

    /**
     * Like load, with the corners of the picture rounded.
     */
    public static void loadRoundTransform(Context context, String url, ImageView imageView) {
        // 6 dip converted to pixels and rounded: at density 3.0 this is 18.5, cast to 18.
        int radius = (int) (ROUND_RADIUS_DIP * context.getResources().getDisplayMetrics().density + 0.5f);
        ImageLoader.getInstance().displayImage(toUri(url), imageView,
                options(new RoundedBitmapDisplayer(radius)));
    }

    // 本地路径要加 file:// 前缀
    private static String toUri(String url) {
        if (url != null && url.startsWith("/")) {
            return ImageDownloader.Scheme.FILE.wrap(url);
        }
        return url;
    }

    private static DisplayImageOptions options(RoundedBitmapDisplayer displayer) {
        // Memory and disk caching are both on; RGB_565 stores two bytes per pixel with no alpha,
        // and IN_SAMPLE_INT shrinks by a whole-number factor while decoding.
        DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.list_pic_loading)
                .showImageOnFail(R.drawable.list_pic_load_failed)
                .showImageForEmptyUri(R.drawable.list_pic_load_failed)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .imageScaleType(ImageScaleType.IN_SAMPLE_INT);
        if (displayer != null) {
            builder.displayer(displayer);
        }
        return builder.build();
    }
}
