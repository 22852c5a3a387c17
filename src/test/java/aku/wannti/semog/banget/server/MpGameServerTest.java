/*
 * Feeds status packages and string messages into MpGameServer's a and b, then checks the MatchGame
 * it was given after each one.
 */
package aku.wannti.semog.banget.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.cdroid.game.GameStatus;
import com.cdroid.game.MatchGame;
import com.cdroid.game.Player;
import com.cdroid.lib.DominoGameStatusPkg;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class MpGameServerTest {
    private static DominoGameStatusPkg status(int roundWinner, int[] scores) {
        // Builds a two-seat table: seat 0, Player, holds 5|1 and 2|2, and seat 1, Bot, holds two
        // hidden bones. 5|5 is the first board bone (552, end 2), the boneyard holds 3, the limit
        // is 50 and the bot moves next. mSeat stays 0.
        DominoGameStatusPkg pkg = new DominoGameStatusPkg();
        pkg.mScoreLimit = 50;
        pkg.mRound = 1;
        pkg.mCurrent = 1;
        pkg.mRoundWinner = roundWinner;
        pkg.mBoneyard = 3;
        pkg.mPlayerIds = new long[] { 1000L, 2L };
        pkg.mPlayerNames = new String[] { "Player", "Bot" };
        pkg.mScores = scores;
        pkg.mHands = new int[][] { { 51, 22 }, { -1, -1 } };
        pkg.mBoard = new int[] { 552 };
        return pkg;
    }

    @Test
    public void eachMessageReachesTheGame() {
        MpGameServer server = new MpGameServer("localhost", 1);
        MatchGame game = new MatchGame(status(-1, new int[2]));
        server.setGame(game);
        // A second deal with scores {5, 0} must give an own score of 5, one board bone and the
        // bot's turn.
        server.a((Object) status(-1, new int[] { 5, 0 }));
        Player me = game.getOwnPlayer(), bot = game.getPlayers()[1];
        assertEquals(1, game.getBoard().length);
        assertSame(bot, game.getCurrentPlayer());
        assertEquals(5, me.getScore());

        // After the bot's move the board has 2 bones, the bot's hand 1, and the turn is mine.
        server.b(new String[] { "gmv", "0", "1", "531", "1", "0", "0", "0" });
        assertEquals(2, game.getBoard().length);
        assertEquals(1, game.getHand(bot).size());
        assertSame(me, game.getCurrentPlayer());
        // 44 is bone 4|4 in the package's code, appended last, and the boneyard drops from 3 to 2.
        server.b(new String[] { "gmd", "0", "1", "0", "44" });
        assertEquals(3, game.getHand(me).size());
        assertSame(game.getDomino(4, 4), game.getHand(me).get(2));
        assertEquals(2, game.getBoneyardSize());
        server.b(new String[] { "gmp", "0" });
        assertSame(bot, game.getCurrentPlayer());
        server.b(new String[] { "gcp", "0" });
        assertSame(me, game.getCurrentPlayer());

        // Malformed messages throw out of b, and the next gcp 0 must then give the bot the turn.
        assertThrows(ArrayIndexOutOfBoundsException.class, () -> server.b(new String[] { "gmv" }));
        assertThrows(NumberFormatException.class, () -> server.b(new String[] { "gcp", "x" }));
        server.b(new String[] { "gcp", "0" });
        assertSame(bot, game.getCurrentPlayer());

        server.a((Object) status(0, new int[] { 25, 0 }));
        // Round end with seat 0 winning: the score going from 5 to 25 gives round points of 25 - 5
        // = 20, and 25 < 50 keeps the match running.
        assertEquals(20, me.getRoundPoints());
        assertEquals(GameStatus.RUNNING, game.getStatus());
        server.b(new String[] { "grt" });
        // After grt and three seconds of main-looper time the board must be empty.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3000));
        assertEquals(0, game.getBoard().length);

        server.b(new String[] { "gol", "0" });
        assertEquals(GameStatus.ENDED, game.getStatus());
        assertSame(me, game.getWinner());
        server.setGame(null);
        // With no game set, a bare gol must not throw.
        server.b(new String[] { "gol" });
    }
}
