/*
 * Shows banner images in a ViewPager built in code, with a row of dots over its bottom edge, and
 * turns the pages on a timer. setData stores the image views and data items, decides whether to
 * loop, wires the click handlers, rebuilds the dots, installs a new adapter and starts the timer.
 * After that, the page-change listener and the timer runnable share viewPager, imageViews, isCycle
 * and isDragging. In loop mode, getRealPosition maps each pager position to a data index. The
 * timer is stopped on detach and restarted by onAttachedToWindow, setData or setTime, and each
 * step checks the window token first.
 */
package com.pelralia.peanutbaby.BannerLoop;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.pelralia.peanutbaby.Util.CMDUtil;
import com.pelralia.peanutbaby.Util.ConstData;

import java.util.ArrayList;
import java.util.List;

/**
 * 循环轮播图: 一个 ViewPager 加底部的指示点, 子 View 都在代码里生成。
 * 多于一张时传入的 views 首尾各多一张(见 SetBannerData), 翻到补位页时无动画地跳回对应的真实页,
 * 并按 setTime 的间隔自动翻页; 只有一张时不循环。
 */
public class CycleViewPager extends FrameLayout {

    /**
     * 点击轮播图的默认处理: 执行这一项的 cmd。
     */
    public static ImageCycleViewClickListener mCycleViewListener = new ImageCycleViewClickListener() {
        @Override
        public void onImageClick(BannerInfo info, int position, View imageView) {
            // A null item is skipped; otherwise its parsed cmd, which can itself be null, goes to
            // CMDUtil with the clicked view's context.
            if (info != null) {
                CMDUtil.cmdUtil(imageView.getContext(), info.getCmd());
            }
        }
    };

    private ViewPager viewPager;
    private LinearLayout indicatorLayout;
    /**
     * These are the pager's pages; in loop mode there are two more than infos, with a copy of the
     * last item first and a copy of the first item last.
     */
    private List<ImageView> imageViews = new ArrayList<ImageView>();
    private List<BannerInfo> infos = new ArrayList<BannerInfo>();
    private ImageCycleViewClickListener listener;
    /**
     * This is true only when there are at least two items and exactly two padding views; it
     * controls both the looping jumps and autoplay.
     */
    private boolean isCycle = false;
    private boolean showIndicator = false;
    /**
     * This is set while the user drags, so the timer skips its turn instead of moving the page
     * under the finger.
     */
    private boolean isDragging = false;
    private int time = ConstData.BannerLoopTime;
    /**
     * The handler is bound to the main looper, so the timer's page changes run on the UI thread.
     */
    private Handler handler = new Handler(Looper.getMainLooper());

    /**
     * Each timer step advances one page with animation, then reschedules itself. With five views
     * (c, a, b, c, a) the last index is 4; if the pager is still there, it first jumps silently to
     * 1 and then animates to 2.
     */
    private final Runnable runnable = new Runnable() {
        @Override
        public void run() {
            if (isCycle && !isDragging && getWindowToken() != null) {
                int current = viewPager.getCurrentItem();
                if (current >= imageViews.size() - 1) {
                    // 还停在末尾的补位页(上次翻页未回到空闲状态)时先跳回第一张
                    viewPager.setCurrentItem(1, false);
                    current = 1;
                }
                viewPager.setCurrentItem(current + 1, true);
            }
            // Removing before posting leaves only one pending callback, even if startCycle posted
            // one in the meantime.
            handler.removeCallbacks(runnable);
            // It reschedules even when the step was skipped for a drag, so autoplay resumes after
            // the user lets go.
            if (isCycle && getWindowToken() != null) {
                handler.postDelayed(runnable, time);
            }
        }
    };

    public CycleViewPager(Context context) {
        this(context, null);
    }

