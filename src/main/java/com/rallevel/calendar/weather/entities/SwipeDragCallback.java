/*
 * ItemTouchHelper callback for a city list. It forwards moves, swipes and the end of a gesture to
 * a CityActionListener, and tells view holders that implement StateListener when they are picked
 * up and released. Long-press drag and swipe are both disabled, so ItemTouchHelper acts only when
 * other code starts a drag or swipe itself.
 */
package com.rallevel.calendar.weather.entities;

import android.graphics.Canvas;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.rallevel.calendar.weather.adapter.CityActionListener;

public class SwipeDragCallback extends ItemTouchHelper.Callback{

    private final CityActionListener adapter;

    public SwipeDragCallback(CityActionListener adapter) {
        this.adapter= adapter;
    }

    @Override
    public boolean isLongPressDragEnabled() {
        return false;
    }

    @Override
    public boolean isItemViewSwipeEnabled() {
        return false;
    }

    @Override
    public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
        // Any active state, swipe or drag, marks the holder as selected. Returning to idle calls
        // onCityDeleted with actionState, which on that branch is always ACTION_STATE_IDLE, that
        // is 0.
        if (actionState != ItemTouchHelper.ACTION_STATE_IDLE) {
            if (viewHolder instanceof StateListener) {
                StateListener mViewHolder = (StateListener) viewHolder;
                mViewHolder.onItemSelected();
            }
        }else{
            adapter.onCityDeleted(actionState);
        }
        super.onSelectedChanged(viewHolder, actionState);
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
        // Passes on only the adapter position of the swiped holder; the direction argument is
        // dropped.
        adapter.onCitySelected(viewHolder.getAdapterPosition());
    }

    @Override
    public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        super.clearView(recyclerView, viewHolder);
        if (viewHolder instanceof StateListener) {
            StateListener mViewHolder = (StateListener) viewHolder;
            mViewHolder.onItemClear();
        }
    }

    @Override
    public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        viewHolder.getAdapterPosition();
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        if (layoutManager instanceof GridLayoutManager) {
            // 0x0f combines UP, DOWN, LEFT and RIGHT (1, 2, 4 and 8). Grid items can therefore be
            // dragged in every direction but cannot be swiped.
            final int dragFlags = 0x0f;
            return makeMovementFlags(dragFlags, 0);
        } else {
            final int dragFlags = ItemTouchHelper.UP | ItemTouchHelper.DOWN;
            final int swipeFlags = ItemTouchHelper.START | ItemTouchHelper.END;
            return makeMovementFlags(dragFlags, swipeFlags);
        }
    }

    @Override
    public void onChildDraw(Canvas c, RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, float dX, float dY, int actionState, boolean isCurrentlyActive) {
        // During a swipe the default translation is skipped, so the swiped item does not move on
        // screen.
        if (actionState != ItemTouchHelper.ACTION_STATE_SWIPE) {
            super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);
        }
    }

    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder source, RecyclerView.ViewHolder target) {
        // Moves between holders of different view types are refused. Otherwise the positions go to
        // onCityMoved, and returning true tells ItemTouchHelper the move happened.
        if (source.getItemViewType() != target.getItemViewType()) {
            return false;
        }
        adapter.onCityMoved(source.getAdapterPosition(), target.getAdapterPosition());
        return true;
    }

}
