/*
 * Shows recent messages as a scrolling list where each line fades in, holds, then fades out.
 * addMessage only queues a string. draw, which has the GL context, turns queued strings into
 * images, puts each at the front and lowers scrollOffset by one line step so the list slides back
 * up. Lines whose fade has ended are marked during one draw and freed at the start of the next.
 * Every method that touches the lists is synchronized on the log.
 */
package aku.wannti.semog.banget.gameview;

import com.carl.opengl2d.BoundType;
import com.carl.opengl2d.GLImage;
import com.carl.opengl2d.Scene2D;
import com.carl.opengl2d.TextImageFactory;

import java.util.ArrayList;

import javax.microedition.khronos.opengles.GL10;

public class TextLog {
    /**
     * 0 left-aligns each line at the origin; any other value centres it.
     */
    private int alignment = 1;
    /**
     * Stays at or below 0, and is negative while new lines are still sliding in.
     */
    private float scrollOffset = 0.0F;
    /**
     * -1 means there is no previous frame to measure elapsed time from.
     */
    private long lastFrameTime = -1L;
    /**
     * Holds lines newest first, so index 0 is drawn lowest.
     */
    private ArrayList<Line> lines = new ArrayList<Line>();
    private ArrayList<Line> removedLines = new ArrayList<Line>();
    private ArrayList<String> pendingMessages = new ArrayList<String>();
    private TextImageFactory imageFactory = new TextImageFactory();

    public TextLog(Scene2D scene) {
        // Converts the 0.067 scene-unit line height to surface pixels, then enlarges it 1.3 times.
        // With a scene height of 1 and an 800-pixel surface, the result is about 69.7.
        imageFactory.setup(0.067F / scene.getHeight() * scene.getRenderer().getSurfaceHeight() * 1.3F, -1, true);
    }

    public synchronized void release(GL10 gl) {
        pendingMessages.clear();
        // Lines queued for removal are still in lines, so each is released once.
        removedLines.removeAll(lines);
        removedLines.addAll(lines);
        lines.clear();
        for (Line line : removedLines) {
            line.image.release(gl);
        }
        removedLines.clear();
    }

    public synchronized void addMessage(String message) {
        pendingMessages.add(message);
    }

    public synchronized void draw(GL10 gl) {
        for (String message : pendingMessages) {
            GLImage image = imageFactory.createImage(gl, message, BoundType.HEIGHT, 0.067F);
            lines.add(0, new Line(image));
            this.scrollOffset -= 0.07705F;
            if (lines.size() == 1) {
                // When this is the only line, the frame clock resets so time spent idle with an
                // empty log causes no jump.
                lastFrameTime = -1L;
            }
        }
        pendingMessages.clear();
        // Lines marked on the previous draw are removed here, because removing them while
        // iterating lines would throw ConcurrentModificationException.
        for (Line line : this.removedLines) {
            line.image.release(gl);
            lines.remove(line);
        }
        this.removedLines.clear();
        if (lines.size() != 0) {
            // Blend and texture modes are set here so alpha fading works whatever state an earlier
            // draw left, such as GameHud's GL_ONE/GL_ZERO.
            gl.glTexEnvf(GL10.GL_TEXTURE_ENV, GL10.GL_TEXTURE_ENV_MODE, GL10.GL_MODULATE);
            gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
            float elapsed = lastFrameTime >= 0L ? (System.currentTimeMillis() - lastFrameTime) / 400.0F : 0.0F;
            lastFrameTime = System.currentTimeMillis();
            // new lines scroll in from below until the offset reaches zero
            this.scrollOffset = elapsed / 0.4F * 0.067F + this.scrollOffset;
            if (this.scrollOffset > 0.0F) {
                this.scrollOffset = 0.0F;
            }
            gl.glPushMatrix();
            gl.glTranslatef(0.0F, this.scrollOffset, 0.0F);
            float y = this.scrollOffset;
            for (Line line : lines) {
                // A line's timer starts only once it has scrolled to y 0 or above.
                if (y >= 0.0F && line.startTime == -1L) {
                    line.startTime = System.currentTimeMillis();
                }
                // fade in, stay visible, fade out, then remove
                if (line.startTime != -1L) {
                    long age = lastFrameTime - line.startTime;
                    if (age > 2400L) {
                        this.removedLines.add(line);
                    } else if (age > 1900L) {
                        // The fade-out spans 500 ms before removal at 2400 ms. At age 2150, alpha
                        // is 1 - (2150 - 1900) / 500 = 0.5.
                        line.alpha = 1.0F - (age - 1500L - 400L) / 500.0F;
                    } else if (age > 0L) {
                        // The fade-in reaches full alpha at 400 ms; for example age 200 gives 0.5.
                        // Between 400 and 1900 ms, alpha stays at 1.
                        line.alpha = Math.min(age / 400.0F, 1.0F);
                    }
                }
                if (alignment == 0) {
                    gl.glPushMatrix();
                    // Shifting by half the image width puts its left edge at the origin.
                    gl.glTranslatef(line.image.getHalfWidth(), 0.0F, 0.0F);
                }
                gl.glColor4f(1.0F, 1.0F, 1.0F, line.alpha);
                line.image.draw(gl);
                if (alignment == 0) {
                    gl.glPopMatrix();
                }
                // Lines are spaced by the same step that each new message subtracts from
                // scrollOffset.
                gl.glTranslatef(0.0F, 0.07705F, 0.0F);
                y += 0.07705F;
            }
            // The colour is reset to opaque white so later draws are not tinted by the last line's
            // alpha.
            gl.glColor4f(1.0F, 1.0F, 1.0F, 1.0F);
            gl.glPopMatrix();
        }
    }

    public void setAlignment(int alignment) {
        this.alignment = alignment;
    }

    /**
     * startTime stays -1 until the line has scrolled into place. alpha starts at 0, so the line is
     * invisible until its timer runs.
     */
    private class Line {
        public long startTime = -1L;
        public float alpha = 0.0F;
        public final GLImage image;

        public Line(GLImage image) {
            this.image = image;
        }
    }
}
