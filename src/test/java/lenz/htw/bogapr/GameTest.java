/*
 * Tests the game server end to end with three clients on one machine. Each test hosts a Game in a
 * background thread, connects three NetworkClients that retry until the host accepts them, and
 * stores each client under the player number it is given. The helpers drive turns: they check that
 * the moving player is asked for a move, send it, and then check either that every still-active
 * player receives the same move or that the mover is kicked. startGame must run before any move,
 * and assertGameOver waits for the game thread to end before it compares the winner.
 */
package lenz.htw.bogapr;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.image.BufferedImage;
import java.net.ConnectException;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

import lenz.htw.bogapr.net.NetworkClient;

/**
 * Plays games on port 22135 through Game and three NetworkClients, as Server joins them.
 */
@Timeout(value = 20, threadMode = Timeout.ThreadMode.SEPARATE_THREAD)
class GameTest {

    /**
     * A 256x256 image; connectingSeatsThreePlayers shows that the client constructor throws for a
     * 128x256 one.
     */
    private static final BufferedImage LOGO = new BufferedImage(256, 256, BufferedImage.TYPE_INT_RGB);

    private Game game;
    private Thread gameThread;
    /**
     * Indexed by the player number each client is given, not by the order in which they joined.
     */
    private final NetworkClient[] players = new NetworkClient[3];

    private void connect(String... names) throws Exception {
        // Hosting runs in its own thread so the clients below can connect meanwhile, and its
        // result is collected only after all three have joined.
        FutureTask<Game> hosting = new FutureTask<>(() -> new Game(1, false));
        inThread(hosting);
        FutureTask<?>[] joining = new FutureTask<?>[3];
        for (int i = 0; i < 3; i++) {
            // With no names given, the teams are team0, team1 and team2.
            String name = names.length > 0 ? names[i] : "team" + i;
            joining[i] = new FutureTask<>(() -> {
                // Retries every 20 ms while nothing is listening yet; the class timeout ends the
                // loop if the host never accepts.
                while (true) {
                    try {
                        return new NetworkClient("localhost", name, LOGO);
                    } catch (ConnectException notYetHosting) {
                        Thread.sleep(20);
                    }
                }
            });
            inThread(joining[i]);
        }
        for (FutureTask<?> join : joining) {
            NetworkClient client = (NetworkClient) join.get(10, TimeUnit.SECONDS);
            // Clients may finish joining in any order, so each is stored at its assigned number.
            players[client.getMyPlayerNumber()] = client;
        }
        game = hosting.get(10, TimeUnit.SECONDS);
    }

    private void startGame() throws Exception {
        connect();
        gameThread = inThread(game);
    }

    private static Thread inThread(Runnable task) {
        Thread thread = new Thread(task);
        // Daemon threads don't keep the JVM running if a test leaves a game or a client blocked.
        thread.setDaemon(true);
        thread.start();
        return thread;
    }

    private void send(int player, int fx, int fy, int tx, int ty) {
        // receiveMove returning null means this client is being asked to move; receiving a move
        // instead fails the test.
        assertNull(players[player].receiveMove(), "player " + player + " is asked for a move");
        players[player].sendMove(new Move(fx, fy, tx, ty));
    }

    private void legal(int player, int fx, int fy, int tx, int ty) {
        send(player, fx, fy, tx, ty);
        for (int p = 0; p < 3; p++) {
            // Only players still active are expected to receive the move, compared by text because
            // Move defines no equals.
            if (game.isActive(p)) {
                assertEquals(new Move(fx, fy, tx, ty).toString(), players[p].receiveMove().toString());
            }
        }
    }

    private void kicked(int player, int fx, int fy, int tx, int ty) {
        send(player, fx, fy, tx, ty);
        assertKicked(player);
    }

    private void assertKicked(int player) {
        // A kicked client's next receiveMove throws with this message, and the game marks that
        // player inactive.
        RuntimeException e = assertThrows(RuntimeException.class, players[player]::receiveMove);
        assertEquals("You got kicked because your move was invalid!", e.getMessage());
        assertFalse(game.isActive(player));
    }

    private void assertGameOver(int winner) throws InterruptedException {
        // Waits at most 5 seconds, so a game that doesn't end fails the test instead of blocking
        // it.
        gameThread.join(5000);
        assertFalse(gameThread.isAlive());
        assertEquals(winner, game.winner);
    }

    @Test
    void connectingSeatsThreePlayers() throws Exception {
        assertThrows(RuntimeException.class,
                () -> new NetworkClient("localhost", "x", new BufferedImage(128, 256, BufferedImage.TYPE_INT_RGB)));

        connect("team_{x}-longer name", "b", "c");
        Set<String> names = new HashSet<>();
        for (int p = 0; p < 3; p++) {
            assertEquals(p, players[p].getMyPlayerNumber());
            assertEquals(1, players[p].getTimeLimitInSeconds());
            names.add(game.getName(p));
        }
        // The stored names are upper-cased, have characters such as _, { and } turned into spaces,
        // and are shortened: "team_{x}-longer name" becomes "TEAM  X -LONGER".
        assertEquals(Set.of("TEAM  X -LONGER", "B", "C"), names);
    }

    @Test
    void legalMoveIsAskedOfItsPlayerAndSentToAll() throws Exception {
        startGame();
        legal(0, 0, 1, 1, 3);
        // The source stack at 0,1 is left at height 2, and the target stack at 1,3 has 1 on top;
        // the next assertion shows player 1 is asked next.
        assertEquals(2, game.getStack(0, 1).size());
        assertEquals(1, game.getStack(1, 3).peek());
        assertNull(players[1].receiveMove());
    }

    @Test
    void refusedMovesKickTheirPlayersUntilTheGameIsADraw() throws Exception {
        startGame();
        kicked(0, 0, 1, 3, 1); // off the board, though a height-3 stack steps three cells
        legal(1, 2, 6, 5, 6);
        kicked(2, 2, 6, 4, 6); // the top of the source stack is player 1's
        kicked(1, 2, 6, 0, 6); // a forbidden corner cell
        assertGameOver(-1);

        // A fresh game is hosted only after assertGameOver has seen the first one end.
        startGame();
        legal(0, 0, 1, 1, 3);
        kicked(1, 1, 6, 1, 5); // a step that a height-3 stack can't take
        // Player 2 is asked to move but sends nothing, so its time limit runs out.
        assertNull(players[2].receiveMove());
        assertKicked(2); // no move within the time limit
        legal(0, 0, 1, 0, 2);
        kicked(0, 0, 1, 1, 1); // a full target stack
        assertGameOver(-1);
    }

    @Test
    void capturingScoresOneAndReachingTheGoalScoresFiveAndWins() throws Exception {
        startGame();
        legal(0, 0, 1, 1, 3);
        legal(1, 0, 5, 1, 4);
        // Players 2 and 1 are kicked in turn, leaving player 0 to make every later move.
        kicked(2, 0, 1, 1, 1);
        legal(0, 1, 3, 0, 3);
        kicked(1, 0, 1, 1, 1);
        legal(0, 0, 3, 1, 4);
        assertEquals(1, game.getScore(0));
        legal(0, 1, 4, 1, 5);
        legal(0, 1, 5, 2, 5);
        legal(0, 2, 5, 3, 6);
        legal(0, 3, 6, 4, 6);
        assertGameOver(1);
        // Player 0 scores 1 for capturing at 1,4 and 5 for the goal, 6 in all.
        assertEquals(6, game.getScore(0));
    }

}
