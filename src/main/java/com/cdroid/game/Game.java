/*
 * Holds the whole state of one game and moves it on under its own monitor. deal fills the hands
 * from a shuffled 28-bone set; place and draw check the rules and pass the turn on through advance
 * or setTurn; endRound and finishRound score and close a round. Listeners hear every change, and
 * the hand listener hears counts and draws. Delayed work (bot moves, turn timeouts, the next
 * round) runs on the main thread through schedule and carries the turn or round it was made for,
 * so it does nothing once that has moved on. GameController writes the package-private fields
 * directly while holding the same monitor.
 */
package com.cdroid.game;

import android.os.Handler;
import android.os.Looper;

import com.carl.mpclient.GameType;
import com.cdroid.game.move.Move;
import com.cdroid.game.result.EndType;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Random;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A game of dominoes with the double-six set: 2 to 4 players, 7 bones each, the rest is the
 * boneyard. The line of bones grows at both open ends; the right end turns up and the left end
 * turns down before it leaves the board, so every bone stays within 0.5 board units of the centre
 * across. A round ends when a hand is empty or when no one can move (the lowest hand wins); the
 * winner scores the pips left in the other hands. In SP_BOT games the other players are bots; in
 * MP games the server's messages (through getController()) move the game on.
 */
public class Game {
    public static final int TURN_SECONDS = 25;
    /**
     * Bone length and width in board units; LIMIT is how far from the centre an end may reach
     * before the line turns. Example: the first bone's right end is at 0.0825 and one more bone
     * moves it to 0.2475; since 0.2475 + 0.165 = 0.4125 > 0.39, the third bone on that side turns.
     */
    static final float LENGTH = 0.165f, WIDTH = 0.11f, LIMIT = 0.39f;
    /**
     * Milliseconds a bot waits before it moves, and milliseconds between a round's end and the
     * next deal in games without the server.
     */
    static final long BOT_DELAY = 700L, ROUND_DELAY = 3000L;

    public final long id;
    public final GameType gameType;
    public final DominoType dominoType;
    final Player[] players;
    private final Player own;
    private final int botLevel;
    /**
     * All 28 bones, made once. Every deal reuses these objects, and Domino doesn't override
     * equals, so hands and the board compare bones by identity.
     */
    private final Domino[] set = new Domino[28];
    /**
     * Each player's hand, created in the constructor. CopyOnWriteArrayList lets views iterate a
     * hand while another thread changes it, without ConcurrentModificationException.
     */
    private final HashMap<Player, CopyOnWriteArrayList<Domino>> hands = new HashMap<Player, CopyOnWriteArrayList<Domino>>();
    /**
     * In MP games it holds -1 placeholders, which only carry the count the server gives.
     */
    final ArrayList<Domino> boneyard = new ArrayList<Domino>();
    private final ArrayList<Domino> board = new ArrayList<Domino>();
    /** x, y and direction (1 right, -1 left) of the left [0] and right [1] open end. */
    private final float[][] ends = new float[2][3];
    /**
     * The pip value open at the left [0] and right [1] end.
     */
    private final int[] endValues = new int[2];
    /**
     * The fire methods iterate a snapshot, so adding or removing a listener during an event
     * doesn't disturb that event.
     */
    private final CopyOnWriteArrayList<GameListener> listeners = new CopyOnWriteArrayList<GameListener>();
    private final GameController controller = new GameController(this);
    private final Random random = new Random();
    private HandListener handListener;
    private NetworkHook hook;
    private Handler handler;
    private float[][] avatarPositions;
    GameStatus status = GameStatus.CREATED;
    /**
     * Null between rounds, after an MP player goes out, and after the end; canPlace is then false
     * for everyone.
     */
    Player current;
    private Player winner, lastRoundWinner;
    private long turnStart;
    /**
     * Raised by each deal, or set from the server by onStatus; nextRound and GameController.onMove
     * compare against it.
     */
    int round;
    /**
     * Counts turn changes, round ends and aborts. Runnables scheduled by setTurn and scheduleBot
     * keep the value they saw and do nothing once it differs.
     */
    private int turn;

