/*
 * Pairs a move with its 0-based player and the animation angle used to draw it.
 */
package lenz.htw.bogapr;

public final class AnimatedMove extends Move
{
	public int player ;
	public float	progress ;

	public AnimatedMove(int p, int fx, int fy, int tx, int ty) {
		super(fx, fy, tx, ty);
		player = p;
	}
}
