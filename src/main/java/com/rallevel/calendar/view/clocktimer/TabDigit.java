/*
 * Custom View that draws one split-flap character. Three Flap layers each draw a rounded half-card
 * and one half of the current character, rotated about the X axis through a Camera matrix, and a
 * divider line marks the hinge. init reads styled attributes, builds the paints and sets up the
 * flaps with a forward animator. startFlip starts the animator; each onDraw posts run() 40 ms
 * later, and run ticks the animator and invalidates, so drawing and ticking feed each other while
 * the view is shown. The size comes from the bounds of "8" plus padding.
 */
package com.rallevel.calendar.view.clocktimer;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;

import androidx.core.view.ViewCompat;

import com.rallevel.calendar.R;

import java.util.ArrayList;
import java.util.List;

public class TabDigit extends View implements Runnable {

    /**
     * One card layer; its rects sit on either side of the hinge at y 0, and its rotation angle
     * decides which half of the character it shows.
     */
    public class Flap {

        private int digitIndex = 0;
        /**
         * Rotation in degrees, mirrored into baseMatrix by setAngle.
         */
        private int angle;

        private final Matrix drawMatrix = new Matrix();
        private final Matrix tempMatrix = new Matrix();
        private final Matrix baseMatrix = new Matrix();

        private final RectF topBounds = new RectF();
        private final RectF bottomBounds = new RectF();

        private void applyMatrix(Canvas canvas, Matrix baseMatrix) {

            tempMatrix.reset();
            // setConcat applies the flap rotation first and then the view-centring transform.
            tempMatrix.setConcat(transform, baseMatrix);
            canvas.concat(tempMatrix);
        }

        private void drawBackground(Canvas canvas) {
            canvas.save();
            drawMatrix.set(baseMatrix);

            applyMatrix(canvas, drawMatrix);

            // The background covers only the top rect, so rotation alone moves it into the lower
            // half past 90 degrees.
            canvas.drawRoundRect(topBounds, cornerSize, cornerSize, backgroundPaint);
            canvas.restore();
        }

        private void drawDigit(Canvas canvas) {
            canvas.save();
            drawMatrix.set(baseMatrix);

            // past 90 degrees the flap shows its back side, so flip it and clip to the lower half
            RectF activeBounds = topBounds;
            if (angle > 90) {
                drawMatrix.setConcat(drawMatrix, MatrixHelper.flipMatrix);
                activeBounds = bottomBounds;
            }
            applyMatrix(canvas, drawMatrix);

            canvas.clipRect(activeBounds);
            // Drawing at minus the centre of the "8" bounds centres the glyph on the origin, e.g.
            // bounds (0,-80,50,0) put it at (-25,40), and the clip keeps one half.
            canvas.drawText(Character.toString(chars[digitIndex]), 0, 1,
                    -textBounds.centerX(), -textBounds.centerY(), textPaint);
            canvas.restore();
        }

        public void draw(Canvas canvas) {
            drawBackground(canvas);
            drawDigit(canvas);
        }

        /**
         * Uses the unrotated top rect, so the result is h/2; onMeasure doubles it for the full
         * card.
         */
        public int measureHeight() {
            RectF bounds = new RectF(topBounds);
            Matrix dm = new Matrix();
            heightMatrix.reset();
            heightMatrix.setConcat(dm, MatrixHelper.identityMatrix);
            heightMatrix.mapRect(bounds);
            return (int) bounds.height();
        }

        /**
         * Maps the top rect through a 90 degree camera rotation after a translation by its left
         * and top edges, and reports the resulting width.
         */
        public int measureWidth() {
            RectF bounds = new RectF(topBounds);
            Matrix dm = new Matrix();

            RectF rf = topBounds;
            MatrixHelper.setTranslation(dm, rf.left, -rf.top, 0);

            widthMatrix.reset();
            widthMatrix.setConcat(dm, MatrixHelper.quarterMatrix);
            widthMatrix.mapRect(bounds);
            return (int) bounds.width();
        }

        private Matrix heightMatrix = new Matrix();
        private Matrix widthMatrix = new Matrix();

        /**
         * The top rect spans y 0 to h/2 and the bottom rect is the same rect shifted up by h/2;
         * w=60, h=90 gives (-30,0,30,45) and (-30,-45,30,0).
         */
        public void setSize(int w, int h) {

            Rect bounds = new Rect(-w/2, 0, w/2, h/2);
            topBounds.set(bounds);
            bottomBounds.set(bounds);
            bottomBounds.offset(0, -h /2);

        }

        /**
         * Wraps to the first character, so with the six tens characters index 5 goes to 0.
         */
        public void nextDigit() {
            digitIndex += 1;
            if (digitIndex >= chars.length) {
                digitIndex = 0;
            }
        }