    public Game(long id, GameType gameType, DominoType dominoType, Player[] players, int ownSeat, int botLevel) {
        this.id = id;
        this.gameType = gameType;
        this.dominoType = dominoType;
        this.players = players;
        this.own = players[ownSeat];
        this.botLevel = botLevel;
        // Builds the set in the order 0|0..0|6, 1|1..1|6, and so on up to 6|6; getDomino's index
        // formula depends on this order.
        for (int i = 0, k = 0; i <= 6; i++) {
            for (int j = i; j <= 6; j++) {
                set[k++] = new Domino(i, j);
            }
        }
        for (Player p : players) {
            hands.put(p, new CopyOnWriteArrayList<Domino>());
        }
    }

    /** Starts the first round. */
    public synchronized void start(long time) {
        status = GameStatus.RUNNING;
        deal(time);
    }

    private void deal(long time) {
        round++;
        // clearBoard empties the boneyard too, so all 28 bones are added back here before the
        // shuffle.
        clearBoard();
        for (Domino d : set) {
            boneyard.add(d);
        }
        Collections.shuffle(boneyard, random);
        Player starter = lastRoundWinner;
        int highest = -1;
        for (Player p : players) {
            CopyOnWriteArrayList<Domino> hand = hands.get(p);
            hand.clear();
            // Seven bones each come from the end of the shuffled list; with four players this
            // takes all 28 and leaves the boneyard empty.
            for (int i = 0; i < 7; i++) {
                Domino d = boneyard.remove(boneyard.size() - 1);
                hand.add(d);
                // without a last winner, the highest double starts
                if (lastRoundWinner == null && d.first == d.second && d.first > highest) {
                    highest = d.first;
                    starter = p;
                }
            }
            fireHandCount(p);
        }
        // With no last winner and no double in any hand, seat 0 starts. Example: 2|2 and 5|5 in
        // different hands give the turn to the holder of 5|5.
        setTurn(starter != null ? starter : players[0], time);
    }

    void clearBoard() {
        // Clears every bone's point, including bones still in hands, so no old placement carries
        // over.
        for (Domino d : set) {
            d.setPoint(null);
        }
        board.clear();
        boneyard.clear();
    }

    /** The bones on the board, in the order they were placed. */
    public synchronized Domino[] getBoard() {
        // A copy, so callers can iterate it while the board changes.
        return board.toArray(new Domino[board.size()]);
    }

    /** The points where that bone may go. */
    public synchronized BoardPoint[] getPoints(Domino d) {
        // The first bone of a round fits anywhere and goes to the centre, upright at 90 degrees,
        // as end 2.
        if (board.isEmpty()) {
            return new BoardPoint[] { new BoardPoint(0f, 0f, 90f, 2) };
        }
        ArrayList<BoardPoint> points = new ArrayList<BoardPoint>();
        // Gives one point per end whose open value matches either half. If both ends show the same
        // value, a matching bone gets two points; a bone matching neither gets an empty array.
        for (int e = 0; e < 2; e++) {
            if (d.first == endValues[e] || d.second == endValues[e]) {
                points.add(pointAt(d, e));
            }
        }
        return points.toArray(new BoardPoint[points.size()]);
    }

