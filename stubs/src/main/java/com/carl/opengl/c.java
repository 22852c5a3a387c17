/* Stand-in for the maker's GL toolkit (outside code): a view of a scene that may take a touch. */
package com.carl.opengl;

import android.view.MotionEvent;

public interface c {
    /** Offered a touch (surface pixels); true when it took it. */
    boolean a(MotionEvent e);
}
