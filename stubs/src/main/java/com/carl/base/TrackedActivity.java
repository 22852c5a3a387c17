/* Stand-in for the maker's base activity (outside code): an activity with an analytics tracker. */
package com.carl.base;

import android.app.Activity;

import com.google.android.gms.analytics.Tracker;

public class TrackedActivity extends Activity {
    private Tracker tracker;

    public Tracker getTracker() {
        if (tracker == null) {
            tracker = new Tracker(getClass().getSimpleName());
        }
        return tracker;
    }
}
