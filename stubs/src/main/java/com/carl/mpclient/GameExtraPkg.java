/* Stand-in for the multiplayer client library (outside code): a new game's options, sent to the server. */
package com.carl.mpclient;

import java.io.Serializable;

public abstract class GameExtraPkg implements Serializable {
    private static final long serialVersionUID = 1L;
}
