/*
 * Drives the game screen's HUD and board view without a device. Each test opens a single-player
 * game and runs the renderer through surface setup and one frame at 1280 x 800, so the HUD scene
 * exists. It then fixes the table with TestTable.set. Touches enter through the surface view's own
 * event handling, as a finger's would.
 */
package aku.wannti.semog.banget.gameview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import aku.wannti.semog.banget.DominoContext;
import aku.wannti.semog.banget.R;
import aku.wannti.semog.banget.StartAct;

import android.view.MotionEvent;

import com.carl.opengl.GL10StandIn;
import com.cdroid.game.Domino;
import com.cdroid.game.Game;
import com.cdroid.game.TestTable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.microedition.khronos.opengles.GL10;

@RunWith(RobolectricTestRunner.class)
public class GameViewsTest {
    private GameActSP act;
    private Game game;
    private GameHud hud;
    private BoardView board;
    private Domino fiveOne;

    @Before
    public void openGameScreen() {
        StartAct start = Robolectric.buildActivity(StartAct.class).setup().get();
        start.findViewById(R.id.btn_single).performClick();
        act = Robolectric.buildActivity(GameActSP.class, shadowOf(start).getNextStartedActivity()).setup().get();
        game = ((DominoContext) act.getApplication()).getGame();
        GL10 gl = GL10StandIn.create();
        act.gameRenderer.onSurfaceCreated(gl, null);
        act.gameRenderer.onSurfaceChanged(gl, 1280, 800);
        act.gameRenderer.onDrawFrame(gl);
        hud = (GameHud) act.gameRenderer.getScene();
        board = hud.getBoardView();
        // The tests compare board entries with assertSame against this object. The table below
        // puts 5|5 on the board, 5|1 and 2|2 in the own hand, and 3|4 in the other hand. It also
        // leaves three bones in the boneyard, as the draw test's drop to 2 shows.
        fiveOne = game.getDomino(5, 1);
        // the double 5 on the board: 5|1 fits at x -0.165 (end 0) and x 0.165 (end 1) from the board's origin
        TestTable.set(game, new int[][] { { 5, 5 } }, new int[][] { { 5, 1 }, { 2, 2 } }, new int[][] { { 3, 4 } }, 3);
    }

    private void touch(int action, float sceneX, float sceneY) {
        // Scales by surface size over HUD size and flips y, because MotionEvent y counts down from
        // the top while scene y counts up.
        float w = hud.getRenderer().getSurfaceWidth(), h = hud.getRenderer().getSurfaceHeight();
        act.surfaceView.onTouchEvent(MotionEvent.obtain(0L, 0L, action, sceneX * w / hud.getWidth(), h - sceneY * h / hud.getHeight(), 0));
    }

    private void pressDraw() {
        // A point inside the draw button: half its 0.2035 side left of x 1.28 and a quarter side
        // above 0.3, giving (1.17825, 0.350875). DOWN and UP at the same spot make a tap.
        float x = 1.28f - 0.2035f / 2, y = 0.3f + 0.2035f / 4;
        touch(MotionEvent.ACTION_DOWN, x, y);
        touch(MotionEvent.ACTION_UP, x, y);
    }

    @Test
    public void draggingAHandBoneToALitPointPlacesIt() {
        // 0.06 left of the centre 0.64 in the hand row grabs 5|1, and the release at 0.64 + 0.165
        // lands on the end 1 point.
        touch(MotionEvent.ACTION_DOWN, 0.64f - 0.06f, 0.1f);
        touch(MotionEvent.ACTION_MOVE, 0.64f + 0.165f, 0.5f);
        touch(MotionEvent.ACTION_UP, 0.64f + 0.165f, 0.5f);
        assertEquals(2, game.getBoard().length);
        assertSame(fiveOne, game.getBoard()[1]);
        assertEquals(1, fiveOne.getPoint().end);
        // Just after the drop the bone's alpha is still below 1, and the next frame must draw it
        // without error.
        assertTrue(fiveOne.getAlpha() < 1f);
        act.gameRenderer.onDrawFrame(GL10StandIn.create());
    }

    @Test
    public void pickTargetSnapsWithinReachToTheNearestPoint() {
        // x 1.235 is 0.43 past the end 1 point, beyond reach, so nothing is placed. x 0.59 is
        // 0.115 from end 0 at 0.475 but 0.215 from end 1, so end 0 is chosen.
        board.pickTarget(fiveOne, 0.64f + 0.165f + 0.43f, 0.5f);
        board.dropPiece(fiveOne, true);
        assertEquals(1, game.getBoard().length);
        board.pickTarget(fiveOne, 0.64f - 0.05f, 0.5f);
        board.dropPiece(fiveOne, true);
        assertEquals(0, fiveOne.getPoint().end);
    }

    @Test
    public void dropPieceWithoutASelectedPointPlacesNothing() {
        board.dropPiece(fiveOne, true);
        assertEquals(1, game.getBoard().length);
    }

