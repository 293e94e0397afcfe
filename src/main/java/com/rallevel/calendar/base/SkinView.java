/*
 * Pairs an inflated view with the resource attributes recorded for it and, on apply, fetches each
 * value through SkinManager, which returns the skin's resource of the same entry name or the app's
 * own. The factory calls apply whenever a skin changes.
 */
package com.rallevel.calendar.base;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.TextView;

import java.util.List;

public class SkinView {
    private View view;
    private List<ResourceAttribute> attributes;

    public SkinView(View view, List<ResourceAttribute> attributes) {
        this.view = view;
        this.attributes = attributes;
    }

    /**
     * background takes color types as a solid color and drawable types as a drawable; textColor
     * applies only to TextViews with a color type, and other type names are left alone.
     */
    public void apply() {
        if (view == null || attributes == null) {
            return;
        }

        for (ResourceAttribute attr : attributes) {
            String attrName = attr.getName();
            String typeName = attr.getType();
            String entryName = attr.getEntryName();
            int resId = attr.getResId();

            if ("background".equals(attrName)) {
                if ("color".equals(typeName)) {
                    int colorValue = SkinManager.getInstance().getSkinColor(entryName, resId);
                    view.setBackgroundColor(colorValue);
                } else if ("drawable".equals(typeName)) {
                    Drawable drawable = SkinManager.getInstance().getSkinDrawable(entryName, resId);
                    view.setBackground(drawable);
                }
            }
            else if ("textColor".equals(attrName)) {
                if (view instanceof TextView &&
                        "color".equals(typeName)) {
                    int colorValue = SkinManager.getInstance().getSkinColor(entryName, resId);
                    ((TextView) view).setTextColor(colorValue);
                }
            }
        }
    }
}
