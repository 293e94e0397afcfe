/*
 * Pull-to-refresh header for the tkrefreshlayout library, made of one centred icon in a
 * FrameLayout. While the user pulls, the icon grows from nothing to full size and turns by half a
 * turn times the pull fraction. startAnim then spins it endlessly, and reset stops the spin and
 * zeroes the angle. onFinish reports completion at once, with no closing animation.
 */
package com.rallevel.calendar.weather.entities;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.rallevel.calendar.R;
import com.lcodecore.tkrefreshlayout.IHeaderView;
import com.lcodecore.tkrefreshlayout.OnAnimEndListener;

public class RefreshHeaderView extends FrameLayout implements IHeaderView {

  private ImageView imageView;
  private int size;
  private RotateAnimation rotateAnimation;
  private Context context;

  public RefreshHeaderView(Context context) {
    this(context, null);
  }

  public RefreshHeaderView(Context context, AttributeSet attrs) {
    this(context, attrs, 0);
  }

  public RefreshHeaderView(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    this.context = context;
    initView();
  }

  private void initView() {

    // size goes straight into LayoutParams, which takes pixels, so the icon is 64 pixels and its
    // physical size varies with screen density.
    size = 64;
    imageView = new ImageView(context);
    FrameLayout.LayoutParams params = new LayoutParams(size, size);
    params.gravity = Gravity.CENTER;
    imageView.setLayoutParams(params);
    imageView.setImageResource(R.drawable.weather0);
    // Scale 0 hides the icon until the first pull callback sets a fraction.
    imageView.setScaleX(0);
    imageView.setScaleY(0);
    this.addView(imageView);
    // The rotation is still 0 here, so the animation turns from 0 to 360 degrees around the icon's
    // centre, with pivots at 0.5 of its own size.
    rotateAnimation = new RotateAnimation(imageView.getRotation(),
        imageView.getRotation() + 360,
        RotateAnimation.RELATIVE_TO_SELF, 0.5f,
        RotateAnimation.RELATIVE_TO_SELF, 0.5f);

    rotateAnimation.setInterpolator(new LinearInterpolator());
    // It repeats without end, at 2000 ms per turn with a linear interpolator, until reset calls
    // clearAnimation.
    rotateAnimation.setRepeatCount(Animation.INFINITE);
    rotateAnimation.setRepeatMode(Animation.RESTART);
    rotateAnimation.setFillAfter(true);
    rotateAnimation.setDuration(2000);
  }
  
  @Override
  public View getView() {
    return this;
  }

  @Override
  public void startAnim(float maxHeadHeight, float headHeight) {
    imageView.startAnimation(rotateAnimation);
  }

  @Override
  public void onPullingDown(float fraction, float maxHeadHeight, float headHeight) {
    imageView.setScaleX(fraction);
    imageView.setScaleY(fraction);
    // Example: a fraction of 0.5 gives half size and 90 degrees, and a fraction of 1 gives full
    // size and 180 degrees.
    imageView.setRotation(fraction * 180);
  }

  @Override
  public void reset() {
    // Only the rotation and the spin are reset; the scale stays as it was until the next pull
    // callback sets it.
    imageView.setRotation(0);
    imageView.clearAnimation();
  }

  /**
   * Works the same as onPullingDown, but fractions above 1.0 are ignored. The icon keeps the size and angle
   * from the last fraction at or below 1.
   */
  @Override
  public void onPullReleasing(float fraction, float maxHeadHeight, float headHeight) {
    if (fraction <= 1.0f) {
      imageView.setScaleX(fraction);
      imageView.setScaleY(fraction);
      imageView.setRotation(fraction * 180);
    }
  }

  @Override
  public void onFinish(OnAnimEndListener completeListener) {
    // The listener is called directly, so it must not be null; completion is signalled without
    // waiting for any animation.
    completeListener.onAnimEnd();
  }

  /**
   * ImageView.setColorFilter(int) tints the icon with the given colour in SRC_ATOP mode.
   */
  public void setRefreshHeaderColorFilter(int color){
    imageView.setColorFilter(color);
  }

}
