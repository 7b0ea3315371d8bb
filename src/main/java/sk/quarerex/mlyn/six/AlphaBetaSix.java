/*
 * Chooses a move for one player in the six-piece mill game by depth-limited alpha-beta search.
 * bestMovement applies each candidate to the shared MillStateSix in place, scores it with min or
 * max, then undoes it, so every applied move is paired with an unmove. min and max hand over to
 * each other only when the turn passes; when the same player acts again, as with a select or a
 * removal after a mill, they recurse into themselves at the same depth. Scores found after a turn
 * change are cached in two static maps keyed by a packed board, which bestMovement clears at the
 * end of each search.
 */
package sk.quarerex.mlyn.six;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import sk.quarerex.mlyn.MillMovement;

public class AlphaBetaSix {
	private static int negativeInfinity = Integer.MIN_VALUE;
	private static int positiveInfinity = Integer.MAX_VALUE;

	/**
	 * Key and value are the same State object, which carries the score and the depth it was
	 * searched to; positions scored inside max and inside min are kept apart.
	 */
	static HashMap<State, State> scoresMax = new HashMap<State, State>(5000);
	static HashMap<State, State> scoresMin = new HashMap<State, State>(5000);
	
	/**
	 * A single move is returned without searching; otherwise the caller's list is shuffled in
	 * place and each candidate is scored from a full window.
	 */
	public static MillMovement bestMovement(MillStateSix state, List<MillMovement> moves, int playerNumber,
			int depth, boolean heuristics) {		
		if (moves.size() == 1) {
			return moves.get(0);
		}
		// Only a strictly higher score replaces the best index, so shuffling first makes the pick
		// among equal scores random.
		Collections.shuffle(moves);
		int max = negativeInfinity;
		int alpha = negativeInfinity;
		int bestMove = 0;
		int i = 0;
		int result;
		for (MillMovement move : moves) {		
			MillGameSix.move(move, state, playerNumber);
			// If the candidate left the same player on turn, the search continues as that player
			// at unchanged depth; otherwise one level is used up.
			if (state.getCurrentPlayer() == playerNumber) {
				result = max(state, negativeInfinity, positiveInfinity,
						depth, playerNumber);				
			} else {
				result = min(state, negativeInfinity, positiveInfinity,
						depth - 1, playerNumber);
			}
			if (result > alpha) {
				alpha = result;
			}
			if (result > max) {
				max = result;
				bestMove = i;
			} else if (heuristics && result == max) {
				// The tie-break sees the state with the current candidate still applied.
				MillMovement best = moves.get(bestMove);
				MillMovement betterHeuristics = getBetterHeuristics(state, best, move);
				if (betterHeuristics == move) {
					max = result;
					bestMove = i;
				}
			}
			// Every candidate starts from the same state, so this undo must run before the next
			// iteration.
			MillGameSix.unmove(move, state, playerNumber);
			i++;
		}
		scoresMax.clear();
		scoresMin.clear();
		return moves.get(bestMove);
	}
	
	/**
	 * Returns the movement, that is better acorging to rules for better heuristics
	 */
	private static MillMovement getBetterHeuristics(MillStateSix state, MillMovement move1, MillMovement move2) {
		// Prefers move2 only before both players finish placing, when both moves have a target
		// with at least three entries and move2's target, unlike move1's, has a 1 in its first or
		// second coordinate; for example move1 to {0,0,0} and move2 to {1,0,1} give move2.
		if (state.isFirstPhaseDone() || move1.getTo() == null || move1.getTo().length < 3 ||
				move2.getTo() == null || move2.getTo().length < 3 || !(move2.getTo()[0] == 1 || move2.getTo()[1] == 1)) {
			return move1;
		}
		if (move1.getTo()[0] == 1 || move1.getTo()[1] == 1) {
			return move1;
		}
		return move2;
	}

