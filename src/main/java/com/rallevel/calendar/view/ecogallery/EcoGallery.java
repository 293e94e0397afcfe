package com.rallevel.calendar.view.ecogallery;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.SpinnerAdapter;

/**
 * Horizontal gallery of theme previews on the widget configure screens (id gallery).
 */
public class EcoGallery extends EcoAdapterView<SpinnerAdapter> {

    public EcoGallery(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