    public CycleViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        viewPager = new ViewPager(context);
        viewPager.setId(View.generateViewId());
        addView(viewPager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        indicatorLayout = new LinearLayout(context);
        indicatorLayout.setOrientation(LinearLayout.HORIZONTAL);
        int padding = dip2px(6);
        indicatorLayout.setPadding(padding, padding, padding, padding);
        // The dots default to the bottom-right corner; setIndicatorCenter changes only this
        // gravity.
        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                Gravity.BOTTOM | Gravity.RIGHT);
        addView(indicatorLayout, params);
        // The dots stay hidden until setShowIndicator is called with the flag on and more than one
        // item.
        indicatorLayout.setVisibility(View.GONE);

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // The position is converted first, so a padding page highlights the dot of the
                // item it copies.
                setIndicator(getRealPosition(position));
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                isDragging = state == ViewPager.SCROLL_STATE_DRAGGING;
                // The jump waits for the idle state so the animated move finishes on the padding
                // page first. With five views, idle at 0 jumps to 3 (the real c), and idle at 4
                // jumps to 1 (the real a).
                if (state == ViewPager.SCROLL_STATE_IDLE && isCycle) {
                    // 停在补位页时跳到它代表的真实页
                    int current = viewPager.getCurrentItem();
                    if (current == 0) {
                        viewPager.setCurrentItem(imageViews.size() - 2, false);
                    } else if (current == imageViews.size() - 1) {
                        viewPager.setCurrentItem(1, false);
                    }
                }
            }
        });
    }

    public void setShowIndicator(boolean showIndicator) {
        this.showIndicator = showIndicator;
        // This depends on infos, so setData calls it again once the new item count is known.
        indicatorLayout.setVisibility(showIndicator && infos.size() > 1 ? View.VISIBLE : View.GONE);
    }

    public void setIndicatorCenter() {
        // It reuses the params set in the constructor and changes only their gravity.
        LayoutParams params = (LayoutParams) indicatorLayout.getLayoutParams();
        params.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
        indicatorLayout.setLayoutParams(params);
    }

    /**
     * @param views    要显示的图片; 多于一张时首尾各多一张补位图
     * @param list     轮播数据, 不含补位
     * @param listener 点击回调, 得到真实的数据项和位置
     */
    public void setData(List<ImageView> views, ArrayList<BannerInfo> list, ImageCycleViewClickListener listener) {
        // The pending step is cancelled before the lists are replaced, so it cannot run against
        // the old pages.
        handler.removeCallbacks(runnable);
        this.imageViews = new ArrayList<ImageView>(views);
        this.infos = new ArrayList<BannerInfo>(list);
        this.listener = listener;
        // Three items with five views gives true. One item with one view gives false. Three items
        // with three views also gives false, so positions then map one to one.
        isCycle = infos.size() > 1 && imageViews.size() == infos.size() + 2;

        for (int i = 0; i < imageViews.size(); i++) {
            final int position = i;
            imageViews.get(i).setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    int realPosition = getRealPosition(position);
                    // The bound check ignores clicks on extra views when not looping and there are
                    // more views than items.
                    if (CycleViewPager.this.listener != null && realPosition < infos.size()) {
                        CycleViewPager.this.listener.onImageClick(infos.get(realPosition), realPosition, v);
                    }
                }
            });
        }

        indicatorLayout.removeAllViews();
        // One dot is made per real item, and none for a single item.
        if (infos.size() > 1) {
            for (int i = 0; i < infos.size(); i++) {
                View dot = new View(getContext());
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(dip2px(7), dip2px(7));
                params.setMargins(dip2px(3), 0, dip2px(3), 0);
                indicatorLayout.addView(dot, params);
            }
        }
        setShowIndicator(showIndicator);

        // A new adapter is set so the pager drops its old pages and reads the new views.
        viewPager.setAdapter(new BannerAdapter());
        // In loop mode the pager starts at 1, the first real page, leaving 0 as padding.
        viewPager.setCurrentItem(isCycle ? 1 : 0, false);
        // Dot 0 is highlighted directly, matching the start page in either mode.
        setIndicator(0);
        startCycle();
    }

    /**
     * 自动翻页的间隔(毫秒)
     */
    public void setTime(int time) {
        this.time = time;
        startCycle();
    }

    /**
     * This cancels any pending step and posts a new one, but only when looping and attached;
     * before attach the token is null and onAttachedToWindow does the start.
     */
    private void startCycle() {
        handler.removeCallbacks(runnable);
        if (isCycle && getWindowToken() != null) {
            handler.postDelayed(runnable, time);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        startCycle();
    }

    @Override
    protected void onDetachedFromWindow() {
        // The timer is stopped so no page changes run after the view leaves the window.
        handler.removeCallbacks(runnable);
        super.onDetachedFromWindow();
    }

    /**
     * With three items and five views: 0 maps to 2, 4 maps to 0, and 1 to 3 map to 0 to 2. When
     * not looping, the position is returned unchanged.
     */
    private int getRealPosition(int position) {
        if (!isCycle) {
            return position;
        }
        if (position == 0) {
            return infos.size() - 1;
        }
        if (position == imageViews.size() - 1) {
            return 0;
        }
        return position - 1;
    }

    private void setIndicator(int selected) {
        // A fresh drawable is made for every dot on every call; the selected dot gets white and
        // all others get the second colour.
        for (int i = 0; i < indicatorLayout.getChildCount(); i++) {
            GradientDrawable dot = new GradientDrawable();
            dot.setShape(GradientDrawable.OVAL);
            dot.setColor(i == selected ? Color.WHITE : Color.parseColor("#80FFFFFF"));
            indicatorLayout.getChildAt(i).setBackground(dot);
        }
    }

    private int dip2px(float dip) {
        // This rounds to the nearest pixel. At density 1.5, 7dp gives 10.5 plus 0.5, which is 11
        // pixels.
        return (int) (dip * getResources().getDisplayMetrics().density + 0.5f);
    }

    /**
     * The adapter serves the same ImageView objects from imageViews instead of creating pages.
     */
    private class BannerAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            return imageViews.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            ImageView imageView = imageViews.get(position);
            // A view can still be attached to a container from before, for example after a new
            // adapter was set. Adding a view that already has a parent throws
            // IllegalStateException, so it is detached first.
            if (imageView.getParent() != null) {
                ((ViewGroup) imageView.getParent()).removeView(imageView);
            }
            container.addView(imageView);
            return imageView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // The view is removed from the pager but stays in imageViews for reuse.
            container.removeView((View) object);
        }
    }

    /**
     * The position passed is the real data index, never a padding position.
     */
    public interface ImageCycleViewClickListener {
        void onImageClick(BannerInfo info, int position, View imageView);
    }
}
