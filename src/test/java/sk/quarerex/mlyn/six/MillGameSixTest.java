/*
 * Tests the rules of MillGameSix through helpers that build games. position() skips placing: it
 * puts each player's pieces straight on the board and marks both phases done. play() takes, for
 * whoever is on turn, the offered movement aimed at each given point and applies it, so a game is
 * written as a list of points. snapshot() turns every compared field into text; it is used to
 * prove that unmove undoes move and that a search leaves the state alone.
 */
package sk.quarerex.mlyn.six;

import static org.junit.Assert.*;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

import sk.quarerex.mlyn.Action;
import sk.quarerex.mlyn.MillMovement;

public class MillGameSixTest {

	/** White on the outer corners and two inner points, brown on the outer midpoints and two more */
	static final int[] WHITE_CORNERS = { 0, 0, 0, 2, 0, 0, 0, 2, 0, 2, 2, 0, 0, 0, 1, 1, 0, 1 };
	/**
	 * Only five points; each test supplies brown's sixth.
	 */
	static final int[] BROWN_MIDPOINTS = { 1, 0, 0, 0, 1, 0, 2, 1, 0, 1, 2, 0, 0, 1, 1 };

	/**
	 * A position after placing: each player's pieces on the given points, the player onTurn to
	 * move
	 */
	public static MillStateSix position(int onTurn, MillPlayerSix brown, int[][]... points) {
		MillStateSix state = MillGameSix.createInitialState(
				Arrays.asList(MillGameSix.createInitialPlayer(), brown));
		for (MillPlayerSix player : state.getPlayers()) {
			// points[0] holds white's rows and points[1] brown's, indexed by player number.
			int[][] pieces = points[player.getNumber()];
			// Setting placedPieces to MAX_PIECES puts the player in the second phase even when
			// fewer pieces are alive.
			player.setPlacedPieces(MillGameSix.MAX_PIECES);
			player.setFirstPhaseDone(true);
			player.setPiecesAlive(pieces.length);
			for (int i = 0; i < pieces.length; i++) {
				player.getPieces()[i] = pieces[i];
				state.getPieces()[pieces[i][0]][pieces[i][1]][pieces[i][2]] = player.getNumber();
			}
		}
		state.setFirstPhaseDone(true);
		state.setOnTurn(onTurn);
		return state;
	}

	/** White with three pieces, brown with six that closes a line by moving (2, 1, 0) down */
	public static MillStateSix brownToMill(MillPlayerSix brown) {
		// Brown, number 1, is on turn.
		return position(1, brown, new int[][] { { 0, 2, 0 }, { 2, 2, 0 }, { 1, 2, 1 } },
				new int[][] { { 0, 0, 0 }, { 1, 0, 0 }, { 2, 1, 0 }, { 0, 1, 1 }, { 2, 0, 1 }, { 2, 2, 1 } });
	}

	/** Plays, for the player on turn each time, the movement that targets each point in turn */
	static void play(MillStateSix state, int... points) {
		for (int i = 0; i < points.length; i += 3) {
			int player = state.getCurrentPlayer();
			MillMovement found = null;
			for (MillMovement m : MillGameSix.movements(state, player, true)) {
				// The target depends on the action. Place and move aim at to. Select names a piece
				// by index, so its point is looked up. Remove's from holds the index and then x,
				// y, z.
				int[] target = m.getTo();
				if (m.getAction() == Action.select) {
					target = state.getPlayers().get(player).getPieces()[m.getFrom()[0]];
				} else if (m.getAction() == Action.remove) {
					target = Arrays.copyOfRange(m.getFrom(), 1, 4);
				}
				if (Arrays.equals(target, Arrays.copyOfRange(points, i, i + 3))) {
					// There is no break, so if more than one movement matches, the last one wins.
					found = m;
				}
			}
			assertNotNull("no movement at point " + i / 3, found);
			assertTrue(MillGameSix.move(found, state, player));
		}
	}

	public static String snapshot(MillStateSix state) {
		StringBuilder text = new StringBuilder(Arrays.deepToString(state.getPieces()));
		// Names, bot flags and levels are left out, so games with different players can still be
		// compared.
		text.append(state.getOnTurn()).append(state.isGameOver()).append(state.isFirstPhaseDone());
		for (MillPlayerSix p : state.getPlayers()) {
			text.append(Arrays.deepToString(p.getPieces())).append(p.getSelectedPiece())
					.append(p.getPiecesAlive()).append(p.getPlacedPieces()).append(p.isFirstPhaseDone())
					.append(p.isRemoving()).append(p.isWinner()).append(p.isLoser());
		}
		return text.toString();
	}

	private static List<Integer> removable(MillStateSix state) {
		List<Integer> pieces = new ArrayList<Integer>();
		// Every movement offered must be a remove; the list collects the indexes of the pieces
		// that may be removed.
		for (MillMovement m : MillGameSix.movements(state, state.getCurrentPlayer(), false)) {
			assertEquals(Action.remove, m.getAction());
			pieces.add(m.getFrom()[0]);
		}
		return pieces;
	}

	static MillStateSix newGame() {
		return MillGameSix.createInitialState(Arrays.asList(MillGameSix.createInitialPlayer(),
				MillGameSix.createInitialPlayer()));
	}

