/* Stand-in for the multiplayer client library (outside code): the kind of a game. */
package com.carl.mpclient;

public enum GameType {
    SP_BOT, MP
}
