/*
 * Root layout that reports each size change to an optional listener and then stores the new width
 * and height through AppUtils.saveScreenSize.
 */
package com.rallevel.calendar.infopanel;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.rallevel.calendar.utils.AppUtils;

public class MainFrame extends RelativeLayout {
    /**
     * Public field set by the owner; while it is null, size changes are only saved.
     */
    public OnSizeChangedListener sizeListener;

    public MainFrame(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (sizeListener != null) {
            sizeListener.onSizeChanged2(w, h, oldw, oldh);
        }
        AppUtils.saveScreenSize(getContext(), w, h);
    }

    public interface OnSizeChangedListener {
        void onSizeChanged2(int w, int h, int oldw, int oldh);
    }

}
