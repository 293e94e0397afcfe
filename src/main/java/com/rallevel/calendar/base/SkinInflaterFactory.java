/*
 * Layout inflater factory that creates each view itself and records the views whose background or
 * textColor attributes reference resources, keeping each resource's id, type and entry name. The
 * recorded SkinViews are applied at once when a skin is enabled, and again on every applySkin
 * call, which swaps in colors and drawables from the current skin.
 */
package com.rallevel.calendar.base;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class SkinInflaterFactory implements LayoutInflater.Factory{
    /**
     * Grows with every matching attribute of every inflated view and is never cleared, so it keeps
     * its views for the factory's lifetime.
     */
    private List<SkinView> skinViews = new ArrayList<SkinView>();

    private void collectSkinAttributes(View view, Context context, AttributeSet attrs) {
        // One list per view, shared by every SkinView created below for it; a view with both
        // background and textColor is registered twice, and each registration applies both
        // attributes.
        List<ResourceAttribute> attrList = new ArrayList<ResourceAttribute>();
        int n = attrs.getAttributeCount();
        for (int i = 0; i < n; i++) {
            String key = attrs.getAttributeName(i);
            String value = attrs.getAttributeValue(i);
            if (isSkinAttribute(key)) {
                // In a compiled layout a resource reference reads as "@" followed by the decimal
                // id; literal values are skipped.
                if (value.startsWith("@")) {
                    try {
                        // A non-numeric id or an unknown resource throws into the empty catch, so
                        // only this attribute is skipped.
                        int resId = Integer.parseInt(value.substring(1));
                        String entryName = context.getResources().getResourceEntryName(resId);
                        String typeName = context.getResources().getResourceTypeName(resId);
                        ResourceAttribute resourceAttr = new ResourceAttribute(key, typeName, entryName, resId);
                        attrList.add(resourceAttr);

                        SkinView skinView = new SkinView(view, attrList);
                        if (SkinManager.getInstance().isSkinEnabled()) {
                            skinView.apply();
                        }
                        skinViews.add(skinView);
                    } catch (Exception e ) {}

                }
            }
        }
    }

    /**
     * Follows the inflater's lookup for bare tag names: android.view. only for "View", then
     * android.widget., then android.webkit.; qualified names are created as given. Any failure
     * yields null.
     */
    private View createViewByName(String name, Context context, AttributeSet attrs) {
        View view = null;
        try {
            if (-1 == name.indexOf('.')) {
                if ("View".equals(name)) {
                    view = LayoutInflater.from(context).createView(name, "android.view.", attrs);
                }
                if (view == null) {
                    try {
                        view = LayoutInflater.from(context).createView(name, "android.widget.", attrs);
                    } catch (Exception e) {
                    }
                }
                if (view == null) {
                    view = LayoutInflater.from(context).createView(name, "android.webkit.", attrs);
                }
            } else {
                view = LayoutInflater.from(context).createView(name, null, attrs);
            }
        } catch (Exception e) {
        }
        return view;
    }

    private boolean isSkinAttribute(String attrName) {
        if ("background".equals(attrName)
                || "textColor".equals(attrName)) {
            return true;
        }

        return false;
    }

    public void applySkin() {
        for(SkinView view : skinViews) {
            view.apply();
        }
    }

    @Override
    public View onCreateView(String name, Context context, AttributeSet attrs) {
        // Returning null lets LayoutInflater create the view its own way, and then none of its
        // attributes are recorded.
        View view = createViewByName(name, context, attrs);
        if (view != null) {
            collectSkinAttributes(view, context, attrs);
        }

        return view;
    }
}
