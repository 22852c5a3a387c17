/*
 * Lives as the Application object that activities reach through getApplicationContext; the
 * settings and the server connection are built lazily, on the first call that needs them.
 */
package aku.wannti.semog.banget;

import aku.wannti.semog.banget.server.MpGameServer;

import android.app.Application;

import com.cdroid.game.Game;

/**
 * Holds the running game, the settings and the connection to the game server.
 */
public class DominoContext extends Application {
    private Game game;
    private Settings settings;
    private MpGameServer server;

    public Game getGame() {
        return game;
    }

    public void setGame(Game game) {
        this.game = game;
    }

    public Settings getSettings() {
        // Read once: later changes to the preferences don't reach this object.
        if (settings == null) {
            settings = new Settings(this);
        }
        return settings;
    }

    /** The game server's connection, made on first use for the address in the settings. */
    public synchronized MpGameServer getServer() {
        if (server == null) {
            // The server keeps the host and port it was made with; getServer is synchronized so
            // two threads can't make two servers.
            server = new MpGameServer(getSettings().mHost, getSettings().mPort);
        }
        return server;
    }
}
