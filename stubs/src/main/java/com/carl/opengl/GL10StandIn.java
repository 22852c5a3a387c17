/*
 * Stand-in for a GL device (not rebuilt): Robolectric has no GL and its GLSurfaceView never calls
 * the renderer. This GL10 hands out texture names and does nothing else; tests and runs pass it to
 * the renderer's onSurfaceCreated, onSurfaceChanged and onDrawFrame, as Android's GL thread would.
 */
package com.carl.opengl;

import java.lang.reflect.Proxy;
import java.util.concurrent.atomic.AtomicInteger;

import javax.microedition.khronos.opengles.GL10;

public class GL10StandIn {
    public static GL10 create() {
        final AtomicInteger names = new AtomicInteger();
        return (GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(), new Class<?>[] { GL10.class }, (proxy, method, args) -> {
            if (method.getName().equals("glGenTextures")) {
                int[] out = (int[]) args[1];
                for (int i = 0; i < (Integer) args[0]; i++) {
                    out[(Integer) args[2] + i] = names.incrementAndGet();
                }
            }
            // Calls other than glGenTextures do nothing and return 0, false or "", unlike a real
            // GL context.
            Class<?> type = method.getReturnType();
            return type == int.class ? (Object) 0 : type == boolean.class ? (Object) false : type == String.class ? "" : null;
        });
    }
}
