/* Stand-in for the multiplayer client library (outside code): hears the connection. */
package com.carl.mpclient.d;

public interface c {
    /** Connected for the first time. */
    void i();

    /** The connection was lost; it is being retried. */
    void h();

    /** Reconnected. */
    void b_();

    /** Reconnecting failed. */
    void b();
}
