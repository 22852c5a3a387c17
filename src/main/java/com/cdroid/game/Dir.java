/*
 * toInt is the ordinal: DOWN 0, LEFT 1, UP 2, RIGHT 3.
 */
package com.cdroid.game;

/** Seats as this device sees them: DOWN is its own player, then round the table. */
public enum Dir {
    DOWN, LEFT, UP, RIGHT;

    public int toInt() {
        return ordinal();
    }
}
