/*
 * Vertical seek bar built on AbsSeekBar by giving the base class swapped dimensions: onSizeChanged
 * hands it height as width, and onDraw rotates the canvas so the horizontal track is painted from
 * bottom to top. Touch and D-pad input are converted into the base class's horizontal terms.
 * Touches are mapped from their Y position straight to setProgress. The start and end of a drag
 * are reported through this class's own listener interface rather than the platform's. The thumb
 * drawable is kept in a field so that setThumbPosition can move it along the rotated track.
 */
package com.pelralia.peanutbaby.CCVideo.View;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewParent;
import android.widget.AbsSeekBar;

/**
 * 垂直SeekBar
 */
public class VerticalSeekBar extends AbsSeekBar {

    public VerticalSeekBar(Context context) {
        this(context, null);
    }

    public VerticalSeekBar(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.seekBarStyle);
    }

    public VerticalSeekBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Listener of this class's own interface; when it is null no callbacks are made, because each
     * notify path checks for it first.
     */
    private OnSeekBarChangeListener mOnSeekBarChangeListener;

    private Drawable mThumb;

    /**
     * Sizes taken straight from the measure specs in onMeasure; measuredHeight is reused by onDraw
     * to shift the rotated canvas.
     */
    private int measuredWidth;
    private int measuredHeight;

    /**
     * Places the thumb at fraction scale of the track, in rotated coordinates where x runs along
     * the bar, and keeps the thumb's previous top and bottom. It then reports the current
     * progress, passing callListener as the fromUser flag. For example, a 40-pixel-wide thumb gets
     * left = thumbPos - 20 and right = thumbPos + 20.
     */
    void setThumbPosition(float scale, boolean callListener) {

        if (mThumb != null) {
            int top = Integer.MIN_VALUE;
            int availableHeight = getHeight() + getPaddingTop() - getPaddingBottom();
            int thumbWidth = mThumb.getIntrinsicWidth();
            int thumbHeight = mThumb.getIntrinsicHeight();
            int thumbPos = (int) (scale * (availableHeight - thumbWidth + 2 * getThumbOffset()));
            final int bottom;

            if (top == Integer.MIN_VALUE) {
                final Rect oldBounds = mThumb.getBounds();
                top = oldBounds.top;
                bottom = oldBounds.bottom;
            } else {
                bottom = top + thumbHeight;
            }

            final int left = thumbPos - thumbWidth / 2;
            final int right = thumbPos + thumbWidth / 2;

            mThumb.setBounds(left, top, right, bottom);

            invalidate();
        }
        if (mOnSeekBarChangeListener != null) {
            mOnSeekBarChangeListener.onProgressChanged(this, getProgress(), callListener);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // swap the dimensions
        super.onSizeChanged(h, w, oldw, oldh);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Spec sizes are used whatever the mode, so wrap_content yields the full size the parent
        // offers.
        measuredHeight = View.MeasureSpec.getSize(heightMeasureSpec);
        measuredWidth = View.MeasureSpec.getSize(widthMeasureSpec);
        setMeasuredDimension(measuredWidth, measuredHeight);
    }

    @Override
    protected void onDraw(Canvas c) {
        //  Draw the progress bar rotated 90 degrees
        c.rotate(-90.0F);
        // After the -90 rotation, this translation maps a canvas point (x, y) to screen (y,
        // measuredHeight - x). So x = 0, the start of the track, lands on the bottom edge and x =
        // measuredHeight lands on the top.
        c.translate(-measuredHeight, 0.0F);

        super.onDraw(c);
    }

    /**
     * 通知父组件不要拦截触摸事件
     */
    private void disallowParentIntercept() {
        ViewParent parent = this.getParent();
        if (parent != null) {
            parent.requestDisallowInterceptTouchEvent(true);
        }
    }

    /**
     * 通过TouchEvent获得SeekBar进度
     */
    private void updateProgressFromTouch(MotionEvent event) {
        // Worked example: height 200 with 10 px padding at top and bottom gives a content height
        // of 180. A touch at Y = 100 yields (200 - 10 - 100) / 180 = 0.5, so progress becomes half
        // of getMax(), truncated by the int cast. Touches below the bottom padding clamp to 0 and
        // touches above the top padding clamp to 1.
        int seekbarHeight = this.getHeight();
        // 内容高度
        int contentHeight = seekbarHeight - getPaddingBottom() - getPaddingTop();

        int Y = (int) event.getY();
        float progress = 0F;
        if (Y > seekbarHeight - this.getPaddingBottom()) {
            // 点击down 超出底部范围时
            progress = 0F;
        } else if (Y < this.getPaddingTop()) {
            // 点击down 超出顶部范围
            progress = 1F;
        } else {
            progress = ((float) (seekbarHeight - getPaddingBottom() - Y)) / ((float) contentHeight);
        }
        this.setProgress((int) (progress * this.getMax()));
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A disabled bar returns false, so the event is not consumed here.
        if (!isEnabled()) {
            return false;
        }

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                setPressed(true);
                notifyStartTracking();
                updateProgressFromTouch(event);
                break;

            case MotionEvent.ACTION_MOVE:
                updateProgressFromTouch(event);
                // Stops a scrolling parent from taking over a vertical drag once the finger moves.
                disallowParentIntercept();
                break;

            case MotionEvent.ACTION_UP:
                updateProgressFromTouch(event);
                notifyStopTracking();
                setPressed(false);
                break;

            // Cancel ends tracking without reading the event position, so progress stays at the
            // last DOWN or MOVE value.
            case MotionEvent.ACTION_CANCEL:
                notifyStopTracking();
                setPressed(false);
                break;
            default:
                break;
        }

        // Consuming every event keeps the MOVE and UP events of the gesture coming to this view.
        return true;
    }

    public void setOnSeekBarChangeListener(OnSeekBarChangeListener listener) {
        mOnSeekBarChangeListener = listener;
    }

    @Override
    public void setThumb(Drawable thumb) {
        // Kept because setThumbPosition sets this drawable's bounds directly.
        mThumb = thumb;
        super.setThumb(thumb);
    }

    void notifyStartTracking() {
        if (mOnSeekBarChangeListener != null) {
            mOnSeekBarChangeListener.onStartTrackingTouch(this);
        }
    }

    void notifyStopTracking() {
        if (mOnSeekBarChangeListener != null) {
            mOnSeekBarChangeListener.onStopTrackingTouch(this);
        }
    }

    /**
     * 对Key事件的对于键盘方向进行转化。 dispatchKeyEvent() 事件处于方法的流程最前，本方法会先于onKeyDown()执行
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Only key-down events are translated; all others are reported as unhandled without being
        // dispatched.
        if (event.getAction() != KeyEvent.ACTION_DOWN) {
            return false;
        }

        KeyEvent newEvent = null;
        // Arrows are turned a quarter turn: up and down become right and left, which the
        // horizontal base class uses to raise and lower progress. Left and right become down and
        // up.
        switch (event.getKeyCode()) {
            case KeyEvent.KEYCODE_DPAD_UP:
                newEvent = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT);
                break;
            case KeyEvent.KEYCODE_DPAD_DOWN:
                newEvent = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_LEFT);
                break;
            case KeyEvent.KEYCODE_DPAD_LEFT:
                newEvent = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_DOWN);
                break;
            case KeyEvent.KEYCODE_DPAD_RIGHT:
                newEvent = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_UP);
                break;
            default:
                // Any other key is rebuilt as a plain key-down with the same code, which drops its
                // meta state and repeat count.
                newEvent = new KeyEvent(KeyEvent.ACTION_DOWN, event.getKeyCode());
                break;
        }
        // Dispatching back to this view runs the normal key callbacks, such as onKeyDown, with the
        // translated code.
        return newEvent.dispatch(this);
    }

    /**
     * fromUser carries whatever callListener value setThumbPosition received.
     */
    public interface OnSeekBarChangeListener {
        void onProgressChanged(VerticalSeekBar seekBar, int progress, boolean fromUser);

        void onStartTrackingTouch(VerticalSeekBar seekBar);

        void onStopTrackingTouch(VerticalSeekBar seekBar);
    }


}
