/* Stand-in for the maker's GL toolkit (outside code): text drawn with android.graphics into images. */
package com.carl.opengl2d;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;

import javax.microedition.khronos.opengles.GL10;

public class TextImageFactory {
    private final Paint paint = new Paint();

    /** textSize in surface pixels; color as an ARGB int (-1 white). */
    public void setup(float textSize, int color, boolean antiAlias) {
        paint.setTextSize(textSize);
        paint.setColor(color);
        paint.setAntiAlias(antiAlias);
    }

    /** The texture is made at the image's first draw. */
    public GLImage createImage(String text, BoundType type, float size) {
        return createImage(null, text, type, size);
    }

    public GLImage createImage(GL10 gl, String text, BoundType type, float size) {
        Paint.FontMetrics metrics = paint.getFontMetrics();
        int width = Math.max(1, (int) Math.ceil(paint.measureText(text)));
        int height = Math.max(1, (int) Math.ceil(metrics.descent - metrics.ascent));
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        new Canvas(bitmap).drawText(text, 0, -metrics.ascent, paint);
        return new GLImage(gl, bitmap, type, size);
    }
}
