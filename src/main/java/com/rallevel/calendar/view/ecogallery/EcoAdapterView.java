package com.rallevel.calendar.view.ecogallery;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.Gallery;

/**
 * Adapter-view base of EcoGallery. The platform Gallery does the scrolling and view recycling;
 * this class gives its selection events in the EcoAdapterView form the configure screens use.
 */
public abstract class EcoAdapterView<T extends Adapter> extends Gallery {

    public EcoAdapterView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnItemSelectedListener(final OnItemSelectedListener listener) {
        super.setOnItemSelectedListener(listener == null ? null : new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                listener.onItemSelected(EcoAdapterView.this, view, position, id);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                listener.onNothingSelected(EcoAdapterView.this);
            }
        });
    }

    public interface OnItemSelectedListener {
        void onItemSelected(EcoAdapterView<?> parent, View view, int position, long id);

        void onNothingSelected(EcoAdapterView<?> parent);
    }
}
