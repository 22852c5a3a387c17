/*
 * Checks the domino rules of MatchGame on two-player games whose timers and events the test
 * captures. The schedule override keeps delayed tasks in tasks and ignores the delay. The listener
 * writes each event as a string into events. Each test builds a game, lays out an exact board,
 * hands and boneyard with setUp, then acts through the controller or draw. It then compares the
 * events in order. Nothing timed happens unless a test runs a task from tasks itself, so a test
 * can check the state before the next deal and after it.
 */
package com.cdroid.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.carl.mpclient.GameType;
import com.cdroid.game.move.Move;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class GameRulesTest {
    private final List<Runnable> tasks = new ArrayList<Runnable>();
    /**
     * Entries are built from the player's string form plus a fixed phrase, and the tests compare
     * whole lists, so both wording and order count.
     */
    private final List<String> events = new ArrayList<String>();
    private final Player me = new Player(1L, "Me", false), other = new Player(2L, "Other", false);

    /**
     * limit is the score that ends the match. reachingTheScoreLimitEndsTheGame sets 10, and a
     * 13-point round ends the game.
     */
    private MatchGame game(DominoType type, int limit) {
        MatchGame g = new MatchGame(1L, GameType.SP_BOT, type, new Player[] { me, other }, 0, 1, limit) {
            @Override
            protected void schedule(Runnable r, long delay) {
                tasks.add(r);
            }
        };
        g.addGameListener(new GameListener() {
            // The expected text for bone 6-5 is "Me moved 56", so the digits follow the Move's
            // first and second, not the order of the getDomino arguments.
            public void onPlayerMoved(Player p, Move m) { events.add(p + " moved " + m.first + m.second); }
            public void onTurnChanged(Player p) { events.add(p + " turn"); }
            public void onRoundEnded(Game game, Player w, int reason) { events.add(w + " won " + reason); }
            public void onPlayerPassed(Player p) { events.add(p + " passed"); }
            public void onDrawRequested(Player p, boolean place) { events.add(p + " draws"); }
            public void onPlayerLeft(Player p) { }
            public void onPlayerScored(Player p, int points) { events.add(p + " scored " + points); }
        });
        g.start(0L);
        return g;
    }

    /**
     * Events are cleared after TestTable.set, so anything that start or setTurn reports stays out
     * of the comparison.
     */
    private void setUp(Game g, int[][] board, int[][] mine, int[][] others, int boneyard) {
        TestTable.set(g, board, mine, others, boneyard);
        events.clear();
    }

    @Test
    public void pointsWhereABoneMayGo() {
        MatchGame g = game(DominoType.DRAW, 100);
        setUp(g, new int[0][], new int[0][], new int[0][], 0);
        // On an empty board there is a single point, at x 0, with end value 2.
        BoardPoint[] first = g.getPoints(g.getDomino(2, 4));
        assertEquals(1, first.length);
        assertEquals(2, first[0].end);
        assertEquals(0f, first[0].x, 0f);

        // With 3-5 alone, 5-6 joins end 1 and 1-3 joins end 0 left of centre. The bone 3-5 fits
        // both ends and gets two points. The bone 1-2 fits neither and gets none.
        setUp(g, new int[][] { { 3, 5 } }, new int[0][], new int[0][], 0);
        assertEquals(1, g.getPoints(g.getDomino(5, 6))[0].end);
        assertEquals(0, g.getPoints(g.getDomino(1, 3))[0].end);
        assertTrue(g.getPoints(g.getDomino(1, 3))[0].x < 0f);
        assertEquals(1, g.getPoints(g.getDomino(5, 5)).length);
        assertEquals(2, g.getPoints(g.getDomino(3, 5)).length);
        assertEquals(0, g.getPoints(g.getDomino(1, 2)).length);
    }

    @Test
    public void theLineTurnsBeforeItLeavesTheBoard() {
        MatchGame g = game(DominoType.DRAW, 100);
        // Each bone's first value equals the previous bone's second, and TestTable lays every bone
        // at end 1, so the line grows one way.
        int[][] chain = { { 0, 1 }, { 1, 2 }, { 2, 3 }, { 3, 4 }, { 4, 5 }, { 5, 6 }, { 6, 0 }, { 0, 2 }, { 2, 4 }, { 4, 6 }, { 6, 1 }, { 1, 3 },
                { 3, 5 }, { 5, 0 }, { 0, 3 }, { 3, 6 }, { 6, 2 }, { 2, 5 } };
        setUp(g, chain, new int[0][], new int[0][], 0);
        float top = 0f;
        for (Domino d : g.getBoard()) {
            assertTrue(Math.abs(d.getPoint().x) + 0.0825f <= 0.5f);
            top = Math.max(top, d.getPoint().y);
        }
        // The x bound keeps every bone inside ±0.5. Some bone must also lie above 0.2, so the line
        // has turned upward to stay inside.
        assertTrue(top > 0.2f);
    }

    @Test
    public void aPlayerWithNoMoveDrawsThenPassesWhenTheBoneyardIsEmpty() {
        MatchGame g = game(DominoType.DRAW, 100);
        // The board shows 6 at both ends and the hand holds only 1-2, so the player has no move.
        // The single boneyard bone is TestTable's 0-0, which does not fit either.
        setUp(g, new int[][] { { 6, 6 } }, new int[][] { { 1, 2 } }, new int[][] { { 6, 1 } }, 1);
        assertTrue(g.hasNoMove(me));
        // Worked case: the draw takes the only bone, so the hand goes from 1 to 2 and the boneyard
        // to 0. The drawn 0-0 still has no place, so the player passes and the turn moves on.
        g.draw(me.id, false);
        assertEquals(2, g.getHand(me).size());
        assertEquals(0, g.getBoneyardSize());
        assertEquals(Arrays.asList("Me draws", "Me passed", "Other turn"), events);
        assertSame(other, g.getCurrentPlayer());
        // It is now the other player's turn and the boneyard is empty, so this draw leaves the
        // hand at 2.
        g.draw(me.id, false);
        assertEquals(2, g.getHand(me).size());
    }

    @Test
    public void inABlockGameAPlayerWithNoMovePasses() {
        MatchGame g = game(DominoType.BLOCK, 100);
        // In a block game the other hand, 2-3, fits neither 6 nor 5 after the move. That player
        // passes without drawing and the turn comes back.
        setUp(g, new int[][] { { 6, 6 } }, new int[][] { { 6, 5 }, { 5, 1 } }, new int[][] { { 2, 3 } }, 0);
        assertTrue(g.getController().place(me, g.getDomino(6, 5), g.getPoints(g.getDomino(6, 5))[0]));
        assertEquals(Arrays.asList("Me moved 56", "Other passed", "Me turn"), events);
    }

    @Test
    public void aBlockedRoundGoesToTheLowestHand() {
        MatchGame g = game(DominoType.BLOCK, 100);
        setUp(g, new int[][] { { 6, 6 } }, new int[][] { { 6, 5 }, { 1, 0 } }, new int[][] { { 2, 3 }, { 4, 4 } }, 0);
        g.getController().place(me, g.getDomino(6, 5), g.getPoints(g.getDomino(6, 5))[0]);
        // Both players pass, so the round is blocked (reason 1). The 13 points are the other hand,
        // 2+3+4+4, with nothing taken off for the 1-0 still held.
        assertEquals(Arrays.asList("Me moved 56", "Other passed", "Me passed", "Me scored 13", "Me won 1"), events);
        assertEquals(13, me.getScore());
        assertEquals(13, me.getRoundPoints());
        assertNull(g.getCurrentPlayer());
    }

    @Test
    public void goingOutScoresTheOtherHandsAndTheNextRoundIsDealt() {
        MatchGame g = game(DominoType.DRAW, 100);
        setUp(g, new int[][] { { 6, 6 } }, new int[][] { { 6, 5 } }, new int[][] { { 2, 3 }, { 4, 4 } }, 0);
        // Tasks scheduled while start dealt are dropped here, so tasks.get(0) below is the one
        // queued when the round ends.
        tasks.clear();
        g.getController().place(me, g.getDomino(6, 5), g.getPoints(g.getDomino(6, 5))[0]);
        assertEquals(Arrays.asList("Me moved 56", "Me scored 13", "Me won 0"), events);
        // The round is over but the match is not. The next deal waits in tasks until a test runs
        // it.
        assertEquals(GameStatus.RUNNING, g.getStatus());
        tasks.get(0).run();
        assertEquals(2, g.getRound());
        assertEquals(7, g.getHand(other).size());
        assertSame(me, g.getCurrentPlayer());
    }

    @Test
    public void reachingTheScoreLimitEndsTheGame() {
        MatchGame g = game(DominoType.DRAW, 10);
        setUp(g, new int[][] { { 6, 6 } }, new int[][] { { 6, 5 } }, new int[][] { { 2, 3 }, { 4, 4 } }, 0);
        g.getController().place(me, g.getDomino(6, 5), g.getPoints(g.getDomino(6, 5))[0]);
        assertEquals(GameStatus.ENDED, g.getStatus());
        assertSame(me, g.getWinner());
        // All held tasks are run. The round stays at 1, so no new deal follows once the game has
        // ended.
        for (Runnable r : tasks) {
            r.run();
        }
        assertEquals(1, g.getRound());
    }

    @Test
    public void aBoneIsPlacedOnlyOnItsTurnFromTheHandAtAValidPoint() {
        MatchGame g = game(DominoType.DRAW, 100);
        setUp(g, new int[][] { { 6, 6 } }, new int[][] { { 6, 5 }, { 1, 2 } }, new int[][] { { 6, 3 } }, 0);
        BoardPoint right = g.getPoints(g.getDomino(6, 5))[0];
        // The bone 1-2 does not fit a 6. The next call fails because it is not the other player's
        // turn. The one after fails because 6-3 is not in this player's hand.
        assertTrue(!g.getController().place(me, g.getDomino(1, 2), right));
        assertTrue(!g.getController().place(other, g.getDomino(6, 3), right));
        assertTrue(!g.getController().place(me, g.getDomino(6, 3), right));
        assertEquals(1, g.getBoard().length);
    }
}
