/*
 * Base game screen that binds the application's current Game to an OpenGL board view, click
 * sounds, a chat panel, an interstitial ad and the round-end and leave dialogs. onCreate finishes
 * at once when the application holds no game. Otherwise it builds the views, lets the subclass add
 * its own through setupGameViews and registers as the game's listener. Game callbacks and chat
 * actions post messages to GameHandler, so sounds, chat toggling and the round-end dialog run on
 * the thread that created the activity. Leaving goes through leaveGameWithAd, which may show the
 * interstitial first and leave only when it is closed.
 */
package aku.wannti.semog.banget.gameview;

import aku.wannti.semog.banget.AppLog;
import aku.wannti.semog.banget.DominoContext;
import aku.wannti.semog.banget.R;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnKeyListener;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.carl.base.TrackedActivity;
import com.carl.general.KeyboardHelper;
import com.carl.mpclient.activity.chat.ChatAct;
import com.carl.mpclient.dialog.MessageDialog;
import com.carl.opengl.GLRendererSurfaceView;
import com.cdroid.game.Domino;
import com.cdroid.game.Game;
import com.cdroid.game.GameListener;
import com.cdroid.game.GameStatus;
import com.cdroid.game.Player;
import com.cdroid.game.move.Move;
import com.cdroid.game.result.EndType;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.analytics.HitBuilders;

import java.lang.ref.WeakReference;
import java.util.concurrent.CopyOnWriteArrayList;

public abstract class GameActivity extends TrackedActivity implements OnClickListener, OnKeyListener, ChatListener, GameListener {
    
    /**
     * Message codes GameHandler switches on; MSG_END_ROUND must carry a Bundle with the long
     * "playerWin" and the int "endReason".
     */
    protected static final int MSG_END_ROUND = 0;

    protected static final int MSG_DO_TOGGLE_CHAT = 3;

    protected static final int MSG_SOUND_FINISH = 2;

    protected static final int MSG_SOUND_PUTED = 1;

    /**
     * These id arrays are indexed by a player's position in game.getPlayers(), so the round-end
     * dialog has rows for at most four players.
     */
    private static final int[] scoreViewIds = new int[] { R.id.score_1, R.id.score_2, R.id.score_3, R.id.score_4 };

    private static final int[] nameViewIds = new int[] { R.id.name_1, R.id.name_2, R.id.name_3, R.id.name_4 };

    private static final int[] bonesViewIds = new int[] { R.id.bones_1, R.id.bones_2, R.id.bones_3, R.id.bones_4 };
    
    protected DominoContext app;
    
    protected GLRendererSurfaceView surfaceView;
    
    protected GameRenderer gameRenderer;
    
    protected LinearLayout chatContainer;
    
    protected View chatView;
    
    protected EditText chatInput;
    
    protected Button sendButton;
    protected ImageButton openChatButton;
    protected LinearLayout adContainer;
    
    protected com.google.android.gms.ads.InterstitialAd interstitialAd;
    protected boolean interstitialShown = false;
    
    /**
     * Set when the activity object is created; leaveGameWithAd shows the interstitial only once
     * more than 10 seconds have passed since then.
     */
    protected long startTime = System.currentTimeMillis();

    protected AdView bannerAd;

    private SoundPool soundPool;

    private boolean soundEnabled = false;

    /**
     * Holds SoundPool sample ids: index 0 plays when a round ends, index 1 when a player moves.
     */
    private int[] soundIds = new int[2];

    protected Game game;

    protected MessageDialog gameEndDialog;

    protected MessageDialog roundEndDialog;
    
    /**
     * Created together with the activity, so its messages are handled on the thread that
     * constructed the activity.
     */
    protected final GameHandler handler = new GameHandler(this);
    

    @SuppressLint("NewApi")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the screen on during play, and makes the volume keys adjust the music stream the
        // click sounds use.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        setResult(Activity.RESULT_OK);
        app = (DominoContext) getApplicationContext();
        game = app.getGame();
        