        public void setAngle(int angle) {
            this.angle = angle;
            MatrixHelper.setRotationX(baseMatrix, angle);
        }

        public void setDigit(int digit) {
            // Any value not below chars.length falls back to index 0.
            digitIndex = digit >= chars.length ? 0 : digit;
        }
    }


    Context context;
    private Flap flapOne;
    private Flap flapTwo;
    private Flap flapThree;
    private Paint textPaint;
    private Paint dividerPaint;
    private Paint backgroundPaint;
    private FlipAnimator animator;
    private boolean useForwardAnimation = false;
    /**
     * Flaps are drawn in list order, so each later flap paints over the earlier ones.
     */
    private List<Flap> flaps = new ArrayList<Flap>(3);
    /**
     * Moves the origin to the view centre; it is set in onSizeChanged and is identity before then.
     */
    private Matrix transform = new Matrix();

    private int cornerSize = 0;

    private Rect textBounds = new Rect();
    /**
     * Pixels added to the reference text width and height when sizing the flaps.
     */
    private int padding = 5;
    private char[] chars = new char[] {
            '0', '1', '2', '3', '4', '5', '6', '7', '8', '9'
    };

    public TabDigit(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    private void measureReferenceText(Rect bounds) {
        // The glyph "8" is the reference for both flap sizing and glyph centring.
        textPaint.getTextBounds("8", 0, 1, bounds);
    }

    public TabDigit(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs);
    }

    /* MEASURING */
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        measureReferenceText(textBounds);
        // Flaps are resized on every measure, e.g. an "8" of 50 by 70 px with padding 5 gives 55
        // by 75 flaps and a wanted height of twice measureHeight.
        layoutFlaps(textBounds.width() + padding, textBounds.height() + padding);

        int flapWidth = flapThree.measureWidth();
        int flapHeight = flapThree.measureHeight() * 2;

