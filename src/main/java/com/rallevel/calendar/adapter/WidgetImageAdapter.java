/*
 * Supplies a grid or list view with one ImageView per drawable resource id in an int array, with
 * the view's background set to that resource. The layoutType given at construction picks which
 * item layout is inflated. An ImageHolder stored in each view's tag lets recycled views skip
 * findViewById.
 */
package com.rallevel.calendar.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.rallevel.calendar.R;

public class WidgetImageAdapter extends BaseAdapter {

    private int[] images;
    private LayoutInflater inflater;

    int layoutType = 0;

    public WidgetImageAdapter(int[] images, Context context, int layoutType) {
        this.images = images;
        this.inflater = LayoutInflater.from(context);
        this.layoutType = layoutType;
    }

    @Override
    public int getCount() {
        return images.length;
    }

    @Override
    public Object getItem(int position) {
        return images[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ImageHolder holder = null;
        if (convertView == null) {
            // A value of 2 selects the 2x2 layout, 3 the 4x2 clock layout, and any other value the
            // default layout; each of these layouts must hold an ImageView with id img.
            if (layoutType == 2) {
                convertView = inflater.inflate(R.layout.widget_img_adapter_layout2x2, null);
            } else if (layoutType == 3) {
                convertView = inflater.inflate(R.layout.widget_img_adapter_clock_layout4x2, null);
            } else {
                convertView = inflater.inflate(R.layout.widget_img_adapter_layout, null);
            }
            holder = new ImageHolder();
            holder.image = (ImageView) convertView.findViewById(R.id.img);
            convertView.setTag(holder);
        } else {
            holder = (ImageHolder) convertView.getTag();
        }
        // Position stays below images.length here, so the modulo leaves it unchanged.
        holder.image.setBackgroundResource(images[position % images.length]);

        return convertView;
    }

    class ImageHolder {
        ImageView image;
    }

}
