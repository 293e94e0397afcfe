/*
 * Lists the steps of one help topic in a RecyclerView, binding each HelpDetailActivity.HelpStep's
 * image into a ResizableImageView and its text into a TextView. Binding adds no click behaviour
 * beyond the listener each holder sets on itself.
 */
package com.rallevel.calendar.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.rallevel.calendar.HelpDetailActivity;
import com.rallevel.calendar.R;
import com.rallevel.calendar.view.ResizableImageView;

import java.util.ArrayList;
import java.util.List;

public class HelpDetailAdapter extends RecyclerView.Adapter<HelpDetailAdapter.DetailViewHolder> {

    private List<HelpDetailActivity.HelpStep> items;

    public HelpDetailAdapter(Context context, List<HelpDetailActivity.HelpStep> items) {
        this.items = items;
        // A null list becomes an empty one, so getItemCount and binding need no null checks.
        if (this.items == null) {
            this.items = new ArrayList<>();
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(DetailViewHolder holder, int position) {
        // Replaces the viewType tag from onCreateViewHolder with the row position, which onClick
        // reads back.
        holder.itemView.setTag(position);
        final HelpDetailActivity.HelpStep item = items.get(position);
        // A null step leaves a recycled row with its previous image and text.
        if (item == null) {
            return;
        }
        // Sets the image content rather than the background, unlike the icon in HelpAdapter.
        holder.icon.setImageResource(item.getIconRes());
        holder.title.setText(item.getText());
    }

    @Override
    public DetailViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.help_detail_item_layout, parent, false);
        // Set before the holder is constructed, because its constructor casts this tag to Integer.
        view.setTag(Integer.valueOf(viewType));
        return new DetailViewHolder(view);
    }

    public class DetailViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        public ResizableImageView icon;
        public TextView title;

        public DetailViewHolder(View view) {
            super(view);
            final int viewType = (Integer) view.getTag();
            title = (TextView) view.findViewById(R.id.title);
            icon = (ResizableImageView) view.findViewById(R.id.icon);
            view.setOnClickListener(this);

        }

        @Override
        public void onClick(View view) {
            int position = (Integer) view.getTag();
            // Forwards only positions still inside the list, and only when a listener is present.
            if (listener != null && items.size() > position)
                listener.onDetailClick(position);
        }
    }

    private OnDetailClickListener listener;

    public interface OnDetailClickListener {
        void onDetailClick(int postion);
    }


}