        int width = resolveSize(flapWidth, widthMeasureSpec);
        int height = resolveSize(flapHeight, heightMeasureSpec);
        setMeasuredDimension(width, height);

    }

    private void drawDivider(Canvas canvas) {
        canvas.save();
        canvas.concat(transform);

        // After the centring transform, y 0 is the hinge, so the line runs across the middle on
        // top of the flaps.
        canvas.drawLine(-canvas.getWidth()/2, 0, canvas.getWidth()/2, 0, dividerPaint);

        canvas.restore();
    }

    private void drawFlaps(Canvas canvas) {
        // draw all flaps
        for(Flap flap : flaps) {
            flap.draw(canvas);
        }
    }

    private void initPaints() {
        textPaint = new Paint();
        textPaint.setAntiAlias(true);
        textPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        textPaint.setColor(Color.WHITE);

        //bold font
        textPaint.setFakeBoldText(true);

        //text font
        Typeface typeface = Typeface.createFromAsset(
                context.getAssets(),
                "fonts/regular.otf"
        );
        textPaint.setTypeface(typeface);

        dividerPaint = new Paint();
        dividerPaint.setAntiAlias(true);
        dividerPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        dividerPaint.setColor(Color.parseColor("#0D1939"));
        dividerPaint.setStrokeWidth(8);

        backgroundPaint = new Paint();
        backgroundPaint.setAntiAlias(true);
        backgroundPaint.setColor(Color.BLACK);
    }

    private void layoutFlaps(int w, int h) {
        for (Flap flap : flaps) {
            flap.setSize(w, h);
        }
    }

    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // Only a real size change rebuilds the transform, which keeps the origin at the centre.
        if ((w != oldw) || (h != oldh)) {
            updateTransform();
        }
    }

    private void updateTransform() {
        transform.reset();
        int originY = getHeight() / 2;
        int originX = getWidth() / 2;
        // Y is negated because the Camera's Y axis points up while the canvas's Y axis points
        // down.
        MatrixHelper.setTranslation(transform, originX, -originY, 0);
    }

    private void setInternalChar(int digit) {
        // All three flaps take the same index, so an idle digit shows one character.
        for (Flap flap : flaps) {
            flap.setDigit(digit);
        }
    }

    public int getBackgroundColor() {
        return backgroundPaint.getColor();
    }

    public char[] getChars() {
        return chars;
    }

    public int getCornerSize() {
        return cornerSize;
    }

    public int getPadding() {
        return padding;
    }

    public int getTextColor() {
        return textPaint.getColor();
    }

    public int getTextSize() {
        return (int) textPaint.getTextSize();
    }

    public void init(Context context, AttributeSet attrs) {

        this.context = context;

        //init paints
        initPaints();

        /* ATTRIBUTES */
        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.TabDigit,
                0, 0);

        final int count = array.getIndexCount();

        // The dimension sentinels are -1 and the colour sentinels 1: a dimension is applied only
        // when positive and a colour only when below 1.
        int tempPadding = -1;
        int tempTextSize = -1;
        int tempCornerSize = -1;
        int tempTextColor = 1;
        int tempBackgroundColor = 1;
        boolean tempUseForwardAnimation = false;

        // attribute indices: 0 background color, 1 corner size, 2 padding,
        // 3 forward animation, 4 text color, 5 text size
        for (int i = 0; i < count; ++i) {
            int attr = array.getIndex(i);

            if (attr == 5) {
                tempTextSize = array.getDimensionPixelSize(attr, -1);
            } else if (attr == 2) {
                tempPadding = array.getDimensionPixelSize(attr, -1);
            } else if (attr == 1) {
                tempCornerSize = array.getDimensionPixelSize(attr, -1);
            } else if (attr == 4) {
                tempTextColor = array.getColor(attr, 1);
            } else if (attr == 0) {
                tempBackgroundColor = array.getColor(attr, 1);
            } else if (attr == 3) {
                tempUseForwardAnimation = array.getBoolean(attr, false);
            }
        }

        array.recycle();

        // check values
        if (tempPadding > 0) padding = tempPadding;

        if (tempTextSize > 0) textPaint.setTextSize(tempTextSize);

        if (tempCornerSize > 0) cornerSize = tempCornerSize;

        if (tempTextColor < 1) textPaint.setColor(tempTextColor);

        if (tempBackgroundColor < 1)  backgroundPaint.setColor(tempBackgroundColor);

        // animation
        useForwardAnimation = tempUseForwardAnimation;
        useForwardAnimation = true;

        setupFlaps();
    }

    public void setupFlaps() {

        // Clearing first lets setupFlaps run again without piling up flaps.
        flaps.clear();

            flapOne = new Flap();
        // flapOne starts at 180 degrees and the others at 0; the animator receives them as the
        // static, top and flipping flap in that order.
        flapOne.setAngle(180);
            flaps.add(flapOne);

            flapTwo = new Flap();
            flaps.add(flapTwo);

            flapThree = new Flap();
            flaps.add(flapThree);

        if (useForwardAnimation) {
            animator = new ForwardFlipAnimator(flapOne, flapTwo, flapThree);
        } else {
            animator = new BackwardFlipAnimator(flapOne, flapTwo, flapThree);
        }

        // init runs once the animator exists; the forward one lays the flipping flap down at 180.
        animator.init();

        // start every flap at the first character
        setInternalChar(0);
    }

    public void startFlip() {
        // start() finishes any flip still in progress and then stamps a new start time; invalidate
        // makes onDraw keep the tick loop running.
        animator.start();
        invalidate();
    }

    protected void onDraw(Canvas canvas) {
        drawFlaps(canvas);
        drawDivider(canvas);

        long desiredDelay = 40;
        // Each draw posts run() 40 ms ahead and run() invalidates, which gives a redraw about
        // every 40 ms even when the animator is idle, because tick() simply returns then.
        ViewCompat.postOnAnimationDelayed(this, this, desiredDelay);
    }

    public void finishFlip() {
        // Brings any running flip to its final state at once and redraws.
        animator.finish();
        invalidate();
    }

    public void run() {
        animator.tick();
        invalidate();
    }

    /**
     * Only changes the flap paint and does not invalidate, so the change shows on the next redraw.
     */
    public void setBackgroundColor(int backgroundColor) {
        this.backgroundPaint.setColor(backgroundColor);
    }

    public void setChar(int digit) {
        // digit is an index into chars, not the character to show.
        setInternalChar(digit);
        invalidate();
    }

    public void setChars(char[] chars) {
        // Flaps whose index is beyond the new set fall back to index 0; the view is not invalidated.
        this.chars = chars;
        for (Flap flap : flaps) {
            flap.setDigit(flap.digitIndex);
        }
    }

    public void setCornerSize(int cornerSize) {
        this.cornerSize = cornerSize;
        invalidate();
    }

    public void setDividerColor(int dividerColor) {
        this.dividerPaint.setColor(dividerColor);
    }

    public void setPadding(int padding) {
        // Padding feeds the flap sizes in onMeasure, so a new layout pass is requested.
        this.padding = padding;
        requestLayout();
    }

    public void setTextColor(int textColor) {
        this.textPaint.setColor(textColor);
    }

    public void setTextSize(int textSize) {
        // Text size is in pixels and drives the measured size, hence requestLayout.
        this.textPaint.setTextSize(textSize);
        requestLayout();
    }

}
