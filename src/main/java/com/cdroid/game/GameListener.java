/*
 * Callbacks a game sends to its observers for each move, turn change, pass, draw request,
 * departure, score and round end, with the round's winner.
 */
package com.cdroid.game;

import com.cdroid.game.move.Move;

public interface GameListener {
    void onPlayerMoved(Player player, Move move);

    void onTurnChanged(Player player);

    /** endReason: see com.cdroid.game.result.EndType. */
    void onRoundEnded(Game game, Player winner, int endReason);

    void onPlayerPassed(Player player);

    /** The player asked to draw a bone. */
    void onDrawRequested(Player player, boolean place);

    void onPlayerLeft(Player player);

    void onPlayerScored(Player player, int points);
}
