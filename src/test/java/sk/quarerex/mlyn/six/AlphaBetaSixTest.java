/*
 * Checks AlphaBetaSix on real games from MillGameSix. The first test checks that a search leaves
 * the state it was given unchanged and that the hard computer finds the line that wins. The second
 * checks that max at depth 4 scores a position as the best of min at depth 3 over each of its
 * moves.
 */
package sk.quarerex.mlyn.six;

import static org.junit.Assert.*;

import org.junit.Test;

import sk.quarerex.mlyn.Difficulty;
import sk.quarerex.mlyn.MillMovement;

public class AlphaBetaSixTest {

	@Test
	public void takesTheMillThatWinsAndLeavesTheStateAsItFoundIt() {
		MillStateSix state = MillGameSixTest.brownToMill(MillGameSix.createInitialBot());
		// Brown stays on turn through select, move and remove, so the loop runs until the mill has
		// been used.
		while (state.getCurrentPlayer() == 1) {
			String before = MillGameSixTest.snapshot(state);
			MillMovement best = AlphaBetaSix.bestMovement(state, MillGameSix.movements(state, 1, false), 1,
					Difficulty.hard.getDepth(), true);
			// The search applies and undoes movements on the same state, so the state must be
			// exactly as before once it returns.
			assertEquals(before, MillGameSixTest.snapshot(state));
			MillGameSix.move(best, state, 1);
		}
		assertTrue(state.isGameOver());
		assertTrue(state.getPlayers().get(1).isWinner());
	}

	@Test
	public void scoresAPositionAsTheBestOfItsMovesSearchedEachAlone() {
		// brown to place against white's two open lines; no place of brown's makes a mill
		MillStateSix state = MillGameSixTest.newGame();
		MillGameSixTest.play(state, 2, 1, 0, 2, 1, 1, 2, 2, 0, 0, 1, 1, 0, 0, 0, 1, 2, 1, 1, 2, 0);
		int best = Integer.MIN_VALUE;
		for (MillMovement m : MillGameSix.movements(state, 1, false)) {
			MillGameSix.move(m, state, 1);
			best = Math.max(best, AlphaBetaSix.min(state, Integer.MIN_VALUE, Integer.MAX_VALUE, 3, 1));
			MillGameSix.unmove(m, state, 1);
			// The score tables are static and shared, so they are cleared after each move; each
			// move is then searched without scores left by the others.
			AlphaBetaSix.scoresMax.clear();
			AlphaBetaSix.scoresMin.clear();
		}
		assertEquals(best, AlphaBetaSix.max(state, Integer.MIN_VALUE, Integer.MAX_VALUE, 4, 1));
	}
}
