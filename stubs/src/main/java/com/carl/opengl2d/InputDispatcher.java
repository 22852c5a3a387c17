/* Stand-in for the maker's GL toolkit (outside code): offers a touch to the registered views in order until one takes it. */
package com.carl.opengl2d;

import android.view.MotionEvent;

import com.carl.opengl.c;

import java.util.concurrent.CopyOnWriteArrayList;

public class InputDispatcher {
    private final CopyOnWriteArrayList<c> views = new CopyOnWriteArrayList<c>();

    public void register(c view) {
        views.add(view);
    }

    public void unregister(c view) {
        views.remove(view);
    }

    public boolean dispatch(MotionEvent e) {
        for (c view : views) {
            if (view.a(e)) {
                return true;
            }
        }
        return false;
    }
}
