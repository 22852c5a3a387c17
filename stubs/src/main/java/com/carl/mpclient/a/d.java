/* Stand-in for the multiplayer client library (outside code): a chat message: a channel, b sender id, c sender name, d text. */
package com.carl.mpclient.a;

import java.io.Serializable;

public class d implements Serializable {
    private static final long serialVersionUID = 1L;
    public final long a;
    public final long b;
    public final String c;
    public final String d;

    public d(long channel, long sender, String name, String text) {
        a = channel;
        b = sender;
        c = name;
        d = text;
    }
}
