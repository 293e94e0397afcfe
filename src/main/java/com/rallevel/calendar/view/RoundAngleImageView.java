package com.rallevel.calendar.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The rounded colour swatch of the schedule colour picker: its background colour is drawn with
 * rounded corners.
 */
public class RoundAngleImageView extends RoundImageView {

    public RoundAngleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