    private BoardPoint pointAt(Domino d, int e) {
        // dx is +1 on the right end and -1 on the left while the line runs outward, and it flips
        // after each turn.
        float x = ends[e][0], y = ends[e][1], dx = ends[e][2];
        boolean firstMatches = d.first == endValues[e];
        if (turns(e)) {
            // the bone stands upright beside the end; the line then runs back one row further out
            float up = e == 1 ? 1f : -1f;
            // Example: a right end at x 0.2475, y 0 gives x 0.3025 and y 0.0275, with rotation 180
            // if the first half matches, else 0.
            return new BoardPoint(x + dx * WIDTH / 2, y + up * (LENGTH - WIDTH) / 2, rotation(up > 0 ? 90 : 270, firstMatches), e);
        }
        // Straight on, the centre lies half a length past the end. Example: a right end at 0.0825
        // moving right gives x 0.165, with rotation 90 if the first half matches, else 270.
        return new BoardPoint(x + dx * LENGTH / 2, y, rotation(dx > 0 ? 0 : 180, firstMatches), e);
    }

    private boolean turns(int e) {
        // The line turns when one more straight bone would reach past LIMIT; the absolute x lets
        // both ends share the test.
        return Math.abs(ends[e][0] + ends[e][2] * LENGTH) > LIMIT;
    }

    /** Rotation that puts the matching half towards the end; at 0 the first half points up. */
    private static float rotation(int direction, boolean firstMatches) {
        // Example: direction 180 (leftwards) with the second half matching gives (180 + 270) % 360
        // = 90.
        return (direction + (firstMatches ? 90 : 270)) % 360;
    }

    /** Puts the bone at the open end (2 for the first bone) and moves that end on. */
    void putOnBoard(Domino d, int e) {
        // Any bone put on an empty board starts a new line, whatever end it was given. The open
        // ends start half a length either side of the centre, with the first half's value on the
        // left.
        if (e == 2 || board.isEmpty()) {
            d.setPoint(new BoardPoint(0f, 0f, 90f, 2));
            ends[0] = new float[] { -LENGTH / 2, 0f, -1f };
            ends[1] = new float[] { LENGTH / 2, 0f, 1f };
            endValues[0] = d.first;
            endValues[1] = d.second;
        } else {
            d.setPoint(pointAt(d, e));
            // After a turned bone, the end moves one width up (right end) or down (left end) and
            // reverses direction while its x stays; otherwise it moves one length outward.
            if (turns(e)) {
                ends[e][1] += (e == 1 ? 1f : -1f) * WIDTH;
                ends[e][2] = -ends[e][2];
            } else {
                ends[e][0] += ends[e][2] * LENGTH;
            }
            // The new open value is the half that didn't match. Example: end 5 and bone 3|5 leave
            // 3 open, and a double leaves its own value.
            endValues[e] = d.first == endValues[e] ? d.second : d.first;
        }
        board.add(d);
    }

    /** Whether that player may place a bone now. */
    public synchronized boolean canPlace(Player p) {
        return status == GameStatus.RUNNING && p != null && current == p;
    }

    public synchronized boolean hasNoMove(Player p) {
        // Only bones already in the hand count; whether the player can draw is judged separately
        // by canDraw.
        for (Domino d : hands.get(p)) {
            if (getPoints(d).length > 0) {
                return false;
            }
        }
        return true;
    }

    boolean canDraw() {
        return dominoType == DominoType.DRAW && !boneyard.isEmpty();
    }

    /** Places a bone from the player's hand at the open end of point, if the rules allow it. */
    synchronized boolean place(Player p, Domino d, BoardPoint point, boolean withDraw) {
        // Only the end of the requested point counts: its x and y are ignored, and the legal point
        // for that end is used. A null point, or an end the bone doesn't fit, leaves target null.
        BoardPoint target = null;
        for (BoardPoint q : getPoints(d)) {
            if (point != null && q.end == point.end) {
                target = q;
            }
        }
        // Removal from the hand is the last check, so a rejected move leaves the hand untouched; a
        // bone not in p's hand fails here.
        if (target == null || !canPlace(p) || !hands.get(p).remove(d)) {
            return false;
        }
        putOnBoard(d, target.end);
        // withDraw becomes the Move's silent flag.
        firePlaced(p, d, target.end, withDraw);
        fireHandCount(p);
        if (gameType == GameType.MP) {
            // the server tells how the round goes on
            if (hands.get(p).isEmpty()) {
                // The current player stays empty until the server's result arrives.
                current = null;
            } else {
                setTurn(next(p), System.currentTimeMillis());
            }
        } else if (hands.get(p).isEmpty()) {
            endRound(p, EndType.DOMINO);
        } else {
            // In single player, the turn goes to the next seat that can move or draw; blocked
            // seats pass on the way.
            advance(indexOf(p) + 1);
        }
        return true;
    }

