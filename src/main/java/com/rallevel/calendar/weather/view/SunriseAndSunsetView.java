/*
 * Draws a daylight arc with the sun placed along it. onDraw strokes the top half of an oval twice
 * the view's height, so the arc spans the view. setTimes parses "HH:mm" sunrise and sunset into
 * today's timestamps and computes the elapsed fraction of daylight, clamped to 0..1. It then
 * animates progress from 0 to that fraction over 2 s. While showSun is set, each frame fills the
 * area under the arc up to the sun's x position and draws the sun icon on the arc.
 */
package com.rallevel.calendar.weather.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.DecelerateInterpolator;

import androidx.appcompat.app.AppCompatActivity;

import com.rallevel.calendar.R;
import com.rallevel.calendar.weather.util.DensityUtils;
import com.rallevel.calendar.weather.util.StringUtils;

import java.util.Calendar;

public class SunriseAndSunsetView extends View {
    private Paint strokePaint;
    private Paint textPaint;
    private Paint innerPaint;
    /**
     * Starts blue, but setTimes replaces it with the white resource color.
     */
    private int arcColor = 0xFF0000FF;
    /**
     * All three colors use the same resource, so fillColor ends up this color whichever branch
     * setTimes picks.
     */
    private int dayColor = getResources().getColor(R.color.white_3);
    private int nightColor = getResources().getColor(R.color.white_3);
    private int fillColor = getResources().getColor(R.color.white_3);
    private float textSize;
    /**
     * Inset in pixels for the arc rectangle and for the sun's horizontal range.
     */
    private float padding;
    private float strokeWidth;
    private RectF arcRect;
    /**
     * Fraction of daylight elapsed, from 0 to 1. The animator in setTimes drives it.
     */
    private float progress;
    /**
     * Shown until setTimes replaces it.
     */
    private String sunriseTime = "04:57";
    private String sunsetTime = "18:58";

    private long sunriseMillis;
    private long sunsetMillis;

    /**
     * The sun and the fill are drawn only when this is true. It is set only by setTimes.
     */
    boolean showSun;
    /**
     * Set in setTimes and used to offset the sun bitmap by 6 dp.
     */
    private float density;

    private Context context;

