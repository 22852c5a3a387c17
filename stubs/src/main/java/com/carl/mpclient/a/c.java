/* Stand-in for the multiplayer client library (outside code): hears the chat channels. */
package com.carl.mpclient.a;

import com.carl.mpclient.ChanJoinPkg;
import com.carl.mpclient.ChanUpdatePkg;

public interface c {
    /** A channel was joined. */
    void a(ChanJoinPkg pkg);

    /** A channel's members changed. */
    void a(ChanUpdatePkg pkg);

    void a(d message);

    /** This client left the channel. */
    void a(long channel);

    /** The server closed the channel. */
    void a_(long channel);
}
