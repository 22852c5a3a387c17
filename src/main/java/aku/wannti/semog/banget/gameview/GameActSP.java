/*
 * Single-player variant of the game screen. setupGameViews() starts the game at once, and there is
 * no server to release and no chat to send. onRoundEnded() posts the same delayed round-end
 * message as multiplayer and counts bot wins.
 */
package aku.wannti.semog.banget.gameview;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.KeyEvent;

import com.carl.mpclient.GameType;
import com.cdroid.game.GameStatus;
import com.cdroid.game.Game;
import com.cdroid.game.Player;

public class GameActSP extends GameActivity {
	
	@Override
	public void setupGameViews() {
		game.start(0L);
	}
	
	@Override
	public void releaseGame() { }
	
	@Override
	public void onRoundEnded(Game endedGame, Player winningPlayer, int reason) {
		super.onRoundEnded(endedGame, winningPlayer, reason);
		Message m = new Message();
		Bundle b = new Bundle();
		
		// winningPlayer must not be null, because its id is read directly.
		b.putLong("playerWin", winningPlayer.id);
		b.putInt("endReason", reason);
		m.what = MSG_END_ROUND;
		m.setData(b);
		// Same delayed result message as multiplayer: MSG_END_ROUND after 1500 ms.
		handler.sendMessageDelayed(m, 1500);
		
		// Only a game that reached ENDED against a bot is stored. The flag passed is whether getWinner()
		// is this device's player getOwnPlayer().
		if (endedGame.getStatus() == GameStatus.ENDED)
			if (endedGame.gameType == GameType.SP_BOT) {
				// The win count is keyed by the domino type's int value and the bot level, and
				// saveWin() only increments it when the flag is true.
				aku.wannti.semog.banget.score.SingleplayerScoreFrag.saveWin(app, endedGame.dominoType.toInt(),
						endedGame.getBotLevel(), endedGame.getWinner() == endedGame.getOwnPlayer());
		}
	}
	
	public static void launch(Activity activity)  {
		// Request code 0, so the result returns to the caller's onActivityResult.
		activity.startActivityForResult(new Intent(activity, GameActSP.class), 0);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	public void onDrawRequested(Player player, boolean place) { }

	@Override
	protected void sendMessage(String text) { }

	@Override
	public void onPlayerScored(Player player, int points) { }
}
