/*
 * Turns touches on a RecyclerView into item click and long-click callbacks by passing each
 * intercepted event through a gesture detector. The detector is built lazily on the first
 * intercepted event, because it needs the RecyclerView's Context. A long press reports the child
 * under the finger. A click is reported only on the up event of a double tap, while single taps
 * return false and are left to the RecyclerView. Positions are layout positions taken from
 * getChildLayoutPosition.
 */
package com.rallevel.calendar.weather.entities;

import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import androidx.core.view.GestureDetectorCompat;
import androidx.recyclerview.widget.RecyclerView;

public class RecyclerClickListener extends RecyclerView.SimpleOnItemTouchListener {

  /**
   * Each callback below checks this for null, so a null listener just means touches are ignored.
   */
  private OnItemClickListener listener;

  /**
   * Stays null until the first onInterceptTouchEvent.
   */
  private GestureDetectorCompat gestureDetector;

  public RecyclerClickListener(OnItemClickListener listener) {
    this.listener = listener;
  }

  ///////////////////////////////////////////////////////////////////////////
  // Private
  ///////////////////////////////////////////////////////////////////////////

  private void setupGestureDetector(final RecyclerView recyclerView) {
    // The detector keeps the RecyclerView passed on its first use. If this listener is later
    // attached to another RecyclerView, hits are still looked up in the first one.
    gestureDetector = new GestureDetectorCompat(recyclerView.getContext(), new GestureDetector.SimpleOnGestureListener() {

      @Override
      public boolean onSingleTapUp(MotionEvent e) {
        // Returning false leaves single taps unconsumed, so they do not trigger onItemClick.
        return false;
      }

      @Override
      public void onLongPress(MotionEvent e) {
        // findChildViewUnder returns null for a touch between or outside items, and no callback
        // fires then.
        View view = recyclerView.findChildViewUnder(e.getX(), e.getY());
        if (view != null && listener != null) {
          listener.onItemLongClick(view, recyclerView.getChildLayoutPosition(view));
        }
      }

      @Override
      public boolean onDoubleTapEvent(MotionEvent e) {
        // onDoubleTapEvent is called for the down, move and up events of the second tap. Acting
        // only on ACTION_UP fires onItemClick once per double tap.
        if (e.getAction() == MotionEvent.ACTION_UP) {
          View view = recyclerView.findChildViewUnder(e.getX(), e.getY());
          if (view != null && listener != null) {
            listener.onItemClick(view, recyclerView.getChildLayoutPosition(view));
            return true;
          }
        }
        return false;
      }
    });
  }

  ///////////////////////////////////////////////////////////////////////////
  // RecyclerView.SimpleOnItemTouchListener override methods
  ///////////////////////////////////////////////////////////////////////////

  @Override
  public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
    if (gestureDetector == null) {
      setupGestureDetector(rv);
    }

    // A true result, from a double-tap up event, makes the RecyclerView treat the event as
    // intercepted by this listener.
    return gestureDetector.onTouchEvent(e);
  }

  ///////////////////////////////////////////////////////////////////////////
  // Public
  ///////////////////////////////////////////////////////////////////////////

  public interface OnItemClickListener {
    /**
     * postion is a layout position as returned by getChildLayoutPosition.
     */
    void onItemClick(View v, int postion);
    void onItemLongClick(View v, int postion);
  }
}
