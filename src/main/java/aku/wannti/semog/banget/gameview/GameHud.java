/*
 * Draws the in-game overlay: the tiled board, each player's avatar, name, score and small hand
 * pieces, the boneyard count, the draw and chat buttons, the message log and the chat bubble. It
 * registers itself as the game and hand listener. Game events then queue log lines, start fly-in
 * tweens and set the draw button's state, and the draw passes pick these up on the next frame. All
 * per-player position arrays are indexed in the order of game.getPlayers(). Layout is computed on
 * the first background draw and again whenever a score image is rebuilt. attachViews must follow
 * construction, and release undoes the registrations and frees every GL resource.
 */
package aku.wannti.semog.banget.gameview;

import aku.wannti.semog.banget.AppLog;
import aku.wannti.semog.banget.R;

import android.util.TypedValue;

import com.carl.general.Tween;
import com.carl.general.Vect2f;
import com.carl.mpclient.GameType;
import com.carl.opengl.GLMesh;
import com.carl.opengl.GLRenderer;
import com.carl.opengl.GLRendererSurfaceView;
import com.carl.opengl.TextureUtil;
import com.carl.opengl.TiledBackground;
import com.carl.opengl2d.BoundType;
import com.carl.opengl2d.ButtonListener;
import com.carl.opengl2d.GLButton;
import com.carl.opengl2d.GLImage;
import com.carl.opengl2d.Scene2D;
import com.carl.opengl2d.TextImageFactory;
import com.cdroid.game.Domino;
import com.cdroid.game.DominoType;
import com.cdroid.game.Game;
import com.cdroid.game.GameListener;
import com.cdroid.game.HandListener;
import com.cdroid.game.MatchGame;
import com.cdroid.game.Player;
import com.cdroid.game.move.Move;

import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.microedition.khronos.opengles.GL10;

public class GameHud extends Scene2D implements ButtonListener, GameListener, HandListener {
    // Views
    private BackgroundView backgroundView;
    private TextLog messageLog;
    private TiledBackground boardImage;
    private BoardView boardView;
    /**
     * Renders text into GL images for names, scores, the boneyard count and the countdown. The
     * constructor sets it up with a 0.0871-unit text height.
     */
    private TextImageFactory imageFactory = new TextImageFactory();
    /**
     * Name images are built once per player in the constructor. Score images are cached alongside
     * scoreValues, which records the score each image shows.
     */
    private HashMap<Player, GLImage> nameImages = new HashMap<Player, GLImage>();
    private HashMap<Player, GLImage> scoreImages = new HashMap<Player, GLImage>();
    private HashMap<Player, Integer> scoreValues = new HashMap<Player, Integer>();
    private OpponentHandView opponentHandView = null;
    private Game game;

    private GameActivity activity;

    // Static images
    private GLImage boneyardCountImage;
    /**
     * Countdown images cached by seconds left, so the 26 slots cover values 0 to 25.
     */
    private GLImage[] countImages = new GLImage[26];
    private GLImage avatarBg;
    private GLImage avatarStd;
    private GLImage avatarLeft;
    private GLImage pieceSmall;

    private ChatListener chatListener;
    /**
     * Starts at -10, which no boneyard size can equal, so the first foreground draw always builds
     * the count image.
     */
    private int lastBoneyardCount = -10;
    private boolean overlayVisible = false;

    /**
     * Stays true until the first drawBackground runs computeLayout; it is package-visible.
     */
    boolean needsLayout = true;
    /**
     * Raw GL texture id bound in place of the avatar background for the current player. It is not
     * owned by a GLImage, so release deletes it directly.
     */
    private final int activeAvatarTexture;
    private ChatBubble chatBubble;

    // Buttons
    private GLButton drawButton;
    private GLButton chatButton;

