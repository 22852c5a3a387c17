/*
 * Stand-in for the maker's GL toolkit (outside code): a 2D scene in scene units, y up, whose long
 * side is its aspect ratio and short side 1, following the surface's orientation. Buttons take a
 * touch first, then the registered views; images are released at the next frame.
 */
package com.carl.opengl2d;

import android.view.MotionEvent;

import com.carl.opengl.GLRenderer;
import com.carl.opengl.GLRendererSurfaceView;

import java.util.ArrayList;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.microedition.khronos.opengles.GL10;

public class Scene2D {
    protected final GLRenderer renderer;
    protected final InputDispatcher inputDispatcher = new InputDispatcher();
    private final CopyOnWriteArrayList<GLButton> buttons = new CopyOnWriteArrayList<GLButton>();
    private final ArrayList<GLImage> released = new ArrayList<GLImage>();
    private ButtonListener buttonListener;
    private float aspectRatio = 1f;

    public Scene2D(GL10 gl, GLRendererSurfaceView view, GLRenderer renderer) {
        this.renderer = renderer;
    }

    public void setAspectRatio(float aspectRatio) {
        this.aspectRatio = aspectRatio;
    }

    public boolean isPortrait() {
        return renderer.getSurfaceHeight() > renderer.getSurfaceWidth();
    }

    public float getWidth() {
        return isPortrait() ? 1f : aspectRatio;
    }

    public float getHeight() {
        return isPortrait() ? aspectRatio : 1f;
    }

    public GLRenderer getRenderer() {
        return renderer;
    }

    /** Surface pixels to scene units. */
    public float toSceneX(float x) {
        return getWidth() * x / renderer.getSurfaceWidth();
    }

    public float toSceneY(float y) {
        return getHeight() * (renderer.getSurfaceHeight() - y) / renderer.getSurfaceHeight();
    }

    public void addButton(GLButton button) {
        buttons.add(button);
    }

    public void setButtonListener(ButtonListener listener) {
        buttonListener = listener;
    }

    /** Released with gl at the next frame. */
    public void releaseImage(GLImage image) {
        synchronized (released) {
            released.add(image);
        }
    }

    private void releasePending(GL10 gl) {
        synchronized (released) {
            for (GLImage image : released) {
                image.release(gl);
            }
            released.clear();
        }
    }

    public void drawBackground(GL10 gl) {
        releasePending(gl);
    }

    public void drawForeground(GL10 gl) {
        for (GLButton button : buttons) {
            button.draw(gl);
        }
    }

    public boolean onTouch(MotionEvent e) {
        float x = toSceneX(e.getX()), y = toSceneY(e.getY());
        for (GLButton button : buttons) {
            if (button.onTouch(e.getActionMasked(), x, y, buttonListener)) {
                return true;
            }
        }
        return inputDispatcher.dispatch(e);
    }

    public void release(GL10 gl) {
        releasePending(gl);
        for (GLButton button : buttons) {
            button.release(gl);
        }
    }
}
