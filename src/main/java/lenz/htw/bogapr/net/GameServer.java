/*
 * Hosts a three-player match: it accepts each client on port 22135, checks a one-byte version,
 * reads a team-name line and a logo line, then shuffles the seating order. Each client is then
 * sent one byte that packs its seat with the time limit, gets a read timeout, and has one byte
 * echoed back for its latency test. After hostGame, requestMove asks one seat for its move and
 * marks that client inactive if the read fails.
 */
package lenz.htw.bogapr.net;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.ServerSocket;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.util.Enumeration;
import java.util.Random;

import lenz.htw.bogapr.AnimatedMove;

public final class GameServer {

    private final int timeLimitInSeconds;

    public ClientConnection[] clients;

    public GameServer(int timeLimitInSeconds) {
        this.clients = new ClientConnection[3];
        this.timeLimitInSeconds = timeLimitInSeconds;
    }

    public final void hostGame() {
        try (ServerSocket serverSocket = new ServerSocket(22135)) {
            System.out.println("Server listening on " + findLocalAddress() + ":22135");

            for (int i = 0; i < clients.length; i++) {
                //Connect clients
                while (true) {
                    System.out.println("Server waiting for " + (clients.length - i) + " connections...");
                    // A client that sends a version other than 1 is dropped, and the same slot
                    // waits for the next connection, so this loop ends only with a matching
                    // client.
                    clients[i] = new ClientConnection(serverSocket.accept());
                    System.out.println("Incoming connection from " + clients[i].socket.getInetAddress().getHostAddress());

                    byte version = (byte)clients[i].input.read();
                    // The server answers 1 whatever it read, so an outdated client can see the
                    // mismatch and stop.
                    clients[i].output.write(1);
                    clients[i].output.flush();

                    if (version == 1)
                        break;
                    System.err.println(clients[i].socket.getInetAddress().getHostAddress() + " uses outdated software version!");
                    clients[i].socket.close();
                }

                //Communicate information
                BufferedReader reader = new BufferedReader(new InputStreamReader(clients[i].input));
                clients[i].teamName = sanitizeTeamName(reader.readLine());
                System.out.println("Welcome " + clients[i].teamName);
                clients[i].logoData = reader.readLine(); //Decode later...

                System.out.println(clients[i].teamName + " successfully connected");
            }

            //Randomize order
            Random rand = new Random();
            for (int i = 0; i < clients.length; i++) {
                // Swaps each entry with a random one at or before it, which gives a random order
                // of all three clients before any seat is sent.
                int j = rand.nextInt(i + 1);
                ClientConnection t = clients[i];
                clients[i] = clients[j];
                clients[j] = t;
            }

            // After this, each read from a client waits at most the limit plus 150 ms, for example
            // 5150 ms for a 5-second limit; past that, requestMove gets a timeout.
            for (int i = 0; i < clients.length; i++) {
                // Seat in the low two bits, time limit above: 5 seconds and seat 2 give 22, which
                // the client splits as 22 & 3 = 2 and 22 / 4 = 5. Only the low eight bits are
                // sent, so limits up to 63 seconds fit.
                clients[i].output.write((timeLimitInSeconds << 2) + i);
                //Set recv timeout
                clients[i].socket.setSoTimeout(timeLimitInSeconds * 1000 + 150);
                //Network latency test
                clients[i].output.write(clients[i].input.read());
            }
        } catch (IOException e) {
            throw new RuntimeException("A client failed to connect", e);
        }
    }

    /**
     * Keeps at most 15 characters, upper-cases them and replaces every character outside the codes
     * 32 to 92 with a space.
     */
    private static String sanitizeTeamName(String text) {
        if (text.length() > 15)
            text = text.substring(0, 15);
        text = text.toUpperCase();
        for (int i = 0; i < text.length(); i++) {
            if (text.charAt(i) < 32 || text.charAt(i) > 92) {
                text = text.substring(0, i) + " " + text.substring(i + 1, text.length());

            }
        }
        return text;
    }

    /**
     * Returns the first site-local address found, else the first other non-loopback address, else
     * the loopback address.
     */
    private static String findLocalAddress() throws SocketException {
        InetAddress backupAddress = null;
        Enumeration<NetworkInterface> interfaces = NetworkInterface.getNetworkInterfaces();
        while (interfaces.hasMoreElements()) {
            Enumeration<InetAddress> subaddresses = interfaces.nextElement().getInetAddresses();
            while (subaddresses.hasMoreElements()) {
                InetAddress address = subaddresses.nextElement();
                if (!address.isLoopbackAddress()) {
                    if (address.isSiteLocalAddress())
                        return address.getHostAddress();
                    else if (backupAddress == null)
                        backupAddress = address;
                }
            }
        }
        return (backupAddress != null ? backupAddress : InetAddress.getLoopbackAddress()).getHostAddress();
    }

    public final AnimatedMove requestMove(int client) {
        try {
            System.out.println(clients[client].teamName + "'s turn...");
            // 'X' tells the client it is its turn; the reply is two square bytes, from and then
            // to.
            clients[client].output.write('X');

            int from = clients[client].input.read();
            int to = clients[client].input.read();
            // Each byte encodes a square as x * 8 + y, so 21 becomes (2, 5).
            AnimatedMove move = new AnimatedMove(client, from / 8, from % 8, to / 8, to % 8);
            System.out.println("Received move from " + clients[client].teamName + ": " + move);
            return move;
        } catch (SocketTimeoutException e) {
            System.err.println("Client " + clients[client].teamName + " failed to deliver move within time limit");
            clients[client].active = false;
        } catch (IOException e) {
            System.err.println("Client " + clients[client].teamName + " failed to deliver move");
            e.printStackTrace(System.err);
            clients[client].active = false;
        }
        // Null signals a failed request; the client has already been marked inactive.
        return null;
    }

}
