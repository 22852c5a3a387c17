/*
 * Stand-in for the maker's GL toolkit (outside code): a bitmap shown as a quad of the given size
 * in scene units. Made without gl, its texture is made at its first draw.
 */
package com.carl.opengl2d;

import android.graphics.Bitmap;

import com.carl.opengl.GLMesh;
import com.carl.opengl.TextureUtil;

import javax.microedition.khronos.opengles.GL10;

public class GLImage {
    private final float width, height;
    private final GLMesh mesh;
    private Bitmap bitmap;

    public GLImage(GL10 gl, Bitmap bitmap, BoundType type, float size) {
        float ratio = bitmap.getHeight() / (float) bitmap.getWidth();
        width = type == BoundType.WIDTH ? size : size / ratio;
        height = type == BoundType.WIDTH ? size * ratio : size;
        mesh = new GLMesh(width, height, 0, 1f, 1f);
        this.bitmap = bitmap;
        if (gl != null) {
            load(gl);
        }
    }

    private synchronized void load(GL10 gl) {
        if (bitmap != null) {
            mesh.setTextureId(TextureUtil.loadTexture(gl, bitmap, false));
            bitmap.recycle();
            bitmap = null;
        }
    }

    public void draw(GL10 gl) {
        load(gl);
        mesh.beginBatchTextured(gl);
        mesh.drawBatched(gl);
        mesh.endBatch(gl);
    }

    public synchronized void release(GL10 gl) {
        mesh.release(gl);
        if (bitmap != null) {
            bitmap.recycle();
            bitmap = null;
        }
    }

    public GLMesh getMesh() {
        return mesh;
    }

    public float getWidth() {
        return width;
    }

    public float getHeight() {
        return height;
    }

    public float getHalfWidth() {
        return width / 2;
    }

    public float getHalfHeight() {
        return height / 2;
    }

    /** From the top edge down to the centre. */
    public float getYOffset() {
        return -height / 2;
    }
}
