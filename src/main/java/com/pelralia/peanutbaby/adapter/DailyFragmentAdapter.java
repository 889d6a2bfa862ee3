/*
 * Builds one DailyFragment per pager position from its index, with the page count taken from a
 * constant.
 */
package com.pelralia.peanutbaby.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.pelralia.peanutbaby.UI.Fragment.DailyFragment;
import com.pelralia.peanutbaby.Util.ConstData;

/**
 * TodayActivity 的按天翻页：整个孕期每天一页，第 i 页是孕期第 i + 1 天。
 */
public class DailyFragmentAdapter extends FragmentStatePagerAdapter {

    public DailyFragmentAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int position) {
        // A new fragment is built on each call; the state adapter may drop off-screen pages and
        // ask for them again.
        return DailyFragment.newInstance(position);
    }

    @Override
    public int getCount() {
        return ConstData.Today_Due_Days_Total;
    }
}
