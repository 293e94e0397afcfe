package com.rallevel.calendar.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;

import androidx.core.content.ContextCompat;

import com.rallevel.calendar.R;

/**
 * Schedule text may start with an icon token "[name]". The token is drawn as the drawable of
 * that name; a name with no drawable gets a plain round mark in the main colour.
 */
public class TextIconHelper {

    /**
     * Length of the leading "[...]" token, brackets included; 0 when the text has none.
     */
    public static int getIconLength(String text) {
        if (text == null || !text.startsWith("[")) {
            return 0;
        }
        int end = text.indexOf(']');
        return end > 1 ? end + 1 : 0;
    }

    public static Drawable getIconDrawable(Context context, String icon) {
        String name = icon.substring(1, icon.length() - 1);
        int resId = context.getResources().getIdentifier(name, "drawable", context.getPackageName());
        if (resId != 0) {
            return ContextCompat.getDrawable(context, resId);
        }
        GradientDrawable mark = new GradientDrawable();
        mark.setShape(GradientDrawable.OVAL);
        mark.setColor(ContextCompat.getColor(context, R.color.main_color));
        return mark;
    }
}
