/*
 * toInt is the ordinal, so reordering the constants changes the reason numbers.
 */
package com.cdroid.game.result;

/** Why a round ended: a player went out, no one could move, or the opponents left. */
public enum EndType {
    DOMINO, BLOCKED, OPPONENTS_LEFT;

    public int toInt() {
        return ordinal();
    }
}
