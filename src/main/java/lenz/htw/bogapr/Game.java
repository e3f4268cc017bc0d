/*
 * Runs one three-player match on a triangular board of 49 cells, each holding a stack of up to
 * three pieces tagged 1 to 3. The constructor hosts the network game and gives each player three
 * starting stacks. run then asks the active clients for moves in turn. Each move is checked
 * against bounds, ownership, target height and the step pattern for the source stack's height, and
 * is then either applied and broadcast or the client is removed. A legal move is also handed to
 * Server.lastMove, while the render thread reads the stacks, scores and winner at the same time.
 */
package lenz.htw.bogapr;

import java.io.IOException;
import java.util.Stack;

import lenz.htw.bogapr.net.GameServer;
import unnamed.Texture;

public final class Game
implements Runnable
{
	private GameServer	network ;
	/**
	 * Indexed by y*y+x through getStack; each stack holds player numbers 1 to 3, bottom first.
	 */
	private final Stack[]	cells			= new Stack[7*7];
	public volatile int		winner			= 0; // 0 = not over yet, -1 = draw, [1-3] = winning player
	private final boolean		animate ;
	
	public Game(int timeLimit, boolean animate) {
		this.animate = animate;
		network = new GameServer(timeLimit);
		network.hostGame() ;
		
		for (int i=0; i<7*7; i++) {
			cells[i] = new Stack();
		}
		
		// Three rounds give every starting cell a stack of three: player 1 fills row 1, player 2
		// sits near the left end of rows 5 and 6, player 3 near their right end.
		for (int c=0; c<3; c++) {
			cells[1].push(1);
			cells[2].push(1);
			cells[3].push(1);
			
			cells[5*5].push(2);
			cells[6*6+1].push(2);
			cells[6*6+2].push(2);
			
			cells[5*5+10].push(3);
			cells[6*6+10].push(3);
			cells[6*6+11].push(3);
		}
	}
	
	@Override
	public final void run() {
		int c = 0 ;
		AnimatedMove m ;

		int alivePlayers = 3 ;
		boolean moveLegal ;
		long lastTime = 0;

		try { Thread.sleep(900); } catch (InterruptedException ie) {}
		
		
		// Turns rotate over players 0 to 2 and skip inactive ones; a goal move breaks out early.
		while (alivePlayers > 0)
		{
			if (network.clients[c].active)
			{
				m = network.requestMove(c) ;
				moveLegal = false ;
				
				if (m != null)
				{
					moveLegal = true ;
					
					// x must lie within its row, whose cells run from 0 to 2*y.
					if (m.fromX < 0 || m.fromX > m.fromY * 2
							|| m.fromY < 0 || m.fromY > 6
							|| m.toX < 0 || m.toX > m.toY * 2
							|| m.toY < 0 || m.toY > 6)
					{
						moveLegal = false ;
					}
					else if ((m.toX == 0 && m.toY == 0)
							|| (m.toX == 0 && m.toY == 6)
							|| (m.toX == 6 * 2 && m.toY == 6))
					{
						// The three corner cells are never a legal target.
						moveLegal = false ;
					} else {
						Stack s = getStack(m.fromX, m.fromY) ;

						// The moving piece is the top of the source stack, so that top must carry
						// the mover's own number.
						if (s.isEmpty() || ((Integer)s.peek()).intValue() != m.player + 1)
						{
							moveLegal = false ;
						}
						else
						{
							Stack d = getStack(m.toX, m.toY) ;
							if (d.size() >= 3)
								moveLegal = false ;
							else
							{
								// The parity of x decides which diagonal neighbour a cell has;
								// e.g. a single piece may go from even (0,1) to (1,2), and from
								// odd (3,2) to (2,1).
								boolean even = (m.fromX & 1) == 0 ;
								int dx = m.toX - m.fromX ;
								int dy = m.toY - m.fromY ;
								// The source stack's height picks the allowed offsets, from
								// neighbour steps at height 1 up to offsets of three columns at
								// height 3.
								switch (s.size())
								{
								case 1:
										if (dy == 0 && (dx == 1 || dx == -1)
												|| even && dx == 1 && dy == 1
												|| !even && dx == -1 && dy == -1)
											break ;
										else
										moveLegal = false ;
										break ;
								case 2:
										if (dy == 0 && (dx == 2 || dx == -2)
												|| dy == 1 && (dx == 0 || dx == 2)
												|| dy == -1 && (dx == -2 || dx == 0))
											break ;
										else
										moveLegal = false ;
										break ;
								case 3:
										if (even)
										{
											if (dy == 0 && (dx == 3 || dx == -3)
													|| dy == 1 && (dx == -1 || dx == 3)
													|| dy == 2 && (dx == 1 || dx == 3)
													|| dy == -1 && (dx == -3 || dx == -1 || dx == 1))
												break ;
											else
											moveLegal = false ;
										}
										else
										{
											if (dy == 0 && (dx == 3 || dx == -3)
													|| dy == 1 && (dx == -1 || dx == 1 || dx == 3)
													|| dy == -1 && (dx == -3 || dx == 1)
													|| dy == -2 && (dx == -3 || dx == -1))
												break ;
											else
											moveLegal = false ;
										}
								// Case 3 falls through here only after an illegal step, since a legal
								// one leaves the switch; heights above 3 cannot occur.
								default:
									moveLegal = false ;
								}
							}
						}
					}
				}

				if (moveLegal)
				{
					// With animation on, moves are spaced at least 1200 ms apart so each flight
					// can finish drawing.
					long diff = System.currentTimeMillis() - lastTime;
					if (diff < 1200 && animate) {
						try { Thread.sleep(1200 - diff); } catch (InterruptedException ie) {}
					}
					lastTime = System.currentTimeMillis();
					
					getStack(m.fromX, m.fromY).pop() ;
					Stack s = getStack(m.toX, m.toY);
					
					// Landing on an opponent's top piece scores 1; an empty cell or one's own
					// piece scores nothing.
					if (!s.isEmpty()) {
						int oldTop = (Integer)s.peek();
						if (oldTop != m.player+1)
							network.clients[m.player].score += 1;
					}
					
					s.push(m.player + 1) ;
					
					// Publishing the move starts the render thread's animation of the moved piece.
					if (animate)
						Server.lastMove = m;

					// each coordinate pair is sent as one byte: (x << 3) + y
					for (int i=0; i<network.clients.length; i++) {
						try {
							if (network.clients[i].active) {
								network.clients[i].output.write((m.fromX << 3) + m.fromY);
								network.clients[i].output.write((m.toX << 3) + m.toY);
							}
						} catch (IOException ex) {
							System.err.println("Client " + network.clients[i].teamName + " failed to receive move");
							ex.printStackTrace(System.err);
						}
					}

					// Goals: player 0 reaches an even cell of row 6, player 1 the right edge x ==
					// 2*y, player 2 the left edge x == 0; any of these adds 5 and ends the match.
					if (m.player == 0 && m.toY == 6 && (m.toX & 0x1) == 0
							|| m.player == 1 && m.toX == m.toY * 2
							|| m.player == 2 && m.toX == 0) {
						network.clients[m.player].score += 5;
						break;
					}
				} else {
					System.out.println(network.clients[c].teamName + "'s turn was invalid! KICKED!");

					network.clients[c].active = false;
					// 'c' tells the client it was removed before its connection is closed.
					try { network.clients[c].output.write('c'); } catch (IOException ie) {}
					// Each removal lowers the count that keeps the turn loop running.
					alivePlayers--;
					try { network.clients[c].socket.close(); } catch (IOException ie) {}
				}
			}

			c = (c + 1) % 3 ;
		}
		
		System.out.println("\nFinal result:");
		// The highest score wins, and a tie with the current best sets -1 until a later higher
		// score replaces it; e.g. 4, 6, 6 gives winner 2 then -1, while 5, 5, 7 ends at 3.
		int best = -1;
		for (int i=0; i<3; i++) {
			int s = getScore(i);
			if (s > best) {
				best = s;
				winner = i+1;
			} else if (s == best) {
				winner = -1;
			}
			System.out.println(getName(i) + ": " + s);
		}
		
	}

	// row y of the triangular board holds 2*y+1 cells and starts at index y*y
	public final Stack getStack(int x, int y) {
		return cells[y*y+x];
	}
	
	public final Texture getTexture(int p) {
		return network.clients[p].getTexture();
	}
	
	public final boolean isActive(int p) {
		return network.clients[p].active;
	}
	
	public final String getName(int p) {
		return network.clients[p].teamName;
	}
	
	public final int getScore(int p) {
		return network.clients[p].score;
	}

}
