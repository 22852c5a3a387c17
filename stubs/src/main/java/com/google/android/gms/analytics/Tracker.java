/* Plain stand-in for the analytics tracker (a sign-in/analytics service, not rebuilt): send writes the hit to the log. */
package com.google.android.gms.analytics;

import android.util.Log;

import java.util.Map;

public class Tracker {
    private final String screen;

    public Tracker(String screen) {
        this.screen = screen;
    }

    public void send(Map<String, String> hit) {
        // Only logs; the real tracker dispatches the hit.
        Log.i("Tracker", screen + ": " + hit);
    }
}
