/*
 * Base of the flip animators: it holds the static, top and flipping flaps of one TabDigit plus the
 * shared timing and state, and start() finishes any unfinished flip before stamping the time that
 * tick() measures from.
 */
package com.rallevel.calendar.view.clocktimer;

public abstract class FlipAnimator {

    protected final TabDigit.Flap staticFlap;
    protected final TabDigit.Flap topFlap;
    protected final TabDigit.Flap flippingFlap;

    /**
     * -1 marks the animator as idle; tick() and applyFlip() return at once then.
     */
    protected long startTime;
    protected float duration;
    protected int angle;
    protected int state;

    public FlipAnimator(TabDigit.Flap staticFlap,
                        TabDigit.Flap topFlap, TabDigit.Flap flippingFlap) {
        this.angle = 0;
        this.startTime = -1;
        this.duration = 1000;

        this.staticFlap = staticFlap;
        this.topFlap = topFlap;
        this.flippingFlap = flippingFlap;

        // This runs before any subclass constructor body, so overrides may only set fields
        // declared here.
        reset();
    }

    public void start() {
        applyFlip();
        startTime = System.currentTimeMillis();
    }

    public void finish() {
        applyFlip();
    }

    protected abstract void applyFlip();
    public abstract void init();
    public abstract void reset();
    public abstract void tick();

}
