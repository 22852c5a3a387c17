/*
 * Draws one speech bubble with a text image in it for SHOW_TIME ms after each message. Text images
 * are made by show and freed by draw or release, since freeing needs the GL10 those two receive.
 * All methods are synchronized, so text and oldText always change together.
 */
package aku.wannti.semog.banget.gameview;

import android.content.Context;
import android.graphics.Color;

import com.carl.opengl.TextureUtil;
import com.carl.opengl2d.BoundType;
import com.carl.opengl2d.GLImage;
import com.carl.opengl2d.TextImageFactory;

import javax.microedition.khronos.opengles.GL10;

/**
 * Shows "name: text" over its bubble image for a few seconds; x, y is its lower left corner.
 */
public class ChatBubble {
    private static final long SHOW_TIME = 4000L;
    private final GLImage bubble;
    private final TextImageFactory imageFactory = new TextImageFactory();
    private final float x, y;
    private GLImage text, oldText;
    private long shownAt;

    public ChatBubble(GL10 gl, Context context, float x, float y, float width, int drawableId) {
        this.bubble = new GLImage(gl, TextureUtil.loadBitmap(context, drawableId), BoundType.WIDTH, width);
        // The stored x and y are offset from the given corner by half the width and half the
        // height, and draw translates to them.
        this.x = x + width / 2;
        this.y = y + bubble.getHalfHeight();
        imageFactory.setup(32f, Color.BLACK, true);
    }

    public synchronized void show(String message) {
        if (oldText == null) {
            // The replaced image waits in oldText until draw frees it with its GL10.
            oldText = text;
        }
        // The text's height is 40% of the bubble's height.
        text = imageFactory.createImage(message, BoundType.HEIGHT, bubble.getHeight() * 0.4f);
        shownAt = System.currentTimeMillis();
    }

    public synchronized void hide() {
        // Zero makes isShown false at once, because the elapsed time is far beyond SHOW_TIME; the
        // text image stays until it is replaced or released.
        shownAt = 0L;
    }

    private synchronized boolean isShown() {
        return text != null && System.currentTimeMillis() - shownAt < SHOW_TIME;
    }

    public synchronized void draw(GL10 gl) {
        // A pending old image is freed first, with the gl passed to this call.
        if (oldText != null) {
            oldText.release(gl);
            oldText = null;
        }
        if (isShown()) {
            gl.glPushMatrix();
            gl.glTranslatef(x, y, 0f);
            bubble.draw(gl);
            text.draw(gl);
            gl.glPopMatrix();
        }
    }

    public synchronized void release(GL10 gl) {
        bubble.release(gl);
        if (text != null) {
            text.release(gl);
        }
        if (oldText != null) {
            oldText.release(gl);
        }
    }
}
