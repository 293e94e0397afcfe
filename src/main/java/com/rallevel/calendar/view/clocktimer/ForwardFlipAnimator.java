/*
 * Runs a forward flip. From idle state 2, the first tick advances the static flap. The flipping
 * flap advances once its angle falls below 90, and the top flap advances when the angle reaches 0,
 * which ends the flip.
 */
package com.rallevel.calendar.view.clocktimer;

public final class ForwardFlipAnimator extends FlipAnimator {

    public ForwardFlipAnimator(TabDigit.Flap staticFlap,
                               TabDigit.Flap topFlap, TabDigit.Flap flippingFlap) {
        super(staticFlap, topFlap, flippingFlap);
    }

    /**
     * The flipping flap starts flat at 180 degrees, where each flip begins.
     */
    public void init() {
        flippingFlap.setAngle(180);
    }

    public void reset() {
        state = 2;
    }

    protected void applyFlip() {

        if (startTime == -1) return;

        // Completes a flip that was interrupted after the flipping flap changed, by advancing the
        // top flap and going idle.
        if (state == 0){
            topFlap.nextDigit();
            state = 2;
            startTime = -1;
        }

        flippingFlap.setAngle(180);
    }

    public void tick() {

        if (startTime == -1) return;

        switch (state) {
            case 0:
                if (angle <= 0) {
                    topFlap.nextDigit();
                    state = 2;
                    startTime = -1;
                }
                break;
            case 1:
                if (angle < 90) {
                    flippingFlap.nextDigit();
                    state = 0;
                }
                break;
            case 2:
                staticFlap.nextDigit();
                state = 1;
                break;
        }

        // advance the flip angle while the animation is running
        if (startTime != -1) {
            final long passed = (System.currentTimeMillis() - startTime);
            float angleProgress = 1.0f - ((duration * 1.0f - passed) / (duration * 1.0f));

            // angleProgress reduces to passed/duration, so 250 of 1000 ms gives 180 - 45 = 135
            // degrees; past the duration the angle goes negative, which case 0 treats as finished.
            angle = 180 - (int) (180 * angleProgress);
            flippingFlap.setAngle(angle);
        }
    }

}
