/*
 * Checks the single-player path from the start screen: the score limit spinner's defaults, the
 * intent that opens GameActSP, and the game held by the application. That game must be running
 * with a dealt own hand.
 */
package aku.wannti.semog.banget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import aku.wannti.semog.banget.gameview.GameActSP;

import android.content.Intent;
import android.widget.Spinner;

import com.cdroid.game.GameStatus;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    @Test
    public void singlePlayerOpensTheGameScreenWithARunningGame() {
        StartAct start = Robolectric.buildActivity(StartAct.class).setup().get();
        Spinner limits = start.findViewById(R.id.spin_score_limit);
        assertEquals(4, limits.getCount());
        assertEquals("100", limits.getSelectedItem());

        start.findViewById(R.id.btn_single).performClick();

        // The shadow only records the started intent, so the test builds GameActSP from it itself,
        // which lets the intent's extras reach the activity.
        Intent next = shadowOf(start).getNextStartedActivity();
        assertEquals(GameActSP.class.getName(), next.getComponent().getClassName());
        GameActSP game = Robolectric.buildActivity(GameActSP.class, next).setup().get();
        DominoContext app = (DominoContext) game.getApplication();
        assertNotNull(app.getGame());
        assertEquals(GameStatus.RUNNING, app.getGame().getStatus());
        // The game lives on the application, not the activity, and the own hand must hold seven
        // bones right after the start.
        assertEquals(7, app.getGame().getHand(app.getGame().getOwnPlayer()).size());
    }
}
