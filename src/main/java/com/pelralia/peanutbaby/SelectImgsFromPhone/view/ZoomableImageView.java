/*
 * Draws its picture through an image matrix built from two parts: baseMatrix fits the whole
 * drawable centred in the view, and zoomMatrix, applied after it, holds the user's pinch, double
 * tap and drag. Every change goes through applyMatrix, which combines the two, shifts the picture
 * so it stays centred or leaves no gap, and sets the result. onTouchEvent feeds both gesture
 * detectors and, on each event, tells the parent whether it may intercept. A pager parent
 * therefore gets a swipe only when the picture is at fit size or cannot move further that way.
 */
package com.pelralia.peanutbaby.SelectImgsFromPhone.view;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * 可缩放的图片：图片先整张居中显示，双指缩放（1 到 4 倍），双击在原大和 2 倍间切换，放大后可拖动。
 * While the picture is at its fitted size, or dragged to a side edge, the pager may take the swipe.
 */
public class ZoomableImageView extends ImageView {
    /**
     * These scales are relative to the fitted size, because they are read from zoomMatrix alone.
     */
    private static final float MAX_SCALE = 4f;
    private static final float DOUBLE_TAP_SCALE = 2f;

    private final Matrix baseMatrix = new Matrix(); // 整张居中显示
    private final Matrix zoomMatrix = new Matrix(); // 用户的缩放和拖动
    private final Matrix drawMatrix = new Matrix();
    private final RectF rect = new RectF();
    private ScaleGestureDetector scaleDetector;
    private GestureDetector gestureDetector;

    public ZoomableImageView(Context context) {
        super(context);
        init(context);
    }