    // position constants
    private final float zeroOffset;
    /**
     * Origin of the message log: x, then y.
     */
    private final float[] logOffset = new float[2];
    private final float rowGap;
    private final float[][] avatarPositions;
    private final float[][] namePositions;
    private final float halfWidth;
    private final float halfHeight;
    private final float[][] scorePositions;
    /**
     * Per player, handStartX is the x of the first small hand piece and handSpacings is the signed
     * step between pieces.
     */
    private final float[] handStartX;
    private final float[] handSpacings;
    /**
     * [0] and [1] hold the draw button centre and [2] holds the boneyard count's y. [0] and [1]
     * are also where drawn pieces start their flight.
     */
    private final float[] drawButtonPos = new float[3];
    private final float chatButtonY;
    /**
     * Where the opponent hand view is drawn. x is set in the constructor for match games and y is
     * set in computeLayout.
     */
    private final float[] opponentHandOffset = new float[2];

    private final Player[] players;
    private final boolean hasDrawButton;
    /**
     * Maps a drawn piece to its x and y tweens. The map is synchronized because listener callbacks
     * write it and drawPlayers reads it; a finished entry is set to null rather than removed.
     */
    private Map<Domino, Tween[]> pieceAnimations = Collections.synchronizedMap(new HashMap<Domino, Tween[]>());


