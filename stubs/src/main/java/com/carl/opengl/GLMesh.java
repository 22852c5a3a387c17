/* Stand-in for the maker's GL toolkit (outside code): a textured quad, centred on the origin, drawn alone or in batches. */
package com.carl.opengl;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import javax.microedition.khronos.opengles.GL10;

public class GLMesh {
    /** The mesh whose arrays GL points at, null after a batch ends. */
    private static GLMesh current;
    private final FloatBuffer vertices, texCoords;
    private int textureId;

    /** repeatX and repeatY: how many times the texture fits across the quad. */
    public GLMesh(float width, float height, int textureId, float repeatX, float repeatY) {
        float w = width / 2, h = height / 2;
        vertices = buffer(new float[] { -w, -h, w, -h, -w, h, w, h });
        texCoords = buffer(new float[] { 0, repeatY, repeatX, repeatY, 0, 0, repeatX, 0 });
        this.textureId = textureId;
    }

    private static FloatBuffer buffer(float[] values) {
        FloatBuffer b = ByteBuffer.allocateDirect(values.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        b.put(values).position(0);
        return b;
    }

    /** Points GL at this quad; the texture is bound by the caller. */
    public void beginBatch(GL10 gl) {
        gl.glVertexPointer(2, GL10.GL_FLOAT, 0, vertices);
        gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, texCoords);
        current = this;
    }

    public void beginBatchTextured(GL10 gl) {
        beginBatch(gl);
        bindTexture(gl, textureId);
    }

    public void bindTexture(GL10 gl, int texture) {
        gl.glBindTexture(GL10.GL_TEXTURE_2D, texture);
    }

    public void drawBatched(GL10 gl) {
        if (current != this) {
            beginBatch(gl);
        }
        gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 0, 4);
    }

    public void endBatch(GL10 gl) {
        current = null;
    }

    public int getTextureId() {
        return textureId;
    }

    public void setTextureId(int textureId) {
        this.textureId = textureId;
    }

    public void release(GL10 gl) {
        if (textureId != 0) {
            gl.glDeleteTextures(1, new int[] { textureId }, 0);
            textureId = 0;
        }
    }
}
