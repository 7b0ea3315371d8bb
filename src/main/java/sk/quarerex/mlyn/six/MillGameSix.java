package sk.quarerex.mlyn.six;

import java.util.ArrayList;
import java.util.List;

import sk.quarerex.mlyn.Action;
import sk.quarerex.mlyn.Difficulty;
import sk.quarerex.mlyn.MillMovement;

/**
 * Rules of the six-piece game. The board is pieces[x][y][z], with x and y in 0..2 and z 0 or 1 for
 * the two squares. A cell holds the owner's number, or -1 when empty. The opponent is always 1 -
 * number, so exactly two players, 0 and 1, are assumed.
 */
public class MillGameSix {
	
	public static final int MAX_PIECES = 6;

	/**
	 * Returns list of all posible movements from given state for player with
	 * given number
	 */
	public static List<MillMovement> movements(MillStateSix state,
			int playerNumber, boolean canReselect) {
		// Null for a missing state or a finished game. An empty list when it is not this player's
		// turn.
		if (state == null) {
			return null;
		}
		if (state.isGameOver()) {
			return null;
		}
		List<MillMovement> movements = new ArrayList<MillMovement>();
		MillMovement movement;
		if (state.getCurrentPlayer() == playerNumber) {
			MillPlayerSix player = state.getPlayers().get(playerNumber);

			MillPlayerSix opponent = state.getPlayers().get(1 - playerNumber);

			// A pending removal blocks all other actions. Pieces in a mill are protected unless
			// every opponent piece is in one. The four-element from holds the slot index and then
			// the cell, which unmove uses to put the piece back.
			if (player.isRemoving()) {// get all open enemy piece for removing
				boolean oponentHasAllInMills = opponent.allPiecesInMills(state);
				for (int i = 0; i < opponent.getPieces().length; i++) {
					int[] coords = opponent.getPieces()[i];
					// A negative first coordinate marks a slot that is unplaced or removed.
					if (coords[0] >= 0
							&& (oponentHasAllInMills || !inMill(coords[0],
									coords[1], coords[2], state.getPieces()))) {
						movement = new MillMovement();
						movement.setAction(Action.remove);
						int[] from = { i, coords[0], coords[1], coords[2] };
						movement.setFrom(from);
						movements.add(movement);
					}
				}
			} else {
				if (player.isFirstPhaseDone()) {
					// canReselect also offers selects while a piece is already chosen, so the list
					// can mix select and move actions. A select's from holds the piece's slot and
					// then the slot selected before, which unmove puts back.
					if (player.getSelectedPiece() < 0 || canReselect) {// not selected
																// piece
						int[][] pieces = player.getPieces();
						for (int i = 0; i < pieces.length; i++) {
							if (pieces[i][0] >= 0
									&& (canMove(pieces[i][0], pieces[i][1],
											pieces[i][2], state) || player
											.getPiecesAlive() <= 3)) {
								movement = new MillMovement();
								movement.setAction(Action.select);
								int[] from = { i, player.getSelectedPiece() };
								movement.setFrom(from);
								movements.add(movement);
							}
						}
					}
					if (player.getSelectedPiece() >= 0) {// get all movements
															// for selected
															// piece
						int[] coords = player.getPieces()[player
								.getSelectedPiece()];
						int[][][] pieces = state.getPieces();
						if (player.getPiecesAlive() > 3) {

							// Points with x or y equal to 1 are side midpoints, the only points
							// linked between the two squares along z.
							if (coords[0] == 1 || coords[1] == 1) {// get all
																	// horizontal
																	// and
																	// vertical
																	// boxes
								if (coords[2] > 0
										&& pieces[coords[0]][coords[1]][coords[2] - 1] == -1) {// box
																								// down
																								// is
																								// free
									movement = new MillMovement();
									movement.setAction(Action.move);
									movement.setFrom(coords);
									int[] to = { coords[0], coords[1],
											coords[2] - 1 };
									movement.setTo(to);
									movements.add(movement);
								}
								if (coords[2] < 1
										&& pieces[coords[0]][coords[1]][coords[2] + 1] == -1) {// box
																								// up
																								// is
																								// free
									movement = new MillMovement();
									movement.setAction(Action.move);
									movement.setFrom(coords);
									int[] to = { coords[0], coords[1],
											coords[2] + 1 };
									movement.setTo(to);
									movements.add(movement);
								}
							}
							// Neighbours along x exist only on sides where y is 0 or 2.
							if (coords[1] != 1) {// not in horizontal boxes
								if (coords[0] < 2 && coords[1] != 1
										&& pieces[coords[0] + 1][coords[1]][coords[2]] == -1) {// box
																							// to
																							// right
																							// is
																							// free
									movement = new MillMovement();
									movement.setAction(Action.move);
									movement.setFrom(coords);
									int[] to = { coords[0] + 1, coords[1],
											coords[2] };
									movement.setTo(to);
									movements.add(movement);
								}
								if (coords[0] > 0 && coords[1] != 1
										&& pieces[coords[0] - 1][coords[1]][coords[2]] == -1) {// box
																								// to
																								// left
																								// is
																								// free
									movement = new MillMovement();
									movement.setAction(Action.move);
									movement.setFrom(coords);
									int[] to = { coords[0] - 1, coords[1],
											coords[2] };
									movement.setTo(to);
									movements.add(movement);
								}
							}
							// Neighbours along y exist only on sides where x is 0 or 2.
							if (coords[0] != 1) {// not in vertical boxes
								if (coords[1] < 2 && coords[0] != 1
										&& pieces[coords[0]][coords[1] + 1][coords[2]] == -1) {// box
																								// to
																								// up
																								// is
																								// free
									movement = new MillMovement();
									movement.setAction(Action.move);
									movement.setFrom(coords);
									int[] to = { coords[0], coords[1] + 1,
											coords[2] };
									movement.setTo(to);
									movements.add(movement);
								}
								if (coords[1] > 0 && coords[0] != 1
										&& pieces[coords[0]][coords[1] - 1][coords[2]] == -1) {// box
																								// to
																								// down
																								// is
																								// free
									movement = new MillMovement();
									movement.setAction(Action.move);
									movement.setFrom(coords);
									int[] to = { coords[0], coords[1] - 1,
											coords[2] };
									movement.setTo(to);
									movements.add(movement);
								}
							}
						} else {// get all free boxes for flying pieces
							// A flying piece may go to any empty point except the centre cell.
							for (int i = 0; i < 3; i++) {
								for (int j = 0; j < 3; j++) {
									if (i != 1 || j != 1) {
										for (int k = 0; k < 2; k++) {
											if (state.getPieces()[i][j][k] == -1) {// box
																					// is
																					// free
												movement = new MillMovement();
												movement.setAction(Action.move);
												int[] to = { i, j, k };
												movement.setTo(to);
												movement.setFrom(coords);
												movements.add(movement);
											}
										}
									}
								}
							}
						}
					}

				} else {// get all free boxes from state
					// Placement targets every empty point. The centre [1][1] is skipped, so no
					// action here ever fills it.
					for (int i = 0; i < 3; i++) {
						for (int j = 0; j < 3; j++) {
							if (i != 1 || j != 1) {
								for (int k = 0; k < 2; k++) {
									if (state.getPieces()[i][j][k] == -1) {// box
																			// is
																			// free
										movement = new MillMovement();
										movement.setAction(Action.place);
										int[] to = { i, j, k };
										movement.setTo(to);
										movements.add(movement);
									}
								}
							}
						}
					}
				}
			}
		}
		return movements;

	}

