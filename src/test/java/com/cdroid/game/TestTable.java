/*
 * Replaces whatever start dealt with an exact position. It clears the board, lays the given bones,
 * refills every hand and pads the boneyard with filler bones. It sits in the same package as Game,
 * where g.boneyard is reached directly.
 */
package com.cdroid.game;

/** Lays out a known table for tests: the board's bones placed at the right end in order, the hands, and me to move. */
public class TestTable {
    public static void set(Game g, int[][] board, int[][] mine, int[][] others, int boneyard) {
        g.clearBoard();
        for (int[] d : board) {
            // Every bone goes to end 1, so each entry must match the previous bone's open end.
            g.putOnBoard(g.getDomino(d[0], d[1]), 1);
        }
        Player[] players = g.getPlayers();
        for (int i = 0; i < players.length; i++) {
            g.getHand(players[i]).clear();
            // The own player gets mine and every other player gets the bones in others.
            for (int[] d : players[i] == g.getOwnPlayer() ? mine : others) {
                g.getHand(players[i]).add(g.getDomino(d[0], d[1]));
            }
        }
        for (int i = 0; i < boneyard; i++) {
            // Fillers are all 0-0, so the tests rely only on the boneyard's count and on a drawn
            // bone being 0-0.
            g.boneyard.add(new Domino(0, 0));
        }
        // The turn is set last, once the hands are in place.
        g.setTurn(g.getOwnPlayer(), 0L);
    }
}
