/*
 * Stand-in for the maker's GL toolkit (outside code): a bitmap repeated over an area centred on
 * the origin. The bitmap is scaled to one tile of tileSize pixels (a power of two, so GL can
 * repeat it); a tile spans tileSize / 512 scene units.
 */
package com.carl.opengl;

import android.content.Context;
import android.graphics.Bitmap;

import javax.microedition.khronos.opengles.GL10;

public class TiledBackground {
    private final GLMesh mesh;

    public TiledBackground(Context context, GL10 gl, Bitmap bitmap, int tileSize, float width, float height) {
        Bitmap tile = Bitmap.createScaledBitmap(bitmap, tileSize, tileSize, true);
        float tileUnits = tileSize / 512f;
        mesh = new GLMesh(width, height, TextureUtil.loadTexture(gl, tile, true), width / tileUnits, height / tileUnits);
        if (tile != bitmap) {
            tile.recycle();
        }
        bitmap.recycle();
    }

    public void draw(GL10 gl) {
        mesh.beginBatchTextured(gl);
        mesh.drawBatched(gl);
        mesh.endBatch(gl);
    }

    public void release(GL10 gl) {
        mesh.release(gl);
    }
}