	/**
	 * Returns true if selected piece can move
	 */
	public static boolean canMove(int x, int y, int z, MillStateSix state) {
		int[][][] pieces = state.getPieces();
		// A piece can move if any adjacent point is empty: along z from a midpoint, along y when x
		// is 0 or 2, along x when y is 0 or 2. Each index is bounds-checked before the neighbour
		// is read.
		return // its in middle line
		((x == 1 || y == 1) &&
				// down is free...
				((z > 0 && pieces[x][y][z - 1] < 0) ||
				// ...or up
				(z < 1 && pieces[x][y][z + 1] < 0))) || (
				// its on even side so can move to up and down
				(x % 2 == 0 && ((y > 0 && pieces[x][y - 1][z] < 0) || (y < 2 && pieces[x][y + 1][z] < 0)) ||
				// pieces is on odd side so can move to side left or right
				(y % 2 == 0 && ((x > 0 && pieces[x - 1][y][z] < 0) || (x < 2 && pieces[x + 1][y][z] < 0))))	
				);
	}

	/**
	 * Returns true if specified piece is in row
	 */
	public static boolean inMill(int i, int j, int k, int[][][] pieces) {
		// Checks the lines along x and along y through the cell on the same square. The caller
		// must pass an occupied cell: a line through the centre never matches 0 or 1, since the
		// centre stays -1, but it would match an empty cell.
		int player = pieces[i][j][k];
		return
		// plus is in left-right line
		(pieces[0][j][k] == player && pieces[1][j][k] == player && pieces[2][j][k] == player) ||
		// plus is in up-down line
		(pieces[i][0][k] == player && pieces[i][1][k] == player && pieces[i][2][k] == player);
	}

