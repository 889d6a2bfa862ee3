/*
 * Draws a loading animation that advances one step each time the view is drawn. Each frame rotates
 * the loading3 bitmap a few degrees about the view centre. It then draws the loading1 bitmap
 * unrotated at the origin and the loading2 bitmap at a horizontal offset that moves back and
 * forth. getXPoint, called at the end of onDraw, calls invalidate, so each draw schedules the next
 * one while the view is shown. onMeasure sizes the view from the loading3 bitmap plus padding
 * unless the parent gives an exact size.
 */
package com.pelralia.peanutbaby.UI.loadingview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.WindowManager;

import com.pelralia.peanutbaby.R;
import com.pelralia.peanutbaby.Util.MyApplication;

public class LoadingView extends View {

    /**
     * Rotation angle in degrees. It rises by 3 per frame and resets to 0 once it passes 360, so
     * ...357, 360, then 0.
     */
    private int degree;
    /**
     * width and height are set in onMeasure and used as the rotation pivot and to place the moving
     * bitmap. Under an UNSPECIFIED spec neither branch assigns them, so the previous value (0 at
     * first) is reported.
     */
    private int width;
    private int height;
    private int screenW;
    private int screenH;
    /**
     * Horizontal position in pixels of the moving bitmap, starting 20dp from the left. It is
     * computed at construction through MyApplication, so the application instance must already
     * exist.
     */
    private float XPoint = dip2px( 20);
    /**
     * Direction flag read by getXPoint: true moves right and false moves left.
     */
    private boolean canMoveRight = true;

    private boolean mIsMeasured = false;

    /**
     * Rotating image, decoded in the constructors. onMeasure reads its size for non-exact specs.
     */
    private Bitmap bitmap;
    Bitmap Bitamp_eye;

    public LoadingView(Context context) {
        super(context);
        cal(context);
        bitmap= BitmapFactory.decodeResource(context.getResources(),
                R.drawable.loading3);
    }

    public LoadingView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
        bitmap= BitmapFactory.decodeResource(context.getResources(),
                R.drawable.loading3);
    }

    public LoadingView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }


    /**
     * Stores the default display width in screenW.
     */
    private void cal(Context context) {
        WindowManager wm = (WindowManager) getContext().getSystemService(
                Context.WINDOW_SERVICE);
        screenW = wm.getDefaultDisplay().getWidth();

    }

    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        int specMode = MeasureSpec.getMode(widthMeasureSpec);
        int specSize = MeasureSpec.getSize(widthMeasureSpec);

        if (specMode == MeasureSpec.EXACTLY)// match_parent , accurate
        {
            width = specSize;
        } else {
            // Desired width is the image width plus horizontal padding; for example, padding 10+10
            // with a 100px image gives 120.
            int desireByImg = getPaddingLeft() + getPaddingRight() + bitmap.getWidth();

            if (specMode == MeasureSpec.AT_MOST)// wrap_content
            {
                width = desireByImg;
            }
        }

        specMode = MeasureSpec.getMode(heightMeasureSpec);
        specSize = MeasureSpec.getSize(heightMeasureSpec);

        if (specMode == MeasureSpec.EXACTLY)// match_parent , accurate
        {
            height = specSize;
        } else {
            int desire = getPaddingTop() + getPaddingBottom() + bitmap.getHeight();
            if (specMode == MeasureSpec.AT_MOST)// wrap_content
            {
                height = desire;
            }
        }


        setMeasuredDimension(width, height);


    }

    @Override
    protected void onDraw(Canvas canvas) {
        degree += 3;
        if (degree > 360) {
            degree = 0;
        }
        // save/restore keep the rotation confined to this bitmap, so the two bitmaps drawn
        // afterwards are not rotated.
        canvas.save();
        canvas.rotate(degree, width / 2, height / 2);
        BitmapDrawable image = new BitmapDrawable(bitmap);
        canvas.drawBitmap(bitmap, 0, 0, null);
        image.draw(canvas);
        canvas.restore();

        // Decodes each resource and copies it with filtering each frame; only the copy made from
        // loading2 is kept in Bitamp_eye.
        Bitmap bitmap1= BitmapFactory.decodeResource(getResources(),
                R.drawable.loading1);
        Bitmap bitmap_bottom=Bitmap.createBitmap(bitmap1, 0, 0, bitmap1.getWidth(), bitmap1.getHeight(), null, true);

        Bitmap bitmap2= BitmapFactory.decodeResource(getResources(),
                R.drawable.loading2);
        Bitamp_eye=Bitmap.createBitmap(bitmap2,0,0,bitmap2.getWidth(),bitmap2.getHeight(),null,true);

        canvas.drawBitmap(bitmap_bottom, 0, 0, null);
        // The moving bitmap sits 23dp down at the current XPoint.
        canvas.drawBitmap(Bitamp_eye, XPoint, dip2px(23), null);
        getXPoint();

    }

    /**
     * Converts dp to pixels, rounding half up. At density 1.5, 23dp gives 34.5 + 0.5 = 35, and
     * 20dp gives 30.5, truncated to 30.
     */
    public int dip2px(float dpValue) {
        final float scale = MyApplication.getInstance().getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    /**
     * Moves XPoint 0.5px per frame and flips direction on exact equality with the centred position
     * plus or minus 4dp, using integer halves. For example, width 200, bitmap width 40 and density
     * 2 give a right bound of 88 and a left bound of 72. Starting from 40, it reaches 88 after 96
     * frames, then turns back to 72.
     */
    private void getXPoint() {

        if (canMoveRight) {
            XPoint += 0.5f;
            invalidate();
            if (XPoint == (width / 2 - Bitamp_eye.getWidth() / 2) + dip2px(4)) {
                canMoveRight = false;
            }
        } else {
            XPoint -= 0.5f;
            invalidate();

            if (XPoint == (width / 2 - Bitamp_eye.getWidth() / 2) - dip2px(4)) {
                canMoveRight = true;
            }
        }

    }

}
