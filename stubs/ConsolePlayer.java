// Stand-in for the players' programs, which are outside this project: a console client
// that plays through NetworkClient, with moves typed in and received moves printed.
// Run from the project folder after a build:
//   java -cp target/classes stubs/ConsolePlayer.java <host> <team name> [256x256 logo image]

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.NoSuchElementException;
import java.util.Scanner;

import javax.imageio.ImageIO;

import lenz.htw.bogapr.Move;
import lenz.htw.bogapr.net.NetworkClient;

public class ConsolePlayer {

    public static void main(String[] args) throws Exception {
        if (args.length < 2) {
            System.out.println("Start with: <host> <team name> [256x256 logo image]");
            return;
        }
        BufferedImage logo;
        if (args.length > 2) {
            logo = ImageIO.read(new File(args[2]));
        } else {
            //A blank white logo
            logo = new BufferedImage(256, 256, BufferedImage.TYPE_INT_RGB);
            for (int i = 0; i < 256 * 256; i++) {
                logo.setRGB(i % 256, i / 256, 0xFFFFFF);
            }
        }

        NetworkClient client = new NetworkClient(args[0], args[1], logo);
        System.out.println("Player " + client.getMyPlayerNumber() + ", time limit " + client.getTimeLimitInSeconds() + " s");

        Scanner in = new Scanner(System.in);
        try {
            while (true) {
                Move move = client.receiveMove();
                if (move == null) {
                    System.out.println("Your move (fromX fromY toX toY):");
                    client.sendMove(new Move(in.nextInt(), in.nextInt(), in.nextInt(), in.nextInt()));
                } else if (move.fromY < 0) {
                    //receiveMove reads -1 once the server has closed the connection
                    System.out.println("Server closed the connection");
                    return;
                } else {
                    System.out.println("Move " + move);
                }
            }
        } catch (NoSuchElementException e) {
            System.out.println("No move typed in");
        } catch (RuntimeException e) {
            System.out.println(e.getMessage());
        }
    }

}
