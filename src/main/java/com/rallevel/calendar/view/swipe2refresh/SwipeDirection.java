package com.rallevel.calendar.view.swipe2refresh;

/**
 * Which edge of the list a pull may start a refresh from: TOP (pull down at the top), BOTTOM
 * (pull up at the end) or BOTH.
 */
public enum SwipeDirection {
    TOP, BOTTOM, BOTH
}
