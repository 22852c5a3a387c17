/*
 * An immutable placed bone, with the integer code and the message that carry it to the server.
 */
package com.cdroid.game.move;

/**
 * A bone placed at an open end (0 left, 1 right, 2 the first bone of a round).
 */
public class Move {
    public final int first;
    public final int second;
    public final int end;
    /** True when the bone was placed together with a draw or by the server: it makes no click and is not sent back. */
    public final boolean silent;

    public Move(int first, int second, int end, boolean silent) {
        this.first = first;
        this.second = second;
        this.end = end;
        this.silent = silent;
    }

    /** first * 100 + second * 10 + end, as the server's messages carry it. */
    public int code() {
        // While each field is a single digit the code reads back digit by digit: 5|1 at end 1
        // gives 500 + 10 + 1 = 511.
        return first * 100 + second * 10 + end;
    }

    /** The message that sends this move to the server. */
    public String[] toMessage() {
        // For that move the message is the pair "gmv" and "511".
        return new String[] { "gmv", "" + code() };
    }
}
