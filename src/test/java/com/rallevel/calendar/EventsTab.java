package com.rallevel.calendar;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import org.robolectric.Robolectric;

/** The way into the events jobs: MainTab → the events tab → a tile, and the screens started from there. */
public class EventsTab {

    /** Starts MainTab, opens the events tab, clicks the tile and returns the screen it started. */
    public static Activity open(int tile) {
        MainTab main = Robolectric.buildActivity(MainTab.class).setup().get();
        main.findViewById(R.id.goto_three).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        main.findViewById(tile).performClick();
        return next(main);
    }

    /** The activity that from started last, created with its intent (waits for background threads). */
    public static Activity next(Activity from) {
        Intent intent = null;
        for (int i = 0; i < 100 && intent == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            intent = shadowOf(from).getNextStartedActivity();
            if (intent == null) sleep();
        }
        try {
            return Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName())
                    .asSubclass(Activity.class), intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** A short poll step for the app's loader threads. */
    public static void sleep() {
        try {
            Thread.sleep(50);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }
}
