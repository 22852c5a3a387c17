/* Stand-in for the maker's GL toolkit (outside code): a button with normal, pressed and disabled images. */
package com.carl.opengl2d;

import android.view.MotionEvent;

import com.carl.general.Vect2f;

import javax.microedition.khronos.opengles.GL10;

public class GLButton {
    private final Vect2f position;
    private final GLImage normal, pressed, disabled;
    private boolean enabled = true, down;

    public GLButton(Vect2f position, GLImage normal, GLImage pressed) {
        this(position, normal, pressed, null);
    }

    public GLButton(Vect2f position, GLImage normal, GLImage pressed, GLImage disabled) {
        this.position = position;
        this.normal = normal;
        this.pressed = pressed;
        this.disabled = disabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void draw(GL10 gl) {
        gl.glPushMatrix();
        gl.glTranslatef(position.x, position.y, 0f);
        (!enabled && disabled != null ? disabled : down ? pressed : normal).draw(gl);
        gl.glPopMatrix();
    }

    /** A touch at (x, y) in scene units; true when this button took it. */
    boolean onTouch(int action, float x, float y, ButtonListener listener) {
        boolean inside = enabled && Math.abs(x - position.x) <= normal.getHalfWidth()
                && Math.abs(y - position.y) <= normal.getHalfHeight();
        if (action == MotionEvent.ACTION_DOWN && inside) {
            down = true;
            if (listener != null) {
                listener.onButtonPressed(this);
            }
            return true;
        }
        if (down && (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL)) {
            down = false;
            if (inside && action == MotionEvent.ACTION_UP && listener != null) {
                listener.onButtonClicked(this);
            }
            return true;
        }
        return down;
    }

    void release(GL10 gl) {
        normal.release(gl);
        pressed.release(gl);
        if (disabled != null) {
            disabled.release(gl);
        }
    }
}
