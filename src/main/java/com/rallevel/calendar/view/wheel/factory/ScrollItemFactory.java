package com.rallevel.calendar.view.wheel.factory;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.rallevel.calendar.XzQueryActivity;

/**
 * Rows of a ScrollPickerView: one centred line of text, with the row's data item in its tag
 * (null on the blank rows around the list).
 */
public class ScrollItemFactory {
    public static final int TEXT_COLOR = Color.parseColor("#999999");

    public View createView(Context context) {
        TextView view = new TextView(context);
        view.setGravity(Gravity.CENTER);
        view.setTextSize(16);
        view.setTextColor(TEXT_COLOR);
        return view;
    }

    /**
     * A zodiac sign shows its name and dates; any other item its toString().
     */
    public void bindView(View view, Object item) {
        view.setTag(item);
        String text = "";
        if (item instanceof XzQueryActivity.ZodiacItem) {
            XzQueryActivity.ZodiacItem sign = (XzQueryActivity.ZodiacItem) item;
            text = sign.name + "  " + sign.dateRange;
        } else if (item != null) {
            text = item.toString();
        }
        ((TextView) view).setText(text);
    }
}