    public SunriseAndSunsetView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SunriseAndSunsetView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        new Rect();
        showSun = false;
        this.context = context;
        initPaints();
    }


    /**
     * Splits on ":" and parses the requested part, so "06:30" gives 6 for field 0 and 30 for field
     * 1. An empty string returns 0. A missing part or a non-numeric part throws.
     */
    private int parseTimeField(String time, int field) {

        if (StringUtils.isEmpty(time)) {
            return 0;
        }

        return Integer.parseInt(time.split(":")[field]);
    }

    private void initPaints() {
        textSize = DensityUtils.applyDimension(context, 2, 12);
        strokeWidth = 3;
        padding = 40;

        float widths = strokeWidth * 4;
        float spaces = strokeWidth * 4;
        float[] entervals = new float[]{widths, spaces, widths, spaces};
        new DashPathEffect(entervals, strokeWidth * 2);

        strokePaint = new Paint();
        strokePaint.setDither(true);
        strokePaint.setColor(arcColor);
        strokePaint.setStrokeWidth(strokeWidth);
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setAntiAlias(true);

        textPaint = new Paint();
        textPaint.setDither(true);
        textPaint.setAntiAlias(true);
        textPaint.setColor(getContext().getResources().getColor(R.color.colorAccentOverlay));
        textPaint.setTextSize(textSize);
        textPaint.setTextAlign(Paint.Align.CENTER);

        // Copies the stroke settings at half the stroke width.
        innerPaint = new Paint(strokePaint);
        innerPaint.setStrokeWidth(strokeWidth * 0.5f);
        innerPaint.setPathEffect(null);

        // Copies the stroke paint but fills instead of stroking. setTimes overrides its color.
        fillPaint = new Paint(strokePaint);
        fillPaint.setColor(Color.parseColor("#73ffffff"));
        fillPaint.setStyle(Paint.Style.FILL);

        arcRect = new RectF();
        arcPath = new Path();
    }

    /**
     * Keeps today's date and the current seconds, setting only hour and minute. "18:58" becomes
     * today at 18:58 with the present seconds.
     */
    private long timeToMillis(String time) {
        int hour = parseTimeField(time, 0);
        int minute = parseTimeField(time, 1);

        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, hour);
        calendar.set(Calendar.MINUTE, minute);

        return calendar.getTimeInMillis();
    }

    private Paint fillPaint;

    private Path arcPath;

    /**
     * Loads the sun bitmap and colors, computes progress and starts the animation. Example:
     * sunrise 06:00, sunset 18:00 and now 12:00 give 6 h / 12 h = 0.5. Any time before sunrise
     * clamps to 0 and any time after sunset clamps to 1.
     */
    public void setTimes(String sunriseTime, String sunsetTime, boolean showSun) {
        this.sunriseTime = sunriseTime;
        this.sunsetTime = sunsetTime;
        this.showSun = showSun;

        density = getContext().getResources().getDisplayMetrics().density;

        // 设置太阳图标
        Drawable drawable = getContext().getResources().getDrawable(R.drawable.sun_icon);
        // Assumes the resource decodes to a BitmapDrawable.
        sunBitmap = ((BitmapDrawable) drawable).getBitmap();
        arcPath.reset();

        arcColor = getContext().getResources().getColor(R.color.white);
        // Chooses dayColor when the resolved arc color equals Color.WHITE, and nightColor
        // otherwise.
        fillColor = arcColor == Color.WHITE ? dayColor : nightColor;

        strokePaint.setColor(arcColor);
        innerPaint.setColor(arcColor);
        textPaint.setColor(arcColor);
        fillPaint.setColor(fillColor);

        sunriseMillis = timeToMillis(sunriseTime);
        sunsetMillis = timeToMillis(sunsetTime);

        long nowMillis = System.currentTimeMillis();
        progress = (float) (nowMillis - sunriseMillis) * 1.0f / (sunsetMillis - sunriseMillis);
        if (progress < 0)
            progress = 0;
        if (progress > 1)
            progress = 1;

        ((AppCompatActivity) getContext()).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Animates from 0, so each setTimes call slides the sun in from the left end.
                // getContext must be an AppCompatActivity for the cast above.
                ValueAnimator animator = ValueAnimator.ofFloat(0, progress);
                animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator valueAnimator) {
                        progress = (float) valueAnimator.getAnimatedValue();
                        invalidate();
                    }
                });
                animator.setDuration(2000);
                animator.setInterpolator(new DecelerateInterpolator());
                animator.start();
            }
        });
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The rectangle extends to twice the height, so its top half fits the view. For a 1000×300
        // view, it is (40, 40, 960, 560). The arc's ends then sit at y = 300, the bottom edge.
        arcRect.set(padding
                , padding
                , getMeasuredWidth() - padding
                , getMeasuredHeight() * 2 - padding);

        canvas.drawArc(arcRect, 180, 180, false, strokePaint);

        // The sun needs a sunset time and showSun. showSun becomes true only through setTimes,
        // which also loads sunBitmap.
        if (!StringUtils.isEmpty(sunsetTime) && showSun) {

            // 太阳的位置
            float sunXWidth = getMeasuredWidth() - 2 * padding;
            // The sun's x moves linearly from padding to width minus padding. For a view 1000 px
            // wide the span is 920, so progress 0.25 gives sunX = 920 × 0.25 + 40 = 270.
            float sunX = sunXWidth * progress + padding;

            // 画太阳
            float x = sunX - padding;
            // Continuing the example, radius is 460 and x is -230, giving a sweep of acos(0.5) =
            // 60° and a value of about 0.866 times the arc height, so y is the height minus that.
            float radius = sunXWidth * 0.5f;
            // Makes x relative to the arc's centre, negative on the left half: 270 - 40 - 460 =
            // -230.
            x = x - radius;
            // These defaults cover x exactly at the centre: a 90° sweep with the sun at the top of
            // the arc.
            float sweepAngle = 90;
            float y = padding;
            if (x != 0) {
                if (x > 0) {
                    // On the right half the sweep passes 90°, so x = 230 gives 180 - 60 = 120°.
                    sweepAngle = 180 - (float) Math.toDegrees((float) Math.acos(x / radius));
                }
                else {
                    sweepAngle = (float) Math.toDegrees((float) Math.acos(-x / radius));
                }

                x = Math.abs(x);
                float value = (getMeasuredHeight() - padding) * (float) Math.sqrt(1 - Math.pow(x / radius, 2));
                // y is measured down from the view's top. For a view 300 px tall the arc height is
                // 260, value is about 225, and y is about 75.
                y = getMeasuredHeight() - value;
            }

            // Follows the arc from its left end by the sweep, then drops straight to the bottom
            // edge under the sun. The fill closes the shape back to the start, shading the
            // daylight already passed.
            arcPath.addArc(arcRect, 180, sweepAngle);
            arcPath.lineTo(sunX, getMeasuredHeight());
            canvas.drawPath(arcPath, fillPaint);

            // The icon's top-left corner sits 6 dp above and to the left of the sun point, which
            // is 18 px at density 3.
            canvas.drawBitmap(sunBitmap, sunX - 6 * density, y - 6 * density, null);
        }
    }

    /**
     * Assigned in setTimes and read only when showSun is true.
     */
    Bitmap sunBitmap;

}
