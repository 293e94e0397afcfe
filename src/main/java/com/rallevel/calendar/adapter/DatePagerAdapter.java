/*
 * Serves a list of DateViewPagerFragment pages to a fragment pager. The pager reads getCount for
 * the page total, then asks getItem for the fragment at each position and getPageTitle for that
 * page's tab label, which is the fragment's getDateType value. The list passed to the constructor
 * is held as given, so its order is the page order.
 */
package com.rallevel.calendar.adapter;

import android.util.Log;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.rallevel.calendar.fragment.DateViewPagerFragment;

import java.util.List;

public class DatePagerAdapter extends FragmentPagerAdapter {
    private List<DateViewPagerFragment> fragments;

    public DatePagerAdapter(FragmentManager fm, List<DateViewPagerFragment> fragments) {
        super(fm);
        this.fragments = fragments;
    }

    @Override
    public int getCount() {
        // A null list counts as zero. getPageTitle and getItem index the list directly, so position must be below
        // its size.
        return fragments != null ? fragments.size() : 0;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        Log.d("zxr", "adapter getPageTitle" + fragments.get(position).getDateType());
        return fragments.get(position).getDateType();
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }
}