    public GameHud(GameActivity activity, GL10 gl, GLRendererSurfaceView view, GLRenderer glRenderer, Game game) {
        super(gl, view, glRenderer);
        this.activity = activity;
        this.game = game;
        // Set before halfWidth, halfHeight and every other size-derived field below is computed.
        setAspectRatio(1.28F);
        this.halfWidth = getWidth() / 2.0F;
        this.halfHeight = getHeight() / 2.0F;
        this.rowGap = 0.035175F;
        this.players = game.getPlayers();
        // Every domino type except BLOCK gets a draw button and a boneyard count.
        this.hasDrawButton = this.game.dominoType != DominoType.BLOCK;
        // Each row i of these arrays belongs to players[i].
        this.avatarPositions = new float[this.players.length][2];
        this.namePositions = new float[this.players.length][2];
        this.scorePositions = new float[this.players.length][2];
        this.handStartX = new float[this.players.length];
        this.handSpacings = new float[this.players.length];
        TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 48.0F, activity.getResources().getDisplayMetrics());
        this.zeroOffset = 0.0F;
        this.backgroundView = new BackgroundView(gl, this, this.game, activity, 0.0F, 0.0F);
        this.messageLog = new TextLog(this);
        // Portrait puts the log left-aligned 0.021 from the left edge; landscape centres it at
        // halfWidth. Its y is 0.3 plus 0.0192625 in portrait or 0.038525 in landscape.
        this.messageLog.setAlignment(isPortrait() ? 0 : 1);
        this.logOffset[0] = isPortrait() ? 0.021F : this.halfWidth;
        this.logOffset[1] = (isPortrait() ? 0.0192625F : 0.038525F) + 0.3F;
        this.boardImage = new TiledBackground(activity, gl, TextureUtil.loadBitmap(activity, R.drawable.bg_384), 128, getWidth(), getHeight());
        // In portrait the board centre moves off the scene centre by 15% of the width and 3% of
        // the height.
        this.boardView = new BoardView(gl, this, this.game, activity,
                this.halfWidth + (isPortrait() ? getWidth() * 0.15F : 0.0F),
                this.halfHeight + (isPortrait() ? getHeight() * 0.03F : 0.0F));
        this.avatarBg = new GLImage(gl, TextureUtil.loadBitmap(activity, R.drawable.avatar_bg_128), BoundType.HEIGHT, 0.185F);
        this.avatarStd = new GLImage(gl, TextureUtil.loadBitmap(activity, R.drawable.avatar_std_32), BoundType.HEIGHT, 0.08325F);
        this.avatarLeft = new GLImage(gl, TextureUtil.loadBitmap(activity, R.drawable.avatar_left_32), BoundType.HEIGHT, 0.08325F);
        this.pieceSmall = new GLImage(gl, TextureUtil.loadBitmap(activity, R.drawable.piece_small_32), BoundType.HEIGHT, 0.07035F);
        this.activeAvatarTexture = TextureUtil.loadTexture(gl, activity, R.drawable.avatar_bg_active_128);
        // Converts the 0.0871 scene-unit text height to surface pixels by scaling with
        // surfaceHeight / getHeight().
        this.imageFactory.setup(0.0871F / getHeight() * renderer.getSurfaceHeight(), -1, true);
        for (Player player : this.players) {
            this.nameImages.put(player, this.imageFactory.createImage(gl, player.name, BoundType.HEIGHT, 0.067F));
        }
        if (this.hasDrawButton) {
            GLImage image = new GLImage(gl, TextureUtil.loadBitmap(activity, R.drawable.btn_draw_128), BoundType.WIDTH, 0.2035F);
            GLImage pressedImage = new GLImage(gl, TextureUtil.loadBitmap(activity, R.drawable.btn_draw_pressed_128), BoundType.WIDTH,
                    0.2035F);
            GLImage disabledImage = new GLImage(gl, TextureUtil.loadBitmap(activity, R.drawable.btn_draw_disabled_128),
                    BoundType.WIDTH, 0.2035F);
            // The button sits flush with the right edge, and in landscape it is raised by 0.3.
            this.drawButtonPos[0] = getWidth() - image.getHalfWidth();
            this.drawButtonPos[1] = (isPortrait() ? 0.0F : 0.3F) + image.getHalfHeight();
            // the boneyard count is drawn just below the draw button
            this.drawButtonPos[2] = this.drawButtonPos[1] + image.getHalfHeight() * 0.55F;
            this.drawButton = new GLButton(new Vect2f(this.drawButtonPos[0], this.drawButtonPos[1]), image, pressedImage, disabledImage);
            addButton(this.drawButton);
        } else {
            // Without a draw button only x is set, to the right edge. Drawn pieces in block games
            // therefore fly in from there, with drawButtonPos[1] left at 0.
            this.drawButtonPos[0] = getWidth();
        }
        // The chat button and chat bubble exist only in MP games; otherwise chatBubble stays null.
        if (this.game.gameType == GameType.MP) {
            GLImage image = new GLImage(gl, TextureUtil.loadBitmap(activity, R.drawable.btn_chat_128), BoundType.WIDTH, 0.2035F);
            GLImage pressedImage = new GLImage(gl, TextureUtil.loadBitmap(activity, R.drawable.btn_chat_pressed_128), BoundType.WIDTH,
                    0.2035F);
            this.chatButtonY = (isPortrait() ? 0.0F : 0.3F) + image.getHalfHeight();
            float bubbleWidth;
            float buttonX;
            if (isPortrait()) {
                bubbleWidth = getWidth() * 0.5F;
                // In portrait the chat button sits one button width (0.2035) left of the draw
                // button when there is one, else against the right edge. In landscape it sits
                // against the left edge.
                buttonX = this.drawButton == null ? getWidth() - image.getHalfWidth() : getWidth() - 0.2035F - image.getHalfWidth();
            } else {
                bubbleWidth = getWidth() * 0.7F;
                buttonX = image.getHalfWidth();
            }
            this.chatButton = new GLButton(new Vect2f(buttonX, this.chatButtonY), image, pressedImage);
            addButton(this.chatButton);
            // In portrait the bubble's right edge lines up with the button's right edge; in
            // landscape its left edge lines up with the button's left edge. In both cases it sits
            // half a button height past the button's y.
            this.chatBubble = new ChatBubble(gl, activity,
                    isPortrait() ? buttonX + image.getHalfWidth() - bubbleWidth : buttonX - image.getHalfWidth(),
                    this.chatButtonY + image.getHalfHeight(), bubbleWidth,
                    isPortrait() ? R.drawable.chat_bubble_right : R.drawable.chat_bubble);
        } else {
            // chatButtonY is final, so it must be assigned on this path as well.
            this.chatButtonY = 0.0F;
        }
        if (this.game instanceof MatchGame) {
            this.opponentHandView = new OpponentHandView(activity, gl, this, (MatchGame) this.game);
            // Keeps the view 0.12 + 0.021 in from the right edge.
            this.opponentHandOffset[0] = getWidth() - 0.12F - 0.021F;
        }
        // Listeners are registered only after every field is set. updateDrawButton then gives the
        // button its starting state.
        this.game.addGameListener(this);
        this.game.setHandListener(this);
        setButtonListener(this);
        updateDrawButton();
    }

    /**
     * Called by GameRenderer after the scene is set; release unregisters the same two views.
     */
    public void attachViews() {
        inputDispatcher.register(this.backgroundView);
        inputDispatcher.register(this.boardView);
    }

    @Override
    public void release(GL10 gl) {
        super.release(gl);
        // Listeners are detached first, so game callbacks stop reaching images that are about to
        // be freed.
        this.game.removeGameListener(this);
        this.game.setHandListener(null);
        this.backgroundView.release(gl);
        this.messageLog.release(gl);
        this.boardImage.release(gl);
        this.boardView.release(gl);
        if (this.chatBubble != null) {
            this.chatBubble.release(gl);
        }
        this.avatarBg.release(gl);
        this.avatarStd.release(gl);
        this.avatarLeft.release(gl);
        this.pieceSmall.release(gl);
        gl.glDeleteTextures(1, new int[]{this.activeAvatarTexture}, 0);
        for (Player player : this.nameImages.keySet()) {
            this.nameImages.get(player).release(gl);
        }
        for (Player player : this.scoreImages.keySet()) {
            this.scoreImages.get(player).release(gl);
        }
        if (this.boneyardCountImage != null) {
            this.boneyardCountImage.release(gl);
        }
        if (this.opponentHandView != null) {
            this.opponentHandView.release(gl);
        }
        for (GLImage image : this.countImages) {
            if (image != null) {
                image.release(gl);
            }
        }
        inputDispatcher.unregister(this.backgroundView);
        inputDispatcher.unregister(this.boardView);
    }

    // Computes avatar, name, score and hand positions for every player.
    private void computeLayout() {
        for (int i = 0; i < this.players.length; i++) {
            float height = getHeight();
            // Rows start at the scene height plus the avatar's y offset. In landscape, players 0
            // and 1 share the first row and players 2 and 3 sit 0.95 avatar heights lower.
            float y = this.avatarBg.getYOffset() + height;
            float x = 0.0F;
            if (!isPortrait()) {
                switch (i) {
                    case 2:
                    case 3:
                        y -= this.avatarBg.getHeight() * 0.95F;
                        break;
                    default:
                        break;
                }
                switch (i) {
                    // Landscape: even indices take the left column and odd indices the right
                    // column.
                    case 0:
                    case 2:
                        x = this.avatarBg.getHalfWidth();
                        break;
                    case 1:
                    case 3:
                        x = getWidth() - this.avatarBg.getHalfWidth();
                        break;
                    default:
                        break;
                }
            } else {
                // Portrait stacks every avatar in the left column, each 0.95 avatar heights below
                // the previous one.
                x = this.avatarBg.getHalfWidth();
                y -= this.avatarBg.getHeight() * 0.95F * i;
            }
            this.avatarPositions[i][0] = x;
            this.avatarPositions[i][1] = y;
            GLImage nameImage = this.nameImages.get(this.players[i]);
            float avatarHalfWidth = this.avatarBg.getHalfWidth();
            // The name sits beside the avatar, with its centre half a name width plus half an
            // avatar width away. The sign is flipped for the landscape right column so the label
            // falls on the inner side.
            float labelX = nameImage.getHalfWidth() + avatarHalfWidth;
            if (!isPortrait()) {
                switch (i) {
                    case 1:
                    case 3:
                        labelX *= -1.0F;
                        break;
                    default:
                        break;
                }
            }
            this.namePositions[i][0] = labelX + this.avatarPositions[i][0];
            // The name is one rowGap above the avatar centre and the score is two rowGaps below
            // the name. With rowGap 0.035175, an avatar at y 0.9 puts the name at 0.935175 and the
            // score at 0.864825.
            this.namePositions[i][1] = this.avatarPositions[i][1] + this.rowGap;
            // getScoreImage may rebuild the image and call computeLayout again. It records the new
            // score first, so the nested pass reuses the cached image.
            GLImage scoreImage = getScoreImage(this.players[i]);
            float scoreX = scoreImage.getHalfWidth() + avatarHalfWidth;
            float spacing = this.pieceSmall.getHalfWidth();
            float piecesX = scoreImage.getHalfWidth() + 0.035F;
            if (!isPortrait()) {
                switch (i) {
                    case 1:
                    case 3:
                        scoreX *= -1.0F;
                        spacing *= -1.0F;
                        piecesX *= -1.0F;
                        break;
                    default:
                        break;
                }
            }
            this.handSpacings[i] = spacing;
            this.scorePositions[i][0] = scoreX + this.avatarPositions[i][0];
            this.scorePositions[i][1] = this.namePositions[i][1] - this.rowGap * 2.0F;
            // handStartX holds the x where the small hand pieces start: 0.035 past the score's
            // far edge, mirrored for the right column.
            this.handStartX[i] = piecesX + this.scorePositions[i][0];
        }
        if (!isPortrait()) {
            // The landscape opponent hand view goes below the last player's row when there are more than three
            // players, otherwise below player 1's row.
            float lastRowY = this.avatarPositions[this.avatarPositions.length > 3 ? this.avatarPositions.length - 1 : 1][1];
            this.opponentHandOffset[1] = lastRowY + this.avatarBg.getYOffset() - 0.12F - 0.0105F;
        } else {
            // Portrait places the opponent hand 0.12 + 0.021 below the scene height.
            this.opponentHandOffset[1] = getHeight() - 0.12F - 0.021F;
        }
        // Passes the positions to the game.
        this.game.setAvatarPositions(this.avatarPositions);
    }

    @Override
    public synchronized void drawBackground(GL10 gl) {
        super.drawBackground(gl);
        // Layout waits for the first frame and is skipped afterwards unless needsLayout is set
        // again.
        if (this.needsLayout) {
            computeLayout();
            this.needsLayout = false;
        }
        // GL_ONE/GL_ZERO draws the board tiles opaque over the clear colour.
        gl.glBlendFunc(GL10.GL_ONE, GL10.GL_ZERO);
        gl.glPushMatrix();
        // The tiled background is drawn around the scene centre.
        gl.glTranslatef(this.halfWidth, this.halfHeight, 0.0F);
        this.boardImage.draw(gl);
        gl.glPopMatrix();
        this.boardView.draw(gl);
        // opponentHandOffset[0] is set only for match games, which are the games that have this view.
        if (this.opponentHandView != null) {
            gl.glPushMatrix();
            gl.glTranslatef(this.opponentHandOffset[0], this.opponentHandOffset[1], 0.0F);
            this.opponentHandView.draw(gl);
            gl.glPopMatrix();
        }
        // Players are drawn over the board and opponent hand, and the chat bubble is drawn last so
        // it overlaps them.
        drawPlayers(gl);
        if (this.chatBubble != null) {
            this.chatBubble.draw(gl);
        }
    }

    @Override
    public synchronized void drawForeground(GL10 gl) {
        super.drawForeground(gl);
        boolean shifted = this.overlayVisible;
        if (shifted) {
            gl.glPushMatrix();
            gl.glTranslatef(0.0F, this.zeroOffset, 0.0F);
        }
        if (this.hasDrawButton) {
            // The count image is rebuilt only when the boneyard size changes, and the old image is
            // released first.
            if (this.lastBoneyardCount != this.game.getBoneyardSize()) {
                if (this.boneyardCountImage != null) {
                    this.boneyardCountImage.release(gl);
                }
                this.lastBoneyardCount = this.game.getBoneyardSize();
                this.boneyardCountImage = this.imageFactory.createImage(gl, "" + this.lastBoneyardCount, BoundType.HEIGHT, 0.067F);
            }
            gl.glPushMatrix();
            gl.glTranslatef(this.drawButtonPos[0], this.drawButtonPos[2], 0.0F);
            this.boneyardCountImage.draw(gl);
            gl.glPopMatrix();
        }
        gl.glPushMatrix();
        gl.glTranslatef(this.logOffset[0], this.logOffset[1], 0.0F);
        this.messageLog.draw(gl);
        gl.glPopMatrix();
        if (shifted) {
            gl.glPopMatrix();
        }
        // The background view is drawn last, outside the shift, so it lies on top of the log and
        // count.
        this.backgroundView.draw(gl);
    }

    // Translations are relative, so the current offset is tracked to move from one item to the next.
    private synchronized void drawPlayers(GL10 gl) {
        gl.glPushMatrix();
        float currentX = 0.0F;
        float currentY = 0.0F;
        // Pass one draws every avatar background in a single mesh batch, pass two draws the avatar
        // overlays, and pass three draws names, scores and hand pieces.
        GLMesh avatarMesh = this.avatarBg.getMesh();
        avatarMesh.beginBatch(gl);
        boolean textureBound = false;
        int boundTexture = -1;
        for (int i = 0; i < this.players.length; i++) {
            gl.glTranslatef(this.avatarPositions[i][0] - currentX, this.avatarPositions[i][1] - currentY, 0.0F);
            currentX = this.avatarPositions[i][0];
            currentY = this.avatarPositions[i][1];
            int texture;
            // The current player's background uses the active texture.
            if (this.players[i] != this.game.getCurrentPlayer()) {
                texture = avatarMesh.getTextureId();
            } else {
                texture = this.activeAvatarTexture;
            }
            // The texture is rebound only when it changes. With player 1 current among three
            // players the binds are avatar, active, avatar, which is three; with player 0 current
            // there are two.
            if (!textureBound || texture != boundTexture) {
                avatarMesh.bindTexture(gl, texture);
                textureBound = true;
                boundTexture = texture;
            }
            this.avatarBg.getMesh().drawBatched(gl);
        }
        avatarMesh.endBatch(gl);
        for (int i = 0; i < this.players.length; i++) {
            gl.glTranslatef(this.avatarPositions[i][0] - currentX, this.avatarPositions[i][1] - currentY, 0.0F);
            currentX = this.avatarPositions[i][0];
            currentY = this.avatarPositions[i][1];
            // A player who has left gets the left image. In MP games the current player gets the
            // countdown, and everyone else gets the standard overlay.
            if (this.players[i].hasLeft()) {
                this.avatarLeft.draw(gl);
            } else if (this.game.gameType == GameType.MP && this.game.getCurrentPlayer() == this.players[i]) {
                getCountdownImage(gl).draw(gl);
            } else {
                this.avatarStd.draw(gl);
            }
        }
        // This pass starts from the last avatar position still held in currentX and currentY.
        for (int i = 0; i < this.players.length; i++) {
            GLImage nameImage = this.nameImages.get(this.players[i]);
            gl.glTranslatef(this.namePositions[i][0] - currentX, this.namePositions[i][1] - currentY, 0.0F);
            float labelX = this.namePositions[i][0];
            float labelY = this.namePositions[i][1];
            nameImage.draw(gl);
            GLImage scoreImage = getScoreImage(this.players[i]);
            gl.glTranslatef(this.scorePositions[i][0] - labelX, this.scorePositions[i][1] - labelY, 0.0F);
            float scoreX = this.scorePositions[i][0];
            float scoreY = this.scorePositions[i][1];
            scoreImage.draw(gl);
            // Hand pieces share the score's y.
            gl.glTranslatef(this.handStartX[i] - scoreX, 0.0F, 0.0F);
            float piecesX = this.handStartX[i];
            CopyOnWriteArrayList<Domino> hand = this.game.getHand(this.players[i]);
            // Each hand is one batch. Iterating the CopyOnWriteArrayList walks a snapshot, so hand
            // changes during the draw do not throw.
            this.pieceSmall.getMesh().beginBatchTextured(gl);
            Iterator<Domino> iterator = hand.iterator();
            int index = 0;
            currentY = scoreY;
            currentX = piecesX;
            while (iterator.hasNext()) {
                Domino domino = iterator.next();
                // Pieces step by handSpacings, which is negative in the landscape right column so
                // rows grow inward.
                float x = piecesX + this.handSpacings[i] * index;
                float y;
                float scale;
                boolean animated;
                // Both tweens run toward 0, so the piece slides from its start offset into its
                // slot. The y tween is added to scoreY.
                if (this.pieceAnimations.get(domino) != null) {
                    Tween[] tweens = this.pieceAnimations.get(domino);
                    x += tweens[0].getValue();
                    y = tweens[1].getValue() + scoreY;
                    // When the x tween finishes the entry is set to null, so the next frame draws
                    // the piece unanimated.
                    if (tweens[0].isFinished()) {
                        this.pieceAnimations.put(domino, null);
                    }
                    // Scaling by 1 + scale starts the piece at 3 times its size and shrinks it to
                    // normal. At progress 0.5, scale is 1.0 and the piece is drawn at twice its
                    // size.
                    scale = (1.0F - tweens[0].getProgress()) * 2.0F;
                    animated = true;
                } else {
                    scale = 0.0F;
                    animated = false;
                    y = scoreY;
                }
                gl.glTranslatef(x - currentX, y - currentY, 0.0F);
                if (animated) {
                    gl.glPushMatrix();
                    gl.glScalef(1.0F + scale, scale + 1.0F, 0.0F);
                }
                this.pieceSmall.getMesh().drawBatched(gl);
                if (animated) {
                    gl.glPopMatrix();
                }
                // currentX and currentY end at the last piece, which is where the next player's
                // name translation starts from.
                index++;
                currentY = y;
                currentX = x;
            }
            this.pieceSmall.getMesh().endBatch(gl);
        }
        gl.glPopMatrix();
    }

    private synchronized GLImage getScoreImage(Player player) {
        // The image is rebuilt when the player has none or its score has changed, and the old
        // image is handed to releaseImage.
        if (!this.scoreValues.containsKey(player) || this.scoreValues.get(player).intValue() != player.getScore()) {
            GLImage oldImage = this.scoreImages.get(player);
            if (oldImage != null) {
                releaseImage(oldImage);
            }
            GLImage newImage = this.imageFactory.createImage("" + player.getScore(), BoundType.HEIGHT, 0.067F);
            this.scoreImages.put(player, newImage);
            this.scoreValues.put(player, player.getScore());
            // A new score can change the image width, and that shifts handStartX. For example, 9
            // becoming 10 widens the text and moves the hand row outward.
            computeLayout();
            AppLog.debug("GLHud: new score " + player.getScore() + " " + player);
        }
        return this.scoreImages.get(player);
    }

    @Override
    public void onPlayerMoved(Player player, Move move) {
        Player[] allPlayers = this.game.getPlayers();
        int index = 0;
        // If the player is not found, index stays 0 and the first avatar is used.
        for (int i = 0; i < allPlayers.length; i++) {
            if (player == allPlayers[i]) {
                index = i;
                break;
            }
        }
        Domino domino = this.game.getDomino(move.first, move.second);
        // the played piece flies from the player's avatar to its place on the board
        domino.setXTween(new Tween(1000L, -(this.halfWidth + this.boardView.getOffsetX() - this.avatarPositions[index][0] + domino.getX()), 0.0F));
        domino.setYTween(new Tween(1000L, -(this.halfHeight + this.boardView.getOffsetY() - this.avatarPositions[index][1] + domino.getY()), 0.0F));
        // The fade runs from -1 to 0 over 800 ms.
        domino.setFadeTween(new Tween(800L, -1.0F, 0.0F));
        updateDrawButton();
    }

    @Override
    public void onDominoDrawn(Player player, Domino domino, boolean faceUp) {
        int index = -1;
        // The player must be one of players; index -1 would fail on the array reads below.
        for (int i = 0; i < this.players.length; i++) {
            if (this.players[i] == player) {
                index = i;
                break;
            }
        }
        float y = this.scorePositions[index][1];
        int size = this.game.getHand(player).size();
        // The current hand size is used as the new piece's slot, matching drawPlayers, which puts
        // piece n at handStartX + spacing * n.
        float x = this.handSpacings[index] * size + this.handStartX[index];
        // the drawn piece flies from the draw button into the player's hand
        Tween tweenX = new Tween(700L, -(x - this.drawButtonPos[0]), 0.0F);
        Tween tweenY = new Tween(700L, -(y - this.drawButtonPos[1]), 0.0F);
        this.pieceAnimations.put(domino, new Tween[]{tweenX, tweenY});
    }

    @Override
    public void onTurnChanged(Player player) {
        if (player != null) {
            // addMessage only queues the text; TextLog builds the image on its next draw.
            this.messageLog.addMessage(player.name + "'s turn.");
        }
        updateDrawButton();
    }

    @Override
    public void onRoundEnded(Game endedGame, Player player, int endReason) {
        // The board offset is reset when a round ends.
        this.boardView.resetOffset();
    }

    @Override
    public void onPlayerPassed(Player player) {
        if (player != null) {
            this.messageLog.addMessage(player.name + " passed.");
        }
        updateDrawButton();
    }

    private void updateDrawButton() {
        if (this.drawButton != null) {
            Player player = this.game.getCurrentPlayer();
            // The button is enabled only when the current player is local, has no move and the
            // boneyard still holds pieces.
            if (player != null && this.game.isLocalPlayer(player) && this.game.hasNoMove(player) && this.game.getBoneyardSize() > 0) {
                this.drawButton.setEnabled(true);
                AppLog.debug("GLHud: draw btn enable for " + player);
            } else {
                this.drawButton.setEnabled(false);
            }
        }
    }

    @Override
    public void onButtonClicked(GLButton button) {
        if (button == this.chatButton) {
            AppLog.debug("GLHud: chat btn");
            if (this.chatListener != null) {
                this.chatListener.requestChatToggle();
            }
        }
        if (button == this.drawButton) {
            Player player = this.game.getCurrentPlayer();
            if (this.game.isLocalPlayer(player)) {
                // The draw goes through the game with the player's id, and only for a local
                // current player.
                this.game.draw(player.id, false);
            }
        }
    }

    @Override
    public void onDrawRequested(Player player, boolean place) {
        // The button is disabled at once, so it cannot be pressed twice before onHandCountChanged
        // re-runs updateDrawButton.
        if (this.drawButton != null) {
            this.drawButton.setEnabled(false);
        }
    }

    private synchronized GLImage getCountdownImage(GL10 gl) {
        // getTurnTimeLeft must return 0 to 25 to index the 26-slot cache.
        int seconds = this.game.getTurnTimeLeft();
        GLImage image = this.countImages[seconds];
        if (image == null) {
            // Each second's image is made once and reused, and 0 is shown as "~".
            image = this.imageFactory.createImage(seconds == 0 ? "~" : "" + seconds, BoundType.HEIGHT, 0.09F);
            this.countImages[seconds] = image;
        }
        return image;
    }

    @Override
    public void onPlayerLeft(Player player) {}

    public void setChatListener(ChatListener listener) {
        this.chatListener = listener;
    }

    public void showChatMessage(long playerId, String message) {
        // The line is prefixed with the sender's name. If the id matches no player a warning is
        // logged and no bubble is shown. chatBubble exists only in MP games.
        Player player = this.game.getPlayerById(playerId);
        if (player != null) {
            this.chatBubble.show(player.name + ": " + message);
        } else {
            AppLog.warn("GLHud: chat msg, but could not get player");
        }
        AppLog.debug("GLHud: show chat msg: " + message);
    }

    public void disableHand() {
        // Turns off input on the background view.
        this.backgroundView.setEnabled(false);
    }

    public void hideChatBubble() {
        if (this.chatBubble != null) {
            this.chatBubble.hide();
        }
    }

    @Override
    public void onButtonPressed(GLButton button) {}

    @Override
    public void onPlayerScored(Player player, int points) {
        this.messageLog.addMessage(player.name + " scored " + points + ".");
    }

    public BoardView getBoardView() {
        return this.boardView;
    }

    @Override
    public void onHandCountChanged(Player player, int count) {
        // called after the hand changed, so the draw button follows the hand after a draw
        updateDrawButton();
    }
}
