/*
 * Lists calendar display items, each row showing either a show/hide switch or, in edit mode, a
 * drag handle. The list order is kept in step with drag callbacks received through
 * CityActionListener. Touching a handle passes the row's holder to the supplied ViewHolderAction.
 * The resulting onCityMoved calls reorder the list and mark it moved, and a later onCityDeleted(0)
 * clears that mark and refreshes every row. saveOrder writes the current key order to
 * CalendarPreferences and broadcasts it, while switch changes go to the OnSwitchListener.
 */
package com.rallevel.calendar.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.view.MotionEventCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.rallevel.calendar.R;
import com.rallevel.calendar.base.SkinManager;
import com.rallevel.calendar.config.CalendarShowItem;
import com.rallevel.calendar.settings.CalendarPreferences;
import com.rallevel.calendar.weather.adapter.CityActionListener;
import com.rallevel.calendar.weather.entities.ViewHolderAction;

import java.util.ArrayList;
import java.util.List;

public class SwitchAdapter extends RecyclerView.Adapter<SwitchAdapter.SwitchViewHolder> implements CityActionListener {

    private List<CalendarShowItem> items;
    private ViewHolderAction weather;

    Context context;

    CalendarPreferences orderStore;

    public SwitchAdapter(Context context, List<CalendarShowItem> items, ViewHolderAction weather) {
        this.context = context;
        this.weather = weather;
        this.items = items;
        if (this.items == null) {
            this.items = new ArrayList<>();
        }
        orderStore = new CalendarPreferences(context);

    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(SwitchViewHolder holder, int position) {
        holder.itemView.setTag(position);
        bindItem(holder, position);
    }

    @Override
    public SwitchViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.cal_show_setting_item_layout, parent, false);
        view.setTag(Integer.valueOf(viewType));
        return new SwitchViewHolder(view);
    }

    /**
     * True after any onCityMoved call, until onCitySelected or onCityDeleted(0) resets it.
     */
    boolean moved = false;
    /**
     * Chooses between drag handle and switch for every row; change it through setEditMode so that
     * all rows rebind.
     */
    boolean editMode = false;

    private void bindItem(SwitchViewHolder holder, int position) {
        final CalendarShowItem item = items.get(position);
        holder.title.setText(item.getTitle());
        if (editMode) {
            holder.switchButton.setVisibility(View.GONE);
            holder.dragHandle.setVisibility(View.VISIBLE);

        } else {
            holder.dragHandle.setVisibility(View.GONE);
            holder.switchButton.setVisibility(View.VISIBLE);
            if (item.isShow()) {
                holder.switchButton.setBackground(
                        SkinManager.getInstance().getSkinDrawable("switch_open_icon", R.drawable.switch_open_icon));
            } else
                holder.switchButton.setBackground(
                        SkinManager.getInstance().getSkinDrawable("switch_close_icon", R.drawable.switch_close_icon));
        }
        // Returns false so the touch is not consumed; only ACTION_DOWN hands the holder on.
        holder.dragHandle.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                if (MotionEventCompat.getActionMasked(event) == MotionEvent.ACTION_DOWN) {
                    weather.apply(holder);
                }
                return false;
            }
        });
        holder.switchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Counts shown items across the whole list, not just the visible rows.
                int on = 0;
                for (int i = 0; i < items.size(); i++) {
                    if (items.get(i).isShow())
                        on++;
                }
                // Hiding is refused while fewer than three items are shown, which keeps at least
                // two. With three shown, one may be turned off, leaving two; with two shown, on is
                // 2 and the toast appears instead. Showing an item is never blocked.
                if (item.show && on < 3) {
                    Toast.makeText(context, "至少保留显示两个", Toast.LENGTH_LONG).show();
                    return;
                }
                // Flips the item's flag in place, then redraws only this row's switch rather than
                // notifying the adapter.
                item.setShow(!item.isShow());

                if (item.isShow()) {
                    holder.switchButton.setBackground(
                            SkinManager.getInstance().getSkinDrawable("switch_open_icon", R.drawable.switch_open_icon));
                } else
                    holder.switchButton.setBackground(
                            SkinManager.getInstance().getSkinDrawable("switch_close_icon", R.drawable.switch_close_icon));
                if (switchListener != null) {
                    switchListener.onSwitchChanged(item);
                }
            }
        });
    }

    @Override
    public void onCitySelected(int index) {
        // Drops the item and ends any pending move; index must be inside the list.
        moved = false;
        items.remove(index);
        notifyItemRemoved(index);
    }

    @Override
    public boolean onCityMoved(int oldPosition, int newPosition) {
        moved = true;
        // moveItem and notifyItemMoved use the same positions, so the list and the RecyclerView
        // rows agree. The method reports every move as accepted.
        if (oldPosition != newPosition) {
            moveItem(oldPosition, newPosition);
            notifyItemMoved(oldPosition, newPosition);
        }
        return true;
    }

    /**
     * 在列表中移动条目
     *
     * @param oldPosition 原位置
     * @param newPosition 新位置
     */
    private void moveItem(int oldPosition, int newPosition) {
        if (oldPosition == newPosition) // 位置没移动
            return;
        // Removes, then inserts: moving index 0 to 2 in [A,B,C,D] gives [B,C,A,D].
        CalendarShowItem item = items.remove(oldPosition);
        items.add(newPosition, item);
    }

    @Override
    public void onCityDeleted(int index) {
        // Acts only after a move and only for index 0: every row is rebound, and the listener is
        // told that toggling is allowed.
        if (moved) {
            if (index == 0) {
                moved = false;
                try {
                    notifyItemRangeChanged(0, items.size());
                } catch (Exception ex) {

                }
                switchListener.isToggleAllowed(true);
            }
        }
    }

    private OnSwitchListener switchListener;

    public void setOnSwitchListener(OnSwitchListener switchListener) {
        this.switchListener = switchListener;
    }

    public class SwitchViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        ImageView switchButton;
        ImageView dragHandle;
        TextView title;

        public SwitchViewHolder(View view) {
            super(view);
            final int viewType = (Integer) view.getTag();
            switchButton = (ImageView) view.findViewById(R.id.switch_bt);
            dragHandle = (ImageView) view.findViewById(R.id.drag);
            title = (TextView) view.findViewById(R.id.title);

        }

        @Override
        public void onClick(View view) {
            int position = (Integer) view.getTag();
        }
    }

    public interface OnSwitchListener {

        boolean isToggleAllowed(boolean value);

        void onSwitchChanged(CalendarShowItem item);
    }

    public void setEditMode(boolean sort) {
        // A full rebind is needed because every row swaps between handle and switch.
        editMode = sort;
        notifyDataSetChanged();
    }

    public void saveOrder() {
        String order = "";
        // Keys are joined with a trailing comma, so keys a, b and c give "a,b,c,". The loop bound
        // is getItemCount, so the whole list is covered.
        for (int i = 0; i < getItemCount(); i++) {
            order += items.get(i).getKey() + ",";
        }
        if (orderStore == null) {
            orderStore = new CalendarPreferences(context);
        }
        orderStore.setCalListItemOrder(order);
        // Broadcast after the store is written, so a receiver reading the preferences sees the new
        // order.
        context.sendBroadcast(new Intent("com.rallevel.calendar.action.cal.list.order"));
    }

    @Override
    public int getItemViewType(int position) {
        // Every row uses one layout, so onCreateViewHolder always tags views with 0.
        return 0;
    }
}
