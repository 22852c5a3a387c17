/* Stand-in for the multiplayer client library (outside code): a chat channel's new member list. */
package com.carl.mpclient;

import java.io.Serializable;

public class ChanUpdatePkg implements Serializable {
    private static final long serialVersionUID = 1L;
    public final long mChannel;
    public final long[] mMembers;

    public ChanUpdatePkg(long channel, long[] members) {
        mChannel = channel;
        mMembers = members;
    }
}
