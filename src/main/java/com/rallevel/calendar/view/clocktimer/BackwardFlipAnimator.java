package com.rallevel.calendar.view.clocktimer;

/**
 * Runs states 0, then 1, then 2 as the angle rises from 0 to 180. The top flap advances first, the
 * flipping flap passes 90 degrees next, and the static flap advances at 180.
 */
public final class BackwardFlipAnimator extends FlipAnimator {

    public BackwardFlipAnimator(TabDigit.Flap staticFlap, TabDigit.Flap topFlap,
                                TabDigit.Flap flippingFlap) {
        super(staticFlap, topFlap, flippingFlap);
    }

    /**
     * The flipping flap starts at a Flap's default angle of 0.
     */
    public void init() {}

    public void reset() {
        state = 0;
    }

    protected void applyFlip() {

        if (startTime == -1) return;

        // State 0 advances the top, flipping and static flaps and goes idle; state 1 advances the
        // flipping and static flaps; state 2 advances only the static flap.
        switch (state) {
            case 0:
                topFlap.nextDigit();
                // fall through
            case 1:
                flippingFlap.nextDigit();
                // fall through
            case 2:
                staticFlap.nextDigit();
                state = 0;
                startTime = -1;
                break;
        }

        flippingFlap.setAngle(180);
    }

    public void tick() {

        if (startTime == -1) return;

        switch (state) {
            case 0:
                topFlap.nextDigit();
                state = 1;
                break;
            case 1:
                if (angle > 90) {
                    flippingFlap.nextDigit();
                    state = 2;
                }
                break;
            case 2:
                // Overshooting past the full duration yields angles of 180 or more, which this
                // check still catches.
                if (angle >= 180) {
                    staticFlap.nextDigit();
                    state = 0;
                    startTime = -1;
                }
        }

        // advance the flip angle while the animation is running
        if (startTime != -1) {
            final long passed = (System.currentTimeMillis() - startTime);
            float angleProgress = 1.0f - ((duration * 1.0f - passed) / (duration * 1.0f));

            // 400 ms into 1000 ms gives 72 degrees.
            angle = (int) (180 * angleProgress);
            flippingFlap.setAngle(angle);
        }

    }

}