    @Test
    public void dropPiecePlacesOnTheSelectedPointAndResetsThePanOnlyWhenAsked() {
        // The drag from x 10 to 110 goes to board.a. Whatever offset getOffsetX then reports is
        // added, so the target follows the panned board.
        board.a(MotionEvent.obtain(0L, 0L, MotionEvent.ACTION_DOWN, 10f, 10f, 0));
        board.a(MotionEvent.obtain(0L, 0L, MotionEvent.ACTION_MOVE, 110f, 10f, 0));
        float panned = board.getOffsetX();
        board.pickTarget(fiveOne, 0.64f + panned + 0.165f, 0.5f);
        board.dropPiece(fiveOne, false);
        assertSame(fiveOne, game.getBoard()[1]);
        assertEquals(panned, board.getOffsetX(), 0f);
        board.dropPiece(fiveOne, true);
        assertEquals(0f, board.getOffsetX(), 0f);
    }

    @Test
    public void aLogLineIsFullyShownAfterItsFadeIn() throws Exception {
        List<Float> alphas = new ArrayList<>();
        GL10 standIn = GL10StandIn.create();
        // Records the alpha argument of every glColor4f and forwards each call to the GL10 from
        // GL10StandIn.create().
        GL10 gl = (GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(), new Class<?>[] { GL10.class }, (proxy, method, args) -> {
            if (method.getName().equals("glColor4f")) {
                alphas.add((Float) args[3]);
            }
            return method.invoke(standIn, args);
        });
        TextLog log = new TextLog(hud);
        log.addMessage("You's turn.");
        log.draw(gl);
        Thread.sleep(250);
        log.draw(gl);
        // About 950 ms of real waiting must outlast the fade-in. Clearing the record keeps only
        // the last draw's colours.
        Thread.sleep(700);
        alphas.clear();
        log.draw(gl);
        // the line's own colour comes first, before the reset to white
        assertEquals(1f, alphas.get(0), 0f);
    }

    @Test
    public void panningIsClampedToHalfTheBoard() {
        board.a(MotionEvent.obtain(0L, 0L, MotionEvent.ACTION_DOWN, 10f, 10f, 0));
        // A drag of 1260 by 780 pixels is held at ±0.64, with y negative because the drag went
        // down the screen.
        board.a(MotionEvent.obtain(0L, 0L, MotionEvent.ACTION_MOVE, 1270f, 790f, 0));
        assertEquals(0.64f, board.getOffsetX(), 1e-4f);
        assertEquals(-0.64f, board.getOffsetY(), 1e-4f);
    }

    @Test
    public void theDrawButtonDrawsOnlyWithNoMove() {
        // While 5|1 fits 5|5 the press draws nothing. Once only 2|2 is left, a press draws one
        // bone: the hand goes from 1 to 2 and the boneyard from 3 to 2.
        hud.onTurnChanged(game.getOwnPlayer());
        pressDraw();
        assertEquals(2, game.getHand(game.getOwnPlayer()).size());

        game.getHand(game.getOwnPlayer()).remove(fiveOne);
        hud.onTurnChanged(game.getOwnPlayer());
        pressDraw();
        assertEquals(2, game.getHand(game.getOwnPlayer()).size());
        assertEquals(2, game.getBoneyardSize());
    }

    @Test
    public void afterADrawnBoneThatFitsTheDrawButtonDrawsNothing() {
        // the boneyard's fillers are 0|0, which fit the 0|0 on the board; 2|2 does not
        TestTable.set(game, new int[][] { { 0, 0 } }, new int[][] { { 2, 2 } }, new int[][] { { 3, 4 } }, 3);
        // The first press draws a 0|0 that fits, so the second press draws nothing: the hand is 1
        // + 1 = 2 and the boneyard 3 - 1 = 2.
        pressDraw();
        pressDraw();
        assertEquals(2, game.getHand(game.getOwnPlayer()).size());
        assertEquals(2, game.getBoneyardSize());
    }

    @Test
    public void aFrameDrawsWhileAHandHoldsFourteenBones() {
        // All fourteen hand entries share the one array from nCopies, and the frame must lay out
        // the long hand without throwing.
        TestTable.set(game, new int[][] { { 5, 5 } }, new int[][] { { 2, 2 } }, Collections.nCopies(14, new int[] { 3, 4 }).toArray(new int[0][]), 0);
        act.gameRenderer.onDrawFrame(GL10StandIn.create());
    }

    @Test
    public void aTouchInACrowdedHandPicksTheBoneDrawnOnTop() {
        act.gameRenderer.onSurfaceChanged(GL10StandIn.create(), 800, 1280);
        // The scene is read again after the portrait change so touch() scales by the current HUD
        // size.
        hud = (GameHud) act.gameRenderer.getScene();
        // in portrait eleven bones overlap; only the last, 5|1, fits the double 5
        TestTable.set(game, new int[][] { { 5, 5 } }, new int[][] { { 0, 0 }, { 0, 1 }, { 0, 2 }, { 0, 3 }, { 0, 4 }, { 0, 6 },
                { 1, 1 }, { 1, 2 }, { 1, 3 }, { 1, 4 }, { 5, 1 } }, new int[][] { { 3, 4 } }, 3);
        // Eleven bones over 1 - 0.4 = 0.6 around the centre 0.5 put the last one, 5|1, five steps
        // of 0.6 / 11 to the right, about 0.773. There it overlaps its neighbour, and the touch
        // must pick 5|1.
        touch(MotionEvent.ACTION_DOWN, 0.5f + 5 * (1f - 0.4f) / 11, 0.1f);
        touch(MotionEvent.ACTION_MOVE, 0.5f, 0.64f);
        touch(MotionEvent.ACTION_UP, 0.5f, 0.64f);
        assertSame(fiveOne, game.getBoard()[1]);
    }
}
