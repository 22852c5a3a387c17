/*
 * Stand-in for the maker's GL toolkit (outside code): a renderer that builds its scene once the
 * surface has a size, projects it onto the surface (scene units, y up) and draws it each frame.
 */
package com.carl.opengl;

import android.opengl.GLSurfaceView;

import com.carl.opengl2d.Scene2D;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public abstract class GLRenderer implements GLSurfaceView.Renderer {
    protected final GLRendererSurfaceView surfaceView;
    private Scene2D scene;
    private int width, height;
    private boolean continuous = true, depthBuffer = true;

    public GLRenderer(GLRendererSurfaceView view) {
        surfaceView = view;
    }

    protected abstract void onInitGL(GL10 gl);

    protected abstract void onCreateScene(GL10 gl);

    protected abstract void onReleaseScene(GL10 gl);

    protected abstract void onClear(GL10 gl);

    protected abstract void onBeforeDraw(GL10 gl);

    protected abstract void onAfterDraw(GL10 gl);

    public void setScene(Scene2D scene) {
        this.scene = scene;
    }

    public Scene2D getScene() {
        return scene;
    }

    /** false: frames are drawn on request (touches) instead of continuously. */
    public void setContinuousRendering(boolean continuous) {
        this.continuous = continuous;
    }

    public boolean isContinuousRendering() {
        return continuous;
    }

    public void setDepthBufferEnabled(boolean enabled) {
        depthBuffer = enabled;
    }

    public int getSurfaceWidth() {
        return width;
    }

    public int getSurfaceHeight() {
        return height;
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        onInitGL(gl);
        if (depthBuffer) {
            gl.glEnable(GL10.GL_DEPTH_TEST);
        } else {
            gl.glDisable(GL10.GL_DEPTH_TEST);
        }
    }

    /** A new size builds the scene again, for the new orientation. */
    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        this.width = width;
        this.height = height;
        gl.glViewport(0, 0, width, height);
        if (scene != null) {
            scene.release(gl);
            onReleaseScene(gl);
        }
        onCreateScene(gl);
    }

    @Override
    public void onDrawFrame(GL10 gl) {
        onClear(gl);
        Scene2D scene = this.scene;
        if (scene != null) {
            gl.glMatrixMode(GL10.GL_PROJECTION);
            gl.glLoadIdentity();
            gl.glOrthof(0f, scene.getWidth(), 0f, scene.getHeight(), -1f, 1f);
            gl.glMatrixMode(GL10.GL_MODELVIEW);
            gl.glLoadIdentity();
            onBeforeDraw(gl);
            scene.drawBackground(gl);
            scene.drawForeground(gl);
            onAfterDraw(gl);
        }
    }
}