	/**
	 * Moves game with given movement. Modifies given state
	 * 
	 * @return False if error has occurred
	 */
	public static boolean move(MillMovement move, MillStateSix state,
			int playerNumber) {
		// Nothing is changed when it is not this player's turn or the move is null.
		if (state.getCurrentPlayer() != playerNumber || move == null) {
			return false;
		}
		MillPlayerSix player = state.getPlayers().get(playerNumber);
		MillPlayerSix opponent = state.getPlayers().get(1 - playerNumber);

		int piece = 0;
		int[] from;
		int[] to;
		int[] newTo;
		switch (move.getAction()) {
		case place:
			to = move.getTo();

			state.getPieces()[to[0]][to[1]][to[2]] = playerNumber;// place new
																	// piece
			newTo = new int[] { to[0], to[1], to[2] };
			// Slots fill in placing order, so undoing a place clears slot placedPieces - 1.
			player.getPieces()[player.getPlacedPieces()] = newTo;
			player.setPiecesAlive(player.getPiecesAlive() + 1);// increase
																// number of
																// alive pieces
			player.setPlacedPieces(player.getPlacedPieces() + 1);// increaise
																	// number of
																	// pleased
																	// piece
			if (player.getPlacedPieces() == MAX_PIECES) {// end of the first
															// phase for
															// player
				player.setFirstPhaseDone(true);
				if (opponent.isFirstPhaseDone()) {// end of the first phase for
													// both players
					state.setFirstPhaseDone(true);
				}
			}
			// A mill keeps the turn with this player and sets removing. The turn passes only after
			// the remove.
			if (inMill(to[0], to[1], to[2], state.getPieces())) {// mill is
																	// created -
																	// remove
																	// opponent
																	// piece
				player.setRemoving(true);
			} else {
				// A blocked opponent loses, but only once they have finished placing.
				if (opponent.isFirstPhaseDone() && !opponent.canMove(state)) {// opponent
																				// has
																				// no
																				// movements
																				// -
																				// he
																				// lost
																				// -
																				// game
																				// over
					opponent.setLoser(true);
					player.setWinner(true);
					state.setGameOver(true);
				}
				state.setOnTurn(1 - playerNumber);
			}
			break;
		case move:
			from = move.getFrom();
			to = move.getTo();
			state.getPieces()[from[0]][from[1]][from[2]] = -1;// clear
																// old
																// place
			state.getPieces()[to[0]][to[1]][to[2]] = playerNumber;// set new
																	// place
			newTo = new int[] { to[0], to[1], to[2] };
			// Requires an earlier select. The chosen slot gets the new cell and the selection is
			// cleared.
			player.getPieces()[player.getSelectedPiece()] = newTo;
			player.setSelectedPiece(-1);
			if (inMill(to[0], to[1], to[2], state.getPieces())) {// mill is
																	// created -
																	// remove
																	// opponent
																	// piece
				player.setRemoving(true);
			} else {
				if (opponent.isFirstPhaseDone() && !opponent.canMove(state)) {// opponent
																				// has
																				// no
																				// movements
																				// -
																				// he
																				// lost
																				// -
																				// game
																				// over
					opponent.setLoser(true);
					player.setWinner(true);
					state.setGameOver(true);
				}
				state.setOnTurn(1 - playerNumber);
			}
			break;
		case select:
			piece = move.getFrom()[0];
			player.setSelectedPiece(piece);
			break;
		case remove:
			piece = move.getFrom()[0];
			player.setRemoving(false);
			opponent.setPiecesAlive(opponent.getPiecesAlive() - 1);
			// Losing by having fewer than three pieces applies only after the opponent has
			// finished placing.
			if (opponent.isFirstPhaseDone()
					&& opponent.getPiecesAlive() < 3) {// opponent has less
														// than 3 pieces - he
														// lost - game over
				opponent.setLoser(true);
				player.setWinner(true);
				state.setGameOver(true);
			}
			// The slot's cell is read before the slot is overwritten. The blocked check below then
			// runs on the board without the removed piece.
			from = opponent.getPieces()[piece];
			state.getPieces()[from[0]][from[1]][from[2]] = -1;// clear
																// old
																// place
			opponent.getPieces()[piece] = new int[] { -1, -1, -1 };// remove
																	// piece
			if (opponent.isFirstPhaseDone() && !opponent.canMove(state)) {// opponent
																			// has
																			// no
																			// movements
																			// -
																			// he
																			// lost
																			// -
																			// game
																			// over
				opponent.setLoser(true);
				player.setWinner(true);
				state.setGameOver(true);
			}
			state.setOnTurn(1 - playerNumber);
			break;

		}
		return true;
	}

