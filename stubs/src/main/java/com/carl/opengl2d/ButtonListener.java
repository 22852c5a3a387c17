/* Stand-in for the maker's GL toolkit (outside code). */
package com.carl.opengl2d;

public interface ButtonListener {
    void onButtonPressed(GLButton button);

    void onButtonClicked(GLButton button);
}
