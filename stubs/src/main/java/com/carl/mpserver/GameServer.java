/*
 * Stand-in for the game server (a game's server is not rebuilt). It listens on loopback only, on
 * the port given, for one client at a time: it seats the room's creator with a bot, deals with a
 * DominoGameStatusPkg that names the game's chat channel, and starts play once the client sends
 * "lf". It plays by com.cdroid.game's rules and relays the bot's moves ("gmv"), draws ("gmd"),
 * passes ("gmp"), turns moved on after a timeout ("gcp"), round ends ("grt" and the next deal) and
 * chat. Operator commands on standard input: abort, kick, gol, chat <text>, drop (the client
 * reconnects), down (drop and refuse reconnections), quit.
 *
 * Run: java -cp target/classes com.carl.mpserver.GameServer 7777
 */
package com.carl.mpserver;

import com.carl.mpclient.ChanJoinPkg;
import com.carl.mpclient.GameType;
import com.cdroid.game.Domino;
import com.cdroid.game.DominoType;
import com.cdroid.game.Game;
import com.cdroid.game.GameListener;
import com.cdroid.game.HandListener;
import com.cdroid.game.MatchGame;
import com.cdroid.game.Player;
import com.cdroid.game.BoardPoint;
import com.cdroid.game.move.Move;
import com.cdroid.lib.DominoGameExtraPkg;
import com.cdroid.lib.DominoGameStatusPkg;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class GameServer implements GameListener, HandListener {
    private static final long CHAT_CHANNEL = 100L, BOT_ID = 2L;
    private final ServerSocket serverSocket;
    private final ScheduledExecutorService timer = Executors.newSingleThreadScheduledExecutor();
    private final List<Runnable> held = new ArrayList<Runnable>();
    private Socket socket;
    private ObjectOutputStream out;
    private long userId = 1000L;
    private boolean ready;
    private int dealtRound, scoreLimit;
    private MatchGame game;

    public GameServer(int port) throws IOException {
        serverSocket = new ServerSocket(port, 5, InetAddress.getLoopbackAddress());
        Thread acceptor = new Thread(this::accept, "server");
        acceptor.setDaemon(true);
        acceptor.start();
    }

    public int getPort() {
        return serverSocket.getLocalPort();
    }

    public synchronized MatchGame getGame() {
        return game;
    }

    public static void main(String[] args) throws IOException, InterruptedException {
        GameServer server = new GameServer(Integer.parseInt(args[0]));
        System.out.println("listening on 127.0.0.1:" + server.getPort());
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        for (String line = in.readLine(); line != null; line = in.readLine()) {
            server.command(line.trim());
        }
        // without an operator it goes on serving
        Thread.sleep(Long.MAX_VALUE);
    }

    private void accept() {
        while (!serverSocket.isClosed()) {
            try {
                Socket s = serverSocket.accept();
                // set before the handshake, so a drop or down the client could already see closes it
                synchronized (this) {
                    socket = s;
                }
                // a closing listener may still take one connection: after down it is refused too
                if (serverSocket.isClosed()) {
                    s.close();
                }
                ObjectOutputStream o = new ObjectOutputStream(s.getOutputStream());
                o.flush();
                ObjectInputStream in = new ObjectInputStream(s.getInputStream());
                synchronized (this) {
                    out = o;
                }
                Thread reader = new Thread(() -> read(in), "server-client");
                reader.setDaemon(true);
                reader.start();
            } catch (IOException e) {
                System.out.println("accept: " + e.getMessage());
            }
        }
    }

    private void read(ObjectInputStream in) {
        try {
            while (true) {
                Object o = in.readObject();
                if (o instanceof DominoGameExtraPkg) {
                    create((DominoGameExtraPkg) o);
                } else if (o instanceof String[]) {
                    try {
                        handle((String[]) o);
                    } catch (RuntimeException e) {
                        send(new String[] { "err", "2" });
                    }
                }
            }
        } catch (IOException | ClassNotFoundException e) {
            System.out.println("client gone: " + e.getMessage());
        }
    }

    private synchronized void send(Object o) {
        try {
            if (out != null) {
                out.writeObject(o);
                out.flush();
                out.reset();
            }
        } catch (IOException e) {
            System.out.println("send: " + e.getMessage());
        }
    }

    private void handle(String[] msg) {
        long now = System.currentTimeMillis();
        MatchGame g = getGame();
        Player human = g == null ? null : g.getOwnPlayer();
        switch (msg[0]) {
        case "hi":
            // a client without an id gets one; a reconnecting client keeps its own
            send(new String[] { "uid", "" + (Long.parseLong(msg[1]) < 0 ? userId : Long.parseLong(msg[1])) });
            break;
        case "lf":
            release();
            break;
        case "gmv":
            int code = Integer.parseInt(msg[1]);
            Domino d = g.getDomino(code / 100, code / 10 % 10);
            BoardPoint target = null;
            for (BoardPoint p : g.getPoints(d)) {
                if (p.end == code % 10) {
                    target = p;
                }
            }
            if (target == null || !g.getController().place(human, d, target)) {
                send(new String[] { "err", "1" });
            }
            break;
        case "gmd":
            g.draw(human.id, false);
            break;
        case "gto":
            if (g.getCurrentPlayer() == human) {
                g.getController().onTimeout(now);
                send(new String[] { "gcp", "" + now });
            }
            break;
        case "cj":
            send(new ChanJoinPkg(Long.parseLong(msg[1]), msg[2], new long[] { userId, BOT_ID }));
            break;
        case "cmsg":
            System.out.println("chat: " + msg[2]);
            send(new com.carl.mpclient.a.d(Long.parseLong(msg[1]), userId, "Player", msg[2]));
            break;
        case "gleave":
            g.abort();
            break;
        default:
            System.out.println("ignored: " + msg[0]);
        }
    }

    /** An operator's command. */
    public void command(String line) {
        MatchGame g = getGame();
        if (g == null && !line.equals("quit")) {
            System.out.println("no game yet");
        } else if (line.equals("abort") || line.equals("kick")) {
            g.abort();
            send(new String[] { line.equals("abort") ? "gabort" : "gkick" });
            send(new String[] { "chclose", "" + CHAT_CHANNEL });
        } else if (line.equals("gol")) {
            g.abort();
            send(new String[] { "gol", "" + System.currentTimeMillis() });
        } else if (line.startsWith("chat ")) {
            send(new com.carl.mpclient.a.d(CHAT_CHANNEL, BOT_ID, "Bot", line.substring(5)));
        } else if (line.equals("drop") || line.equals("down") || line.equals("quit")) {
            if (line.equals("quit")) {
                send(new String[] { "bye" });
            }
            try {
                if (!line.equals("drop")) {
                    serverSocket.close();
                }
                synchronized (this) {
                    if (socket != null) {
                        socket.close();
                    }
                }
            } catch (IOException e) {
                System.out.println(line + ": " + e.getMessage());
            }
            if (line.equals("quit")) {
                System.exit(0);
            }
        }
    }

    private void create(DominoGameExtraPkg options) {
        Player[] players = { new Player(userId, "Player", false), new Player(BOT_ID, "Bot", true) };
        MatchGame g = new MatchGame(System.currentTimeMillis(), GameType.SP_BOT, DominoType.values()[options.mDominoType], players, 0, 1,
                options.mScoreLimit) {
            @Override
            protected void schedule(Runnable r, long delay) {
                GameServer.this.schedule(r, delay);
            }
        };
        synchronized (this) {
            game = g;
            ready = false;
            dealtRound = 0;
            scoreLimit = options.mScoreLimit;
        }
        g.addGameListener(this);
        g.setHandListener(this);
        g.start(System.currentTimeMillis());
    }

    /** Until the client is ready, the game's timers wait. Each task locks the game itself. */
    private synchronized void schedule(Runnable r, long delay) {
        Runnable start = () -> timer.schedule(r, delay, TimeUnit.MILLISECONDS);
        if (ready) {
            start.run();
        } else {
            held.add(start);
        }
    }

    private synchronized void release() {
        ready = true;
        for (Runnable r : held) {
            r.run();
        }
        held.clear();
    }

    private DominoGameStatusPkg status(int roundWinner, int reason) {
        MatchGame g = game;
        Player[] players = g.getPlayers();
        DominoGameStatusPkg pkg = new DominoGameStatusPkg();
        pkg.mGameId = g.id;
        pkg.mChatChannel = CHAT_CHANNEL;
        pkg.mTime = System.currentTimeMillis();
        pkg.mDominoType = g.dominoType.toInt();
        pkg.mScoreLimit = scoreLimit;
        pkg.mRound = g.getRound();
        pkg.mCurrent = Math.max(0, java.util.Arrays.asList(players).indexOf(g.getCurrentPlayer()));
        pkg.mRoundWinner = roundWinner;
        pkg.mEndReason = reason;
        pkg.mBoneyard = g.getBoneyardSize();
        pkg.mPlayerIds = new long[players.length];
        pkg.mPlayerNames = new String[players.length];
        pkg.mScores = new int[players.length];
        pkg.mHands = new int[players.length][];
        for (int i = 0; i < players.length; i++) {
            pkg.mPlayerIds[i] = players[i].id;
            pkg.mPlayerNames[i] = players[i].name;
            pkg.mScores[i] = players[i].getScore();
            List<Domino> hand = g.getHand(players[i]);
            pkg.mHands[i] = new int[hand.size()];
            for (int k = 0; k < hand.size(); k++) {
                // the others' bones are hidden until the round's end
                pkg.mHands[i][k] = roundWinner >= 0 || g.isLocalPlayer(players[i]) ? hand.get(k).code() : -1;
            }
        }
        Domino[] board = g.getBoard();
        pkg.mBoard = new int[board.length];
        for (int i = 0; i < board.length; i++) {
            pkg.mBoard[i] = new Move(board[i].first, board[i].second, board[i].getPoint().end, false).code();
        }
        return pkg;
    }

    private int seat(Player p) {
        return java.util.Arrays.asList(game.getPlayers()).indexOf(p);
    }

    @Override
    public void onTurnChanged(Player player) {
        if (game.getRound() != dealtRound) {
            dealtRound = game.getRound();
            send(status(-1, 0));
        }
    }

    @Override
    public void onPlayerMoved(Player player, Move move) {
        if (!game.isLocalPlayer(player)) {
            int n = game.getPlayers().length;
            send(new String[] { "gmv", "" + System.currentTimeMillis(), "" + game.getRound(), "" + move.code(), "" + seat(player),
                    "" + (seat(player) + 1) % n, "" + player.getScore(), game.getHand(player).isEmpty() ? "1" : "0" });
        }
    }

    @Override
    public void onDominoDrawn(Player player, Domino domino, boolean faceUp) {
        send(new String[] { "gmd", "" + System.currentTimeMillis(), faceUp ? "1" : "0", "" + seat(player), "" + (faceUp ? domino.code() : -1) });
    }

    @Override
    public void onPlayerPassed(Player player) {
        send(new String[] { "gmp", "" + System.currentTimeMillis() });
    }

    @Override
    public void onRoundEnded(Game g, Player winner, int endReason) {
        send(status(seat(winner), endReason));
        send(new String[] { "grt" });
    }

    @Override
    public void onDrawRequested(Player player, boolean place) {
        System.out.println(player + " draws");
    }

    @Override
    public void onPlayerLeft(Player player) {
        System.out.println(player + " left");
    }

    @Override
    public void onPlayerScored(Player player, int points) {
        System.out.println(player + " scored " + points);
    }

    @Override
    public void onHandCountChanged(Player player, int count) {
        System.out.println(player + " holds " + count);
    }
}
