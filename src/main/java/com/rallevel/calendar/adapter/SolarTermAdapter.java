/*
 * Lists Schedule2 terms by name and formatted date in a single layout. Terms whose isDone() is
 * true get main_color text and a skinned background, and the others get normal colors and a
 * transparent background. Only the first three rows show the divider view. A click reads the row's
 * position tag and passes the term's title and time to the listener given through setListener;
 * with no listener, clicks do nothing.
 */
package com.rallevel.calendar.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.rallevel.calendar.R;
import com.rallevel.calendar.base.SkinManager;
import com.rallevel.calendar.config.Schedule2;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class SolarTermAdapter extends RecyclerView.Adapter<SolarTermAdapter.SolarTermViewHolder> {
    private List<Schedule2> items;
    private OnTermClickListener listener;

    public SolarTermAdapter(Context context, List<Schedule2> list) {
        super();
        this.items = list;
        // A null list becomes an empty one; a non-null list is kept as given.
        if (this.items == null){
            this.items = new ArrayList<>();
        }
    }


    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // A single view type, so every row uses solar_term_item_layout.
        return 0;
    }

    @Override
    public void onBindViewHolder(SolarTermViewHolder holder, int arg1) {
        // The position tag is what onClick later reads.
        holder.itemView.setTag(arg1);
        bindItem(holder, arg1);
    }

    @Override
    public SolarTermViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = null;
            v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.solar_term_item_layout, parent, false);

        // The constructor reads this tag as an Integer, so it must be set first; binding then
        // replaces it with the position.
        v.setTag(viewType);
        return new SolarTermViewHolder(v);
    }


    private void bindItem(SolarTermViewHolder holder, int position) {

        Schedule2 term = items.get(position);
        holder.nameView.setText(term.getTitle());
        // The date text is formatted from a copy of the term's Calendar.
        Calendar c = (Calendar) term.getTime().clone();
        // The pattern gives a four-digit year and a two-digit month and day, each followed by its
        // Chinese unit character; a new formatter is built on every bind.
        SimpleDateFormat format = new SimpleDateFormat("yyyy年MM月dd日");
        holder.dateView.setText(format.format(c.getTime()));
        if (term.isDone()){
            // 当前选中
            holder.nameView.setTextColor(SkinManager.getInstance().getSkinColor("main_color", R.color.main_color));
            holder.dateView.setTextColor(SkinManager.getInstance().getSkinColor("main_color", R.color.main_color));

            holder.itemLayout.setBackground(SkinManager.getInstance().getSkinDrawable("solar_term_item_bg", R.drawable.solar_term_item_bg));
        }else {
            holder.nameView.setTextColor(SkinManager.getInstance().getSkinColor("text_color", R.color.text_color));
            holder.dateView.setTextColor(SkinManager.getInstance().getSkinColor("des_color", R.color.des_color));

            holder.itemLayout.setBackgroundColor(Color.TRANSPARENT);
        }
        // Positions 0, 1 and 2 show the line; position 3 and later hide it.
        if (position < 3) {
            holder.lineView.setVisibility(View.VISIBLE);
        }else {
            holder.lineView.setVisibility(View.GONE);
        }
    }

    
    public class SolarTermViewHolder extends RecyclerView.ViewHolder implements
            View.OnClickListener {
        
        TextView nameView;
        TextView dateView;
        TextView lineView;
        RelativeLayout itemLayout;

        public SolarTermViewHolder(View v) {
            super(v);
            int type = (Integer) v.getTag();
            nameView = (TextView) v.findViewById(R.id.name);
            dateView = (TextView) v.findViewById(R.id.date);
            lineView = (TextView) v.findViewById(R.id.line);
            itemLayout = (RelativeLayout) v.findViewById(R.id.item_layout);

            v.setOnClickListener(this);
        }
        
        @Override
        public void onClick(View vItem) {
            int position = (Integer) vItem.getTag();
            // Does nothing without a listener or when the tag lies beyond the current list.
            if (listener != null && items.size() > position) {
                Schedule2 term = items.get(position);
                listener.onTermClick(term.getTitle(), term.getTime());
            }
        }

    }

    /**
     * Can be set at any time; the next click uses the new listener.
     */
    public void setListener(OnTermClickListener listener){
        this.listener = listener;
    }

    public interface OnTermClickListener {
        /**
         * Receives the clicked term's title and its Calendar.
         */
        public void onTermClick(String name, Calendar calendar);
    }
}