    /**
     * Draws a bone for the player whose turn it is; with place, a drawn bone that fits is placed at
     * once. In a multiplayer game the server deals the bone.
     */
    public synchronized void draw(long playerId, boolean place) {
        Player p = getPlayerById(playerId);
        if (!canPlace(p)) {
            return;
        }
        // Listeners hear the request even when no bone is drawn here: in MP games, in BLOCK games,
        // and when the boneyard is empty.
        for (GameListener l : listeners) {
            l.onDrawRequested(p, place);
        }
        if (gameType == GameType.MP || !canDraw()) {
            return;
        }
        // Takes the last bone of the shuffled boneyard; it is face up only in this device's own
        // hand.
        Domino d = boneyard.remove(boneyard.size() - 1);
        addToHand(p, d, isLocalPlayer(p));
        BoardPoint[] points = getPoints(d);
        // points[0] is the first legal end, and place then uses that end, with withDraw true.
        if (place && points.length > 0) {
            place(p, d, points[0], true);
        } else if (hasNoMove(p)) {
            // Reached when the drawn bone wasn't placed and p has no move. With nothing left to
            // draw, advance starts at p itself, so p passes and the next able player gets the
            // turn; a bot with bones left to draw tries again. A human who has a move, or can draw
            // again, keeps the turn.
            if (!canDraw()) {
                advance(indexOf(p));
            } else if (p.bot) {
                scheduleBot(p);
            }
        }
    }

    /**
     * The hand listener hears of the bone before it joins the hand; faceUp says whether it may be
     * shown.
     */
    void addToHand(Player p, Domino d, boolean faceUp) {
        if (handListener != null) {
            handListener.onDominoDrawn(p, d, faceUp);
        }
        hands.get(p).add(d);
        fireHandCount(p);
    }

    /** Gives the turn to the first player from seat start on who can move or draw; the others pass. */
    private void advance(int start) {
        // canDraw is the same for every player, so in a DRAW game with bones left the first player
        // tried always gets the turn.
        for (int n = 0; n < players.length; n++) {
            Player p = players[(start + n) % players.length];
            if (!hasNoMove(p) || canDraw()) {
                setTurn(p, System.currentTimeMillis());
                return;
            }
            firePassed(p);
        }
        // When no one can move or draw, the fewest pips win the round, and a tie goes to the lower
        // seat. Example: pips 12, 9 and 9 give seat 1.
        Player lowest = players[0];
        for (Player p : players) {
            if (pips(p) < pips(lowest)) {
                lowest = p;
            }
        }
        endRound(lowest, EndType.BLOCKED);
    }

    private void endRound(Player roundWinner, EndType type) {
        // The winner scores the pips of every other hand. Example: other hands of 8 and 5 pips add
        // 13.
        int points = 0;
        for (Player p : players) {
            if (p != roundWinner) {
                points += pips(p);
            }
        }
        roundWinner.score += points;
        finishRound(roundWinner, points, type.toInt(), false);
    }

