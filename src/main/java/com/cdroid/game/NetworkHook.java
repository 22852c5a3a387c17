package com.cdroid.game;

/**
 * The network hook of a multiplayer game.
 */
public interface NetworkHook {
    /** A local player's turn time ran out. */
    void onTurnTimeout(Player player);
}
