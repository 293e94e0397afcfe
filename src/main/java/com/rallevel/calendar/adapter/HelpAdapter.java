/*
 * Shows help topics in a RecyclerView, one inflated row per HelpActivity.HelpItem with its icon
 * and label, and opens HelpDetailActivity for the tapped topic. Each bind tags the row with its
 * position and sets a fresh click listener that captures that row's item, so a tap acts on the
 * item last bound to the row.
 */
package com.rallevel.calendar.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.rallevel.calendar.HelpActivity;
import com.rallevel.calendar.HelpDetailActivity;
import com.rallevel.calendar.R;

import java.util.ArrayList;
import java.util.List;

public class HelpAdapter extends RecyclerView.Adapter<HelpAdapter.HelpViewHolder> {

    private List<HelpActivity.HelpItem> items;
    Context context;

    public HelpAdapter(Context context, List<HelpActivity.HelpItem> items) {
        this.context = context;
        // A null list is replaced by an empty one, so getItemCount and get never see null.
        this.items = items;
        if (this.items == null) {
            this.items = new ArrayList<>();
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(HelpViewHolder holder, int position) {
        // The position tag overwrites the viewType tag set in onCreateViewHolder, and the holder's
        // own onClick reads it back as an Integer.
        holder.itemView.setTag(position);
        final HelpActivity.HelpItem item = items.get(position);
        // A null entry leaves the row showing whatever a recycled holder last displayed.
        if (item == null) {
            return;
        }
        holder.icon.setBackgroundResource(item.getIconRes());
        holder.title.setText(item.getLabel());
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(context, HelpDetailActivity.class);
                // The detail screen receives the item's package name under "type" and its label
                // under "title".
                intent.putExtra("type", item.getPackageName());
                intent.putExtra("title", item.getLabel());
                context.startActivity(intent);
            }
        });
    }

    @Override
    public HelpViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.help_item_layout, parent, false);
        // The holder constructor casts this tag to Integer, so it must be set before the holder is
        // built.
        view.setTag(Integer.valueOf(viewType));
        return new HelpViewHolder(view);
    }

    public class HelpViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        public ImageView icon;
        public TextView title;

        public HelpViewHolder(View view) {
            super(view);
            final int viewType = (Integer) view.getTag();
            title = (TextView) view.findViewById(R.id.title);
            icon = (ImageView) view.findViewById(R.id.icon);
            view.setOnClickListener(this);

        }

        @Override
        public void onClick(View view) {
            int position = (Integer) view.getTag();
            // Forwards only positions still inside the list, and only when a listener is present.
            if (listener != null && items.size() > position)
                listener.onHelpClick(position);
        }
    }

    private OnHelpClickListener listener;

    public interface OnHelpClickListener {
        void onHelpClick(int postion);
    }


}
