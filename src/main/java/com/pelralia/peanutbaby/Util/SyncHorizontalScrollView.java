/*
 * A HorizontalScrollView that shows or hides left and right arrow images to signal that more
 * content lies past either edge. setSomeParam supplies the content view, the two arrows and the
 * Activity, and records the screen width. Every comparison treats that width as the visible width.
 * onScrollChanged updates the arrows on each scroll using the content view's width.
 * showAndHideArrow does the same check on demand using this view's own measured width.
 */
package com.pelralia.peanutbaby.Util;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;

public class SyncHorizontalScrollView extends HorizontalScrollView {
    private Activity mContext;
    private View mView;
    private static final String TAG = "SyncHorizontalScrollView";

    private ImageView mLeftImage, mRightImage;
    private int mWindowWitdh = 0;

    public SyncHorizontalScrollView(Context context) {
        super(context);
    }

    public SyncHorizontalScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);

    }
    /**
     * Must be called before showAndHideArrow, which uses the activity without a null check.
     * onScrollChanged does nothing until this has been called.
     */
    public void setSomeParam(View view, ImageView rctLeftArrow, ImageView rctRightArrow, Activity context) {
        this.mContext = context;
        mView = view;
        mLeftImage = rctLeftArrow;
        mRightImage = rctRightArrow;
        DisplayMetrics dm = new DisplayMetrics();
        mContext.getWindowManager().getDefaultDisplay().getMetrics(dm);
        mWindowWitdh = dm.widthPixels;
    }

    public void showAndHideArrow() {
        if (mContext.isFinishing()) {
            return;
        }
        if (mView == null) {
            return;
        }
        int off = 0;
        int left = getScrollX();
        int right = getScrollX();
        // A spec of 0 is MeasureSpec.UNSPECIFIED with size 0, so the width is not capped by a
        // parent limit.
        this.measure(off, off);
        // Example with a 1080 px screen and a measured width of 1500: offset 0 shows only the
        // right arrow, offset 420 shows only the left, and any offset in between shows both.
        if(mWindowWitdh >= this.getMeasuredWidth()){
            //不可以滚动，隐藏左右指示箭头
            mLeftImage.setVisibility(GONE);
            mRightImage.setVisibility(GONE);
        }else{
            // Uses the current horizontal scroll offset (getScrollX).
            if(left == 0){
                //最左
                mLeftImage.setVisibility(GONE);
                mRightImage.setVisibility(VISIBLE);
            }else if(right == (this.getMeasuredWidth() - mWindowWitdh)){
                //最右
                mLeftImage.setVisibility(VISIBLE);
                mRightImage.setVisibility(GONE);
            }else{
                //中间
                mLeftImage.setVisibility(VISIBLE);
                mRightImage.setVisibility(VISIBLE);
            }
        }

    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        // Scrolls can arrive before setSomeParam or after the activity starts finishing; in both
        // cases the arrows are left as they are.
        if (mContext == null || mContext.isFinishing()) {
            return;
        }
        if (mView == null || this.mRightImage == null || this.mLeftImage == null) {
            return;
        }
        // Arrows hide when the content fits the screen; otherwise the offset l decides. For
        // content 1500 px wide on a 1080 px screen, the right end is l = 420, since 1500 - 420
        // equals 1080.
        if (mView.getWidth() <= mWindowWitdh) {
            // 不可以滚动，隐藏左右指示箭头
            mLeftImage.setVisibility(GONE);
            mRightImage.setVisibility(GONE);
        } else {
            if (l == 0) {
                // 最左
                mLeftImage.setVisibility(GONE);
                mRightImage.setVisibility(VISIBLE);
            } else if (mView.getWidth() - l == mWindowWitdh) {
                // 最右
                mLeftImage.setVisibility(VISIBLE);
                mRightImage.setVisibility(GONE);
            } else {
                // 中间
                mLeftImage.setVisibility(VISIBLE);
                mRightImage.setVisibility(VISIBLE);
            }
        }
    }
}