    public ZoomableImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        // The MATRIX scale type makes ImageView draw with the matrix set in applyMatrix; any other
        // type would ignore it.
        super.setScaleType(ScaleType.MATRIX);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // The step factor is cut so the total stays between 1 and 4: at scale 3, a factor
                // of 1.5 would give 4.5, so it becomes 4 / 3 and the result is exactly 4.
                float factor = detector.getScaleFactor();
                float scale = getScale();
                // 限制在 1 到 MAX_SCALE 倍之间
                if (scale * factor < 1f) {
                    factor = 1f / scale;
                } else if (scale * factor > MAX_SCALE) {
                    factor = MAX_SCALE / scale;
                }
                // Scaling about the focus point keeps the spot between the fingers under the
                // fingers.
                zoomMatrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
                applyMatrix();
                return true;
            }
        });
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDoubleTap(MotionEvent e) {
                // Any zoom above fit size snaps back to fit; at fit size the picture doubles
                // around the tapped point.
                if (getScale() > 1f) {
                    zoomMatrix.reset();
                } else {
                    zoomMatrix.postScale(DOUBLE_TAP_SCALE, DOUBLE_TAP_SCALE, e.getX(), e.getY());
                }
                applyMatrix();
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                if (getScale() > 1f) {
                    // Only a zoomed picture moves. Scroll distances are old position minus new,
                    // hence the negation; applyMatrix then undoes any move past the edges.
                    zoomMatrix.postTranslate(-distanceX, -distanceY);
                    applyMatrix();
                }
                return true;
            }
        });
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        // The ImageView constructor can call this before this class's field initialisers run,
        // while baseMatrix is still null; onSizeChanged sets the matrices up later. A new drawable
        // otherwise drops the previous zoom.
        if (baseMatrix != null) {
            zoomMatrix.reset();
            updateBaseMatrix();
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        updateBaseMatrix();
    }

    private void updateBaseMatrix() {
        Drawable drawable = getDrawable();
        baseMatrix.reset();
        // With no drawable, a view not yet laid out, or a drawable with no intrinsic size,
        // baseMatrix stays the identity.
        if (drawable != null && getWidth() > 0 && getHeight() > 0
                && drawable.getIntrinsicWidth() > 0 && drawable.getIntrinsicHeight() > 0) {
            // CENTER keeps the aspect ratio: a 2000x1000 picture in a 1000x1000 view is scaled by
            // 0.5 to 1000x500 and moved down 250 px.
            baseMatrix.setRectToRect(new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight()),
                    new RectF(0, 0, getWidth(), getHeight()), Matrix.ScaleToFit.CENTER);
        }
        applyMatrix();
    }

    private float getScale() {
        float[] values = new float[9];
        zoomMatrix.getValues(values);
        // zoomMatrix only ever gets uniform scales and translations, so its x scale is the zoom
        // factor.
        return values[Matrix.MSCALE_X];
    }

    /**
     * Keeps the picture on screen: centred along a side smaller than the view, otherwise with no
     * gap at the edges.
     */
    private void applyMatrix() {
        Drawable drawable = getDrawable();
        if (drawable != null) {
            drawMatrix.set(baseMatrix);
            drawMatrix.postConcat(zoomMatrix);
            rect.set(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
            // rect now holds the picture's bounds in view coordinates before the correction below;
            // canPan reads this value later.
            drawMatrix.mapRect(rect);
            float dx = 0;
            float dy = 0;
            // Example in a 1000 px wide view: a 600 px picture at left 100 gets dx = 200 - 100 =
            // 100 to centre it, and a 2000 px picture at left 50 gets dx = -50 to close the gap on
            // the left.
            if (rect.width() <= getWidth()) {
                dx = (getWidth() - rect.width()) / 2 - rect.left;
            } else if (rect.left > 0) {
                dx = -rect.left;
            } else if (rect.right < getWidth()) {
                dx = getWidth() - rect.right;
            }
            if (rect.height() <= getHeight()) {
                dy = (getHeight() - rect.height()) / 2 - rect.top;
            } else if (rect.top > 0) {
                dy = -rect.top;
            } else if (rect.bottom < getHeight()) {
                dy = getHeight() - rect.bottom;
            }
            // The correction is stored in zoomMatrix itself so that later gestures start from the
            // corrected position; drawMatrix is then rebuilt with it.
            zoomMatrix.postTranslate(dx, dy);
            drawMatrix.set(baseMatrix);
            drawMatrix.postConcat(zoomMatrix);
        } else {
            drawMatrix.reset();
        }
        setImageMatrix(drawMatrix);
    }

    /**
     * True when the zoomed picture can still move in the direction of a drag by dx.
     */
    private boolean canPan(float dx) {
        if (getScale() <= 1f || getDrawable() == null) {
            return false;
        }
        // A drag to the right (dx > 0) needs part of the picture hidden past the left edge, and a
        // drag to the left needs part hidden past the right edge. The 1 px margin absorbs float
        // rounding, so a picture aligned with the edge counts as unable to move.
        return dx > 0 ? rect.left < -1 : rect.right > getWidth() + 1;
    }

    private float lastX;

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Both detectors see every event, and returning true below keeps this view receiving the
        // rest of the gesture.
        scaleDetector.onTouchEvent(event);
        gestureDetector.onTouchEvent(event);
        if (getParent() != null) {
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    lastX = event.getX();
                    // A new touch on a zoomed picture is held back from the parent at first; at
                    // fit size the parent may take it.
                    getParent().requestDisallowInterceptTouchEvent(getScale() > 1f);
                    break;
                case MotionEvent.ACTION_POINTER_DOWN:
                    // A second finger means a pinch, never a page swipe.
                    getParent().requestDisallowInterceptTouchEvent(true);
                    break;
                case MotionEvent.ACTION_MOVE:
                    float dx = event.getX() - lastX;
                    lastX = event.getX();
                    // 放大后拖到边上时把滑动交给翻页
                    getParent().requestDisallowInterceptTouchEvent(
                            scaleDetector.isInProgress() || event.getPointerCount() > 1 || canPan(dx));
                    break;
                default:
                    break;
            }
        }
        return true;
    }
}
