/*
 * Shrinks and fades ViewPager pages by their distance from the centre; setEffectsEnabled turns
 * either effect off.
 */
package com.rallevel.calendar.view;

import android.view.View;

import androidx.viewpager.widget.ViewPager;

public class DepthPageTransformer implements ViewPager.PageTransformer {
  private boolean fadeEnabled = true;
  private boolean scaleEnabled = true;

  @Override
  public void transformPage(View view, float position) {
    if (position < -1) {
      position = -1;
    } else if (position > 1) {
      position = 1;
    }

    // tempScale is 1 - |position| after clamping, so a centred page gets full size and opacity and
    // a page one slot away gets 0.8 scale and 0.7 alpha; position 0.5 gives 0.9 and 0.85.
    float tempScale = position < 0 ? 1 + position : 1 - position;

    if (scaleEnabled) {
      float slope = 0.19999999f;
      float scaleValue = 0.8f + tempScale * slope;
      view.setScaleX(scaleValue);
      view.setScaleY(scaleValue);
    }
    if (fadeEnabled) {
      view.setAlpha(0.7f + tempScale * 0.3f);
    }
  }

  public void setEffectsEnabled(boolean fade, boolean scale) {
    this.fadeEnabled = fade;
    this.scaleEnabled = scale;
  }
}
