/*
 * Room-creation fragment whose game settings have a fixed domino type of 0 and a score limit taken
 * from the spinner's position.
 */
package aku.wannti.semog.banget.room;

import aku.wannti.semog.banget.R;

import android.view.View;
import android.widget.Spinner;

import com.carl.mpclient.GameExtraPkg;
import com.cdroid.lib.DominoGameExtraPkg;

public class RoomCreateFrag extends com.carl.mpclient.activity.room.a {
	private Spinner scoreLimitSpinner;
	
	@Override
	protected void b(View v) {
		scoreLimitSpinner = v.findViewById(R.id.spin_score_limit);
		// Index 1 preselects a score limit of 100.
		scoreLimitSpinner.setSelection(1);
	}
	
	@Override
	protected int a() {
		return R.layout.frag_gameroom_create;
	}

	@Override
	public GameExtraPkg e() {
		DominoGameExtraPkg ep = new DominoGameExtraPkg();
		ep.mDominoType = 0;
		
		// Positions 0 to 3 map to 50, 100, 200 and 400; -1, when nothing is selected, falls back
		// to 50.
		int limits[] = new int[] { 50, 100, 200, 400 };
		int position = scoreLimitSpinner.getSelectedItemPosition();
		// any other position falls back to the first limit
		ep.mScoreLimit = position >= 0 && position < limits.length ? limits[position] : limits[0];
		
		return ep;
	}
}
