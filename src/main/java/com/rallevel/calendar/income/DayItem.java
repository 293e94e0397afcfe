/*
 * Holds one day cell's label and its selected and today flags.
 */
package com.rallevel.calendar.income;

/**月计薪资天数item
 * */

public class DayItem {
    public String text;
    public boolean selected = false;
    public boolean today = false;

}
