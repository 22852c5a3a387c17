/* Stand-in for the multiplayer client library (outside code): hears the session with the server. */
package com.carl.mpclient.d;

public interface d {
    /** The server gave this client its user id. */
    void a_();

    /** The server refused a request. */
    void a(int errorType);

    /** The server ended the session. */
    void j();
}
