/* Stand-in for the maker's GL toolkit (outside code): a GLSurfaceView that keeps its renderer and hands touches to the scene. */
package com.carl.opengl;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.carl.opengl2d.Scene2D;

public class GLRendererSurfaceView extends GLSurfaceView {
    private GLRenderer renderer;

    public GLRendererSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setRenderer(GLRenderer renderer) {
        super.setRenderer(renderer);
        this.renderer = renderer;
        setRenderMode(renderer.isContinuousRendering() ? RENDERMODE_CONTINUOUSLY : RENDERMODE_WHEN_DIRTY);
    }

    public GLRenderer getRenderer() {
        return renderer;
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        Scene2D scene = renderer == null ? null : renderer.getScene();
        if (scene == null) {
            return false;
        }
        scene.onTouch(e);
        requestRender();
        return true;
    }
}
