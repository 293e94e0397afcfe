/*
 * Mutable schedule entry with a time, a title and a done flag that starts false; time and title
 * are also public fields.
 */
package com.rallevel.calendar.config;

import java.util.Calendar;

public class Schedule2 {

    public Calendar time;
    public String title;

    boolean done = false;

    public Calendar getTime() {
        return time;
    }

    public String getTitle() {
        return title;
    }

    public boolean isDone() {
        return done;
    }

    public void setTime(Calendar time) {
        this.time = time;
    }

    public void setDone(boolean done) {
        this.done = done;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