	/**
	 * Creates initial state for game
	 * 
	 * @param players
	 *            - list of joined players
	 */
	public static MillStateSix createInitialState(List<MillPlayerSix> players) {
		MillStateSix state = new MillStateSix();

		// Player numbers equal list positions.
		for (int i = 0; i < players.size(); i++) {// set player num according to
													// their index
			players.get(i).setNumber(i);
		}
		int[][][] pieces = { { { -1, -1 }, { -1, -1 }, { -1, -1 } },
				{ { -1, -1 }, { -1, -1 }, { -1, -1 } },
				{ { -1, -1 }, { -1, -1 }, { -1, -1 } } };// prepare empty
															// board
		state.setPlayers(players);
		state.setPieces(pieces);
		state.setOnTurn(0);
		
		return state;
	}

	/**
	 * Creates initial state for player
	 */
	public static MillPlayerSix createInitialPlayer() {
		MillPlayerSix player = new MillPlayerSix();
		// One slot per piece, MAX_PIECES in all. {-1, -1, -1} marks a piece not on the board.
		int[][] pieces = { { -1, -1, -1 }, { -1, -1, -1 }, { -1, -1, -1 },
				{ -1, -1, -1 }, { -1, -1, -1 }, { -1, -1, -1 } };// prepare
																	// empty
																	// pieces
		player.setPieces(pieces);
		player.setSelectedPiece(-1);
		player.setDifficulty(Difficulty.not_bot);
		return player;
	}

	/**
	 * Creates initial state for bot
	 */
	public static MillPlayerSix createInitialBot() {
		MillPlayerSix player = new MillPlayerSix();
		int[][] pieces = { { -1, -1, -1 }, { -1, -1, -1 }, { -1, -1, -1 },
				{ -1, -1, -1 }, { -1, -1, -1 }, { -1, -1, -1 } };// prepare
																	// empty
																	// pieces
		player.setPieces(pieces);
		player.setBot(true);
		player.setSelectedPiece(-1);
		return player;
	}

	/**
	 * Undoes move for the same player. Flags are set to fixed values, not saved ones, except the
	 * selection that a select replaced, which the select carries. Each fixed value matches
	 * what held before that action could be applied, since moves are only generated while the game
	 * is not over.
	 */
	public static void unmove(MillMovement move, MillStateSix state,
			int playerNumber) {
		MillPlayerSix player = state.getPlayers().get(playerNumber);
		MillPlayerSix opponent = state.getPlayers().get(1 - playerNumber);

		switch (move.getAction()) {
		case place:
			player.setRemoving(false);
			player.setFirstPhaseDone(false);
			opponent.setLoser(false);
			player.setWinner(false);
			state.setFirstPhaseDone(false);
			state.setGameOver(false);
			state.setOnTurn(playerNumber);

			int[] to = move.getTo();
			// The placed piece is always in the last filled slot.
			state.getPieces()[to[0]][to[1]][to[2]] = -1;// unset
														// from
														// place
			player.getPieces()[player.getPlacedPieces() - 1] = new int[] { -1,
					-1, -1 };
			player.setPiecesAlive(player.getPiecesAlive() - 1);
			player.setPlacedPieces(player.getPlacedPieces() - 1);
			break;
		case move:
			int[] from = move.getFrom();
			to = move.getTo();
			state.getPieces()[from[0]][from[1]][from[2]] = playerNumber;// reset
																		// old
																		// place
			state.getPieces()[to[0]][to[1]][to[2]] = -1;// clear
														// new
														// place
			for (int i = 0; i < player.getPieces().length; i++) {
				// The moved piece is found by its new cell and reselected, which returns to the
				// state right after its select. A following undo of that select then restores the
				// selection before it.
				int[] coords = player.getPieces()[i];
				if (coords[0] == to[0] && coords[1] == to[1]
						&& coords[2] == to[2]) {
					int[] newTo = { from[0], from[1], from[2] };
					player.getPieces()[i] = newTo;
					player.setSelectedPiece(i);
				}
			}
			player.setRemoving(false);
			player.setWinner(false);
			opponent.setLoser(false);
			state.setGameOver(false);
			state.setOnTurn(playerNumber);
			break;
		case select:
			player.setSelectedPiece(move.getFrom()[1]);
			break;
		case remove:
			from = move.getFrom();

			// Removing goes back to true because it is what allowed the removal. The four-element
			// from restores the slot and puts the opponent's number back on the cell.
			player.setRemoving(true);
			opponent.setLoser(false);
			player.setWinner(false);
			state.setGameOver(false);
			opponent.setPiecesAlive(opponent.getPiecesAlive() + 1);

			int piece = from[0];
			int[] newFrom = { from[1], from[2], from[3] };
			opponent.getPieces()[piece] = newFrom;

			state.getPieces()[from[1]][from[2]][from[3]] = 1 - playerNumber;
			state.setOnTurn(playerNumber);
			break;
		}
	}
}