	public static int min(MillStateSix state, int alpha, int beta,
			int depth, int playerForEval) {
		int min = positiveInfinity;
		if (depth == 0) {
			// At depth 0 the adjustment is zero. At a game-over node the remaining depth is
			// added here and subtracted in max, so a sooner win scores higher and a sooner loss
			// lower: evaluation 6 with depth 3 gives 9 here and -6 gives -9 there.
			return state.evalueateFor(playerForEval) - depth;
		} else if (state.isGameOver()) {
			return state.evalueateFor(playerForEval) + depth;
		} else {
			int player = state.getCurrentPlayer();
			List<MillMovement> moves = MillGameSix.movements(state, player,
					false);
			for (MillMovement move : moves) {
				MillGameSix.move(move, state, player);

				int result = positiveInfinity;
				if (state.getCurrentPlayer() == player) {
					// At the last level a pending removal is not searched; the position is scored
					// as is, one point in the minimizer's favour, or fixed at -6 if the other side
					// already has fewer than three pieces after the placement phase.
					if (depth == 1
							&& state.getPlayers().get(player).isRemoving()) {
						result = state.evalueateFor(playerForEval) - 1; 
						if (state.getPlayers().get(1 - player).getPiecesAlive() < 3 && state.isFirstPhaseDone()) {
							result = -MillGameSix.MAX_PIECES;
						}
					} else {
						// The minimizer keeps the turn, so min recurses into itself at the same
						// depth.
						result = min(state, alpha, beta, depth, playerForEval);
					}
				} else {
					// look at cache
					if (depth > 1) {
						State st = State.fromMillState(state);
						State foundSt = scoresMin.get(st);
						boolean found = false;
						if (foundSt != null
								&& foundSt.getDepth() >= depth - 1) {
							result = foundSt.getScore();
							found = true;
						}
						if (!found) {

							result = max(state, alpha, beta, depth - 1,
									playerForEval);
							// A score at or outside the window may be a bound from a cutoff
							// below, so only one inside it is kept as exact.
							if (alpha < result && result < beta) {
								st.setScore(result);
								st.setDepth(depth - 1);
								scoresMin.put(st, st);
							}
							// Only a freshly searched result narrows beta; a cached score still
							// lowers min below.
							if (beta > result) {
								beta = result;
							}
						}
					} else {
						result = max(state, alpha, beta, depth - 1,
								playerForEval);
						if (beta > result) {
							beta = result;
						}
					}

				}
				if (result < min) {
					min = result;
				}
				MillGameSix.unmove(move, state, player);
				// cut
				if (beta <= alpha) {
					break;
				}
			}
		}
		return min;

	}

	public static int max(MillStateSix state, int alpha, int beta,
			int depth, int playerForEval) {
		int max = negativeInfinity;
		if (depth == 0) {
			// Adds nothing, since depth is zero here; the game-over branch below mirrors the depth
			// adjustment described in min.
			return state.evalueateFor(playerForEval) + depth;
		} else if (state.isGameOver()) {
			return state.evalueateFor(playerForEval) - depth;
		} else {
			int player = state.getCurrentPlayer();

			List<MillMovement> moves = MillGameSix.movements(state, player,
					false);
			for (MillMovement move : moves) {
				MillGameSix.move(move, state, player);

				int result = negativeInfinity;
				if (state.getCurrentPlayer() == player) {
					if (depth == 1
							&& state.getPlayers().get(player).isRemoving()) {
						// Mirror of the min case: one point in the maximizer's favour, or fixed at
						// 6 when the other side is already below three pieces.
						result = state.evalueateFor(playerForEval) + 1;
						if (state.getPlayers().get(1 - player).getPiecesAlive() < 3 && state.isFirstPhaseDone()) {
							result = MillGameSix.MAX_PIECES;
						}
					} else {
						result = max(state, alpha, beta, depth, playerForEval);
					}
				} else {
					// look at cache
					if (depth > 1) {
						State st = State.fromMillState(state);
						State foundSt = scoresMax.get(st);
						boolean found = false;
						if (foundSt != null
								&& foundSt.getDepth() >= depth - 1) {
							result = foundSt.getScore();
							found = true;
						}
						if (!found) {
							result = min(state, alpha, beta, depth - 1,
									playerForEval);
							if (alpha < result && result < beta) {
								st.setScore(result);
								st.setDepth(depth - 1);

								scoresMax.put(st, st);
							}
							// As in min, alpha rises only on a fresh search, not on a cache hit.
							if (alpha < result) {
								alpha = result;
							}
						}

					} else {
						result = min(state, alpha, beta, depth - 1,
								playerForEval);
						if (alpha < result) {
							alpha = result;
						}
					}
				}

				if (result > max) {
					max = result;
				}
				MillGameSix.unmove(move, state, player);
				if (beta <= alpha) {
					break;
				}
			}
		}
		return max;
	}

