/*
 * Flow layout for text tags. setTags rebuilds one rounded, outlined TextView per string, and each
 * tag's click reports its index in the list. onMeasure and onLayout walk the children with the
 * same wrapping rule: a tag moves to a new line when it would pass the right edge, unless it is
 * first on its line. mSpacing separates both tags and lines, and onLayout uses the sizes that
 * onMeasure computed.
 */
package com.pelralia.peanutbaby.UI;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.List;

/**
 * 标签云：每个标签一个圆角 TextView，一行放不下就换行。点标签回调它在列表里的位置。
 */
public class TagCloudView extends ViewGroup {

    public interface OnTagClickListener {
        void onTagClick(int position);
    }

    /**
     * Full alpha, so tag text and border are opaque.
     */
    private static final int TAG_COLOR = 0xFFFF6B81; // 标签文字和边框的颜色

    private OnTagClickListener mOnTagClickListener;
    /**
     * 8 dp converted to pixels once; used as both the horizontal gap between tags and the vertical
     * gap between lines.
     */
    private final int mSpacing;

    public TagCloudView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mSpacing = dip2px(8);
    }

    public void setOnTagClickListener(OnTagClickListener listener) {
        mOnTagClickListener = listener;
    }

    public void setTags(List<String> tags) {
        // Old tags are always removed first; a null list leaves the view empty.
        removeAllViews();
        if (tags == null) {
            return;
        }
        for (int i = 0; i < tags.size(); i++) {
            TextView tagView = new TextView(getContext());
            tagView.setText(tags.get(i));
            tagView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
            tagView.setTextColor(TAG_COLOR);
            tagView.setGravity(Gravity.CENTER);
            tagView.setSingleLine(true);
            tagView.setPadding(dip2px(10), dip2px(4), dip2px(10), dip2px(4));
            GradientDrawable background = new GradientDrawable();
            background.setColor(Color.WHITE);
            background.setStroke(dip2px(1), TAG_COLOR);
            background.setCornerRadius(dip2px(12));
            tagView.setBackground(background);
            // The index is captured per tag, and the listener field is read at click time, so the
            // listener can be set before or after setTags.
            final int position = i;
            tagView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mOnTagClickListener != null) {
                        mOnTagClickListener.onTagClick(position);
                    }
                }
            });
            addView(tagView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        // With an unspecified width there is no wrap limit, and every tag goes on one line.
        int maxWidth = widthMode == MeasureSpec.UNSPECIFIED ? Integer.MAX_VALUE
                : MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight();
        int lineWidth = 0;
        int lineHeight = 0;
        int usedWidth = 0;
        int height = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // AT_MOST at the row width lets a tag longer than the row shrink to fit; Math.max
            // keeps the size from going negative when padding exceeds the given width.
            child.measure(MeasureSpec.makeMeasureSpec(Math.max(0, maxWidth), MeasureSpec.AT_MOST),
                    MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            int w = child.getMeasuredWidth();
            // Wrap example: maxWidth 300, spacing 16, line at 250, next tag 60 gives 250 + 16 + 60
            // = 326 > 300, so a new line starts. The first tag on a line never wraps, however wide
            // it is.
            if (lineWidth > 0 && lineWidth + mSpacing + w > maxWidth) {
                height += lineHeight + mSpacing;
                lineWidth = 0;
                lineHeight = 0;
            }
            lineWidth += (lineWidth > 0 ? mSpacing : 0) + w;
            lineHeight = Math.max(lineHeight, child.getMeasuredHeight());
            usedWidth = Math.max(usedWidth, lineWidth);
        }
        // The last line's height is added after the loop; with no tags, the height is only the
        // padding.
        height += lineHeight + getPaddingTop() + getPaddingBottom();
        int width = usedWidth + getPaddingLeft() + getPaddingRight();
        // resolveSize keeps the result within an EXACTLY or AT_MOST constraint from the parent.
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int maxRight = r - l - getPaddingRight();
        int x = getPaddingLeft();
        int y = getPaddingTop();
        int lineHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            int w = child.getMeasuredWidth();
            int h = child.getMeasuredHeight();
            // x > paddingLeft means the line already has a tag. Because x already includes the
            // spacing after the previous tag, x + w > maxRight is the same test as lineWidth +
            // mSpacing + w > maxWidth in onMeasure.
            if (x > getPaddingLeft() && x + w > maxRight) {
                x = getPaddingLeft();
                y += lineHeight + mSpacing;
                lineHeight = 0;
            }
            child.layout(x, y, x + w, y + h);
            x += w + mSpacing;
            lineHeight = Math.max(lineHeight, h);
        }
    }

    private int dip2px(float dip) {
        // Rounds to the nearest pixel: 10 dp at density 2.75 is 27.5, plus 0.5 gives 28.
        return (int) (dip * getResources().getDisplayMetrics().density + 0.5f);
    }
}
