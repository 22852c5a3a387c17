/* Stand-in for the maker's toolkit class (outside code): a value that runs from one number to another over a time. */
package com.carl.general;

public class Tween {
    private final long start = System.currentTimeMillis();
    private final long duration;
    private final float from, to;

    public Tween(long duration, float from, float to) {
        this.duration = duration;
        this.from = from;
        this.to = to;
    }

    /** 0 at the start, 1 once the duration has passed. */
    public float getProgress() {
        return Math.min(1f, (System.currentTimeMillis() - start) / (float) duration);
    }

    public float getValue() {
        return from + (to - from) * getProgress();
    }

    public boolean isFinished() {
        return getProgress() >= 1f;
    }
}
