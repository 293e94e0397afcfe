/*
 * A RelativeLayout that holds a ViewPager with its fragment list and turns the pager to a page
 * only when the list covers that index.
 */
package com.rallevel.calendar.fragment;

import android.widget.RelativeLayout;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import java.util.List;

public class FragmentPagerLayout extends RelativeLayout {

	ViewPager viewPager;

	List<Fragment> fragments;

	/**
	 * Nothing happens when the fragment list is null or the index is at or past its size.
	 */
	public void setCurrentItem(int item) {
		if ((fragments != null) && (fragments.size() > item)) {
			viewPager.setCurrentItem(item);
		}
	}

	protected FragmentPagerLayout() {
		super(null);
	}

}
