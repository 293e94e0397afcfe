/*
 * Shows a list of DayItem cells in a RecyclerView, one date label per item, and reports taps to an
 * optional listener. onCreateViewHolder inflates a cell and makes its holder the click handler.
 * onBindViewHolder writes the item's position into the cell's tag, and onClick reads that tag back
 * to tell the listener which item was tapped. An item with empty text collapses its label, and the
 * selected look takes precedence over the today look.
 */
package com.rallevel.calendar.income;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.rallevel.calendar.R;
import com.rallevel.calendar.weather.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class DayAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private OnItemClickListener listener;
    private LayoutInflater inflater;
    List<DayItem> items;

    /**
     * Keeps the caller's list itself rather than a copy, so later edits to it show up on the next
     * bind. A null list is replaced by an empty one, so getItemCount never fails.
     */
    public DayAdapter(Context context, List<DayItem> List) {
        inflater = LayoutInflater.from(context);
        this.items = List;
        if (items == null) {
            items = new ArrayList<DayItem>();
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        DayViewHolder hh = (DayViewHolder) holder;
        // This tag replaces the viewType tag set in onCreateViewHolder, and it is the position the
        // click listener reports.
        holder.itemView.setTag(position);
        DayItem item = items.get(position);
        hh.dateText.setText(item.text);
        // Selected takes precedence over today, so an item with both flags set gets the selected
        // background.
        if (!StringUtils.isEmpty(item.text)) {
            hh.dateText.setVisibility(View.VISIBLE);
            if (item.selected) {
                hh.dateText.setBackgroundResource(R.drawable.income_work_month_item_sel_bg);
            } else {
                if (item.today) {
                    hh.dateText.setBackgroundResource(R.drawable.income_work_month_today_item_bg);
                } else {
                    hh.dateText.setBackgroundResource(R.drawable.income_work_month_item_bg);
                }
            }
        } else {
            // GONE rather than INVISIBLE, so an empty label takes no space in the cell.
            hh.dateText.setVisibility(View.GONE);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = inflater.inflate(R.layout.income_work_month_item_layout, parent, false);
        v.setTag(viewType);
        RecyclerView.ViewHolder holder = new DayViewHolder(v);
        return holder;
    }

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    class DayViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        RelativeLayout itemLayout;
        TextView dateText;

        public DayViewHolder(View itemView) {
            super(itemView);

            itemLayout = (RelativeLayout) itemView.findViewById(R.id.item_layout);

            dateText = (TextView) itemView.findViewById(R.id.date_text);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            if (listener != null) {
                // The tag is the Integer position set in onBindViewHolder. Taps are dropped while
                // no listener is set.
                listener.onItemClick(view, (Integer) view.getTag());
            }
        }
    }
}
