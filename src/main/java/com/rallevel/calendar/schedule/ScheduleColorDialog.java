/*
 * Shows a full-width, bottom-anchored dialog with a six-column grid of colors, starting from the
 * color passed in. Each tap on a non-empty color updates selectedColor and reports it at once
 * through onColorSelected. The confirm button saves selectedColor into CalendarPreferences,
 * reports it through onColorConfirmed and dismisses; cancel only dismisses. A listener must be set
 * through setColorListener before the user taps a color or confirms, since both paths call it.
 */
package com.rallevel.calendar.schedule;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.rallevel.calendar.R;
import com.rallevel.calendar.adapter.ColorPickerAdapter;
import com.rallevel.calendar.settings.CalendarPreferences;
import com.rallevel.calendar.weather.util.StringUtils;

/**
 * Dialog for picking the color of schedules
 */
public class ScheduleColorDialog extends Dialog {

    Context context;
    ColorPickerAdapter adapter;
    /**
     * Holds the initial color until the user picks another; the confirm button saves whatever is
     * here at that moment.
     */
    String selectedColor;
    private ColorSelectListener listener;
    CalendarPreferences settings;

    public ScheduleColorDialog(Context context, String color) {
        super(context);
        this.context = context;
        selectedColor = color;

        // Runs at construction, so the layout and its listeners exist before show() is called.
        setupViews();
    }

    private void setupViews() {
        settings = new CalendarPreferences(context);
        setCanceledOnTouchOutside(true);
        // Must come before setContentView, because Android rejects window features requested after
        // the content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setCanceledOnTouchOutside(true);

        setContentView(R.layout.schedule_color_dialog_layout);
        final Window window = getWindow();
        window.setBackgroundDrawableResource(android.R.color.transparent);

        WindowManager.LayoutParams wlp = window.getAttributes();
        //get layout param from window
        wlp.width = WindowManager.LayoutParams.MATCH_PARENT;
        wlp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        wlp.gravity = Gravity.BOTTOM;

        adapter = new ColorPickerAdapter(this.context, selectedColor, new ColorPickerAdapter.OnColorSelectListener() {
            @Override
            public void onColorSelected(String color,int position) {
                // Empty colors from the adapter are ignored, so selectedColor keeps its last value
                // and no callback fires.
                if(!StringUtils.isEmpty(color)){
                    selectedColor = color;
                    listener.onColorSelected(color);
                }
            }
        });
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.color_recycler);
        // With six columns, a palette of 18 colors fills three rows.
        recyclerView.setLayoutManager(new GridLayoutManager(getContext(), 6));
        recyclerView.setHasFixedSize(true);
        recyclerView.setAdapter(adapter);

        TextView sure = (TextView) findViewById(R.id.positiveButton);
        TextView cancel = (TextView) findViewById(R.id.negativeButton);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        sure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The choice is stored only here, so picking a color and then pressing cancel
                // leaves the saved color unchanged.
                settings.setScheduleColor(selectedColor);
                listener.onColorConfirmed(selectedColor);
                dismiss();
            }
        });
    }

    public ScheduleColorDialog setColorListener(ColorSelectListener listener) {
        this.listener = listener;
        // Returns the dialog so calls can be chained, as in new ScheduleColorDialog(ctx,
        // color).setColorListener(l).show().
        return this;
    }

    public interface ColorSelectListener {
        public void onColorSelected(String selectedColor);
        public void onColorConfirmed(String selectedColor);
    }
}
