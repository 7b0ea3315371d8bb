/*
 * Runs a six-piece mill game on screen. onCreate takes the saved state or, when there is none,
 * starts a game against the easy computer, and every change then goes through play(). A touch
 * reaches onMove through the view's listener; onMove applies the movement to the shared state and
 * calls play(). play() lets the computer act while it is on turn, saves, and gives the view the
 * state and the movements it may offer before redrawing. The options menu holds one item per
 * Difficulty, with the ordinal as its id, so picking an item starts a new game at that level.
 */
package sk.quarerex.mlyn.activity.six;

import android.app.Activity;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import java.util.ArrayList;
import java.util.List;

import sk.quarerex.mlyn.Difficulty;
import sk.quarerex.mlyn.MillMovement;
import sk.quarerex.mlyn.R;
import sk.quarerex.mlyn.activity.MoveListener;
import sk.quarerex.mlyn.six.AlphaBetaSix;
import sk.quarerex.mlyn.six.MillGameSix;
import sk.quarerex.mlyn.six.MillPlayerSix;
import sk.quarerex.mlyn.six.MillStateSix;

/**
 * The game of six pieces: shows the board, passes the players' movements to the rules, lets the
 * computer answer and saves each move.
 */
public class ActivityGameSix extends Activity implements MoveListener {

    private MillStateSix state;
    private CanvasViewGameSix view;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_game_six);
        view = findViewById(R.id.game_six);
        view.setMoveListener(this);

        // A null state means there is no game to resume; a restored game goes through play()
        // first, so a computer on turn answers at once.
        state = SaveSix.state(this);
        if (state == null) {
            newGame(Difficulty.easy);
        } else {
            play();
        }
    }

    /**
     * Starts a game of a person against the computer at the given level, or against another
     * person for not_bot
     */
    private void newGame(Difficulty difficulty) {
        // Only the second player can be the computer; the first in the list, number 0, is always a
        // person.
        MillPlayerSix second;
        if (difficulty == Difficulty.not_bot) {
            second = MillGameSix.createInitialPlayer();
            second.setName(getString(R.string.player_two));
        } else {
            second = MillGameSix.createInitialBot();
            second.setDifficulty(difficulty);
            second.setName(getString(R.string.computer));
        }
        List<MillPlayerSix> players = new ArrayList<MillPlayerSix>();
        players.add(MillGameSix.createInitialPlayer());
        players.get(0).setName(getString(R.string.player_one));
        players.add(second);
        state = MillGameSix.createInitialState(players);
        play();
    }

    @Override
    public void onMove(MillMovement movement, int playerNumber) {
        // The movement chosen on the view is applied for playerNumber, and then play() lets the
        // computer answer and refreshes the view.
        MillGameSix.move(movement, state, playerNumber);
        play();
    }

    /**
     * Lets the computer act while it is on turn, saves the game and shows it with the movements
     * of the player on turn
     */
    private void play() {
        MillPlayerSix player = state.getPlayers().get(state.getCurrentPlayer());
        // This is a loop because the computer can act several times in a row, for example select,
        // then move, then remove after a mill. It stops at game over or when a person is on turn.
        while (!state.isGameOver() && player.isBot()) {
            Difficulty difficulty = player.getDifficulty();
            // The search depth comes from the level: 2, 4 or 6. The last argument is false only
            // for easy.
            MillMovement movement = AlphaBetaSix.bestMovement(state,
                    MillGameSix.movements(state, player.getNumber(), false), player.getNumber(),
                    difficulty.getDepth(), difficulty != Difficulty.easy);
            MillGameSix.move(movement, state, player.getNumber());
            player = state.getPlayers().get(state.getCurrentPlayer());
        }
        // The game is saved on each call, so the stored game already holds the computer's answers.
        SaveSix.save(this, state);
        view.setState(state);
        view.setMovements(MillGameSix.movements(state, state.getCurrentPlayer(), true));
        view.invalidate();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        String[] labels = getResources().getStringArray(R.array.new_game);
        for (Difficulty difficulty : Difficulty.values()) {
            // Each item's id is the level's ordinal, and its label is the entry at that index. The
            // new_game array therefore needs one label per Difficulty, in declaration order:
            // not_bot at 0, then easy, medium and hard.
            menu.add(Menu.NONE, difficulty.ordinal(), Menu.NONE, labels[difficulty.ordinal()]);
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Ids come only from the items added in onCreateOptionsMenu, so each one is a valid
        // ordinal.
        newGame(Difficulty.values()[item.getItemId()]);
        return true;
    }
}
