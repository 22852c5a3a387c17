/*
 * Draws this device's hand as a row of bones centred in the HUD and turns single-finger touches
 * into drags. A down on a bone picks it, moves ask the board view to pick a target under the
 * finger, and the end of the gesture asks the board view to drop it. The hand is read live from
 * the game on every draw and every touch, so the slots follow the current hand size. The picked
 * bone and the drag position are shared between the touch and draw calls.
 */
package aku.wannti.semog.banget.gameview;

import aku.wannti.semog.banget.R;

import android.content.Context;
import android.view.MotionEvent;

import com.carl.opengl.TextureUtil;
import com.carl.opengl2d.BoundType;
import com.carl.opengl2d.GLImage;
import com.cdroid.game.Domino;
import com.cdroid.game.Game;

import java.util.List;

import javax.microedition.khronos.opengles.GL10;

/**
 * This device's hand along the bottom of the scene. A touch picks a bone, dragging it lights the
 * board's nearest point and lifting it drops it there.
 */
public class BackgroundView implements com.carl.opengl.c {
    /**
     * STEP is the widest gap between bone centres; ROW_Y is the row's height above y.
     */
    private static final float STEP = 0.12f, ROW_Y = 0.1f;
    private final GameHud hud;
    private final Game game;
    private final GLImage piece;
    private final float x, y;
    private boolean enabled = true;
    private Domino picked;
    private float dragX, dragY;

    public BackgroundView(GL10 gl, GameHud hud, Game game, Context context, float x, float y) {
        this.hud = hud;
        this.game = game;
        this.x = x;
        this.y = y;
        piece = new GLImage(gl, TextureUtil.loadBitmap(context, R.drawable.piece_small_32), BoundType.WIDTH, 0.1104f);
    }

    /**
     * Bones are centred on the HUD's middle. The step is at most STEP, and smaller when the hand
     * wouldn't fit in the width less 0.4. Example: width 1.0 and 7 bones give a step of 0.6 / 7 ≈
     * 0.086, so bone 0 sits 3 steps (≈ 0.257) left of centre; with 3 bones, 0.2 loses to STEP
     * 0.12.
     */
    private float slotX(int i, int count) {
        float step = Math.min(STEP, (hud.getWidth() - 0.4f) / count);
        return x + hud.getWidth() / 2 + (i - (count - 1) / 2f) * step;
    }

    private Domino boneAt(float sx, float sy) {
        List<Domino> hand = game.getHand(game.getOwnPlayer());
        // from the right: where bones overlap, the one drawn last lies on top
        for (int i = hand.size() - 1; i >= 0; i--) {
            // A hit lies within half the piece's width and half its height of a slot centre on the
            // row at y + ROW_Y.
            if (Math.abs(sx - slotX(i, hand.size())) < piece.getHalfWidth() && Math.abs(sy - y - ROW_Y) < piece.getHalfHeight()) {
                return hand.get(i);
            }
        }
        return null;
    }

    public void draw(GL10 gl) {
        List<Domino> hand = game.getHand(game.getOwnPlayer());
        // picked is read once, so the whole pass uses one value even if a touch changes the field
        // meanwhile.
        Domino dragged = picked;
        for (int i = 0; i < hand.size(); i++) {
            Domino d = hand.get(i);
            gl.glPushMatrix();
            if (d == dragged) {
                gl.glTranslatef(dragX, dragY, 0f);
            } else {
                gl.glTranslatef(slotX(i, hand.size()), y + ROW_Y, 0f);
            }
            piece.draw(gl);
            // The first half's pips go 0.04 above the centre and the second half's 0.04 below;
            // blanks (0) and hidden halves (-1) draw no pips.
            gl.glTranslatef(0f, 0.04f, 0f);
            if (d.first > 0) {
                hud.getBoardView().drawPip(gl, d.first);
            }
            gl.glTranslatef(0f, -0.08f, 0f);
            if (d.second > 0) {
                hud.getBoardView().drawPip(gl, d.second);
            }
            gl.glPopMatrix();
        }
    }

    @Override
    public boolean a(MotionEvent e) {
        // While disabled, or with more than one finger down, the event is ignored and false is
        // returned.
        if (!enabled || e.getPointerCount() > 1) {
            return false;
        }
        float sx = hud.toSceneX(e.getX()), sy = hud.toSceneY(e.getY());
        Domino p = picked;
        int action = e.getActionMasked();
        // A down picks the bone under the finger, or null, in which case this touch returns false.
        if (action == MotionEvent.ACTION_DOWN) {
            p = picked = boneAt(sx, sy);
        } else if (p != null && action == MotionEvent.ACTION_MOVE) {
            // A move only steers the board's choice of target; nothing is placed.
            hud.getBoardView().pickTarget(p, sx, sy);
        } else if (p != null) {
            // Any other action while a bone is held, such as a lift or a cancel, clears picked and
            // drops the bone on the board.
            picked = null;
            hud.getBoardView().dropPiece(p, false);
        }
        // The drag position follows every accepted event, so draw shows the held bone under the
        // finger.
        dragX = sx;
        dragY = sy;
        return p != null;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
        // Clearing picked ends a drag without calling dropPiece.
        picked = null;
    }

    public void release(GL10 gl) {
        piece.release(gl);
    }
}
