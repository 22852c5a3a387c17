package aku.wannti.semog.banget.score;

import aku.wannti.semog.banget.AppLog;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;

import com.carl.a.d;

public class SingleplayerScoreFrag extends d {

	@Override
	protected void a(View v) {
		getActivity().getSharedPreferences("prefs_mp", Context.MODE_PRIVATE);
	}
	
	@Override
	protected int a() {
		return 0;
	}
	
	/**
	 * Keeps one win counter per game type and bot level. A win of type 1 at level 2 writes key
	 * "sp_win_1_2", a missing key starts from 0, and a loss leaves it.
	 */
	public static void saveWin(Context c, int gameType, int botLevel, boolean isWin) {
		SharedPreferences prefs = c.getSharedPreferences("prefs_mp", Context.MODE_PRIVATE);
		String wins = "sp_win_" + gameType + "_" + botLevel;
		if (isWin)
			prefs.edit().putInt(wins, prefs.getInt(wins, 0) + 1).commit();

		AppLog.debug("SingleplayerScoreFrag: save game");
	}
}
