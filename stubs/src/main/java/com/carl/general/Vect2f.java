/* Stand-in for the maker's toolkit class (outside code): a 2D point. */
package com.carl.general;

public class Vect2f {
    public float x, y;

    public Vect2f(float x, float y) {
        this.x = x;
        this.y = y;
    }
}
