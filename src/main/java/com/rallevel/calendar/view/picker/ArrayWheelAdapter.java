/*
 * Backs a wheel with a fixed array; the count, each item's text and the widest text all come from
 * the array at call time.
 */
package com.rallevel.calendar.view.picker;

/**
 * Wheel items from an array; each item shows its toString().
 */
public class ArrayWheelAdapter<T> implements WheelAdapter {
    private T[] items;

    public ArrayWheelAdapter(T[] items) {
        this.items = items;
    }

    @Override
    public int getItemsCount() {
        return items.length;
    }

    @Override
    public String getItem(int index) {
        if (index >= 0 && index < items.length) {
            return items[index].toString();
        }
        // An index out of range gives null rather than throwing.
        return null;
    }

    @Override
    public int getMaximumLength() {
        // Length in characters of the longest toString(); 0 for an empty array.
        int max = 0;
        for (T item : items) {
            max = Math.max(max, item.toString().length());
        }
        return max;
    }
}
