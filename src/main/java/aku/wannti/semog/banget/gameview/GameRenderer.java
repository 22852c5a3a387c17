/*
 * Sets the fixed GL state for the 2D game and builds a GameHud as the scene once the GL context is
 * created. setScene hands the activity to the hud as its chat listener. The chat and hand methods
 * forward to the hud and do nothing before it exists.
 */
package aku.wannti.semog.banget.gameview;

import aku.wannti.semog.banget.AppLog;

import com.carl.opengl.GLRenderer;
import com.carl.opengl.GLRendererSurfaceView;
import com.carl.opengl2d.Scene2D;
import com.cdroid.game.Game;

import javax.microedition.khronos.opengles.GL10;

public class GameRenderer extends GLRenderer {
    private GameHud hud;
    private GameActivity activity;
    private Game game;

    public GameRenderer(GameActivity activity, GLRendererSurfaceView view, Game game) {
        super(view);
        this.activity = activity;
        this.game = game;
        // Continuous rendering is turned off.
        setContinuousRendering(false);
    }

    @Override
    protected void onReleaseScene(GL10 gl) {}

    @Override
    protected void onCreateScene(GL10 gl) {
        // Queries GL_MAX_TEXTURE_UNITS and GL_MAX_MODELVIEW_STACK_DEPTH and logs them.
        int[] maxTextures = new int[1];
        gl.glGetIntegerv(GL10.GL_MAX_TEXTURE_UNITS, maxTextures, 0);
        AppLog.debug("GL: max textures " + maxTextures[0]);
        int[] stackDepth = new int[1];
        gl.glGetIntegerv(GL10.GL_MAX_MODELVIEW_STACK_DEPTH, stackDepth, 0);
        AppLog.debug("GL: matrix stack " + stackDepth[0]);
        GameHud newHud = new GameHud(activity, gl, surfaceView, this, game);
        // The scene is set before attachViews registers the hud's input views, and setScene also
        // wires the chat listener.
        setScene(newHud);
        newHud.attachViews();
    }

    @Override
    public void setScene(Scene2D scene) {
        super.setScene(scene);
        // Any scene passed in must be a GameHud, or this cast throws ClassCastException.
        hud = (GameHud) scene;
        hud.setChatListener(activity);
    }

    @Override
    protected void onBeforeDraw(GL10 gl) {}

    @Override
    protected void onClear(GL10 gl) {
        // Only the colour buffer is cleared, since the depth buffer is disabled in onInitGL.
        gl.glClear(GL10.GL_COLOR_BUFFER_BIT);
    }

    @Override
    protected void onAfterDraw(GL10 gl) {}

    @Override
    protected void onInitGL(GL10 gl) {
        setDepthBufferEnabled(false);
        // Depth, fog, stencil, alpha test and lighting are off. Textures, dithering and alpha
        // blending are on, with GL_MODULATE so the current colour tints textures.
        gl.glClearColor(0.25490198F, 0.29411766F, 0.3529412F, 1.0F);
        gl.glDisable(GL10.GL_ALPHA_TEST);
        gl.glDisable(GL10.GL_FOG);
        gl.glDisable(GL10.GL_STENCIL_TEST);
        gl.glDisable(GL10.GL_DEPTH_TEST);
        gl.glDisable(GL10.GL_LIGHTING);
        gl.glEnable(GL10.GL_COLOR_MATERIAL);
        gl.glEnable(GL10.GL_DITHER);
        gl.glTexEnvf(GL10.GL_TEXTURE_ENV, GL10.GL_TEXTURE_ENV_MODE, GL10.GL_MODULATE);
        gl.glEnable(GL10.GL_CULL_FACE);
        gl.glCullFace(GL10.GL_BACK);
        gl.glEnable(GL10.GL_TEXTURE_2D);
        gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
        gl.glEnable(GL10.GL_BLEND);
        gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
        gl.glEnableClientState(GL10.GL_NORMAL_ARRAY);
        gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
        gl.glActiveTexture(GL10.GL_TEXTURE0);
        gl.glEnable(GL10.GL_TEXTURE_2D);
        gl.glHint(GL10.GL_PERSPECTIVE_CORRECTION_HINT, GL10.GL_NICEST);
    }

    public void showChatMessage(long playerId, String message) {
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
