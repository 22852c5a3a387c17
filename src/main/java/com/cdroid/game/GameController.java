/*
 * Applies changes to its Game from two sources, always under the game's monitor: place for this
 * device's own bones, and the on* methods for server messages. These set the Game's package fields
 * directly and fire the same listener events as local play. onStatus rebuilds the state from a
 * full snapshot, and the others apply one step each. Moves are coded as first * 100 + second * 10
 * + end, hand bones as first * 10 + second.
 */
package com.cdroid.game;

import com.cdroid.lib.DominoGameStatusPkg;

import java.util.List;

/**
 * Moves its game on: this device's own placements, checked against the rules, and the game
 * server's messages as MpGameServer hands them on.
 */
public class GameController {
    private final Game game;

    GameController(Game game) {
        this.game = game;
    }

    /** Places a bone from the player's hand at the point, if the rules allow it. */
    public boolean place(Player player, Domino domino, BoardPoint point) {
        return game.place(player, domino, point, false);
    }

    /** The server's whole state: a deal, or with mRoundWinner set, a round's result and all hands. */
    public void onStatus(DominoGameStatusPkg pkg) {
        // Takes the game's monitor, the same one its synchronized methods use, so no one sees the
        // update half done.
        synchronized (game) {
            Player[] players = game.players;
            for (int i = 0; i < players.length; i++) {
                List<Domino> hand = game.getHand(players[i]);
                hand.clear();
                for (int code : pkg.mHands[i]) {
                    // Negative codes are other devices' bones and become new -1 placeholders; the
                    // rest map to bones of the set. Example: code 35 gives 3|5.
                    hand.add(code < 0 ? new Domino(-1, -1) : game.getDomino(code / 10, code % 10));
                }
                game.fireHandCount(players[i]);
            }
            if (pkg.mRoundWinner >= 0) {
                Player winner = players[pkg.mRoundWinner];
                // The round's points are the rise in the winner's score. Example: a score of 40
                // before and 57 in the package gives 17. The board is left as it is, and the
                // method returns before the deal part.
                int points = pkg.mScores[pkg.mRoundWinner] - winner.score;
                winner.score = pkg.mScores[pkg.mRoundWinner];
                game.finishRound(winner, points, pkg.mEndReason, false);
                return;
            }
            game.status = GameStatus.RUNNING;
            game.round = pkg.mRound;
            // clearBoard also empties the boneyard. The board is then replayed in order, because
            // each putOnBoard moves an end on. Example: move 662 is 6|6 at end 2.
            game.clearBoard();
            for (int move : pkg.mBoard) {
                game.putOnBoard(game.getDomino(move / 100, move / 10 % 10), move % 10);
            }
            // Placeholders stand in for the boneyard, so its size and canDraw match the server's
            // count.
            for (int i = 0; i < pkg.mBoneyard; i++) {
                game.boneyard.add(new Domino(-1, -1));
            }
            for (int i = 0; i < players.length; i++) {
                players[i].score = pkg.mScores[i];
            }
            // The turn clock starts at the server's time, so the timeout is measured from it.
            game.setTurn(players[pkg.mCurrent], pkg.mTime);
        }
    }

    /**
     * "gmv": at time, in round, seat team1 placed move (first * 100 + second * 10 + end) and its
     * score is now score; seat team2 moves next, unless won: the mover went out and the round's
     * result follows.
     */
    public void onMove(long time, int round, int move, int team1, int team2, int score, boolean won) {
        synchronized (game) {
            // A move for another round, or one arriving after the end, is dropped.
            if (round != game.round || game.status != GameStatus.RUNNING) {
                return;
            }
            Player p = game.players[team1];
            Domino d = game.getDomino(move / 100, move / 10 % 10);
            List<Domino> hand = game.getHand(p);
            // Another device's hand holds -1 placeholders, so when the bone isn't found, one
            // placeholder is removed to keep the count right.
            if (!hand.remove(d) && !hand.isEmpty()) {
                hand.remove(hand.size() - 1);
            }
            game.putOnBoard(d, move % 10);
            p.score = score;
            game.firePlaced(p, d, move % 10, true);
            game.fireHandCount(p);
            if (won) {
                // When the mover went out, the turn stays empty until the status with the round's
                // result.
                game.current = null;
            } else {
                game.setTurn(game.players[team2], time);
            }
        }
    }

    /** "gmd": seat team drew a bone from the boneyard; hand is its code when won (the bone is this device's to see). */
    public void onDraw(long time, int team, int hand, boolean won) {
        synchronized (game) {
            // The boneyard holds placeholders, and one is removed per draw.
            if (!game.boneyard.isEmpty()) {
                game.boneyard.remove(game.boneyard.size() - 1);
            }
            game.addToHand(game.players[team], won ? game.getDomino(hand / 10, hand % 10) : new Domino(-1, -1), won);
        }
    }

    /** "gmp": the current player passed; the next one's turn starts at time. */
    public void onPass(long time) {
        synchronized (game) {
            if (game.current != null) {
                game.firePassed(game.current);
                // The turn goes to the seat after the one that passed.
                game.setTurn(game.next(game.current), time);
            }
        }
    }

    /** "grt": the next round comes after delay ms. */
    public void onRoundReset(long delay) {
        // The round is captured now; nextRound ignores the call if another round has started or
        // the game has ended.
        final int r = game.getRound();
        game.schedule(new Runnable() {
            @Override
            public void run() {
                game.nextRound(r);
            }
        }, delay);
    }

    /** "gcp": the current player's time ran out; the next one's turn starts at time. */
    public void onTimeout(long time) {
        synchronized (game) {
            if (game.current != null) {
                // Unlike onPass, this fires no pass event.
                game.setTurn(game.next(game.current), time);
            }
        }
    }

    /** "gol": the opponents left at time; this device's player wins the game. */
    public void onOpponentsLeft(long time) {
        synchronized (game) {
            // Once the game has ended, a second message changes nothing.
            if (game.status == GameStatus.ENDED) {
                return;
            }
            for (Player p : game.players) {
                if (!game.isLocalPlayer(p)) {
                    p.left = true;
                    game.fireLeft(p);
                }
            }
            // over is true, so the game ends here with this device's player as winner, scoring 0
            // points.
            game.finishRound(game.getOwnPlayer(), 0, com.cdroid.game.result.EndType.OPPONENTS_LEFT.toInt(), true);
        }
    }
}
