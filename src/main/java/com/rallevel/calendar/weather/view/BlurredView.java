package com.rallevel.calendar.weather.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

/**
 * The weather page background: the picture, with a blurred copy laid over it whose opacity follows
 * the blur level (0-100); both are moved up by the blurred top (px) as the cards scroll.
 */
public class BlurredView extends View {
    private Bitmap originalBitmap;
    private Bitmap mBlurredBitmap;
    private int blurredLevel;
    private int blurredTop;
    private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private final Rect dst = new Rect();

    public BlurredView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setBlurredImg(Bitmap bitmap) {
        if (bitmap == null) {
            return;
        }
        originalBitmap = bitmap;
        // Scaling down to 1/8 and back up smooths the picture enough for a background blur.
        Bitmap small = Bitmap.createScaledBitmap(bitmap, Math.max(1, bitmap.getWidth() / 8), Math.max(1, bitmap.getHeight() / 8), true);
        mBlurredBitmap = Bitmap.createScaledBitmap(small, bitmap.getWidth(), bitmap.getHeight(), true);
        invalidate();
    }

    public void setBlurredLevel(int level) {
        blurredLevel = Math.max(0, Math.min(100, level));
        invalidate();
    }

    public void setBlurredTop(int top) {
        blurredTop = top;
        invalidate();
    }

    public Bitmap getmBlurredBitmap() {
        return mBlurredBitmap;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (originalBitmap == null) {
            return;
        }
        dst.set(0, -blurredTop, getWidth(), getHeight() - blurredTop);
        paint.setAlpha(255);
        canvas.drawBitmap(originalBitmap, null, dst, paint);
        paint.setAlpha(blurredLevel * 255 / 100);
        canvas.drawBitmap(mBlurredBitmap, null, dst, paint);
    }
}
