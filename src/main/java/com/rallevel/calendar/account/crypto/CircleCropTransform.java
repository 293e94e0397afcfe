/*
 * A Glide transformation that crops the largest centered square out of the image and paints it as
 * a circle onto an ARGB_8888 bitmap, reused from the pool when one is available. A ring is drawn
 * on top only when a border paint is set.
 */
package com.rallevel.calendar.account.crypto;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Shader;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

import java.security.MessageDigest;

public class CircleCropTransform extends BitmapTransformation {
    private Paint mBorderPaint;
    private float mBorderWidth;

    public CircleCropTransform(Context mContext) {
    }

    @Override
    protected Bitmap transform(BitmapPool pool, Bitmap toCrop, int outWidth, int outHeight) {
        return cropCircle(pool, toCrop);
    }

    private Bitmap cropCircle(BitmapPool pool, Bitmap toCrop) {
        if (toCrop == null) {
            return null;
        }
        // With mBorderWidth at 0, a 300x200 source gives size 200 and a crop offset of (50, 0),
        // which is the centered square.
        int size = (int) (Math.min(toCrop.getWidth(), toCrop.getHeight()) - (mBorderWidth / 2.0f));
        Bitmap squared = Bitmap.createBitmap(toCrop, (toCrop.getWidth() - size) / 2, (toCrop.getHeight() - size) / 2, size, size);
        Bitmap result = pool.get(size, size, Bitmap.Config.ARGB_8888);
        if (result == null) {
            result = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        }
        Canvas canvas = new Canvas(result);
        Paint paint = new Paint();
        // CLAMP tiling and anti-aliasing fill the circle from the square with smooth edges; the
        // corners outside the circle stay transparent.
        BitmapShader shader = new BitmapShader(squared, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        paint.setShader(shader);
        paint.setAntiAlias(true);
        float radius = size / 2.0f;
        canvas.drawCircle(radius, radius, radius, paint);
        if (mBorderPaint != null) {
            // The ring is inset by half the stroke width so that the whole stroke stays inside the
            // bitmap.
            canvas.drawCircle(radius, radius, radius - (mBorderWidth / 2.0f), mBorderPaint);
        }
        return result;
    }

    @Override // com.bumptech.glide.load.Key
    public void updateDiskCacheKey(MessageDigest messageDigest) {
    }
}
