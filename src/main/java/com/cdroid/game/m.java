package com.cdroid.game;

/**
 * The network hook of a multiplayer game.
 */
public interface m {
    /** A local player's turn time ran out. */
    void a(Player player);
}
