/*
 * Contract for a source of positioned items, each with a type and title.
 */
package com.rallevel.calendar.adapter;

public abstract interface ItemProvider {
    abstract int getCount();
    abstract int getItemType(int position);
    abstract String getTitle(int position);
}
