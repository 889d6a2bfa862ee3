/*
 * Builds banner image views from a list of items, pads them for looping when there are several,
 * sets the dot options and passes everything to a CycleViewPager with the standard interval.
 */
package com.pelralia.peanutbaby.BannerLoop;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.pelralia.peanutbaby.Util.ConstData;

import java.util.ArrayList;
import java.util.List;

/**
 * 列表里的轮播图行共用的填充方法。
 * 多于一张时首尾各补一张用于循环: a, b, c 得到 c, a, b, c, a; 只有一张时不循环也不显示指示点。
 */
public class SetBannerData {

    public static void setBannerData(Context context, ArrayList<BannerInfo> bannerItems, CycleViewPager cycleViewPager,
                                     CycleViewPager.ImageCycleViewClickListener listener) {
        if (cycleViewPager == null) {
            return;
        }
        // With no items the whole banner row is hidden.
        if (bannerItems == null || bannerItems.size() == 0) {
            cycleViewPager.setVisibility(View.GONE);
            return;
        }
        List<ImageView> views = new ArrayList<ImageView>();
        if (bannerItems.size() > 1) {
            // A copy of the last item goes first and a copy of the first goes last, giving size
            // plus two views as CycleViewPager requires for looping.
            views.add(ViewFactory.getImageView(context, bannerItems.get(bannerItems.size() - 1).getImageUrl()));
            for (int i = 0; i < bannerItems.size(); i++) {
                views.add(ViewFactory.getImageView(context, bannerItems.get(i).getImageUrl()));
            }
            views.add(ViewFactory.getImageView(context, bannerItems.get(0).getImageUrl()));
            // The dot options are set before setData, which reapplies the stored flag.
            cycleViewPager.setShowIndicator(true);
            cycleViewPager.setIndicatorCenter();
        } else {
            views.add(ViewFactory.getImageView(context, bannerItems.get(0).getImageUrl()));
            cycleViewPager.setShowIndicator(false);
        }
        cycleViewPager.setVisibility(View.VISIBLE);
        cycleViewPager.setData(views, bannerItems, listener);
        // setTime restarts the timer with the standard interval.
        cycleViewPager.setTime(ConstData.BannerLoopTime);
    }
}
