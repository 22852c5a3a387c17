/*
 * A pair of values plus its place on the board and up to three animation tweens. Game sets the
 * point when the bone is placed and clears it at each new round. Views read position, rotation and
 * alpha from it, while the tweens add offsets to them.
 */
package com.cdroid.game;

import com.carl.general.Tween;

/**
 * One tile of the double-six set, in a hand or on the board. A hidden tile (another device's
 * hand) has the values -1.
 */
public class Domino {
    public final int first;
    public final int second;
    private BoardPoint point;
    private Tween xTween, yTween, fadeTween;

    public Domino(int first, int second) {
        this.first = first;
        this.second = second;
    }

    /** The point it lies on, null while it is in a hand. */
    public BoardPoint getPoint() {
        return point;
    }

    void setPoint(BoardPoint point) {
        this.point = point;
        // A new point drops any running tweens, so the bone starts at rest in its new place.
        xTween = yTween = fadeTween = null;
    }

    public float getX() {
        // Only for a placed bone: while point is null this throws NullPointerException. The tween
        // adds an offset to the point's position.
        return point.x + (xTween == null ? 0f : xTween.getValue());
    }

    public float getY() {
        return point.y + (yTween == null ? 0f : yTween.getValue());
    }

    /** Alpha, from the fade tween that runs from -1 to 0. */
    public float getAlpha() {
        // Example: a tween value of -1 gives alpha 0, and -0.4 gives 0.6.
        return fadeTween == null ? 1f : 1f + fadeTween.getValue();
    }

    /** Rotation in degrees. */
    public float getRotation() {
        return point == null ? 0f : point.rotation;
    }

    public void setXTween(Tween tween) {
        xTween = tween;
    }

    public void setYTween(Tween tween) {
        yTween = tween;
    }

    public void setFadeTween(Tween tween) {
        fadeTween = tween;
    }

    public int pips() {
        // Hidden halves (-1) count as 0.
        return Math.max(first, 0) + Math.max(second, 0);
    }

    /** first * 10 + second, as the server's messages carry it. */
    public int code() {
        // Example: 3|5 gives 35, and a hidden bone gives -11.
        return first * 10 + second;
    }

    @Override
    public String toString() {
        return first + "|" + second;
    }
}
