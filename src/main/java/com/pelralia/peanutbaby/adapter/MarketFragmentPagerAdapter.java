/*
 * Serves ready-made fragments by position from the caller's list, and takes each page title from a
 * parallel list of names.
 */
package com.pelralia.peanutbaby.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.pelralia.peanutbaby.UI.Fragment.MarketFragment;

import java.util.List;

/**
 * 商城的分组页: 每个分组一个 MarketFragment, 标题是分组名(TabLayout 从这里取)。
 */
public class MarketFragmentPagerAdapter extends FragmentPagerAdapter {
    private List<MarketFragment> mFragments;
    private List<String> mTitles;

    public MarketFragmentPagerAdapter(FragmentManager fm, List<MarketFragment> fragments, List<String> titles) {
        super(fm);
        mFragments = fragments;
        // Both lists are kept by reference and must line up index for index; if titles is shorter
        // than fragments, getPageTitle throws for the extra pages.
        mTitles = titles;
    }

    @Override
    public Fragment getItem(int position) {
        return mFragments.get(position);
    }

    @Override
    public int getCount() {
        return mFragments.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return mTitles.get(position);
    }
}
