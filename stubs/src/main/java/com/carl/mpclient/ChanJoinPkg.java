/* Stand-in for the multiplayer client library (outside code): the server's answer to joining a chat channel. */
package com.carl.mpclient;

import java.io.Serializable;

public class ChanJoinPkg implements Serializable {
    private static final long serialVersionUID = 1L;
    public final long mChannel;
    public final String mName;
    public final long[] mMembers;

    public ChanJoinPkg(long channel, String name, long[] members) {
        mChannel = channel;
        mName = name;
        mMembers = members;
    }
}
