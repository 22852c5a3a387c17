/*
 * Stand-in for the maker's toolkit class (outside code): a log per game, kept under a key.
 * b(key) clears it, a(key, open) marks it open, a(key) tells whether it is open, a(key, line)
 * adds a line and c(key) writes it to the system log.
 */
package com.carl.general;

import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class a {
    private static final HashMap<String, List<String>> logs = new HashMap<String, List<String>>();
    private static final HashMap<String, Boolean> open = new HashMap<String, Boolean>();

    public static synchronized void b(String key) {
        logs.remove(key);
    }

    public static synchronized void a(String key, boolean isOpen) {
        open.put(key, isOpen);
    }

    public static synchronized boolean a(String key) {
        return Boolean.TRUE.equals(open.get(key));
    }

    public static synchronized void a(String key, String line) {
        if (!logs.containsKey(key)) {
            logs.put(key, new ArrayList<String>());
        }
        logs.get(key).add(System.currentTimeMillis() + " " + line);
    }

    public static synchronized void c(String key) {
        if (logs.containsKey(key)) {
            for (String line : logs.get(key)) {
                Log.i(key, line);
            }
        }
    }
}
