package sk.quarerex.mlyn.activity;

import sk.quarerex.mlyn.MillMovement;

/**
 * Gets the movement that a player chose on the board.
 */
public interface MoveListener {
    void onMove(MillMovement movement, int playerNumber);
}
