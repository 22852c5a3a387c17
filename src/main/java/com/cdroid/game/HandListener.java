/*
 * Callbacks for a bone drawn into a player's hand and for changed hand sizes.
 */
package com.cdroid.game;

public interface HandListener {
    void onDominoDrawn(Player player, Domino domino, boolean faceUp);

    void onHandCountChanged(Player player, int count);
}
