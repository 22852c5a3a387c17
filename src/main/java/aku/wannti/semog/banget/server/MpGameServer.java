/*
 * Links the network client to the current Game. setGame() installs the server as the game's
 * network hook, and incoming data is handed to the game's controller under lock. Status packages
 * go to onStatus(). String arrays are split by their first token into move, draw, pass, reset,
 * timeout and opponents-left calls. Until a game is set, status packages only log an error and
 * string messages are dropped. onTurnTimeout() answers only for local players.
 */
package aku.wannti.semog.banget.server;

import aku.wannti.semog.banget.AppLog;

import com.carl.mpclient.d.h;
import com.carl.mpclient.d.n;
import com.cdroid.game.Game;
import com.cdroid.game.NetworkHook;
import com.cdroid.game.Player;
import com.cdroid.lib.DominoGameStatusPkg;

import java.util.concurrent.CopyOnWriteArrayList;

public class MpGameServer extends h implements NetworkHook {
	private Object lock = new Object();
	/**
	 * volatile so onTurnTimeout() can read it without taking lock.
	 */
	private volatile Game game = null;
	private CopyOnWriteArrayList<Object> listeners;

	public MpGameServer(String hostname, int port) {
		super(hostname, port);
		listeners = new CopyOnWriteArrayList<Object>();
	}
	
	/**
	 * A non-null game gets this server as its listener, and the game it replaces is detached, so
	 * null only detaches. This is guarded by lock because incoming messages read game under it.
	 */
	public void setGame(Game g) {
		synchronized (lock) {
			if (g != null) {
				g.setNetworkHook(this);
			}
			if (game != null && game != g) {
				game.setNetworkHook(null);
			}
			game = g;
		}
	}
	
	// incoming custom
	@Override
	public void a(Object obj) {
		if (obj instanceof DominoGameStatusPkg) {
			synchronized (lock) {
				if (game != null)
					game.getController().onStatus((DominoGameStatusPkg)obj);
				else AppLog.error("Server: GSP, but game is null");
			}
		}
	}

	// incoming custom
	@Override
	public void b(String[] msg) {
		synchronized (lock) {
			// Fields are read by position; a move message is [gmv, time, round, move, team1,
			// team2, score, won], and a non-numeric field throws NumberFormatException out of this
			// method.
			long time = 0L; boolean won = false; int round = 0, move = 0, team1 = 0, team2 = 0, score = 0, team = 0, hand = 0;
			if (game == null)
				return;
			
			n pkg = new n(msg);
			if (pkg.d(0).equals("gmv")) {
				time = Long.valueOf(msg[1]);
				round = Integer.valueOf(msg[2]);
				move = Integer.valueOf(msg[3]);
				team1 = Integer.valueOf(msg[4]);
				team2 = Integer.valueOf(msg[5]);
				score = Integer.valueOf(msg[6]);
				won = pkg.c(7);
				game.getController().onMove(time, round, move, team1, team2, score, won);
			}
			if (msg[0].equals("gmd")) {
				time = Long.valueOf(msg[1]);
				// won is true only when field 2 equals 1.
				won = Integer.valueOf(msg[2]) == 1;
				team = Integer.valueOf(msg[3]);
				hand = Integer.valueOf(msg[4]);
				game.getController().onDraw(time, team, hand, won);
			}
			if (msg[0].equals("gmp")) {
				time = Long.valueOf(msg[1]);
				game.getController().onPass(time);
			}
			if (msg[0].equals("grt")) {
				AppLog.debug("Server: got round end reset");
				game.getController().onRoundReset(3000L);
			}
			if (msg[0].equals("gcp")) {
				time = Long.valueOf(msg[1]);
				game.getController().onTimeout(time);
			}
			if (msg[0].equals("gol")) {
				time = Long.valueOf(msg[1]);
				game.getController().onOpponentsLeft(time);
			}
		}
	}

	@Override
	public void onTurnTimeout(Player caller) {
		// Read once into a local so the null check and the call use the same game even if
		// setGame() runs meanwhile.
		Game g = game;
		if (g != null) {
			if (g.isLocalPlayer(caller))
				a(new String[] { "gto" });
		}
	}
}
