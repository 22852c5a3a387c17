/*
 * Reads the three preferences once, in the constructor, into final fields; an unset key gives ads
 * on and the server at localhost, port 7777.
 */
package aku.wannti.semog.banget;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's settings, read from the "prefs_mp" preferences: ads, and the game server's address.
 */
public class Settings {
    public final boolean mAds;
    public final String mHost;
    public final int mPort;

    public Settings(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("prefs_mp", Context.MODE_PRIVATE);
        mAds = prefs.getBoolean("ads_enabled", true);
        mHost = prefs.getString("server_host", "localhost");
        mPort = prefs.getInt("server_port", 7777);
    }
}
