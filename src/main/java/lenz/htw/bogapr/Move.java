package lenz.htw.bogapr;

public class Move
{
	public int fromX, fromY, toX, toY ;

	/**
	 * A step from cell (fx, fy) to cell (tx, ty); x is the cell within row y.
	 */
	public Move(int fx, int fy, int tx, int ty) {
		fromX = fx;
		fromY = fy;
		toX = tx;
		toY = ty;
	}

	@Override
	public String toString() {
		// GameTest compares moves through this text, as Move does not override equals.
		return "(" + fromX + "," + fromY + ") -> (" + toX + "," + toY + ")";
	}
}