    /** Records the round's winner and its points, ends the game when it is over, and tells the listeners. */
    void finishRound(Player roundWinner, int points, int reason, boolean over) {
        // Emptying current and raising turn stop pending bot moves and timeouts from acting on the
        // finished round.
        current = null;
        turn++;
        lastRoundWinner = roundWinner;
        roundWinner.roundPoints = points;
        for (GameListener l : listeners) {
            l.onPlayerScored(roundWinner, points);
        }
        // over ends the game whatever isOver returns.
        if (over || isOver(roundWinner)) {
            status = GameStatus.ENDED;
            winner = roundWinner;
        }
        for (GameListener l : listeners) {
            l.onRoundEnded(this, roundWinner, reason);
        }
        // Without the server the next round is scheduled here; nextRound does nothing if the game
        // has ended by then.
        if (gameType != GameType.MP) {
            controller.onRoundReset(ROUND_DELAY);
        }
    }

    /** Whether the game ends with this round; a plain game has one round. */
    protected boolean isOver(Player roundWinner) {
        return true;
    }

    /** The next round, if the game is still in round r: dealt here, or in multiplayer by the server. */
    synchronized void nextRound(int r) {
        // Drops calls scheduled for an earlier round, and calls arriving after the game has ended
        // or been aborted.
        if (round != r || status != GameStatus.RUNNING) {
            return;
        }
        if (gameType == GameType.MP) {
            // In MP only the board is cleared; the hands and the deal come with the server's next
            // status through GameController.onStatus.
            clearBoard();
        } else {
            deal(System.currentTimeMillis());
        }
    }

    void setTurn(Player p, long time) {
        current = p;
        turnStart = time;
        // The new turn number marks this turn for the runnables scheduled below.
        final int t = ++turn;
        for (GameListener l : listeners) {
            l.onTurnChanged(p);
        }
        // p must not be null here; a bot moves after BOT_DELAY.
        if (p.bot) {
            scheduleBot(p);
        } else if (gameType == GameType.MP && isLocalPlayer(p)) {
            final Player local = p;
            // A local player in an MP game times out 25 seconds after time, less the time already
            // passed. Example: a time 2 s ago gives a delay of 23 000 ms. If the turn has moved
            // on, or no hook is set, the runnable does nothing.
            schedule(new Runnable() {
                @Override
                public void run() {
                    synchronized (Game.this) {
                        if (turn == t && hook != null) {
                            hook.onTurnTimeout(local);
                        }
                    }
                }
            }, TURN_SECONDS * 1000L - (System.currentTimeMillis() - time));
        }
    }

    private void scheduleBot(final Player p) {
        // The turn is captured now, so a repeat call within the same turn (after a draw) still
        // matches, while one left from an older turn does nothing.
        final int t = turn;
        schedule(new Runnable() {
            @Override
            public void run() {
                botMove(p, t);
            }
        }, BOT_DELAY);
    }

    /** The bot plays its heaviest bone that fits, else it draws. */
    synchronized void botMove(Player p, int t) {
        if (turn != t || !canPlace(p)) {
            return;
        }
        // Strict > keeps the first bone found among equal pip counts; the end is picked at random
        // when the bone fits both ends.
        Domino best = null;
        BoardPoint at = null;
        for (Domino d : hands.get(p)) {
            BoardPoint[] points = getPoints(d);
            if (points.length > 0 && (best == null || d.pips() > best.pips())) {
                best = d;
                at = points[random.nextInt(points.length)];
            }
        }
        if (best != null) {
            place(p, best, at, false);
        } else {
            // When no bone fits, the bot draws with place on, which either places a fitting drawn
            // bone or schedules another try.
            draw(p.id, true);
        }
    }

    /** Runs r after delay ms on the main thread. */
    protected void schedule(Runnable r, long delay) {
        // The Handler is made on first use on the main looper, so all delayed work runs on the
        // main thread; the runnables that change state take the Game lock themselves.
        if (handler == null) {
            handler = new Handler(Looper.getMainLooper());
        }
        handler.postDelayed(r, delay);
    }

    /**
     * silent is true for bones placed straight after a draw and for every move from the server.
     */
    void firePlaced(Player p, Domino d, int end, boolean silent) {
        for (GameListener l : listeners) {
            l.onPlayerMoved(p, new Move(d.first, d.second, end, silent));
        }
    }

