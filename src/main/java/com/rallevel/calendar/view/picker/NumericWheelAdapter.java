/*
 * Maps index i to minValue + i, so 0..23 gives 24 items and index 5 reads "05" when zero padded.
 */
package com.rallevel.calendar.view.picker;

/**
 * Wheel items min..max; item 0 is min.
 */
public class NumericWheelAdapter implements WheelAdapter {
    private int minValue;
    private int maxValue;
    /**
     * Pads values below 10 with a zero, e.g. "05".
     */
    private boolean zeroPadded;

    public NumericWheelAdapter(int minValue, int maxValue) {
        this(false, minValue, maxValue);
    }

    public NumericWheelAdapter(boolean zeroPadded, int minValue, int maxValue) {
        this.zeroPadded = zeroPadded;
        this.minValue = minValue;
        this.maxValue = maxValue;
    }

    @Override
    public int getItemsCount() {
        // Both ends count, so 1..12 gives 12 items.
        return maxValue - minValue + 1;
    }

    @Override
    public String getItem(int index) {
        if (index >= 0 && index < getItemsCount()) {
            int value = minValue + index;
            return zeroPadded ? String.format("%02d", value) : Integer.toString(value);
        }
        return null;
    }

    @Override
    public int getMaximumLength() {
        // No value in the range has more characters than its two ends, so only they are measured;
        // padding makes 0..9 count as 2 rather than 1.
        int max = Math.max(Integer.toString(maxValue).length(), Integer.toString(minValue).length());
        return zeroPadded ? Math.max(max, 2) : max;
    }
}
