/*
 * Runs GameActMP against a real GameServer. The server is built with port 0, and the port
 * getPort() reports is stored in prefs_mp under server_port so the multiplayer button connects to
 * it. Replies arrive on other threads while the UI posts to the main looper, so every wait goes
 * through await.
 */
package aku.wannti.semog.banget.gameview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import aku.wannti.semog.banget.DominoContext;
import aku.wannti.semog.banget.R;
import aku.wannti.semog.banget.StartAct;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.Spinner;
import android.widget.TextView;

import com.carl.mpclient.a.ChatChannels;
import com.carl.opengl.GL10StandIn;
import com.carl.mpserver.GameServer;
import com.cdroid.game.Domino;
import com.cdroid.game.Game;
import com.cdroid.game.GameStatus;
import com.cdroid.game.Player;
import com.cdroid.game.BoardPoint;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

import javax.microedition.khronos.opengles.GL10;

@RunWith(RobolectricTestRunner.class)
public class MultiplayerTest {
    private GameServer server;
    private GameActMP act;
    private final GL10 gl = GL10StandIn.create();
    private Game game;

    private static void await(BooleanSupplier condition) throws InterruptedException {
        // Tries at most 200 times at 50 ms each, about 10 s. Each try sleeps in real time for the
        // network, then runs 50 ms of main-looper work. The final assert fails the test if the
        // condition never held.
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        assertTrue(condition.getAsBoolean());
    }

    private static int[] codes(Domino[] board) {
        // Maps a board to Domino.code values so the client's and server's boards compare by value.
        return Arrays.stream(board).mapToInt(Domino::code).toArray();
    }

    @Before
    public void openMultiplayerGame() throws Exception {
        server = new GameServer(0);
        RuntimeEnvironment.getApplication().getSharedPreferences("prefs_mp", 0).edit().putInt("server_port", server.getPort()).commit();
        StartAct start = Robolectric.buildActivity(StartAct.class).setup().get();
        ((Spinner) start.findViewById(R.id.spin_score_limit)).setSelection(0);
        start.findViewById(R.id.btn_multi).performClick();
        await(() -> shadowOf(start).peekNextStartedActivity() != null);
        Intent intent = shadowOf(start).getNextStartedActivity();
        // The started intent must carry chat channel 100 in its chatchan extra.
        assertEquals(100L, intent.getLongExtra("chatchan", -1));
        act = Robolectric.buildActivity(GameActMP.class, intent).setup().get();
        game = ((DominoContext) act.getApplication()).getGame();
        act.gameRenderer.onSurfaceCreated(gl, null);
        act.gameRenderer.onSurfaceChanged(gl, 800, 1280);
        // Gives posted work two seconds of main-looper time before the test body runs.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
    }

    @Test
    public void aMoveReachesTheServerAndTheBotsMoveComesBack() throws Exception {
        Player me = game.getOwnPlayer();
        await(() -> game.canPlace(me));
        // as a player would: draw until a bone fits, then place it
        boolean placed = false;
        while (true) {
            for (Domino d : game.getHand(me)) {
                BoardPoint[] points = game.getPoints(d);
                // The placed flag stops a second bone going down in the same pass, and place must
                // accept the first fitting point.
                if (!placed && points.length > 0) {
                    placed = game.getController().place(me, d, points[0]);
                    assertTrue(placed);
                }
            }
            // held is read before the draw because the drawn bone arrives later, and await waits
            // until the hand grows past it.
            int held = game.getHand(me).size();
            if (placed || game.getBoneyardSize() == 0) {
                break;
            }
            game.draw(me.id, false);
            await(() -> game.getHand(me).size() > held);
        }
        // mine is the board length after the own move. The turn must then leave this player and
        // come back, or the round must be left with no current player.
        int mine = game.getBoard().length;
        await(() -> !game.canPlace(me));
        await(() -> game.canPlace(me) || game.getCurrentPlayer() == null);
        // The client's board must match the server's bone for bone, and its size for seat 1's hand
        // must match too. The bot must have either placed, so the board grew, or drawn past seven
        // bones.
        assertTrue(Arrays.equals(codes(server.getGame().getBoard()), codes(game.getBoard())));
        assertEquals(server.getGame().getHand(server.getGame().getPlayers()[1]).size(), game.getHand(game.getPlayers()[1]).size());
        assertTrue(game.getBoard().length > mine || game.getHand(game.getPlayers()[1]).size() > 7);
    }

    @Test
    public void chatGoesToTheChannelAndOthersShowInTheBubble() throws Exception {
        ((TextView) act.findViewById(R.id.edit)).setText("");
        // An empty message is sent first. contains matches whole log entries, so no bare "Player:
        // " entry may appear, while "Player: hello" must.
        act.findViewById(R.id.btn_send).performClick();
        ((TextView) act.findViewById(R.id.edit)).setText("hello");
        act.findViewById(R.id.btn_send).performClick();
        await(() -> ChatChannels.getLog().contains("Player: hello"));
        assertFalse(ChatChannels.getLog().contains("Player: "));
        // A message sent from the server side must reach the bubble, logged under tag Domino,
        // while the player's own hello must not.
        server.command("chat hi there");
        await(() -> ShadowLog.getLogsForTag("Domino").stream().anyMatch(l -> l.msg.equals("GameActMP: show chat msg: hi there")));
        assertFalse(ShadowLog.getLogsForTag("Domino").stream().anyMatch(l -> l.msg.endsWith("show chat msg: hello")));
        act.gameRenderer.onDrawFrame(gl);
    }

    @Test
    public void anAbortStopsTheGameOnlyBeforeItsEnd() throws Exception {
        // An abort from the server must end the game and show a dialog whose positive button
        // finishes the activity.
        server.command("abort");
        await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        assertEquals(GameStatus.ENDED, game.getStatus());
        Dialog abort = ShadowDialog.getLatestDialog();
        abort.findViewById(android.R.id.button1).performClick();
        assertTrue(act.isFinishing());

        // A later gabort passed to act.a must open no new dialog.
        act.a(new String[] { "gabort" });
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(abort == ShadowDialog.getLatestDialog());
    }

    @Test
    public void aLostConnectionShowsTheReconnectDialogUntilReconnectedOrFailed() throws Exception {
        // After drop, the latest dialog, titled Connection lost, must exist but not be showing.
        // After down it must show Could not reconnect, and its positive button finishes the
        // activity.
        server.command("drop");
        await(() -> ShadowDialog.getLatestDialog() != null && !ShadowDialog.getLatestDialog().isShowing());
        assertEquals("Connection lost", shadowOf(ShadowDialog.getLatestDialog()).getTitle());
        server.command("down");
        await(() -> ShadowDialog.getLatestDialog().isShowing()
                && shadowOf(ShadowDialog.getLatestDialog().getWindow().getDecorView()).innerText().contains("Could not reconnect"));
        ShadowDialog.getLatestDialog().findViewById(android.R.id.button1).performClick();
        assertTrue(act.isFinishing());
    }
}