    void fireLeft(Player p) {
        for (GameListener l : listeners) {
            l.onPlayerLeft(p);
        }
    }

    void firePassed(Player p) {
        for (GameListener l : listeners) {
            l.onPlayerPassed(p);
        }
    }

    void fireHandCount(Player p) {
        if (handListener != null) {
            handListener.onHandCountChanged(p, hands.get(p).size());
        }
    }

    /**
     * Hidden bones count 0, so placeholder hands add nothing.
     */
    int pips(Player p) {
        int sum = 0;
        for (Domino d : hands.get(p)) {
            sum += d.pips();
        }
        return sum;
    }

    /**
     * Returns -1 if p isn't seated in this game.
     */
    int indexOf(Player p) {
        for (int i = 0; i < players.length; i++) {
            if (players[i] == p) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Wraps from the last seat to seat 0.
     */
    Player next(Player p) {
        return players[(indexOf(p) + 1) % players.length];
    }

    /** Aborts: the game stops, with no winner. */
    public synchronized void abort() {
        // Raising turn turns any scheduled bot move or timeout into a no-op; winner isn't set
        // here.
        status = GameStatus.ENDED;
        current = null;
        turn++;
    }

    /** This device leaves the game. */
    public synchronized void leave() {
        own.left = true;
        abort();
    }

    /** This device's own player. */
    public Player getOwnPlayer() {
        return own;
    }

    public boolean isLocalPlayer(Player p) {
        return p == own;
    }

    public Player[] getPlayers() {
        return players;
    }

    public Player getPlayerById(long playerId) {
        for (Player p : players) {
            if (p.id == playerId) {
                return p;
            }
        }
        return null;
    }

    /**
     * The live list, not a copy: changes made through it change the game.
     */
    public CopyOnWriteArrayList<Domino> getHand(Player p) {
        return hands.get(p);
    }

    public synchronized Player getCurrentPlayer() {
        return current;
    }

    public synchronized GameStatus getStatus() {
        return status;
    }

    public synchronized Player getWinner() {
        return winner;
    }

    public synchronized int getBoneyardSize() {
        return boneyard.size();
    }

    public synchronized int getRound() {
        return round;
    }

    /** Seconds left of the current turn, 0 to 25. */
    public synchronized int getTurnTimeLeft() {
        // Whole seconds since turnStart, clamped to 0..25. Example: a turn started 31.5 s ago
        // gives 25 - 31 = -6, returned as 0.
        long left = TURN_SECONDS - (System.currentTimeMillis() - turnStart) / 1000L;
        return (int) Math.max(0, Math.min(TURN_SECONDS, left));
    }

    /** The bone of the set with these values, in either order. */
    public Domino getDomino(int first, int second) {
        int lo = Math.min(first, second), hi = Math.max(first, second);
        // Both values must be 0..6. Each row lo starts at lo * 7 - lo * (lo - 1) / 2, since the
        // rows hold 7, 6, 5 and so on bones. Example: 5|3 gives lo 3, hi 5 and 21 - 3 + 2 = 20.
        return set[lo * 7 - lo * (lo - 1) / 2 + hi - lo];
    }

    public void setAvatarPositions(float[][] positions) {
        avatarPositions = positions;
    }

    /** The controller that places this device's bones and applies the server's messages. */
    public GameController getController() {
        return controller;
    }

    /** Sets the network hook. */
    public synchronized void setNetworkHook(NetworkHook hook) {
        this.hook = hook;
    }

    /** Bot level. */
    public int getBotLevel() {
        return botLevel;
    }

    /** This game's log key. */
    public String getLogKey() {
        return "game_" + id;
    }

    public void addGameListener(GameListener l) {
        listeners.add(l);
    }

    public void removeGameListener(GameListener l) {
        listeners.remove(l);
    }

    public synchronized void setHandListener(HandListener l) {
        handListener = l;
    }
}
