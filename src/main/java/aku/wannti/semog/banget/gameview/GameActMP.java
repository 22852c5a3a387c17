/*
 * Multiplayer game activity built on GameActivity and MpGameServer. setupGameViews() registers
 * this activity on the server for four listener interfaces and with server.p(), and onDestroy()
 * removes the same registrations. Server callbacks do not touch the UI themselves. Each one posts
 * a numeric code to serverHandler, whose handler calls the matching dialog method. releaseGame()
 * detaches the game from the server through setGame(null).
 */
package aku.wannti.semog.banget.gameview;

import aku.wannti.semog.banget.AppLog;
import aku.wannti.semog.banget.R;
import aku.wannti.semog.banget.server.MpGameServer;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;

import com.carl.mpclient.ChanJoinPkg;
import com.carl.mpclient.ChanUpdatePkg;
import com.carl.mpclient.dialog.MessageDialog;
import com.cdroid.game.Game;
import com.cdroid.game.GameStatus;
import com.cdroid.game.Player;
import com.cdroid.game.move.Move;
import com.google.android.gms.analytics.HitBuilders;

import java.lang.ref.WeakReference;

/**
 * Multiplayer game screen. It relays own moves and draws to MpGameServer, shows chat for
 * chatChannel, and turns connection, abort and kick events into dialogs through serverHandler.
 */
