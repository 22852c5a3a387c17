/*
 * Stand-in for the multiplayer client library (outside code): the connection to the game server,
 * one TCP socket carrying Java-serialized String[] messages and *Pkg objects. It connects in the
 * background, queues what is sent meanwhile, and retries a lost connection, telling its c
 * listeners. Incoming objects go to the chat channels, the g listeners, then the hooks a(Object)
 * and b(String[]).
 */
package com.carl.mpclient.d;

import android.util.Log;

import com.carl.mpclient.a.ChatChannels;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.Socket;
import java.util.ArrayList;
import java.util.concurrent.CopyOnWriteArrayList;

public class h {
    private static final int RETRIES = 3;
    private static final long RETRY_DELAY = 1000L;
    private final String host;
    private final int port;
    private final CopyOnWriteArrayList<c> connectionListeners = new CopyOnWriteArrayList<c>();
    private final CopyOnWriteArrayList<d> sessionListeners = new CopyOnWriteArrayList<d>();
    private final CopyOnWriteArrayList<g> objectListeners = new CopyOnWriteArrayList<g>();
    private final ChatChannels channels = new ChatChannels();
    private final ArrayList<Object> pending = new ArrayList<Object>();
    private Socket socket;
    private ObjectOutputStream out;
    private volatile boolean closed;
    private volatile long userId = -1L;

    public h(String host, int port) {
        this.host = host;
        this.port = port;
        Thread reader = new Thread(this::run, "mpclient");
        reader.setDaemon(true);
        reader.start();
    }

    private void run() {
        boolean connected = false;
        while (!closed) {
            ObjectInputStream in = connect();
            if (in == null) {
                Log.w("mpclient", "no connection to " + host + ":" + port);
                for (c l : connectionListeners) {
                    if (connected) {
                        l.b();
                    }
                }
                return;
            }
            for (c l : connectionListeners) {
                if (connected) {
                    l.b_();
                } else {
                    l.i();
                }
            }
            connected = true;
            try {
                while (true) {
                    Object o = in.readObject();
                    try {
                        dispatch(o);
                    } catch (RuntimeException e) {
                        Log.w("mpclient", "message failed", e);
                    }
                }
            } catch (IOException | ClassNotFoundException e) {
                synchronized (this) {
                    out = null;
                }
            }
            if (!closed) {
                for (c l : connectionListeners) {
                    l.h();
                }
            }
        }
    }

    private ObjectInputStream connect() {
        for (int i = 0; i < RETRIES && !closed; i++) {
            try {
                Socket s = new Socket(host, port);
                ObjectOutputStream o = new ObjectOutputStream(s.getOutputStream());
                o.flush();
                ObjectInputStream in = new ObjectInputStream(s.getInputStream());
                synchronized (this) {
                    socket = s;
                    out = o;
                    write(new String[] { "hi", "" + userId });
                    for (Object p : pending) {
                        write(p);
                    }
                    pending.clear();
                }
                return in;
            } catch (IOException e) {
                try {
                    Thread.sleep(RETRY_DELAY);
                } catch (InterruptedException ie) {
                    return null;
                }
            }
        }
        return null;
    }

    private void dispatch(Object o) {
        if (o instanceof String[]) {
            String[] m = (String[]) o;
            if (m[0].equals("uid")) {
                userId = Long.parseLong(m[1]);
                for (d l : sessionListeners) {
                    l.a_();
                }
                return;
            } else if (m[0].equals("err")) {
                for (d l : sessionListeners) {
                    l.a(Integer.parseInt(m[1]));
                }
                return;
            } else if (m[0].equals("bye")) {
                for (d l : sessionListeners) {
                    l.j();
                }
                return;
            }
        }
        if (channels.dispatch(o)) {
            return;
        }
        for (g l : objectListeners) {
            l.a(o);
        }
        if (o instanceof String[]) {
            b((String[]) o);
        } else {
            a(o);
        }
    }

    /** Sends a message or package; while there is no connection it waits in a queue. */
    public synchronized void send(Object o) {
        if (out == null) {
            pending.add(o);
        } else {
            write(o);
        }
    }

    private void write(Object o) {
        try {
            out.writeObject(o);
            out.flush();
            out.reset();
        } catch (IOException e) {
            close();
        }
    }

    private synchronized void close() {
        try {
            if (socket != null) {
                socket.close();
            }
        } catch (IOException e) {
            Log.w("mpclient", "close", e);
        }
    }

    public void a(String[] msg) {
        send(msg);
    }

    /** Sends a chat line to the channel. */
    public void b(long channel, String text) {
        send(new String[] { "cmsg", "" + channel, text });
    }

    /** Incoming objects other than String[]. */
    public void a(Object obj) {
        Log.d("mpclient", "object " + obj);
    }

    /** Incoming String[] messages. */
    public void b(String[] msg) {
        Log.d("mpclient", "message " + msg[0]);
    }

    /** Ends the connection for good. */
    public void d() {
        closed = true;
        close();
    }

    /** Leaves the current game. */
    public void e() {
        send(new String[] { "gleave" });
    }

    public ChatChannels p() {
        return channels;
    }

    /** This client's user id, -1 before the server gave one. */
    public long r() {
        return userId;
    }

    public void a(c l) {
        connectionListeners.add(l);
    }

    public void b(c l) {
        connectionListeners.remove(l);
    }

    public void a(d l) {
        sessionListeners.add(l);
    }

    public void b(d l) {
        sessionListeners.remove(l);
    }

    public void a(g l) {
        objectListeners.add(l);
    }

    public void b(g l) {
        objectListeners.remove(l);
    }
}