	/**
	 * Hash key for a position: 16 two-bit cells, the player on turn, the global first-phase flag
	 * and both placed-piece counts packed into one long.
	 */
	private static class State {

		private static final int DEPTH_SHIFT = 8;
		private static final int SCORE_MASK = 255;// = 8b

		// low 8 bits - score offset by 15, higher bits - depth
		private int scoreDepth;
		// packed board, player on turn, first phase flag and placed pieces
		long state;

		public static State fromMillState(MillStateSix millState) {
			State state = new State();

			// Each cell maps -1 to 2, so with player numbers 0 and 1 a cell fits in two bits; the
			// centre [1][1] is skipped, leaving 16 cells split nine and seven between the halves.
			long fstPart = (millState.getCurrentPlayer() << 27)
					| ((millState.isFirstPhaseDone() ? 1 : 0) << 26)
					| ((millState.getPieces()[0][0][0] == -1 ? 2
							: millState.getPieces()[0][0][0]) << 24)
					| ((millState.getPieces()[0][0][1] == -1 ? 2
							: millState.getPieces()[0][0][1]) << 22)					
					| ((millState.getPieces()[0][1][0] == -1 ? 2
							: millState.getPieces()[0][1][0]) << 18)
					| ((millState.getPieces()[0][1][1] == -1 ? 2
							: millState.getPieces()[0][1][1]) << 16)
					| ((millState.getPieces()[0][2][0] == -1 ? 2
							: millState.getPieces()[0][2][0]) << 12)
					| ((millState.getPieces()[0][2][1] == -1 ? 2
							: millState.getPieces()[0][2][1]) << 10)
					| ((millState.getPieces()[1][0][0] == -1 ? 2
							: millState.getPieces()[1][0][0]) << 6)
					| ((millState.getPieces()[1][0][1] == -1 ? 2
							: millState.getPieces()[1][0][1]) << 4)
					| (millState.getPieces()[1][2][0] == -1 ? 2
							: millState.getPieces()[1][2][0]);
			long sndPart = millState.getPlayers().get(0).getPlacedPieces() << 26
					| millState.getPlayers().get(1).getPlacedPieces() << 22
					| ((millState.getPieces()[2][0][0] == -1 ? 2
							: millState.getPieces()[2][0][0]) << 20)
					| ((millState.getPieces()[2][0][1] == -1 ? 2
							: millState.getPieces()[2][0][1]) << 18)
					| ((millState.getPieces()[2][1][0] == -1 ? 2
							: millState.getPieces()[2][1][0]) << 14)
					| ((millState.getPieces()[2][1][1] == -1 ? 2
							: millState.getPieces()[2][1][1]) << 12)
					| ((millState.getPieces()[2][2][0] == -1 ? 2
							: millState.getPieces()[2][2][0]) << 8)
					| ((millState.getPieces()[2][2][1] == -1 ? 2
							: millState.getPieces()[2][2][1]) << 6)
					| ((millState.getPieces()[1][2][1] == -1 ? 2
							: millState.getPieces()[1][2][1]) << 2);
			// The first half goes into the upper 32 bits; hashCode folds the halves back together
			// by xor.
			state.state = (fstPart << 32) | sndPart;
			return state;
		}

		public void setDepth(int depth) {
			// Keeps the low 8 score bits and replaces only the depth.
			this.scoreDepth = depth << DEPTH_SHIFT | this.scoreDepth & SCORE_MASK;
		}

		public void setScore(int score) {
			// Stores score plus 15 in the low 8 bits, so scores from -15 to 240 round-trip: -6 is
			// stored as 9 and read back as 9 - 15 = -6.
			this.scoreDepth = (scoreDepth >> DEPTH_SHIFT) << DEPTH_SHIFT | score + 15;
		}

		public int getScore() {
			return (scoreDepth & SCORE_MASK) - 15;
		}

		public int getDepth() {
			return scoreDepth >> DEPTH_SHIFT;
		}
		
		@Override
		public int hashCode() {
			return (int) (state ^ (state >>> 32));
		}
		
		@Override
		public boolean equals(Object o) {
			State other = (State) o;
			return state == other.state;			
		}
	}
}