	@Test
	public void millKeepsTurnAndOffersOpponentPiecesOutsideMillsUnlessAllAreInMills() {
		// brown closes the inner bottom line; none of white's pieces is in a mill
		int[] brownMill = { 0, 0, 0, 0, 0, 1, 1, 0, 0, 1, 0, 1, 0, 2, 0, 2, 0, 1 };
		MillStateSix state = newGame();
		play(state, brownMill);
		assertEquals(1, state.getCurrentPlayer());
		assertEquals(Arrays.asList(0, 1, 2), removable(state));
		// Brown removes (0, 2, 0), white's piece 2, and the turn passes to white.
		play(state, 0, 2, 0);
		assertEquals(-1, state.getPieces()[0][2][0]);
		assertEquals(0, state.getCurrentPlayer());
		// white closes the outer bottom line while all brown's pieces stand in its mill
		play(state, 2, 0, 0);
		assertEquals(0, state.getCurrentPlayer());
		assertEquals(Arrays.asList(0, 1, 2), removable(state));

		// the same, once brown has a piece outside its mill
		state = newGame();
		play(state, brownMill);
		// Brown removes (0, 2, 0), white places (2, 2, 0), brown places (0, 2, 1), and white
		// closes the bottom line with (2, 0, 0). Only brown's piece 3, (0, 2, 1), is outside a
		// mill.
		play(state, 0, 2, 0, 2, 2, 0, 0, 2, 1, 2, 0, 0);
		assertEquals(Arrays.asList(3), removable(state));
	}

	@Test
	public void playerBlockedAfterPlacingOrLeftWithTwoPiecesLoses() {
		MillStateSix state = newGame();
		// Brown's sixth piece on (2, 0, 1) leaves white, next on turn, with no free neighbour.
		for (int i = 0; i < 18; i += 3) {
			play(state, Arrays.copyOfRange(WHITE_CORNERS, i, i + 3));
			play(state, i < 15 ? Arrays.copyOfRange(BROWN_MIDPOINTS, i, i + 3) : new int[] { 2, 0, 1 });
		}
		assertTrue(state.isGameOver());
		assertTrue(state.getPlayers().get(0).isLoser());
		assertTrue(state.getPlayers().get(1).isWinner());
		assertNull(MillGameSix.movements(state, 0, true));

		state = brownToMill(MillGameSix.createInitialPlayer());
		// Brown selects (2, 1, 0) and moves it to (2, 0, 0), closing a mill. The game goes on
		// until the removal is made.
		play(state, 2, 1, 0, 2, 0, 0);
		assertFalse(state.isGameOver());
		play(state, 0, 2, 0);
		assertEquals(2, state.getPlayers().get(0).getPiecesAlive());
		assertTrue(state.isGameOver());
		assertTrue(state.getPlayers().get(0).isLoser());
		assertTrue(state.getPlayers().get(1).isWinner());
	}

	@Test
	public void threePiecesFlyToAnyFreePoint() {
		// white's (0, 0, 0) has no free neighbour
		MillStateSix state = position(0, MillGameSix.createInitialPlayer(),
				new int[][] { { 0, 0, 0 }, { 2, 2, 0 }, { 1, 2, 1 } },
				new int[][] { { 1, 0, 0 }, { 0, 1, 0 }, { 2, 0, 1 }, { 2, 1, 1 }, { 0, 2, 1 }, { 1, 0, 1 } });
		// White selects (0, 0, 0) with three pieces; it may fly to each of the 16 - 9 = 7 free
		// points.
		play(state, 0, 0, 0);
		List<MillMovement> movements = MillGameSix.movements(state, 0, false);
		assertEquals(16 - 9, movements.size());
		for (MillMovement m : movements) {
			assertEquals(Action.move, m.getAction());
			assertEquals(-1, state.getPieces()[m.getTo()[0]][m.getTo()[1]][m.getTo()[2]]);
		}
	}

	@Test
	public void unmoveRestoresTheStateOfBeforeEachKindOfAction() {
		// Each state leaves the player on turn at a different kind of action: placing, removing
		// after brown's mill, selecting, moving after selecting (0, 1, 1), and flying with three
		// pieces after selecting (1, 2, 1).
		MillStateSix placing = newGame();
		play(placing, 0, 0, 0, 0, 0, 1);
		MillStateSix removing = brownToMill(MillGameSix.createInitialPlayer());
		play(removing, 2, 1, 0, 2, 0, 0);
		MillStateSix selecting = brownToMill(MillGameSix.createInitialPlayer());
		MillStateSix moving = brownToMill(MillGameSix.createInitialPlayer());
		play(moving, 0, 1, 1);
		MillStateSix flying = position(0, MillGameSix.createInitialPlayer(),
				new int[][] { { 0, 2, 0 }, { 2, 2, 0 }, { 1, 2, 1 } },
				new int[][] { { 0, 0, 0 }, { 1, 0, 0 }, { 2, 0, 0 }, { 0, 1, 1 } });
		play(flying, 1, 2, 1);

		for (MillStateSix state : Arrays.asList(placing, removing, selecting, moving, flying)) {
			int player = state.getCurrentPlayer();
			for (MillMovement m : MillGameSix.movements(state, player, true)) {
				String before = snapshot(state);
				MillGameSix.move(m, state, player);
				MillGameSix.unmove(m, state, player);
				assertEquals(m.getAction().toString(), before, snapshot(state));
			}
		}
	}
}
