/*
 * Draws one column of a temperature chart: a high and a low point in the centre, each with a dot
 * and a label. Line segments reach from the left and right edges toward those points.
 * setTemperatures supplies the high and low arrays, with index 0 at the left edge, 1 in the centre
 * and 2 at the right. setRange sets the shared vertical scale, and both calls request a redraw.
 * Vertical layout keeps one text height plus padding below the lowest value and above the highest.
 */
package com.rallevel.calendar.weather.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;

/**
 * 天气折线图
 */
public class WeatherLineView extends View {
    private Paint fillPaint;
    private Paint blueLinePaint;
    private Paint yellowLinePaint;
    private int textSize = 25;
    private int lineWidth = 2;
    private int circleRadius = 6;
    /**
     * Raw pixels, not scaled by density, unlike the sizes set in initPaints.
     */
    private int padding = 6;
    private float[] highTemps;
    private float[] lowTemps;
    private TextPaint textPaint;
    private Paint.FontMetrics fontMetrics;
    private float density;
    private int maxTemp;
    private int minTemp;

    public WeatherLineView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WeatherLineView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initAttributes(context, attrs, defStyleAttr);
        initPaints();
    }

    private void initAttributes(Context context, AttributeSet attrs, int defStyleAttr) {
    }

    /**
     * Replaces the field defaults with density-based sizes: a 1 dp line, a 3 dp dot radius and 13
     * dp text. fontMetrics is read once here, so all later layout maths uses this text size.
     */
    private void initPaints() {
        DisplayMetrics dm = getContext().getResources().getDisplayMetrics();
        density = dm.density; //设置默认像素密度
        lineWidth = (int) (1 * density);
        circleRadius = (int) (3 * density);
        textSize = (int) (13 * density);

        textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setTextSize(textSize);
        textPaint.setColor(Color.parseColor("#ffffff"));
        fontMetrics = textPaint.getFontMetrics();

        fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        fillPaint.setStyle(Paint.Style.FILL);
        fillPaint.setStrokeWidth(lineWidth);
        fillPaint.setColor(Color.parseColor("#ffffff"));

        yellowLinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        yellowLinePaint.setStyle(Paint.Style.STROKE);
        yellowLinePaint.setStrokeWidth(lineWidth);
        yellowLinePaint.setColor(Color.parseColor("#fece00"));

        blueLinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        blueLinePaint.setStyle(Paint.Style.STROKE);
        blueLinePaint.setStrokeWidth(lineWidth);
        blueLinePaint.setColor(Color.parseColor("#7dcbef"));
    }

    /**
     * Arrays are kept by reference and read at indices 0 to 2, so each needs at least three
     * elements.
     */
    public void setTemperatures(float[] highTemp, float[] lowTemps) {
        this.highTemps = highTemp;
        this.lowTemps = lowTemps;
        invalidate();
    }

    /**
     * onDraw divides by max minus min, so max should exceed min before data is drawn.
     */
    public void setRange(int min, int max) {
        this.minTemp = min;
        this.maxTemp = max;
        invalidate();

    }

    /**
     * Returns the height above startY. For example, a height of 300, text height 40 and padding 6
     * leave 300 - 80 - 12 = 208 px; with range 10..30, a value of 20 gives 10 * 208 / 20 = 104.
     * The division is done in float, so equal bounds give infinity or NaN rather than an
     * exception.
     */
    private float valueToY(float temp) {
        int totalTemp = maxTemp - minTemp;
        int availableHeight = getHeight() - (int) (fontMetrics.bottom - fontMetrics.top) * 2 - (2 * padding);
        return (temp - minTemp) * availableHeight / totalTemp;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (highTemps == null || lowTemps == null) {
            return;
        }

        int textHeight = (int) (fontMetrics.bottom - fontMetrics.top);
        // Y for minTemp; continuing the example, 300 - 40 - 6 = 254, so 20 degrees lands at y 150
        // and 30 degrees at 46, leaving text height plus padding above.
        float startY = getHeight() - textHeight - padding;
        {
            float y1 = startY - valueToY(highTemps[1]);

            // The cast truncates toward zero, so 23.7 shows as 23° and -2.5 as -2°.
            String text = (int) highTemps[1] + "°";
            float textWidth = textPaint.measureText(text);
            int textDrawX = (int) (getWidth() / 2 - textWidth / 2);
            // fontMetrics.top is negative, so this baseline puts the high label just below its
            // dot. The low label is placed above its dot, so both labels sit between the two
            // lines.
            int textDrawY = (int) (y1 - fontMetrics.top) + padding;
            canvas.drawText(text, textDrawX, textDrawY, textPaint);

            // A value of exactly 100 means no neighbour, and no segment is drawn toward that edge.
            if (highTemps[0] != 100) {
                float x0 = 0;
                float y0 = startY - valueToY(highTemps[0]);
                // The segment meets the edge at the neighbour's own height, not halfway.
                canvas.drawLine(x0, y0, getWidth() / 2, y1, blueLinePaint);
            }

            if (highTemps[2] != 100) {
                float x2 = getWidth();
                float y2 = startY - valueToY(highTemps[2]);
                canvas.drawLine(getWidth() / 2, y1, x2, y2, blueLinePaint);
            }

            canvas.drawCircle(getWidth() / 2, y1, circleRadius, fillPaint);
        }

        {
            float y1 = startY - valueToY(lowTemps[1]);

            String text = (int) lowTemps[1] + "°";
            float textWidth = textPaint.measureText(text);
            int textDrawX = (int) (getWidth() / 2 - textWidth / 2);
            int textDrawY = (int) (y1 - fontMetrics.bottom) - padding;
            canvas.drawText(text, textDrawX, textDrawY, textPaint);

            if (lowTemps[0] != 100) {
                float x0 = 0;
                float y0 = startY - valueToY(lowTemps[0]);
                canvas.drawLine(x0, y0, getWidth() / 2, y1, yellowLinePaint);
            }

            if (lowTemps[2] != 100) {
                float x2 = getWidth();
                float y2 = startY - valueToY(lowTemps[2]);
                canvas.drawLine(getWidth() / 2, y1, x2, y2, yellowLinePaint);
            }

            canvas.drawCircle(getWidth() / 2, y1, circleRadius, fillPaint);
        }

    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int specModeWidth = MeasureSpec.getMode(widthMeasureSpec);
        int specSizeWidth = MeasureSpec.getSize(widthMeasureSpec);
        int specModeHeight = MeasureSpec.getMode(heightMeasureSpec);
        int specSizeHeight = MeasureSpec.getSize(heightMeasureSpec);

        int width = measureSize(specModeWidth, specSizeWidth, 0);
        int height = measureSize(specModeHeight, specSizeHeight, 1);
        setMeasuredDimension(width, height);

    }

    /**
     * Converts dp to pixels.
     */
    public static int dpToPx(Context context,float dp) {
        // The result is truncated to int: 80 dp at density 2.625 gives 210, and 3 dp gives 7
        // rather than 7.875.
        return (int) TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
    }

    /**
     * @param specMode measureSpec 的模式
     * @param specSize measureSpec 的大小
     * @param type     0 为宽取值 1 为高取值
     * @return 测量后的大小
     */
    private int measureSize(int specMode, int specSize, int type) {
        int result = 0;
        // EXACTLY returns the given size. Otherwise the width is 80 dp plus horizontal view
        // padding. The height is two text heights, 80 dp, vertical view padding and twice padding.
        // Only AT_MOST caps the result at specSize, so at density 2 with no view padding an
        // unbounded width measures 160.
        if (specMode == MeasureSpec.EXACTLY) {
            result = specSize;
        } else {
            if(type==0){
                result=dpToPx(getContext(),80)+ getPaddingLeft()+ getPaddingRight();
            }else {
                result =(int) (fontMetrics.bottom - fontMetrics.top)*2+dpToPx(getContext(),80)
                    + getPaddingTop() + getPaddingBottom()+padding*2;
            }
            if (specMode == MeasureSpec.AT_MOST) {
                result = Math.min(result, specSize);
            }
        }
        return result;

    }
}
