package sk.quarerex.mlyn;

/**
 * One action of a player. from and to hold the coordinates (x, y, z) of a point, except for
 * select and remove, whose from starts with the index of the piece.
 */
public class MillMovement {
	private Action action;
	private int[] from;
	private int[] to;

	public Action getAction() {
		return action;
	}

	public void setAction(Action action) {
		this.action = action;
	}

	public int[] getFrom() {
		return from;
	}

	public void setFrom(int[] from) {
		this.from = from;
	}

	public int[] getTo() {
		return to;
	}

	public void setTo(int[] to) {
		this.to = to;
	}
}
