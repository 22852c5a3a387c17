/*
 * toInt is the ordinal, DRAW 0 and BLOCK 1; StartAct maps it back through values().
 */
package com.cdroid.game;

/** DRAW: a player with no move draws from the boneyard. BLOCK: a player with no move passes. */
public enum DominoType {
    DRAW, BLOCK;

    public int toInt() {
        return ordinal();
    }
}
