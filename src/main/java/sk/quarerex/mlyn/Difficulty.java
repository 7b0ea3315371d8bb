package sk.quarerex.mlyn;

/**
 * Who plays: not_bot for a person, else the computer's level, which gives the depth of its search.
 */
public enum Difficulty {
	not_bot(0), easy(2), medium(4), hard(6);

	private final int depth;

	private Difficulty(int depth) {
		this.depth = depth;
	}

	public int getDepth() {
		return depth;
	}
}
