/* Stand-in for the multiplayer client library (outside code): hears every object that the server sends. */
package com.carl.mpclient.d;

public interface g {
    void a(Object obj);
}
