/* Stand-in for the multiplayer client library (outside code): the chat channels joined, their listeners and the lines seen. */
package com.carl.mpclient.a;

import com.carl.mpclient.ChanJoinPkg;
import com.carl.mpclient.ChanUpdatePkg;
import com.carl.mpclient.d.h;

import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class ChatChannels {
    private static final CopyOnWriteArrayList<String> log = new CopyOnWriteArrayList<String>();
    private final CopyOnWriteArrayList<c> listeners = new CopyOnWriteArrayList<c>();
    private final Set<Long> joined = ConcurrentHashMap.newKeySet();

    public void a(c listener) {
        listeners.add(listener);
    }

    public void b(c listener) {
        listeners.remove(listener);
    }

    /** Joins the channel under that name. */
    public void a(h client, long channel, String name) {
        joined.add(channel);
        client.send(new String[] { "cj", "" + channel, name });
    }

    /** Leaves the channel. */
    public void a(h client, long channel) {
        joined.remove(channel);
        client.send(new String[] { "cl", "" + channel });
        for (c l : listeners) {
            l.a(channel);
        }
    }

    /** Hands a chat object to the listeners; false for anything else. */
    public boolean dispatch(Object o) {
        if (o instanceof d) {
            d m = (d) o;
            if (joined.contains(m.a)) {
                log.add(m.c + ": " + m.d);
                for (c l : listeners) {
                    l.a(m);
                }
            }
        } else if (o instanceof ChanJoinPkg) {
            for (c l : listeners) {
                l.a((ChanJoinPkg) o);
            }
        } else if (o instanceof ChanUpdatePkg) {
            for (c l : listeners) {
                l.a((ChanUpdatePkg) o);
            }
        } else if (o instanceof String[] && ((String[]) o)[0].equals("chclose")) {
            long channel = Long.parseLong(((String[]) o)[1]);
            joined.remove(channel);
            for (c l : listeners) {
                l.a_(channel);
            }
        } else {
            return false;
        }
        return true;
    }

    /** Every line of the joined channels, oldest first. */
    public static List<String> getLog() {
        return log;
    }
}