        // Without a game nothing is built and the activity finishes, leaving the views, renderer
        // and sound pool null.
        if (game != null) {
            setContentView(R.layout.gameact);
            
            adContainer = findViewById(R.id.adContainer);
            setupAds();
            

            surfaceView = findViewById(R.id.surface);
            surfaceView.setEGLConfigChooser(false);
            gameRenderer = new GameRenderer(this, surfaceView, game);
            surfaceView.setRenderer(gameRenderer);
            
            // Allows up to 6 overlapping streams of the two click samples.
            soundPool = new SoundPool(6, AudioManager.STREAM_MUSIC, 0);
            soundIds[0] = soundPool.load(app, R.raw.click_1, 0);
            soundIds[1] = soundPool.load(app, R.raw.click_2, 0);

            SharedPreferences prefs = getSharedPreferences("prefs_mp", MODE_PRIVATE);
            // Sound defaults to on when the preference was never stored.
            soundEnabled = prefs.getBoolean("sound_enabled", true);
            
            chatContainer = findViewById(R.id.chatContainer);
            chatContainer.setVisibility(View.GONE);
            chatView = findViewById(R.id.chat);
            
            chatInput = findViewById(R.id.edit);
            sendButton = findViewById(R.id.btn_send);
            openChatButton = findViewById(R.id.btn_open);
            
            sendButton.setOnClickListener(this);
            openChatButton.setOnClickListener(this);
            
            chatInput.setOnKeyListener(this);

            setupGameViews();
            
            // Registered only after every view exists; onDestroy removes it again so the game
            // stops calling into a destroyed activity.
            game.addGameListener(this);
            
            AppLog.debug("GameAct: started");
        } else {
            AppLog.error("GameAct: started without game");
            finish();
        }
    }
    
    protected abstract void sendMessage(String msg);
    public abstract void setupGameViews();
    public abstract void releaseGame();

    @Override
    protected void onPause() {
        // The GL surface is paused and resumed together with the activity, so its rendering stops
        // while the activity is in the background.
        surfaceView.onPause();
        if (bannerAd != null) {
            bannerAd.pause();
        }
        super.onPause();
    }

    @Override
    protected void onResume() {
        surfaceView.onResume();
        super.onResume();
        if (bannerAd != null) {
            bannerAd.resume();
        }
    }

    @Override
    protected void onDestroy() {
        if (bannerAd != null) {
            bannerAd.destroy();
            bannerAd = null;
        }
        if (game != null) {
            game.removeGameListener(this);
        }
        super.onDestroy();
        if (gameEndDialog != null) {
            gameEndDialog.cancel();
        }
        if (roundEndDialog != null) {
            roundEndDialog.cancel();
        }

        // The sound pool is still null when onCreate finished for lack of a game, hence the check.
        if (soundPool != null) {
            soundPool.release();
        }
    }
    

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // On a configuration change the banner is dropped and the chat bubble hidden. The
        // following setupAds call creates no new interstitial, because one already exists or ads
        // are off.
        if (bannerAd != null) {
            bannerAd.destroy();
            adContainer.removeView(bannerAd);
            bannerAd = null;
        }
        if (gameRenderer != null) {
            gameRenderer.hideChatBubble();
        }
        super.onConfigurationChanged(newConfig);
        setupAds();
    }


    private void toggleChat() {
        chatContainer.setVisibility(chatContainer.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back first closes an open chat panel and otherwise asks whether to leave; in both cases
        // the key is consumed. Other keys get the default handling.
        boolean handled = true;
        if (keyCode == KeyEvent.KEYCODE_BACK && chatContainer.getVisibility() == View.VISIBLE) {
            toggleChat();
        } else if (keyCode == KeyEvent.KEYCODE_BACK) {
            showGameEndDialog();
        } else {
            handled = super.onKeyDown(keyCode, event);
        }
        return handled;
    }

    /**
     * Logs an abort event unless the game has already ended, then leaves the game, clears the
     * application's current game, lets the subclass release its part and finishes. Called either
     * directly or when the interstitial is closed.
     */
    public void leaveGame() {
        if (game.getStatus() != GameStatus.ENDED) {
            getTracker().send(new HitBuilders.EventBuilder().setCategory("Game").setAction("Game aborted (back-key)").setLabel(""+game.id).build());
        }
        if (game != null) {
            game.leave();
        }
        app.setGame(null);
        releaseGame();
        finish();
    }
    
    private void setupAds() {
        // When ads are off or an ad already exists, nothing new is requested. Otherwise a single
        // interstitial is loaded in the background for leaveGameWithAd, with the emulator
        // registered as a test device.
        if (!app.getSettings().mAds  ) {
            AppLog.debug("GameAct: ads disabled");
        } else if (bannerAd != null) {
            AppLog.debug("GameAct: banner already created");
        } else if (interstitialAd != null) {
            AppLog.debug("GameAct: interestial already created");
        } else {
            AppLog.debug("GameAct: create interestial");
            interstitialAd = new com.google.android.gms.ads.InterstitialAd(this);
            interstitialAd.setAdUnitId(getString(R.string.AdMobPubIdGameInterestial));
            
            com.google.android.gms.ads.AdRequest.Builder r = new com.google.android.gms.ads.AdRequest.Builder();
            r.addTestDevice(AdRequest.DEVICE_ID_EMULATOR);
            
            final AdListener listener = new AdListener() {
                @Override
                public void onAdLoaded() {
                    AppLog.debug("GameAct: ad loaded");
                }

                @Override
                public void onAdClosed() {
                    // Closing the interstitial completes the leave that leaveGameWithAd put off
                    // while the ad was showing.
                    AppLog.debug("GameAct: ad closed");
                    leaveGame();
                }
                
                @Override
                public void onAdFailedToLoad(int errorCode) {
                	super.onAdFailedToLoad(errorCode);
                };
            };
            
            interstitialAd.setAdListener(listener);
            
            interstitialAd.loadAd(r.build());
        }
    }

    @Override
    public void onClick(View v) {
        // The open button starts the separate ChatAct screen rather than showing the in-game
        // panel; the send button sends the typed text.
        if (v == openChatButton) {
            ChatAct.start(this);
        }
        
        if (v == sendButton) {
            sendChatMessage(v);
        }
    }
    
    @Override
    public void requestChatToggle() {
        handler.sendEmptyMessage(MSG_DO_TOGGLE_CHAT);
    }

    private void sendChatMessage(View v) {
        // Empty text is not sent, but the input is still cleared, the panel toggled through the
        // handler and the keyboard hidden.
        String msg = chatInput.getText().toString();
        if (msg.length() > 0) {
            sendMessage(msg);
        }
        
        chatInput.setText("");
        
        handler.sendEmptyMessage(MSG_DO_TOGGLE_CHAT);
        
        KeyboardHelper.hide(this, v);
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        boolean consumed = false;
        if (event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
            // Only the key-down sends; the key-up is consumed too.
            if (event.getAction() == KeyEvent.ACTION_DOWN)
                sendChatMessage(v);
            consumed = true;
        }
        return consumed;
    }
    
    private void playSound(int soundId) {
        // soundId is an index into soundIds, not a SoundPool id; each sound plays at 30% on both
        // channels with priority 0, no loop and normal rate.
        soundPool.play(soundIds[soundId], 0.3f, 0.3f, 0, 0, 1.0f);
    }

    @Override
    public void onPlayerMoved(Player p, Move move) {
        // Silent moves, or sound switched off, produce no click; the sound itself plays later,
        // when the handler runs.
        if (soundEnabled && !move.silent) {
            handler.sendEmptyMessage(MSG_SOUND_PUTED);
        }
    }

    @Override
    public void onPlayerPassed(Player p) {
    }
    
    @Override
    public void onRoundEnded(Game g, Player winner, int endType) {
        if (soundEnabled) {
            handler.sendEmptyMessage(MSG_SOUND_FINISH);
        }
    }

    @Override
    public void onTurnChanged(Player p) {
    }
    
    @Override
    public void onPlayerLeft(Player p) {
    }
    
    protected static final class GameHandler extends Handler {
        /**
         * The weak reference keeps a queued message from holding a finished activity in memory;
         * once the activity is gone, messages are dropped.
         */
        private final WeakReference<GameActivity> activity;

        public GameHandler(GameActivity activity) {
            this.activity = new WeakReference<GameActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            GameActivity gameActivity = activity.get();
            if (gameActivity != null) {
                switch (msg.what) {
                case MSG_END_ROUND:
                    // Missing keys fall back to a winner id of -1 and reason 0.
                    gameActivity.showRoundEndDialog(msg.getData().getLong("playerWin", -1),
                            msg.getData().getInt("endReason", 0));
                    break;
                case MSG_SOUND_FINISH:
                    gameActivity.playSound(0);
                    break;
                case MSG_SOUND_PUTED:
                    gameActivity.playSound(1);
                    break;
                case MSG_DO_TOGGLE_CHAT:
                    gameActivity.toggleChat();
                    break;
                }
            }
        }
    }

    /**
     * Does nothing while the activity is finishing. Each player's hand is first copied into an
     * array, so the dialog draws the hands as they were when it was built.
     */
    protected synchronized void showRoundEndDialog(long playerWin, int endReason) {
        if (!isFinishing()) {
            GameStatus status = game.getStatus();

            Player[] players = game.getPlayers();
            final Domino[][] hands = new Domino[players.length][];
            for (int i = 0; i < players.length; i++) {
                CopyOnWriteArrayList<Domino> h = game.getHand(players[i]);
                hands[i] = new Domino[h.size()];
                for (int k = 0; k < h.size(); k++) {
                    hands[i][k] = h.get(k);
                }
            }

            final String titleString;
            final int messageId = status == GameStatus.ENDED ? R.string.msg_won_game : R.string.msg_won_round;
            final int buttonId = status == GameStatus.ENDED ? R.string.btn_leave : R.string.btn_continue;
            // endReason picks the title: 0 and 3 mean a normal end, 1 a blocked game, and any
            // other value that the opponents left. An ENDED status switches to game-end wording
            // and a leave button instead of continue.
            switch (endReason) {
            case 0:
            case 3:
                titleString = getResources().getString(
                        status == GameStatus.ENDED ? R.string.diag_title_game_end : R.string.diag_title_round_end);
                break;
            case 1:
                titleString = getResources().getString(
                        status == GameStatus.ENDED ? R.string.diag_title_game_end_blocked : R.string.diag_title_round_end_blocked);
                break;
            default:
                titleString = getResources().getString(R.string.diag_title_game_end_opponents_left);
            }

            // The points shown are always the round winner's round points; once the whole game has
            // ended, the name shown is the game winner's instead.
            Player pWin = game.getPlayerById(playerWin);
            final int points = game.getPlayerById(playerWin).getRoundPoints();
            String name;
            if (status == GameStatus.ENDED) {
                name = game.getWinner().name;
                getTracker().send(new HitBuilders.EventBuilder().setCategory("Game").setAction("Game ended").setLabel(""+game.id).build());
            } else {
                name = pWin.name;
            }
            final String playerName = name;
            
            // Only one round-end dialog exists at a time, so an older one is cancelled first.
            if (roundEndDialog != null) {
                roundEndDialog.cancel();
            }
            
            roundEndDialog = new MessageDialog(GameActivity.this, titleString, R.layout.diag_round_end) {
                @Override
                public void setupViews() {
                    super.setupViews();
                    ((TextView) findViewById(R.id.msg_end)).setText(playerName + " " + getResources().getString(messageId));

                    // The cases fall through, hiding every row past the player count: 2 players
                    // hide rows 3 and 4, and 4 players hide none.
                    switch (players.length) {
                    case 1:
                        findViewById(R.id.row_2).setVisibility(View.GONE);
                    case 2:
                        findViewById(R.id.row_3).setVisibility(View.GONE);
                    case 3:
                        findViewById(R.id.row_4).setVisibility(View.GONE);
                    }
                    for (int i = 0; i < players.length; i++) {
                        // The round winner's score gets the round points as a prefix: 12 points on
                        // a score of 45 reads "(+12) 45".
                        String bonus = players[i].id == playerWin ? "(+" + points + ") " : "";
                        ((TextView) findViewById(scoreViewIds[i])).setText(bonus + players[i].getScore());
                        ((TextView) findViewById(nameViewIds[i])).setText(players[i].name);

                        Bitmap bitmap = BoneImageRenderer.createHandBitmap(getApplicationContext().getResources(), hands[i]);
                        ((ImageView) findViewById(bonesViewIds[i])).setImageBitmap(bitmap);
                    }
                }

                @Override
                public void dismiss() {
                    super.dismiss();
                    // Each hand bitmap from createHandBitmap is detached from its ImageView and
                    // then recycled here, since no one else releases it.
                    for (int i = 0; i < players.length; i++) {
                        ImageView img = findViewById(bonesViewIds[i]);
                        Drawable draw = img.getDrawable();
                        if (draw != null && draw instanceof BitmapDrawable) {
                            Bitmap bitmap = ((BitmapDrawable) draw).getBitmap();
                            img.setImageBitmap(null);
                            if (bitmap != null && !bitmap.isRecycled()) {
                                bitmap.recycle();
                            }
                        }
                    }
                }

                @Override
                public void onPositive() {
                    // Before the game has ended, the positive button only closes the dialog; after
                    // the end it leaves through leaveGameWithAd.
                    roundEndDialog = null;
                    cancel();
                    switch (status) {
                    case ENDED:
                        leaveGameWithAd();
                        break;
                    }
                }
            };
            roundEndDialog.setPositiveText(getResources().getString(buttonId));
            roundEndDialog.show();
        }
    }

    private void leaveGameWithAd() {
        // The ad shows only if it has loaded and more than 10 s have passed since startTime, so
        // leaving after 8 s skips it. When it does show, leaving waits for onAdClosed.
        if (interstitialAd != null && interstitialAd.isLoaded()) {
            if (System.currentTimeMillis() - startTime > 10*1000) {
                interstitialAd.show();
            } else {
                leaveGame();
            }
        } else {
            leaveGame();
        }
    }
    
    /**
     * Asks the player to confirm leaving: the leave button goes through leaveGameWithAd, and the
     * return button just closes the dialog. Any earlier copy of the dialog is cancelled first.
     */
    private synchronized void showGameEndDialog() {
        if (!isFinishing()) {
            if (gameEndDialog != null) {
                gameEndDialog.cancel();
            }
            gameEndDialog = new MessageDialog(GameActivity.this, getResources().getString(R.string.diag_game_end_title), getResources().getString(
                    R.string.diag_game_end)) {
                @Override
                public void onPositive() {
                    gameEndDialog = null;
                    cancel();
                    leaveGameWithAd();
                }

                @Override
                public void onNegative() {
                    gameEndDialog = null;
                    cancel();
                }

            };
            gameEndDialog.setPositiveText(getResources().getString(R.string.btn_leave));
            gameEndDialog.setNegativeText(getResources().getString(R.string.btn_return));
            gameEndDialog.show();
        }
    }
}
