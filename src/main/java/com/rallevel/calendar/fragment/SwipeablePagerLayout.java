/*
 * A RelativeLayout around a ViewPager that decides for itself whether a child's request to block
 * touch interception goes up to its parents. Requests from children are only recorded. On each
 * move while one is recorded, this layout forwards "disallow" only for a clearly horizontal drag
 * from the touch-down point; otherwise it forwards "allow". Up or cancel clears the recorded
 * request. setCurrentItem turns the pager only to an index its fragment list covers.
 */
package com.rallevel.calendar.fragment;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

import androidx.core.view.MotionEventCompat;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import java.util.List;

public class SwipeablePagerLayout extends RelativeLayout {

	private int pointerId;
	private float startY;
	private float startX;

	/**
	 * Holds the last value a child passed to requestDisallowInterceptTouchEvent.
	 */
	private boolean interceptDisallowed;

	ViewPager viewPager;
	List<Fragment> fragments;

	public void setCurrentItem(int item) {
		if ((fragments != null) && (fragments.size() > item)) {
			viewPager.setCurrentItem(item);
		}
	}

	/**
	 * Returns -1 when the pointer is not in this event, and callers treat -1 as "no position".
	 */
	private float getPointerX(MotionEvent ev, int pointerId) {
		int pointerIdx = MotionEventCompat.findPointerIndex(ev, pointerId);
		if (pointerIdx < 0) {
			return -1;
		}

		return MotionEventCompat.getX(ev, pointerIdx);
	}

	private float getPointerY(MotionEvent ev, int pointerId) {
		int pointerIdx = MotionEventCompat.findPointerIndex(ev, pointerId);
		if (pointerIdx < 0) {
			return -1;
		}

		return MotionEventCompat.getY(ev, pointerIdx);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// Remembers the first pointer's id so later moves read the same finger even if others
			// touch down.
			pointerId = MotionEventCompat.getPointerId(ev, 0);
			float x = getPointerX(ev, pointerId);
			if (x != -1) {
				startX = x;
			}

			float y = getPointerY(ev, pointerId);
			if (startY != -1) {
				startY = y;
			}

			break;
		case MotionEvent.ACTION_MOVE:
			if (interceptDisallowed) {
				float mx = getPointerX(ev, pointerId);
				float my = getPointerY(ev, pointerId);

				if ((startX != -1) && (mx != -1) && (startY != -1) && (my != -1)) {
					float absX = Math.abs(mx - startX);
					float absY = Math.abs(my - startY);
					// Blocking needs more than 500 px sideways, and 0.7 of that distance must beat
					// the vertical one. For example, dx 600 and dy 300 give 420 > 300, so it
					// blocks; dx 600 and dy 450 give 420 < 450, so the parents may intercept.
					if ((absX > 500) && (absX * 0.7f > absY)) {
						super.requestDisallowInterceptTouchEvent(true);
					} else {
						super.requestDisallowInterceptTouchEvent(false);
					}
				} else {
					super.requestDisallowInterceptTouchEvent(false);
				}
			}

			break;
		case MotionEvent.ACTION_CANCEL:
		case MotionEvent.ACTION_UP:
			if ((ev.getAction() == MotionEvent.ACTION_UP) || (ev.getAction() == MotionEvent.ACTION_CANCEL)) {
				interceptDisallowed = false;
			}
			break;
		default:
			break;
		}

		return super.dispatchTouchEvent(ev);
	}

	/**
	 * Records the child's request and does not forward it; only dispatchTouchEvent passes a
	 * decision to the parent chain through super.
	 */
	@Override
	public void requestDisallowInterceptTouchEvent(boolean disallowIntercept) {
		interceptDisallowed = disallowIntercept;
	}

	protected SwipeablePagerLayout() {
		super(null);
	}

	public SwipeablePagerLayout(Context context) {
		super(context);
	}

	public SwipeablePagerLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

}
