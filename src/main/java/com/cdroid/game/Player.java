/*
 * Holds a seat's fixed id, name and bot flag beside its mutable score, last round's points and
 * left flag. Only code in com.cdroid.game can write those package-private fields, and toString
 * shows just the name.
 */
package com.cdroid.game;

/**
 * A seat at the table: this device's player, a bot or a remote player.
 */
public class Player {
    public final long id;
    public final String name;
    final boolean bot;
    int score;
    int roundPoints;
    boolean left;

    public Player(long id, String name, boolean bot) {
        this.id = id;
        this.name = name;
        this.bot = bot;
    }

    public int getScore() {
        return score;
    }

    /** The points of the last round this player won. */
    public int getRoundPoints() {
        return roundPoints;
    }

    public boolean hasLeft() {
        return left;
    }

    @Override
    public String toString() {
        return name;
    }
}
