package com.cdroid.game;

/**
 * A board point: a x, b y (board units), c rotation in degrees, d the open end it extends (0 the
 * left end, 1 the right end, 2 the first bone of a round).
 */
public class b {
    public final float a;
    public final float b;
    public final float c;
    public final int d;

    public b(float x, float y, float rotation, int end) {
        a = x;
        b = y;
        c = rotation;
        d = end;
    }
}
