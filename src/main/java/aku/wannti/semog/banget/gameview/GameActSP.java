package aku.wannti.semog.banget.gameview;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.KeyEvent;

import com.carl.mpclient.GameType;
import com.cdroid.game.GameStatus;
import com.cdroid.game.o;

public class GameActSP extends GameActivity {
	
	@Override
	public void d() {
		game.a(0L);
	}
	
	@Override
	public void g() { }
	
	@Override
	public void a(com.cdroid.game.f endedGame, o winningPlayer, int reason) {
		Message m = new Message();
		Bundle b = new Bundle();
		
		b.putLong("playerWin", winningPlayer.a);
		b.putInt("endReason", reason);
		m.what = 0;
		m.setData(b);
		// Same delayed result message as multiplayer: what 0 after 1500 ms.
		handler.sendMessageDelayed(m, 1500);
		
		// Only a game that reached ENDED against a bot is stored. The flag passed is whether s()
		// equals k().
		if (endedGame.t() == GameStatus.ENDED)
			if (endedGame.a_4 == GameType.SP_BOT) {
				aku.wannti.semog.banget.score.SingleplayerScoreFrag.saveWin(app, endedGame.b.toInt(),
						endedGame.A(), endedGame.s() == endedGame.k());
		}
	}
	
	public static void launch(Activity activity)  {
		activity.startActivityForResult(new Intent(activity, GameActSP.class), 0);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	public void a(o player, boolean won) { }

	@Override
	protected void sendMessage(String text) { }

	@Override
	public void a(o player, int reason) { }
}
