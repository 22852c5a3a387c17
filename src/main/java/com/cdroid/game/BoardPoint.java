/*
 * Immutable. Game builds these for legal placements and stores one on each placed bone; Game.place
 * uses only end to choose where a bone goes.
 */
package com.cdroid.game;

/**
 * A board point: x, y (board units), rotation in degrees, and the open end it extends (0 the left
 * end, 1 the right end, 2 the first bone of a round).
 */
public class BoardPoint {
    public final float x;
    public final float y;
    public final float rotation;
    public final int end;

    public BoardPoint(float x, float y, float rotation, int end) {
        this.x = x;
        this.y = y;
        this.rotation = rotation;
        this.end = end;
    }
}
