package sk.quarerex.mlyn.six;

import java.util.List;

/**
 * State of one six-piece game: the board (see {@link MillGameSix}), both players and whose turn
 * it is.
 */
public class MillStateSix {
	private int[][][] pieces;
	private List<MillPlayerSix> players;
	private int onTurn;
	private boolean gameOver;
	private boolean firstPhaseDone;

	/**
	 * Score of the position for the given player: MAX_PIECES for a won game, -MAX_PIECES for a
	 * lost one, else the pieces this player still has in play (placed or to place) less the
	 * opponent's.
	 */
	public int evalueateFor(int playerNumber) {
		MillPlayerSix player = players.get(playerNumber);
		MillPlayerSix opponent = players.get(1 - playerNumber);
		if (player.isWinner()) {
			return MillGameSix.MAX_PIECES;
		}
		if (player.isLoser()) {
			return -MillGameSix.MAX_PIECES;
		}
		return player.getPiecesAlive() - player.getPlacedPieces()
				- (opponent.getPiecesAlive() - opponent.getPlacedPieces());
	}

	/**
	 * @return number of the player on turn
	 */
	public int getCurrentPlayer() {
		return onTurn;
	}

	public int[][][] getPieces() {
		return pieces;
	}

	public void setPieces(int[][][] pieces) {
		this.pieces = pieces;
	}

	public List<MillPlayerSix> getPlayers() {
		return players;
	}

	public void setPlayers(List<MillPlayerSix> players) {
		this.players = players;
	}

	public int getOnTurn() {
		return onTurn;
	}

	public void setOnTurn(int onTurn) {
		this.onTurn = onTurn;
	}

	public boolean isGameOver() {
		return gameOver;
	}

	public void setGameOver(boolean gameOver) {
		this.gameOver = gameOver;
	}

	public boolean isFirstPhaseDone() {
		return firstPhaseDone;
	}

	public void setFirstPhaseDone(boolean firstPhaseDone) {
		this.firstPhaseDone = firstPhaseDone;
	}
}
