/*
 * Keeps a ScrollIndicatorView and a ViewPager in step by listening to both. Page scrolling
 * forwards the offsets to the indicator, so its bar and colours move with the drag. A settled page
 * selects the matching tab, and a tab click turns the pager with animation. The adapter builds a
 * FragmentPagerAdapter from its own abstract methods, so one object supplies both the pages and
 * the tab views.
 */
package com.pelralia.peanutbaby.ViewPagerIndicator.view.indicator;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

/**
 * Ties a tab strip to a ViewPager: the selected tab follows the pages, and tapping a tab turns to
 * its page. The adapter gives both the tab views and the page fragments.
 */
public class IndicatorViewPager {
    private final ScrollIndicatorView indicatorView;
    private final ViewPager viewPager;

    public IndicatorViewPager(ScrollIndicatorView indicator, ViewPager viewPager) {
        this.indicatorView = indicator;
        this.viewPager = viewPager;
        // The listener is registered in the constructor, so it is active before any adapter is
        // set.
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                indicatorView.onPageScrolled(position, positionOffset, positionOffsetPixels);
            }

            @Override
            public void onPageSelected(int position) {
                indicatorView.setCurrentItem(position);
            }
        });
        indicator.setOnItemSelectListener(new ScrollIndicatorView.OnItemSelectListener() {
            @Override
            public void onItemSelected(int position) {
                // This only moves the pager. The tab's click handler then selects the tab itself,
                // and onPageSelected sets the same item again if the page changed.
                IndicatorViewPager.this.viewPager.setCurrentItem(position, true);
            }
        });
    }

    public void setAdapter(IndicatorFragmentPagerAdapter adapter) {
        // The pager takes the adapter first. The tabs are then rebuilt from the same adapter and
        // synced with whatever page the pager reports.
        viewPager.setAdapter(adapter.pagerAdapter);
        indicatorView.setTabs(adapter);
        indicatorView.setCurrentItem(viewPager.getCurrentItem());
    }

    public void setCurrentItem(int item, boolean anim) {
        viewPager.setCurrentItem(item, anim);
        // getCurrentItem is read back instead of using item, because ViewPager clamps out-of-range
        // values, e.g. 7 with 3 pages becomes 2.
        indicatorView.setCurrentItem(viewPager.getCurrentItem());
    }

    /**
     * Gives the tab view and the fragment of each page.
     */
    public static abstract class IndicatorFragmentPagerAdapter {
        /**
         * The adapter handed to the ViewPager. It is package-private so that
         * IndicatorViewPager.setAdapter can reach it.
         */
        final PagerAdapter pagerAdapter;

        public IndicatorFragmentPagerAdapter(FragmentManager fragmentManager) {
            // Each callback forwards to this object's methods, so subclasses only implement the
            // abstract ones.
            pagerAdapter = new FragmentPagerAdapter(fragmentManager) {
                @Override
                public Fragment getItem(int position) {
                    return getFragmentForPage(position);
                }

                @Override
                public int getCount() {
                    return IndicatorFragmentPagerAdapter.this.getCount();
                }

                @Override
                public int getItemPosition(Object object) {
                    return IndicatorFragmentPagerAdapter.this.getItemPosition(object);
                }
            };
        }

        /**
         * The count sets both the number of pages and, through setTabs, the number of tabs.
         */
        public abstract int getCount();

        /**
         * convertView is the tab view that held this index before the tabs were rebuilt, or null,
         * so it can be reused.
         */
        public abstract View getViewForTab(int position, View convertView, ViewGroup container);

        /**
         * FragmentPagerAdapter calls this only when the FragmentManager has no fragment yet for
         * the position.
         */
        public abstract Fragment getFragmentForPage(int position);

        /**
         * The default POSITION_UNCHANGED tells the pager that existing page objects stay in place
         * when the data set changes.
         */
        public int getItemPosition(Object object) {
            return PagerAdapter.POSITION_UNCHANGED;
        }
    }

    /**
     * The older names of the same adapter: getTabView and getFragment.
     */
    public static abstract class IndicatorAdapter extends IndicatorFragmentPagerAdapter {

        public IndicatorAdapter(FragmentManager fragmentManager) {
            super(fragmentManager);
        }

        public abstract View getTabView(int position, View convertView, ViewGroup container);

        public abstract Fragment getFragment(int position);

        /**
         * These overrides route the newer abstract methods to the older ones, so a subclass
         * implements only getTabView and getFragment.
         */
        @Override
        public View getViewForTab(int position, View convertView, ViewGroup container) {
            return getTabView(position, convertView, container);
        }

        @Override
        public Fragment getFragmentForPage(int position) {
            return getFragment(position);
        }
    }
}
