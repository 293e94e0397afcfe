/*
 * Callback that performs one action on a RecyclerView view holder passed to it.
 */
package com.rallevel.calendar.weather.entities;

import androidx.recyclerview.widget.RecyclerView;

public interface ViewHolderAction {
  void apply(RecyclerView.ViewHolder holder);
}
