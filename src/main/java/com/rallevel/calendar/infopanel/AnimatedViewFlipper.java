/*
 * Stacks pages in a FrameLayout and shows one at a time, hiding the rest as INVISIBLE. addPage and
 * the showNext variants all go through setDisplayedChild. It wraps the requested index into range
 * and stores it in currentIndex. showChildAt then sets each child's visibility and starts the in
 * and out animations that were set beforehand with setInAnimation and setOutAnimation. getNextView
 * assumes the other page is child 0 or 1, which suits a two-page setup.
 */
package com.rallevel.calendar.infopanel;

import android.content.Context;
import android.view.View;
import android.view.animation.Animation;
import android.widget.FrameLayout;

public class AnimatedViewFlipper extends FrameLayout {
   private Animation inAnimation = null;
   private Animation outAnimation = null;

   public AnimatedViewFlipper(Context context) {
      super(context);
   }

   public void setCatch(boolean flag) {
   }

   /**
    * Each new page becomes current, so after adding two pages currentIndex is 1 and child 0 is
    * hidden.
    */
   public void addPage(View view){
      addView(view);
      if (getChildCount()==1){
         view.setVisibility(VISIBLE);
      } else {
         view.setVisibility(INVISIBLE);
      }
      setDisplayedChild(getChildCount() - 1, false,null);
   }

   public void showNext(){
      setDisplayedChild(currentIndex + 1, true,null);
   }

   public void showNextWithCallback(final Runnable runnable){
         setDisplayedChild(currentIndex + 1, true,runnable);
   }

   /**
    * The runnable only runs from the in animation's end listener, so with animation off or no in
    * animation set it is never called; the listener is installed on the shared Animation object
    * each time, replacing the previous one.
    */
   private void showChildAt(final int index, boolean useAnimation, final Runnable runnable) {
      final int childCount = getChildCount();
      for (int i = 0; i < childCount; i++) {
         final View child = getChildAt(i);
         if (i==index){
            if (useAnimation && inAnimation!=null){
               inAnimation.setAnimationListener(new Animation.AnimationListener() {
                  @Override
                  public void onAnimationStart(Animation animation) {

                  }

                  @Override
                  public void onAnimationEnd(Animation animation) {
                     if (runnable!=null){
                        runnable.run();
                     }
                  }

                  @Override
                  public void onAnimationRepeat(Animation animation) {

                  }
               });
               child.startAnimation(this.inAnimation);
            }
            child.setVisibility(VISIBLE);
         } else {
            // Only a child that was visible plays the out animation; a page that still holds the
            // in animation has it cleared before being hidden.
            if (useAnimation && this.outAnimation!=null && child.getVisibility() == View.VISIBLE) {
               child.startAnimation(this.outAnimation);
            } else if (child.getAnimation() == this.inAnimation) {
               child.clearAnimation();
            }
            child.setVisibility(View.INVISIBLE);
         }
      }
   }

   int currentIndex = 0;
   /**
    * Out-of-range indices wrap: with two pages, index 2 becomes 0 and -1 becomes 1, which is how
    * showNext alternates between them.
    */
   public void setDisplayedChild(int index,  boolean animate, Runnable runnable) {
      currentIndex = index;
      if (index >= getChildCount()) {
         currentIndex = 0;
      } else if (index < 0) {
         currentIndex = getChildCount() - 1;
      }
      // Focus is checked before the switch and requested again afterwards, so it stays within the
      // flipper when the focused page is hidden.
      boolean hadFocus = getFocusedChild() != null;
      showChildAt(currentIndex, animate,runnable);
      if (hadFocus) {
         requestFocus(FOCUS_FORWARD);
      }
   }

   public void showNextInstant(){
      setDisplayedChild(currentIndex + 1, false,null);
   }

   public View getCurrentView(){
      return getChildAt(currentIndex);
   }

   public Animation getInAnimation() {
      return inAnimation;
   }

   public View getNextView(){
      // Returns the page that is not current, assuming pages exist only at index 0 and 1.
      return getChildAt(this.currentIndex == 0 ? 1 : 0);
   }

   public Animation getOutAnimation() {
      return outAnimation;
   }

   protected void onSizeChanged(int w, int h, int oldw, int oldh) {
      super.onSizeChanged(w, h, oldw, oldh);
   }

   public void setBackgroundColor(int color) {
      super.setBackgroundColor(color);
   }

   public void setInAnimation(Animation anim) {
      inAnimation = anim;
   }

   public void setOutAnimation(Animation anim) {
      outAnimation = anim;
   }
}
