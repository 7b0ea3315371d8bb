package sk.quarerex.mlyn;

/**
 * Kind of a {@link MillMovement}: placing a new piece, choosing an own piece, moving the chosen
 * piece, or removing an opponent's piece after a mill.
 */
public enum Action {
	place, move, select, remove
}
