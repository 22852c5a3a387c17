/* Stand-in for the maker's GL toolkit (outside code): which side of an image its size gives. */
package com.carl.opengl2d;

public enum BoundType {
    WIDTH, HEIGHT
}
