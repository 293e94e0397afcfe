/*
 * Supplies rows for a RecyclerView picker from a data list. A ScrollItemFactory creates and fills
 * each row, sized so that visibleItemNumber rows fill the parent. Positions map to data through
 * itemAt: a cyclic list repeats the data CYCLES times with modulo indexing, and a non-cyclic one
 * pads with blank rows that bind null. select recolours the visible rows and passes the chosen row
 * to the listener. Instances come only from Builder, whose setters write straight into the single
 * adapter that build returns.
 */
package com.rallevel.calendar.view.wheel.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.rallevel.calendar.view.wheel.factory.ScrollItemFactory;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows of a ScrollPickerView. visibleItemNumber rows fill the view and the row at
 * selectedItemOffset is the selected one. A non-cyclic list gets blank rows before and after the
 * data, so its first and last items can reach the selected row; a cyclic one repeats the data.
 */
public class ScrollPickerAdapter<T> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Repeats the data so a cyclic list can scroll a long way without reaching an end; 12 items
     * give 12,000 positions.
     */
    private static final int CYCLES = 1000;

    public interface ItemClickListener {
        /**
         * The row now in the selected slot; its tag holds its data item.
         */
        void onItemSelected(View v);
    }

    private List<T> data = new ArrayList<>();
    private int selectedItemOffset = 0;
    private int visibleItemNumber = 3;
    private boolean cyclic;
    private int selectedTextColor = ScrollItemFactory.TEXT_COLOR;
    private ScrollItemFactory itemFactory = new ScrollItemFactory();
    private ItemClickListener itemClickListener;

    private ScrollPickerAdapter() {
    }

    public int getSelectedItemOffset() {
        return selectedItemOffset;
    }

    public int getVisibleItemNumber() {
        return visibleItemNumber;
    }

    private int blankBefore() {
        // Blank rows before the data equal the slot offset, so data item 0 can stand in the
        // selected slot when the list is at its top. For example, 3 visible rows with offset 1
        // give 1 blank before and 1 after, so 5 items make 7 positions, and positions 0 and 6 bind
        // null.
        return cyclic ? 0 : selectedItemOffset;
    }

    private int blankAfter() {
        return cyclic ? 0 : visibleItemNumber - selectedItemOffset - 1;
    }

    private T itemAt(int position) {
        if (cyclic) {
            return data.get(position % data.size());
        }
        int index = position - blankBefore();
        return index >= 0 && index < data.size() ? data.get(index) : null;
    }

    @Override
    public int getItemCount() {
        if (data.isEmpty()) {
            return 0;
        }
        return cyclic ? data.size() * CYCLES : data.size() + blankBefore() + blankAfter();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = itemFactory.createView(parent.getContext());
        int height = parent.getHeight() / visibleItemNumber;
        // The parent has height 0 before its first layout, in which case rows fall back to 40dp.
        if (height <= 0) {
            height = (int) (40 * parent.getResources().getDisplayMetrics().density);
        }
        view.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
        return new RecyclerView.ViewHolder(view) {
        };
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        T item = itemAt(position);
        itemFactory.bindView(holder.itemView, item);
        // Recycled rows may still carry the selected colour, so each bind resets it; select later
        // recolours the chosen row.
        if (holder.itemView instanceof TextView) {
            ((TextView) holder.itemView).setTextColor(ScrollItemFactory.TEXT_COLOR);
        }
        // Blank rows get no click listener. A tap scrolls by the row's top minus the selected
        // slot's top: with 40 pixel rows and offset 1, a row at top 80 scrolls 40 and lands at 40.
        holder.itemView.setOnClickListener(item == null ? null : new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Brings the tapped row into the selected slot; it is reported when the list
                // settles.
                ((RecyclerView) v.getParent()).smoothScrollBy(0, v.getTop() - selectedItemOffset * v.getHeight());
            }
        });
    }

    /**
     * Colours the selected row and tells the listener.
     */
    public void select(RecyclerView recyclerView, View selected) {
        // Only TextView rows are recoloured; rows of other types keep their colours.
        for (int i = 0; i < recyclerView.getChildCount(); i++) {
            View child = recyclerView.getChildAt(i);
            if (child instanceof TextView) {
                ((TextView) child).setTextColor(child == selected ? selectedTextColor : ScrollItemFactory.TEXT_COLOR);
            }
        }
        if (itemClickListener != null) {
            itemClickListener.onItemSelected(selected);
        }
    }

    public static class Builder<T> {
        /**
         * Each Builder fills one adapter, and build returns that same instance, so setters called
         * afterwards still change it.
         */
        private final ScrollPickerAdapter<T> adapter = new ScrollPickerAdapter<>();

        public Builder(Context context) {
        }

        public Builder<T> setData(List<T> data) {
            adapter.data = data;
            return this;
        }

        public Builder<T> setSelectedItemOffset(int offset) {
            adapter.selectedItemOffset = offset;
            return this;
        }

        public Builder<T> setVisibleItemNumber(int number) {
            adapter.visibleItemNumber = number;
            return this;
        }

        public Builder<T> setCyclic(boolean cyclic) {
            adapter.cyclic = cyclic;
            return this;
        }

        public Builder<T> setSelectedTextColor(int color) {
            adapter.selectedTextColor = color;
            return this;
        }

        public Builder<T> setItemFactory(ScrollItemFactory factory) {
            adapter.itemFactory = factory;
            return this;
        }

        public Builder<T> setItemClickListener(ItemClickListener listener) {
            adapter.itemClickListener = listener;
            return this;
        }

        public ScrollPickerAdapter<T> build() {
            return adapter;
        }
    }
}
