/*
 * Three tabs over a ViewPager whose pages are My_QA_content_Fragment instances created with
 * positions 0, 1 and 2. Tapping a tab moves the pager. Every page change, from a tap or a swipe,
 * goes through onPageSelected to selectTab, so tab colouring is set in one place. The final
 * selectTab(0) colours the first tab, because onPageSelected is not called for the initial page.
 */
package com.pelralia.peanutbaby.UI.Fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pelralia.peanutbaby.R;

/**
 * 我的问答：关注的、回答的、提问的三个标签页，每页是一个 My_QA_content_Fragment (类型 0、1、2)。
 * 点标签或左右滑动切换，选中的标签为红色。
 */
public class My_QA_Fragment extends Fragment {

    /**
     * The array order fixes the page type (index 0 follow, 1 answer, 2 create), and getCount uses
     * its length.
     */
    private TextView[] tabs;
    private ViewPager pager;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_my_qa, container, false);
        tabs = new TextView[]{
                (TextView) rootView.findViewById(R.id.my_qa_tab_follow),
                (TextView) rootView.findViewById(R.id.my_qa_tab_answer),
                (TextView) rootView.findViewById(R.id.my_qa_tab_create)};
        pager = rootView.findViewById(R.id.my_qa_pager);
        // A limit of length − 1, here 2, keeps all three pages alive, so switching tabs does not
        // rebuild them.
        pager.setOffscreenPageLimit(tabs.length - 1);
        // Uses the child fragment manager so the pages are owned by this fragment, not by its
        // activity.
        pager.setAdapter(new FragmentPagerAdapter(getChildFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return My_QA_content_Fragment.newInstance(position);
            }

            @Override
            public int getCount() {
                return tabs.length;
            }
        });
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                selectTab(position);
            }
        });
        for (int i = 0; i < tabs.length; i++) {
            // The loop index is copied into a final local so the anonymous listener can capture
            // it.
            final int index = i;
            tabs[i].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    pager.setCurrentItem(index);
                }
            });
        }
        selectTab(0);
        return rootView;
    }

    private void selectTab(int position) {
        for (int i = 0; i < tabs.length; i++) {
            // Repaints every tab on each call: standard_red for the selected index, text_111 for
            // all others.
            tabs[i].setTextColor(getResources().getColor(i == position ? R.color.standard_red : R.color.text_111));
        }
    }
}
