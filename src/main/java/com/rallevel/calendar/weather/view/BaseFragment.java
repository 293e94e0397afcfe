package com.rallevel.calendar.weather.view;

import android.view.View;

import androidx.fragment.app.Fragment;

/**
 * Base of the pager pages. onVisibilityChanged reports when the page comes into or goes out of
 * the user's view: the pager's visible hint while the fragment is resumed, and resume/pause of
 * the visible page.
 */
public abstract class BaseFragment extends Fragment {
    protected View rootView;

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        boolean changed = getUserVisibleHint() != isVisibleToUser;
        super.setUserVisibleHint(isVisibleToUser);
        if (changed && isResumed()) {
            onVisibilityChanged(isVisibleToUser);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (getUserVisibleHint()) {
            onVisibilityChanged(true);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (getUserVisibleHint()) {
            onVisibilityChanged(false);
        }
    }

    protected void onVisibilityChanged(boolean visible) {
    }
}