public class GameActMP extends GameActivity implements com.carl.mpclient.a.c, com.carl.mpclient.d.c,
		com.carl.mpclient.d.d, com.carl.mpclient.d.g {
	private MpGameServer server;
	/**
	 * Each field holds the most recently shown dialog; showing a new one dismisses the old one,
	 * and onDestroy() cancels whatever is left.
	 */
	private MessageDialog reconnectDialog, abortDialog;
	private boolean paused = false;
	/**
	 * From the intent extra "chatchan", or -1 when absent; it selects which incoming chat is shown
	 * and which channel sendMessage() targets.
	 */
	private long chatChannel = -1L;
	
	@Override
	public void setupGameViews() {
		server = app.getServer();
		chatChannel = getIntent().getLongExtra("chatchan", -1);
		
		com.carl.general.a.b(game.getLogKey());
		com.carl.general.a.a(game.getLogKey(), true);
		if (server != null) {
			// Code 0 fires after 2000 ms and calls sendReadySignal(), which passes {"lf"} to
			// server.a.
			serverHandler.sendEmptyMessageDelayed(0, 2000);
			// The casts pick the overload for each listener interface; onDestroy() uses the same
			// casts to remove each one.
			server.a((com.carl.mpclient.d.g)this);
			server.a((com.carl.mpclient.d.c)this);
			server.a((com.carl.mpclient.d.d)this);
			server.p().a(this);
			server.p().a(server, chatChannel, "Game");
		} else {
			AppLog.error("GameActMP: server is null, finish");
			finish();
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	public void releaseGame() {
		if (server != null) {
			if (com.carl.general.a.a(game.getLogKey()) || paused)
				com.carl.general.a.c(game.getLogKey());
			server.e();
			// setGame(null) removes the server as the game's network hook, so later incoming moves
			// are ignored.
			server.setGame(null);
			server.p().a(server, chatChannel);
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		if (game != null) {
			com.carl.general.a.a(game.getLogKey(), false);
			com.carl.general.a.b(game.getLogKey());
		}
		
		if (reconnectDialog != null)
			reconnectDialog.cancel();
		if (abortDialog != null)
			abortDialog.cancel();
		
		// Removes every listener added in setupGameViews(), so the server keeps no reference to this destroyed
		// activity.
		if (server != null) {
			server.p().b(this);
			server.b((com.carl.mpclient.d.g)this);
			server.b((com.carl.mpclient.d.c)this);
			server.b((com.carl.mpclient.d.d)this);
		}
	}
	
	@Override
	public void onRoundEnded(Game endedGame, Player winningPlayer, int reason) {
		super.onRoundEnded(endedGame, winningPlayer, reason);
		// Winner id and reason travel in the bundle under "playerWin" and "endReason", and
		// MSG_END_ROUND runs 1500 ms later on the base class handler; winningPlayer must not be
		// null.
		Message m = new Message();
		Bundle b = new Bundle();
		
		b.putLong("playerWin", winningPlayer.id);
		b.putInt("endReason", reason);
		m.what = MSG_END_ROUND;
		m.setData(b);
		handler.sendMessageDelayed(m, 1500);
	}
	
	@Override
	public void onPlayerMoved(Player player, Move move) {
		super.onPlayerMoved(player, move);
		
		// Only a move where game.isLocalPlayer(player) holds and move.silent is false is sent to the server.
		if (game.isLocalPlayer(player) && !move.silent)
			server.a(move.toMessage());
	}
	
	@Override
	public void onDrawRequested(Player player, boolean place) {
		if (game.isLocalPlayer(player)) {
			AppLog.debug("GameActMP: send bone draw request");
			// The request is the single token "gmd", and only the local player's requests produce
			// it.
			server.a(new String[] { "gmd" });
		}
	}
	
	@Override
	public void i() { }
	
	/**
	 * The dialog is shown from serverHandler message 2, on the handler's thread rather than the
	 * callback's.
	 */
	@Override
	public void h() {
		com.carl.general.a.a(game.getLogKey(), "GameMP: con lost");
		// Code 2 shows the reconnect dialog with its leave button.
		serverHandler.sendEmptyMessage(2);
	}
	
	@Override
	public void b_() {
		com.carl.general.a.a(game.getLogKey(), "GameMP: reconnected");
		
		getTracker().send(new HitBuilders.EventBuilder().setCategory("Connection").setAction("Reconnected").setLabel("" + game.gameType).build());
		
		// Code 5 cancels the reconnect dialog if one exists.
		serverHandler.sendEmptyMessage(5);
	}
	
	@Override
	public void b() {
		com.carl.general.a.a(game.getLogKey(), "GameMP: recon failed");
		// Code 4 updates the open reconnect dialog; with no dialog open it does nothing.
		serverHandler.sendEmptyMessage(4);
	}

	@Override
	public void a(int errorType) { }

	@Override
	public void j() {
		server.d();
	}
	
	@Override
	public void a(ChanJoinPkg cjp) { }
	
	@Override
	public void a(com.carl.mpclient.a.d message) {
		// Messages for other channels are ignored, as are messages whose sender field matches
		// server.r().
		if (message.a == chatChannel && server.r() != message.b) {
			AppLog.debug("GameActMP: show chat msg: " + message.d);
			gameRenderer.showChatMessage(message.b, message.d);
		}
	}
	
	@Override
	protected void sendMessage(String text) {
		server.b(chatChannel, text);
	}

	@Override
	public void a(long cid) { }
	
	@Override
	public void a(ChanUpdatePkg m) { }
    
	@Override
	public void a_(long cid) { }
	
	@Override
	public void a_() { }
	
	@Override
	public void a(Object obj) {
		// Only string arrays are handled, and the first element picks the action; the two checks
		// are independent, and other tokens are ignored.
		if (obj instanceof String[]) {
			String[] msg = (String[]) obj;
			if (msg[0].equals("gabort")) {
				onServerAbort();
			}
			if (msg[0].equals("gkick")) {
				onKicked();
			}
		}
	}
	
	private void onServerAbort() {
		// An abort that arrives after the game has ENDED is ignored, so a normal finish shows no
		// abort dialog; a kick aborts in every case.
		if (game.getStatus() != GameStatus.ENDED) {
			game.abort();
			serverHandler.sendEmptyMessage(1);
		}
	}
	
	private void onKicked() {
		game.abort();
		serverHandler.sendEmptyMessage(6);
	}
	
	@Override
	public void onPlayerScored(Player player, int points) { }
	
	private void sendReadySignal() {
		server.a(new String[] { "lf" });
	}
	
	private void showReconnectDialog() {
		getTracker().send(new HitBuilders.EventBuilder().setCategory("Connection").setAction("Lost").setLabel("" + game.gameType).build());
		
		if (reconnectDialog != null)
			reconnectDialog.dismiss();
		reconnectDialog = new MessageDialog(this, getResources().getString(R.string.diag_con_reconnect_title),
				getResources().getString(R.string.diag_con_reconnect)) {
			@Override
			public void onPositive() {
				cancel();
				leaveGame();
			}
		};
		reconnectDialog.setPositiveText(getResources().getString(R.string.btn_leave));
		reconnectDialog.show();
	}
	
	private void showReconnectFailed() {
		if (reconnectDialog != null)
			reconnectDialog.a(R.string.diag_con_reconnect_failed);
	}
	
	private void dismissReconnectDialog() {
		if (reconnectDialog != null)
			reconnectDialog.cancel();
	}
	
	private void showAbortDialog() {
		if (abortDialog != null)
			abortDialog.dismiss();
		abortDialog = new MessageDialog(this, getResources().getString(R.string.diag_game_abort_title),
		getResources().getString(R.string.diag_game_abort)) {
			@Override
			public void onPositive() {
				// The field is cleared before cancel(), so onDestroy() does not cancel this dialog
				// a second time.
				abortDialog = null;
				cancel();
				leaveGame();
			}
		};
		abortDialog.setPositiveText(getResources().getString(R.string.btn_leave));
		abortDialog.show();
	}
	
	private void showKickedDialog() {
		if (abortDialog != null)
			abortDialog.dismiss();
		abortDialog = new MessageDialog(this, getResources().getString(R.string.diag_game_kicked_title),
		getResources().getString(R.string.diag_game_kicked)) {
			@Override
			public void onPositive() {
				abortDialog = null;
				cancel();
				leaveGame();
			}
		};
		abortDialog.setPositiveText(getResources().getString(R.string.btn_leave));
		abortDialog.show();
	}
	
	/**
	 * Created during field initialization, so the handler is bound to the thread that builds the
	 * activity, and its dialogs run there.
	 */
	protected final MessageHandler serverHandler = new MessageHandler(this);
	
	/**
	 * Holds the activity weakly, so delayed messages do not keep it alive. Codes are 0 ready, 1
	 * abort, 2 lost, 4 reconnect failed, 5 reconnected and 6 kicked. Messages that arrive after
	 * the activity is collected are dropped.
	 */
	protected static final class MessageHandler extends Handler {
		private final WeakReference<GameActMP> activityRef;
		
		public MessageHandler(final GameActMP activity) {
			activityRef = new WeakReference<GameActMP>(activity);
		}
		
		@Override
		public void handleMessage(final Message msg) {
			super.handleMessage(msg);
			final GameActMP activity = activityRef.get();
			
			if (activity != null) {
				// Codes not listed here, such as 3, are received and do nothing.
				switch (msg.what) {
					case 0:
						activity.sendReadySignal();
						break;
					case 1:
						activity.showAbortDialog();
						break;
					case 2:
						activity.showReconnectDialog();
						break;
					case 4:
						activity.showReconnectFailed();
						break;
					case 5:
						activity.dismissReconnectDialog();
						break;
					case 6:
						activity.showKickedDialog();
						break;
				}
			}
		}
	}
}
