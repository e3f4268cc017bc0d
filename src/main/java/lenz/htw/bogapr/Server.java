/*
 * Parses window size, move time limit and an optional noanim flag, starts the game on a daemon
 * thread and draws it with LWJGL OpenGL at up to 30 frames per second. Each frame paints the
 * background, the tilted board, every stack's pieces, the piece of the last move in flight, the
 * score lines and, once there is a result, a banner. The game thread and this loop share the
 * Game's stacks and the static lastMove. The game thread sets lastMove after applying a move, and
 * the render loop advances and clears it.
 */
package lenz.htw.bogapr;

import static org.lwjgl.opengl.GL11.*;

import java.awt.Color;
import java.awt.geom.Point2D;
import java.util.Random;
import java.util.Stack;

import org.lwjgl.LWJGLException;
import org.lwjgl.input.Keyboard;
import org.lwjgl.opengl.Display;
import org.lwjgl.opengl.DisplayMode;

import unnamed.BoardRenderer;
import unnamed.PieceRenderer;
import unnamed.TextRenderer;
import unnamed.Texture;

public class Server {
	
	/**
	 * Indexed by 0-based player; colours both the pieces and the score lines.
	 */
	private final static Color[] PLAYER_COLORS = new Color[] {
		new Color(230, 100, 90),
		new Color(95, 230, 95),
		new Color(90, 100, 240)
	};
	
	private static Game game;
	/**
	 * Written by the game thread and cleared here once its progress reaches pi.
	 */
	public volatile static AnimatedMove lastMove = null;

