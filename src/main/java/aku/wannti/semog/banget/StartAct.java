/*
 * Starts either mode from one set of room options. The single player button builds a two-player
 * match against a bot on this device and opens GameActSP. The multiplayer button sends the options
 * to the shared server. When a(Object) later receives a DominoGameStatusPkg, it builds the game
 * from it, hands that game to the app and the server, and opens GameActMP.
 */
package aku.wannti.semog.banget;

import aku.wannti.semog.banget.gameview.GameActMP;
import aku.wannti.semog.banget.gameview.GameActSP;
import aku.wannti.semog.banget.room.RoomCreateFrag;
import aku.wannti.semog.banget.server.MpGameServer;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.carl.mpclient.GameType;
import com.cdroid.game.DominoType;
import com.cdroid.game.MatchGame;
import com.cdroid.game.Player;
import com.cdroid.lib.DominoGameExtraPkg;
import com.cdroid.lib.DominoGameStatusPkg;

/**
 * The start screen: the room's options, and a single player or a multiplayer game with them.
 */
public class StartAct extends Activity implements View.OnClickListener, com.carl.mpclient.d.g {
    private RoomCreateFrag room;
    private DominoContext app;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The cast needs DominoContext to be the app's Application class; with any other class it
        // throws ClassCastException.
        app = (DominoContext) getApplicationContext();
        setContentView(R.layout.start);
        room = new RoomCreateFrag();
        // commitNow attaches the fragment at once, before any button can be pressed and onClick
        // calls room.e().
        getFragmentManager().beginTransaction().add(R.id.room_frag, room).commitNow();
        findViewById(R.id.btn_single).setOnClickListener(this);
        findViewById(R.id.btn_multi).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        DominoGameExtraPkg options = (DominoGameExtraPkg) room.e();
        if (v.getId() == R.id.btn_single) {
            Player[] players = { new Player(1L, "You", false), new Player(2L, "Bot", true) };
            // values()[mDominoType] turns the stored ordinal back into DRAW (0) or BLOCK (1).
            app.setGame(new MatchGame(System.currentTimeMillis(), GameType.SP_BOT, DominoType.values()[options.mDominoType],
                    players, 0, 1, options.mScoreLimit));
            GameActSP.launch(this);
        } else {
            MpGameServer server = app.getServer();
            server.a(this);
            server.send(options);
        }
    }

    /** The server's first status of the new game opens the multiplayer screen. */
    @Override
    public void a(Object obj) {
        if (obj instanceof DominoGameStatusPkg) {
            MpGameServer server = app.getServer();
            server.b(this);
            DominoGameStatusPkg pkg = (DominoGameStatusPkg) obj;
            // The same MatchGame object goes to the app and to the server.
            MatchGame game = new MatchGame(pkg);
            app.setGame(game);
            server.setGame(game);
            final Intent intent = new Intent(this, GameActMP.class).putExtra("chatchan", pkg.mChatChannel);
            // runOnUiThread runs the start at once when called on the UI thread, and posts it
            // there when called from any other thread.
            runOnUiThread(() -> startActivity(intent));
        }
    }
}
