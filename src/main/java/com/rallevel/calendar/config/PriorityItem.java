/*
 * Compares only the pinned flag: unpinned items sort before pinned ones and all others tie, so a
 * stable sort keeps each group's order.
 */
package com.rallevel.calendar.config;

public class PriorityItem implements Comparable<PriorityItem> {
    public String value;
    public String label;
    public String hint;
    public String summary;
    public boolean pinned;

    @Override
    public int compareTo(PriorityItem another) {
        if(this.pinned){
            return another.pinned ? 0 : 1;
        }
        if(another.pinned){
            return -1;
        }
        return 0;
    }
}
