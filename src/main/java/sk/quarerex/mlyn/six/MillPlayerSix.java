package sk.quarerex.mlyn.six;

import sk.quarerex.mlyn.Difficulty;

/**
 * One player of the six-piece game. pieces holds a row (x, y, z) a piece in placing order, with
 * {-1, -1, -1} for a piece that is not on the board.
 */
public class MillPlayerSix {
	private int[][] pieces;
	private int selectedPiece;
	private Difficulty difficulty;
	private boolean bot;
	private int number;
	private String name;
	private int piecesAlive;
	private int placedPieces;
	private boolean firstPhaseDone;
	private boolean removing;
	private boolean loser;
	private boolean winner;

	/**
	 * Returns true if every piece of this player on the board is in a mill
	 */
	public boolean allPiecesInMills(MillStateSix state) {
		for (int[] piece : pieces) {
			if (piece[0] >= 0
					&& !MillGameSix.inMill(piece[0], piece[1], piece[2], state.getPieces())) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Returns true if this player has a move in the second phase: three pieces fly, more need a
	 * free neighbour
	 */
	public boolean canMove(MillStateSix state) {
		if (piecesAlive <= 3) {
			return true;
		}
		for (int[] piece : pieces) {
			if (piece[0] >= 0 && MillGameSix.canMove(piece[0], piece[1], piece[2], state)) {
				return true;
			}
		}
		return false;
	}

	public int[][] getPieces() {
		return pieces;
	}

	public void setPieces(int[][] pieces) {
		this.pieces = pieces;
	}

	public int getSelectedPiece() {
		return selectedPiece;
	}

	public void setSelectedPiece(int selectedPiece) {
		this.selectedPiece = selectedPiece;
	}

	public Difficulty getDifficulty() {
		return difficulty;
	}

	public void setDifficulty(Difficulty difficulty) {
		this.difficulty = difficulty;
	}

	public boolean isBot() {
		return bot;
	}

	public void setBot(boolean bot) {
		this.bot = bot;
	}

	public int getNumber() {
		return number;
	}

	public void setNumber(int number) {
		this.number = number;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getPiecesAlive() {
		return piecesAlive;
	}

	public void setPiecesAlive(int piecesAlive) {
		this.piecesAlive = piecesAlive;
	}

	public int getPlacedPieces() {
		return placedPieces;
	}

	public void setPlacedPieces(int placedPieces) {
		this.placedPieces = placedPieces;
	}

	public boolean isFirstPhaseDone() {
		return firstPhaseDone;
	}

	public void setFirstPhaseDone(boolean firstPhaseDone) {
		this.firstPhaseDone = firstPhaseDone;
	}

	public boolean isRemoving() {
		return removing;
	}

	public void setRemoving(boolean removing) {
		this.removing = removing;
	}

	public boolean isLoser() {
		return loser;
	}

	public void setLoser(boolean loser) {
		this.loser = loser;
	}

	public boolean isWinner() {
		return winner;
	}

	public void setWinner(boolean winner) {
		this.winner = winner;
	}
}
