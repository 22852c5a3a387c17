/* Stand-in for the multiplayer client library (outside code): reads a message's fields. */
package com.carl.mpclient.d;

public class n {
    private final String[] msg;

    public n(String[] msg) {
        this.msg = msg;
    }

    /** Field i as text. */
    public String d(int i) {
        return msg[i];
    }

    /** Field i as a flag ("1" or "true"). */
    public boolean c(int i) {
        return msg[i].equals("1") || Boolean.parseBoolean(msg[i]);
    }
}
