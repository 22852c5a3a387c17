/*
 * Plays single-player games through the activity. open() starts from StartAct with the first score
 * limit, and the tests cover the leave dialog, a whole game to its saved result, and a forced
 * loss. Bots and dialogs run on the main looper, so each step advances it with idleFor.
 */
package aku.wannti.semog.banget.gameview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import aku.wannti.semog.banget.DominoContext;
import aku.wannti.semog.banget.R;
import aku.wannti.semog.banget.StartAct;

import android.app.Dialog;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.Spinner;
import android.widget.TextView;

import com.cdroid.game.Domino;
import com.cdroid.game.Game;
import com.cdroid.game.GameStatus;
import com.cdroid.game.Player;
import com.cdroid.game.TestTable;
import com.cdroid.game.BoardPoint;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class SinglePlayerTest {
    private static GameActSP open() {
        StartAct start = Robolectric.buildActivity(StartAct.class).setup().get();
        ((Spinner) start.findViewById(R.id.spin_score_limit)).setSelection(0);
        // The first score limit is chosen before the game starts, and the whole-game test then
        // requires the winner to have 50 or more.
        start.findViewById(R.id.btn_single).performClick();
        return Robolectric.buildActivity(GameActSP.class, shadowOf(start).getNextStartedActivity()).setup().get();
    }

    @Test
    public void backAsksWhetherToLeave() {
        GameActSP act = open();
        DominoContext app = (DominoContext) act.getApplication();
        Game game = app.getGame();
        act.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        // button2 is the negative choice, so the activity stays and the game keeps running.
        ShadowDialog.getLatestDialog().findViewById(android.R.id.button2).performClick();
        assertFalse(act.isFinishing());
        assertEquals(GameStatus.RUNNING, game.getStatus());
        act.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals("Leave", ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.button1)).getText());
        // Leave ends the game, and the application then drops it, so getGame() returns null.
        ShadowDialog.getLatestDialog().findViewById(android.R.id.button1).performClick();
        assertTrue(act.isFinishing());
        assertEquals(GameStatus.ENDED, game.getStatus());
        assertNull(app.getGame());
    }

    @Test
    public void wholeGameFromStartScreenToSavedResult() {
        GameActSP act = open();
        Game game = ((DominoContext) act.getApplication()).getGame();
        Player me = game.getOwnPlayer();
        int rounds = 0;
        while (game.getStatus() != GameStatus.ENDED) {
            // On the own turn, place the first bone that fits, else draw. The flag keeps a second
            // bone from going down in the same pass.
            if (game.canPlace(me)) {
                boolean moved = false;
                for (Domino d : game.getHand(me)) {
                    BoardPoint[] points = game.getPoints(d);
                    if (!moved && points.length > 0) {
                        moved = game.getController().place(me, d, points[0]);
                    }
                }
                if (!moved) {
                    game.draw(me.id, false);
                }
            }
            for (Domino d : game.getBoard()) {
                // Each board bone's centre stays within ±0.4175, so with half its length, 0.0825,
                // the bone ends inside ±0.5.
                assertTrue(Math.abs(d.getPoint().x) + 0.0825f <= 0.5f);
            }
            // 500 ms of main-looper time lets the bot move and round dialogs appear. A showing
            // dialog with Continue closes a round and is counted.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            Dialog dialog = ShadowDialog.getLatestDialog();
            if (dialog != null && dialog.isShowing()) {
                assertEquals("Continue", ((TextView) dialog.findViewById(android.R.id.button1)).getText());
                dialog.findViewById(android.R.id.button1).performClick();
                rounds++;
            }
        }
        assertTrue(game.getWinner().getScore() >= 50);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
        // Two more seconds let the end-of-game dialog appear.
        Dialog end = ShadowDialog.getLatestDialog();
        String winnerLine = ((TextView) end.findViewById(R.id.msg_end)).getText().toString();
        assertEquals(game.getWinner().name + " won the game!", winnerLine);
        String score = ((TextView) end.findViewById(R.id.score_1)).getText().toString();
        assertTrue(score.endsWith("" + me.getScore()));
        // A first-round win shows no Continue dialog, so rounds may stay 0 only when the winner's
        // round points alone reach 50.
        assertTrue(rounds >= 1 || game.getWinner().getRoundPoints() >= 50);

        end.findViewById(android.R.id.button1).performClick();
        assertTrue(act.isFinishing());
        // Finishing stores the result, and sp_win_0_1 is 1 only when this player won.
        assertEquals(game.getWinner() == me ? 1 : 0, act.getSharedPreferences("prefs_mp", 0).getInt("sp_win_0_1", 0));
    }

    @Test
    public void aLostGameCountsNoWin() {
        GameActSP act = open();
        Game game = ((DominoContext) act.getApplication()).getGame();
        // after my 5|1 the bot goes out with 5|0 and scores the 56 pips left in my hand
        TestTable.set(game, new int[][] { { 5, 5 } }, new int[][] { { 5, 1 }, { 6, 6 }, { 6, 5 }, { 6, 4 }, { 6, 3 }, { 4, 4 }, { 3, 3 } },
                new int[][] { { 5, 0 } }, 0);
        // My 5|1 leaves a 5 open for the bot's 5|0. The pips left, 12 + 11 + 10 + 9 + 8 + 6, pass
        // 50 and end the game in one round.
        game.getController().place(game.getOwnPlayer(), game.getDomino(5, 1), game.getPoints(game.getDomino(5, 1))[0]);
        // One second lets the bot move, and the stored win count must stay 0.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        assertEquals(GameStatus.ENDED, game.getStatus());
        assertEquals("Bot", game.getWinner().name);
        assertEquals(0, act.getSharedPreferences("prefs_mp", 0).getInt("sp_win_0_1", 0));
    }
}