	public static void main(String[] args) {
		int width = 1200;
		int height = 860;
		int timeLimit = 5;
		boolean animate = true;
		
		// Any other argument count keeps the defaults.
		if (args.length != 3 && args.length != 4) {
			System.out.println(
					"Start with 3 integer parameters: <window width> <window height> <time limit to send move in seconds> [noanim]\n" +
					"\tdefaults: 1200 860 5");
		} else {
			width = Integer.valueOf(args[0]);
			height = Integer.valueOf(args[1]);
			timeLimit = Integer.valueOf(args[2]);
			if (args.length == 4) {
				// Only the word noanim, in any letter case, turns animation off; any other fourth
				// argument keeps it on.
				animate = !"noanim".equalsIgnoreCase(args[3]);
			}
		}
		
		game = new Game(timeLimit, animate);
		final Thread thread = new Thread(game);
		// As a daemon, the game thread does not keep the process alive after the window closes.
		thread.setDaemon(true);
		
		try {
			Display.setDisplayMode(new DisplayMode(width, height));
			Display.create();
		} catch (LWJGLException ex) {
			throw new RuntimeException("Unable to intialize display", ex);
		}
		
		final Texture background = new Texture("bg.jpg");
		final TextRenderer font = new TextRenderer("font");
		
		glEnable(GL_CULL_FACE);
		glBlendFunc(GL_SRC_ALPHA, GL_ONE_MINUS_SRC_ALPHA);
		glEnable(GL_BLEND);
		
		int count = 0;
		
		boolean waiting = true;
		System.out.println("Press <space> to start the game...");
		while (!Display.isCloseRequested()) {
			if (waiting) {
				// Without animation the match starts on the first frame; otherwise it waits for
				// the space key.
				if (!animate || Keyboard.isKeyDown(Keyboard.KEY_SPACE)) {
					waiting = false;
					thread.start();
				}
			}
			
			glClear(GL_COLOR_BUFFER_BIT | GL_DEPTH_BUFFER_BIT);
			// The background quad is drawn with identity matrices so it fills the whole viewport
			// before the perspective is set.
			glMatrixMode(GL_PROJECTION);
			glLoadIdentity();
			
			glEnable(GL_TEXTURE_2D);
			glBindTexture(GL_TEXTURE_2D, background.getTextureId());
			glColor3f(1,1,1);
			glBegin(GL_QUADS);{
				glTexCoord2f(0, 0);
				glVertex2i(-1, -1);
				glTexCoord2f(1, 0);
				glVertex2i(1, -1);
				glTexCoord2f(1, 1);
				glVertex2i(1, 1);
				glTexCoord2f(0, 1);
				glVertex2i(-1, 1);
			}glEnd();
			glDisable(GL_TEXTURE_2D);
			
			glFrustum(-1f, 1f, -.8f, .8f, 1f, 150f);
			glMatrixMode(GL_MODELVIEW);
			count++;
			// Slow sine terms make the view sway slightly from frame to frame.
			glRotated(-25+Math.sin(count/100f), 1, 0, 0);
			glRotated(-10+Math.sin(count/80f), 0, 0, 1);
			
			glTranslatef(-1, 2.2f, -4f);
			
			
			glPushMatrix();
			glScalef(6f, 4.5f, 1f);
			BoardRenderer.render();
			glPopMatrix();

			glEnable(GL_DEPTH_TEST);
			PieceRenderer.beginDrawing();
			
			for (int y=6; y>=0; y--) {
				for (int x=0; x<2*y+1; x++) {
					// A copy, since the game thread may take a piece off while the frame is drawn
					Object[] pieces = game.getStack(x, y).toArray();
					int maxc = pieces.length;
					// the top piece of the animated move's target is drawn by the animation
					if (lastMove != null && x == lastMove.toX && y == lastMove.toY) {
						maxc--;
					}
					for (int c=0; c<maxc; c++) {
						int p = (Integer) pieces[c];
						glPushMatrix();

						Point2D.Float pos = getStackPosition(x, y, c);
						glTranslatef(pos.x,pos.y,c * PieceRenderer.height);
						drawPiece(p - 1);
						

						glPopMatrix();
					}
				}
			}

			
			if (lastMove != null) {
				// Progress runs from 0 to pi, so the cosine ease moves smoothly from 0 to 1; at
				// progress pi/2 the piece is halfway.
				float eased = (1 - (float) Math.cos(lastMove.progress)) / 2;
				
				Stack stack = game.getStack(lastMove.fromX, lastMove.fromY);
				// The source was already popped, so its size is the level the piece left; the
				// target's size minus one is the level it lands on.
				int height1 = stack.size();

				stack = game.getStack(lastMove.toX, lastMove.toY);
				int height2 = stack.size() - 1;
				
				Point2D.Float p1 = getStackPosition(lastMove.fromX, lastMove.fromY, height1);
				Point2D.Float p2 = getStackPosition(lastMove.toX,	lastMove.toY,	height2);

				// The sine term lifts the piece in an arc, up to half a unit above the straight
				// path at mid-flight.
				glTranslated(
						p1.x * (1 - eased) + p2.x * eased,
						p1.y * (1 - eased) + p2.y * eased,
						(height1 * (1 - eased) + height2 * eased) * PieceRenderer.height + (float) Math.sin(eased * Math.PI) / 2
				);

				drawPiece(lastMove.player);
				
				// At 0.1 per frame the flight lasts 32 frames, about 1.07 s at 30 fps, within the
				// 1200 ms spacing the game thread keeps.
				lastMove.progress += .1f;
				if (lastMove.progress >= Math.PI)
					lastMove = null;
			}

			PieceRenderer.endDrawing();

			glDisable(GL_DEPTH_TEST);
			
			glLoadIdentity();
			
			glEnable(GL_TEXTURE_2D);

			for (int p=0; p<3; p++) {
				glColor3f(PLAYER_COLORS[p].getRed()/255f, PLAYER_COLORS[p].getGreen()/255f, PLAYER_COLORS[p].getBlue()/255f);
				font.drawText(.61f, -.57f - p*.1f, .08f, game.getName(p) + ": " + game.getScore(p));
			}
			
			glDisable(GL_TEXTURE_2D);
			
			// The game thread sets winner only after its final tally, so the banner appears once
			// the match is over.
			if (game.winner != 0) {
				glColor4f(0f, 0f, 0f, .5f);
				glBegin(GL_QUADS);{
					glVertex3f(-1f, .5f, -1f);
					glVertex3f(-1f, -.5f, -1f);
					glVertex3f(1f, -.5f, -1f);
					glVertex3f(1f, .5f, -1f);
				} glEnd();

				glEnable(GL_TEXTURE_2D);
				glColor3f(1, .9f, .4f);
				if (game.winner > 0) {
					font.drawText(0, .15f, .22f, game.getName(game.winner-1));
					font.drawText(0, -.44f, .5f, "WINS!");
				} else if (game.winner == -1) {
					font.drawText(0, -.27f, .6f, "DRAW!");
				}
				glDisable(GL_TEXTURE_2D);
			}
			
			Display.update();
			Display.sync(30);
		}
		
	}
	
	private static Point2D.Float getStackPosition(int x, int y, int index) {
		// Seeding by cell and level gives each piece the same small jitter every frame, so stacks
		// look uneven without flickering.
		Random random = new Random(x * 3 + y * 5 + index);
		
		// x - y centres each row around zero, and cells with odd x sit 0.4 lower than even ones in
		// the same row.
		return new Point2D.Float(
				(x-y) * 6 / 7f + (random.nextFloat() - .5f) / 8f,
				y * 9 / 7f - 3.65f - (x & 1) * .4f
				+ (random.nextFloat() - .5f) / 8f
				);
	}
	
	private static void drawPiece(int player) {
		// Each player's pieces are turned by a further 120 degrees.
		glRotatef(-player * 120, 0, 0, 1);
		// pieces of inactive players are drawn darker
		float white = 255 * (game.isActive(player) ? 1 : 2);
		// Dividing by 510 instead of 255 halves every colour channel.
		glColor3f(PLAYER_COLORS[player].getRed()/white, PLAYER_COLORS[player].getGreen()/white, PLAYER_COLORS[player].getBlue()/white);
		glBindTexture(GL_TEXTURE_2D, game.getTexture(player).getTextureId());
		PieceRenderer.drawPieces();
	}
	
}
