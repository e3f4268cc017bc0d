/*
 * Joins the game server on port 22135 as one player and wraps the byte protocol the server speaks.
 * The constructor runs the whole handshake in a fixed order: version byte, team name and PNG logo
 * as Base64 text lines, the packed seat-and-time byte, then a one-byte echo to estimate latency.
 * After that, receiveMove and sendMove exchange moves as pairs of square bytes.
 */
package lenz.htw.bogapr.net;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.net.Socket;
import java.util.Base64;

import javax.imageio.ImageIO;

import lenz.htw.bogapr.Move;

public class NetworkClient {

    private Socket socket;
    private InputStream input;
    private OutputStream output;

    private final int playerNumber;
    private final int timeLimitInSeconds;
    private final int expectedNetworkLatencyInMilliseconds;

    public NetworkClient(String hostname, String teamname, BufferedImage teamLogo) throws IOException {
        // Only a 256x256 logo is accepted, and anything else fails before a connection is opened.
        if (teamLogo == null || teamLogo.getWidth() != 256 || teamLogo.getHeight() != 256) {
            throw new RuntimeException("You have to provide a 256x256 image as your team logo");
        }

        socket = new Socket(hostname, 22135);

        output = socket.getOutputStream();
        input = socket.getInputStream();

        output.write(1);
        output.flush();

        if ((byte) input.read() != 1) {
            socket.close();
            throw new RuntimeException("Outdated client software - update your client!");
        }

        PrintWriter writer = new PrintWriter(output);
        writer.println(teamname);
        writer.println(encodeImageBase64(teamLogo));
        writer.flush();

        int identifier = input.read();
        // The seat is in the low two bits and the time limit above them, so 22 gives seat 2 and 5
        // seconds.
        playerNumber = identifier & 0x3;
        timeLimitInSeconds = identifier / 4;

        long timestamp = System.currentTimeMillis();
        output.write(0);
        output.flush();
        input.read();
        // Half the measured round trip of the echoed byte is taken as the one-way latency.
        expectedNetworkLatencyInMilliseconds = (int)(System.currentTimeMillis() - timestamp) / 2;

        System.out.println("Expected network latency in milliseconds: " + expectedNetworkLatencyInMilliseconds);
    }

    public Move receiveMove() {
        try {
            int data;
            // 'X' means the server wants this client's move, so null is returned; any other byte
            // except 'c' is the start of an opponent's move.
            if ((data = input.read()) == 'X')
                return null;
            if (data == 'c') //if client was kicked because of invalid move
                throw new RuntimeException("You got kicked because your move was invalid!");

            int to = input.read();
            return new Move(data / 8, data % 8, to / 8, to % 8);
        } catch (IOException e) {
            throw new RuntimeException("Failed to receive move", e);
        }
    }

    public void sendMove(Move move) {
        try {
            // Encodes each square as x * 8 + y, which the server splits again by division and
            // remainder by 8, so (2, 5) becomes 21.
            output.write((move.fromX << 3) + move.fromY);
            output.write((move.toX << 3) + move.toY);
            output.flush();
        } catch (IOException e) {
            throw new RuntimeException("Failed to send move", e);
        }
    }

    public int getMyPlayerNumber() {
        return playerNumber;
    }

    public int getTimeLimitInSeconds() {
        return timeLimitInSeconds;
    }

    public int getExpectedNetworkLatencyInMilliseconds() {
        return expectedNetworkLatencyInMilliseconds;
    }

    private String encodeImageBase64(BufferedImage image) {
        try (ByteArrayOutputStream baos = new ByteArrayOutputStream()) {
            ImageIO.write(image, "PNG", baos);
            return Base64.getEncoder().encodeToString(baos.toByteArray());
        } catch (IOException e) {
            throw new RuntimeException("Unable to transmit image", e);
        }
    }

}
