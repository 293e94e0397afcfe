/*
 * Binds an array of drawable names to a RecyclerView of icon items and reports taps by position.
 * Each name is resolved at bind time to a drawable id by reflection on the generated R.drawable
 * class, with a default portrait as fallback. The bound position is stored as the item view's tag,
 * and the holder's click handler reads it back and passes it to the listener set through
 * setOnIconSelectedListener.
 */
package com.rallevel.calendar.account.icon;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.rallevel.calendar.R;

import java.lang.reflect.Field;

public class AccountIconAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public interface OnIconSelectedListener {
        void onIconSelected(int position);
    }

    String[] iconNames;
    private OnIconSelectedListener iconSelectedListener;

    public AccountIconAdapter(Context context, String[] iconNames) {
        this.iconNames = iconNames;
    }

    @Override
    public int getItemCount() {
        return iconNames.length;
    }

    public void setOnIconSelectedListener(OnIconSelectedListener l) {
        this.iconSelectedListener = l;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.account_icon_item_layout, viewGroup, false);
        view.setTag(i);
        return new IconViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
        // Keeps RecyclerView from reusing this holder for another position.
        viewHolder.setIsRecyclable(false);
        IconViewHolder holder = (IconViewHolder) viewHolder;
        // This tag replaces the one set in onCreateViewHolder and is what onClick reads as the
        // position.
        viewHolder.itemView.setTag(i);
        try {
            // Resolve the drawable id by its field name in the resource class
            Class clz = R.drawable.class;
            // getField finds only public fields, so a name absent from R.drawable throws
            // NoSuchFieldException and lands in the fallback; the field is static, so the object
            // passed to getInt is ignored.
            Field field = clz.getField(iconNames[i]);
            holder.icon.setBackgroundResource(field.getInt(field));
        } catch (Exception e) {
            holder.icon.setBackgroundResource(R.drawable.account_head_portrait1);
        }
    }

    public class IconViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {
        public ImageView icon;

        public IconViewHolder(View itemView) {
            super(itemView);
            icon = (ImageView) itemView.findViewById(R.id.icon);
            TextView name = (TextView) itemView.findViewById(R.id.name);
            itemView.setOnClickListener(this);
            itemView.setOnLongClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // Positions at or beyond the array length are dropped, as are clicks made while no
            // listener is set.
            int position = (int) view.getTag();
            if (iconSelectedListener != null) {
                if (iconNames.length > position) {
                    iconSelectedListener.onIconSelected(position);
                }
            }
        }

        @Override
        public boolean onLongClick(View v) {
            // Returning false leaves the long press unconsumed.
            return false;
        }
    }
}
