/*
 * Extends Game with a score limit, and isOver ends the match once the round winner's running total
 * reaches that limit. A match is built either from explicit seats or from the server's first
 * DominoGameStatusPkg. In the second case the package's parallel id and name arrays become non-bot
 * players.
 */
package com.cdroid.game;

import com.carl.mpclient.GameType;
import com.cdroid.lib.DominoGameStatusPkg;

/**
 * Rounds are dealt again until a score reaches the score limit; that player wins the game.
 */
public class MatchGame extends Game {
    private final int scoreLimit;

    public MatchGame(long id, GameType gameType, DominoType dominoType, Player[] players, int ownSeat, int botLevel, int scoreLimit) {
        super(id, gameType, dominoType, players, ownSeat, botLevel);
        this.scoreLimit = scoreLimit;
    }

    /** A multiplayer game as the server's first status names it; getController().onStatus(pkg) then deals it. */
    public MatchGame(DominoGameStatusPkg pkg) {
        // Delegates with botLevel 0. mDominoType must be a valid DominoType.values() index, or an
        // ArrayIndexOutOfBoundsException is thrown.
        this(pkg.mGameId, GameType.MP, DominoType.values()[pkg.mDominoType], players(pkg), pkg.mSeat, 0, pkg.mScoreLimit);
    }

    private static Player[] players(DominoGameStatusPkg pkg) {
        Player[] players = new Player[pkg.mPlayerIds.length];
        for (int i = 0; i < players.length; i++) {
            players[i] = new Player(pkg.mPlayerIds[i], pkg.mPlayerNames[i], false);
        }
        return players;
    }

    @Override
    protected boolean isOver(Player roundWinner) {
        // Compares the running total, not the round's points: with limit 50, a total of 56 ends
        // the match and 49 does not.
        return roundWinner.getScore() >= scoreLimit;
    }

    /** Hand sizes indexed by Dir.toInt(). */
    public synchronized int[] getHandCounts() {
        int[] counts = new int[4];
        int n = players.length, own = indexOf(getOwnPlayer());
        // Seats are walked in turn order starting from this device's seat. With two players the
        // opponent goes to Dir.UP instead of Dir.values()[1], and slots with no seat stay 0.
        for (int k = 0; k < n; k++) {
            Dir dir = n == 2 && k == 1 ? Dir.UP : Dir.values()[k];
            counts[dir.toInt()] = getHand(players[(own + k) % n]).size();
        }
        return counts;
    }
}
