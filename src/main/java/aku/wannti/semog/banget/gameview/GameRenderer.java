package aku.wannti.semog.banget.gameview;

import aku.wannti.semog.banget.AppLog;

import com.carl.opengl.GLRenderer;
import com.carl.opengl.GLRendererSurfaceView;
import com.carl.opengl2d.Scene2D;
import com.cdroid.game.Game;

import javax.microedition.khronos.opengles.GL10;

/**
 * Builds the GameHud once the GL context exists and forwards chat and hand events to it.
 */
public class GameRenderer extends GLRenderer {
    private GameHud hud;
    private GameActivity activity;
    private Game game;

    public GameRenderer(GameActivity activity, GLRendererSurfaceView view, Game game) {
        super(view);
        this.activity = activity;
        this.game = game;
        // Frames are drawn on request instead of continuously.
        setContinuousRendering(false);
    }

    @Override
    protected void onReleaseScene(GL10 gl) {}

    @Override
    protected void onCreateScene(GL10 gl) {
        int[] maxTextures = new int[1];
        // These limits are only logged; nothing below depends on them.
        gl.glGetIntegerv(34018, maxTextures, 0);
        AppLog.debug("GL: max textures " + maxTextures[0]);
        int[] stackDepth = new int[1];
        gl.glGetIntegerv(3382, stackDepth, 0);
        AppLog.debug("GL: matrix stack " + stackDepth[0]);
        GameHud newHud = new GameHud(activity, gl, surfaceView, this, game);
        setScene(newHud);
        // Views register for input only after the scene is set.
        newHud.attachViews();
    }

    @Override
    public void setScene(Scene2D scene) {
        super.setScene(scene);
        // Any scene other than a GameHud fails this cast.
        hud = (GameHud) scene;
        hud.setChatListener(activity);
    }

    @Override
    protected void onBeforeDraw(GL10 gl) {}

    @Override
    protected void onClear(GL10 gl) {
        gl.glClear(16384);
    }

    @Override
    protected void onAfterDraw(GL10 gl) {}

    @Override
    protected void onInitGL(GL10 gl) {
        setDepthBufferEnabled(false);
        // The clear colour components are 65/255, 75/255 and 90/255.
        gl.glClearColor(0.25490198F, 0.29411766F, 0.3529412F, 1.0F);
        gl.glDisable(3008);
        gl.glDisable(2912);
        gl.glDisable(2960);
        gl.glDisable(2929);
        gl.glDisable(2896);
        gl.glEnable(2903);
        gl.glEnable(3024);
        gl.glTexEnvf(8960, 8704, 8448.0F);
        gl.glEnable(2884);
        gl.glCullFace(1029);
        gl.glEnable(3553);
        gl.glBlendFunc(770, 771);
        gl.glEnable(3042);
        gl.glEnableClientState(32884);
        gl.glEnableClientState(32885);
        gl.glEnableClientState(32888);
        gl.glActiveTexture(33984);
        gl.glEnable(3553);
        gl.glHint(3152, 4354);
    }

    public void showChatMessage(long playerId, String message) {
        // hud stays null until the scene is created; calls made before that are dropped.
        if (hud != null) {
            hud.showChatMessage(playerId, message);
        }
    }

    public void hideChatBubble() {
        if (hud != null) {
            hud.hideChatBubble();
        }
    }

    public void disableHand() {
        if (hud != null) {
            hud.disableHand();
        }
    }
}
