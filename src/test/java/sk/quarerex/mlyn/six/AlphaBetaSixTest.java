package sk.quarerex.mlyn.six;

import static org.junit.Assert.*;

import org.junit.Test;

import sk.quarerex.mlyn.Difficulty;
import sk.quarerex.mlyn.MillMovement;

public class AlphaBetaSixTest {

	@Test
	public void takesTheMillThatWinsAndLeavesTheStateAsItFoundIt() {
		MillStateSix state = MillGameSixTest.brownToMill(MillGameSix.createInitialBot());
		while (state.getCurrentPlayer() == 1) {
			String before = MillGameSixTest.snapshot(state);
			MillMovement best = AlphaBetaSix.bestMovement(state, MillGameSix.movements(state, 1, false), 1,
					Difficulty.hard.getDepth(), true);
			assertEquals(before, MillGameSixTest.snapshot(state));
			MillGameSix.move(best, state, 1);
		}
		assertTrue(state.isGameOver());
		assertTrue(state.getPlayers().get(1).isWinner());
	}
}
