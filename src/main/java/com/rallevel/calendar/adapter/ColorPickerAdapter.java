/*
 * Shows a fixed palette of hex color strings as swatches and tracks one selected color. Each bind
 * compares the swatch string with selectedColor: a match gets a 3dp inset and a skinned selection
 * background, and any other swatch gets no inset and a transparent background. A click stores the
 * swatch string, redraws every row, then reports the string and index to the listener. Matching is
 * exact string equality, so a preselected color written in a different case matches no swatch.
 */
package com.rallevel.calendar.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.rallevel.calendar.R;
import com.rallevel.calendar.base.SkinManager;
import com.rallevel.calendar.utils.AppUtils;
import com.rallevel.calendar.view.RoundAngleImageView;

/**
 * 日程颜色选择
 */

public class ColorPickerAdapter extends RecyclerView.Adapter<ColorPickerAdapter.ColorViewHolder> {

    /**
     * Array order fixes each swatch's position, which is the index reported to the listener and
     * the item count.
     */
    String[] colors = {"#fce6ed", "#facccb", "#f7bfff", "#ff94d5", "#ff6a86", "#c67666", "#ecdca0",
    "#ffce5a", "#ff9f65", "#baacbb", "#496ced", "#b36aeb", "#b4e4a3", "#6bd38c", "#65ccd9", "#a8b9df",
    "#719cff", "#896ca0"};
    /**
     * May be null, in which case no swatch is highlighted.
     */
    String selectedColor;
    private OnColorSelectListener listener;
    /**
     * Screen density from AppUtils, used to turn 3dp into pixels; with density 2.0 each margin is
     * (int) 6.0 = 6 px.
     */
    float density;

    @Override
    public int getItemCount() {
        return colors.length;
    }

    @Override
    public void onBindViewHolder(ColorViewHolder holder, @SuppressLint("RecyclerView") final int position) {
        String color = colors[position];
        holder.colorView.setBackgroundColor(Color.parseColor(color));
        
        // Calling equals on the palette string keeps a null selectedColor safe from a
        // NullPointerException.
        if (color.equals(selectedColor)){
            // Both branches set margins and background because holders are reused; without the
            // reset, a recycled selected holder would keep its inset.
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) holder.colorView.getLayoutParams();
            params.setMargins((int)(3 * density), (int)(3 * density), (int)(3 * density), (int)(3 * density));
            holder.colorView.setLayoutParams(params);
            
            holder.itemLayout.setBackground(SkinManager.getInstance().getSkinDrawable("schedule_color_item_select_bg", R.drawable.schedule_color_item_select_bg));
        }else {
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) holder.colorView.getLayoutParams();
            params.setMargins(0, 0, 0, 0);
            holder.colorView.setLayoutParams(params);
            
            holder.itemLayout.setBackgroundColor(Color.TRANSPARENT);
        }

        // A new listener is attached on each bind, capturing the position of that bind.
        holder.itemLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public synchronized void onClick(View vItem) {
                selectedColor = colors[position];
                // Rebinding every row is what clears the highlight from the previously selected
                // swatch.
                notifyDataSetChanged();
                if (listener != null) {
                    listener.onColorSelected(colors[position], position);
                }
            }
        });
        
    }

    public ColorPickerAdapter(Context context, String selectColor, OnColorSelectListener listener) {
        this.listener = listener;
        density = AppUtils.getDensity(context);
        selectedColor = selectColor;
    }

    @Override
    public ColorPickerAdapter.ColorViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.schedule_color_item_layout, parent, false);
        return new ColorViewHolder(v);
    }

    public class ColorViewHolder extends RecyclerView.ViewHolder {

        public RelativeLayout itemLayout;
        public RoundAngleImageView colorView;

        public ColorViewHolder(View itemView) {
            super(itemView);

            itemLayout = (RelativeLayout) itemView.findViewById(R.id.item_layout);
            colorView = (RoundAngleImageView) itemView.findViewById(R.id.color_text);
        }

    }

    /**
     * Receives the chosen hex string and its index in colors.
     */
    public interface OnColorSelectListener {
        public void onColorSelected(String color, int position);
    }
}
