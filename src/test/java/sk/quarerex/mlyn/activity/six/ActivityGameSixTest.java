/*
 * Drives ActivityGameSix under Robolectric through touches and the options menu, then checks the
 * state, the movements the view offers and what it draws. startApp builds a new activity, which
 * takes its game from SaveSix; tests that call it again therefore see what was saved, not the
 * object they held. touch turns board points into pixels through the view's own private xyzToXy.
 * placeAll starts a game for two people, so that both colours are placed by touches.
 */
package sk.quarerex.mlyn.activity.six;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;
import android.view.Menu;
import android.view.MotionEvent;

import java.lang.reflect.Method;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLegacyCanvas;

import sk.quarerex.mlyn.Action;
import sk.quarerex.mlyn.Difficulty;
import sk.quarerex.mlyn.MillMovement;
import sk.quarerex.mlyn.R;
import sk.quarerex.mlyn.six.MillGameSix;
import sk.quarerex.mlyn.six.MillGameSixTest;
import sk.quarerex.mlyn.six.MillPlayerSix;
import sk.quarerex.mlyn.six.MillStateSix;

/** The game as it is played from the launcher activity, by touches and the options menu */
@RunWith(RobolectricTestRunner.class)
public class ActivityGameSixTest {

    /** A game after placing where white's (0, 2, 1) and (1, 0, 1) can move, and only those */
    private static final int[] WHITE_MOVABLE = { 0, 0, 0, 2, 0, 0, 0, 2, 0, 2, 2, 0, 0, 2, 1, 1, 0, 1 };
    /**
     * Brown's answers to WHITE_MOVABLE, placed alternately with it. Like every point list here,
     * each three ints are one (x, y, z).
     */
    private static final int[] BROWN_MOVABLE = { 1, 0, 0, 0, 1, 0, 2, 1, 0, 1, 2, 0, 0, 1, 1, 2, 2, 1 };

    private final Context context = RuntimeEnvironment.getApplication();
    private CanvasViewGameSix view;

    @Before
    public void start() {
        SaveSix.save(context, null);
        startApp();
    }

    private void startApp() {
        // setup() takes the activity through create, start and resume, so onCreate has already
        // loaded or begun a game before the view is taken.
        view = Robolectric.buildActivity(ActivityGameSix.class).setup().get().findViewById(R.id.game_six);
    }

    private MillStateSix state() {
        return view.getState();
    }

    /** Touches the points (x, y, z) one after another where the view draws them */
    private void touch(int... points) throws Exception {
        // Using the view's own mapping makes each touch land where the point is drawn, whatever
        // the window size.
        Method xyzToXy = CanvasViewGameSix.class.getDeclaredMethod("xyzToXy", int.class, int.class, int.class);
        xyzToXy.setAccessible(true);
        for (int i = 0; i < points.length; i += 3) {
            Point xy = (Point) xyzToXy.invoke(view, points[i], points[i + 1], points[i + 2]);
            // One ACTION_DOWN per point is all the view needs to act in these tests.
            view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, xy.x, xy.y, 0));
        }
    }

    /** Chooses the item of the options menu: 0 for two players, then the computer's levels */
    private void newGame(int item) {
        ActivityGameSix activity = (ActivityGameSix) view.getContext();
        Menu menu = shadowOf(activity).getOptionsMenu();
        // The handler is called directly with the item at index item. Items are added in
        // Difficulty order, so the index equals the level's ordinal.
        activity.onOptionsItemSelected(menu.getItem(item));
    }

    private ShadowLegacyCanvas draw() {
        // The bitmap matches the view's size; the shadow records each draw call so that circles,
        // texts and bitmaps can be checked.
        Canvas canvas = new Canvas(Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888));
        view.draw(canvas);
        return (ShadowLegacyCanvas) shadowOf(canvas);
    }

    /** Places the pieces of a game for two: white's and brown's in turn */
    private void placeAll(int[] white, int[] brown) throws Exception {
        // Player 0, white, is on turn first, so white and brown alternate. Six pairs of points use
        // up all pieces.
        newGame(0);
        for (int i = 0; i < white.length; i += 3) {
            touch(Arrays.copyOfRange(white, i, i + 3));
            touch(Arrays.copyOfRange(brown, i, i + 3));
        }
    }

    @Test
    public void startShowsBoardPanelsAndRingsOnFreePoints() {
        ShadowLegacyCanvas canvas = draw();
        // One ring for each of the board's 16 points, all of them free at the start.
        assertEquals(16, canvas.getCirclePaintHistoryCount());
        // Each panel shows a name and then the pieces left to place: 6 at the start.
        String[] texts = { "Player 1", "6", "Computer", "6" };
        for (int i = 0; i < texts.length; i++) {
            assertEquals(texts[i], canvas.getDrawnTextEvent(i).text);
        }
        // the white panel below the board, left, in the default 320x414 window
        assertTrue(canvas.getDescription().contains("Bitmap (155 x 89) at (5,325)"));
    }

    @Test
    public void touchOnRingedPointPlacesAndPassesTurn() throws Exception {
        newGame(0);
        touch(0, 0, 0);
        // The board holds the owner's number at each point, so 0 means white.
        assertEquals(0, state().getPieces()[0][0][0]);
        assertEquals(1, state().getCurrentPlayer());
        // Brown may place on any of the 16 - 1 = 15 free points.
        assertEquals(15, view.getMovements().size());
        // The same bitmap, now drawn at x 160 instead of 5, follows the turn to brown.
        assertTrue(draw().getDescription().contains("Bitmap (155 x 89) at (160,325)"));
        // Touching the occupied point offers no movement, so brown stays on turn.
        touch(0, 0, 0);
        assertEquals(1, state().getCurrentPlayer());
    }

    @Test
    public void millKeepsTurnAndTouchRemovesRingedPiece() throws Exception {
        newGame(0);
        // White places (0,0,0), (1,0,0) and (2,0,0) between brown's (0,0,1) and (1,0,1), closing
        // the outer bottom line.
        touch(0, 0, 0, 0, 0, 1, 1, 0, 0, 1, 0, 1, 2, 0, 0);
        assertEquals(0, state().getCurrentPlayer());
        // White may remove either of brown's two pieces; nothing else is offered.
        assertEquals(2, view.getMovements().size());
        for (MillMovement m : view.getMovements()) {
            assertEquals(Action.remove, m.getAction());
        }
        touch(1, 0, 1);
        assertEquals(-1, state().getPieces()[1][0][1]);
        // Brown is left with one piece on the board and gets the turn.
        assertEquals(1, state().getPlayers().get(1).getPiecesAlive());
        assertEquals(1, state().getCurrentPlayer());
    }

    @Test
    public void secondPhaseSelectsReselectsAndMovesToAdjacentPoint() throws Exception {
        placeAll(WHITE_MOVABLE, BROWN_MOVABLE);
        MillPlayerSix white = state().getPlayers().get(0);
        // The selected piece is its index in placing order: (0, 2, 1) is white's fifth point,
        // index 4. Touching (1, 0, 1), index 5, moves the selection without moving a piece.
        touch(0, 2, 1);
        assertEquals(4, white.getSelectedPiece());
        touch(1, 0, 1);
        assertEquals(5, white.getSelectedPiece());
        // Moving to the free neighbour empties the old point, clears the selection to -1 and
        // passes the turn.
        touch(2, 0, 1);
        assertEquals(0, state().getPieces()[2][0][1]);
        assertEquals(-1, state().getPieces()[1][0][1]);
        assertEquals(-1, white.getSelectedPiece());
        assertEquals(1, state().getCurrentPlayer());
    }

    @Test
    public void computerAnswersAtOnceInBothPhases() throws Exception {
        // In the starting game against the easy computer, brown places at once, so the turn is
        // white's again and 16 - 2 = 14 points are free.
        touch(0, 0, 0);
        assertEquals(1, state().getPlayers().get(1).getPlacedPieces());
        assertEquals(0, state().getCurrentPlayer());
        assertEquals(14, view.getMovements().size());

        // a saved game where the computer on turn can select, move and remove to win
        MillPlayerSix bot = MillGameSix.createInitialBot();
        bot.setDifficulty(Difficulty.hard);
        MillStateSix saved = MillGameSixTest.brownToMill(bot);
        saved.getPlayers().get(0).setName("Player 1");
        bot.setName("Computer");
        SaveSix.save(context, saved);
        startApp();
        assertTrue(state().isGameOver());
        assertEquals(2, state().getPlayers().get(0).getPiecesAlive());
        assertEquals("Loser", draw().getDrawnTextEvent(4).text);
    }

    @Test
    public void blockedPlayerLosesAndEachPersonReadsTheResult() throws Exception {
        // White's corners with brown's last piece on (2, 0, 1): when placing ends, white has no
        // move, and the view is offered nothing.
        placeAll(new int[] { 0, 0, 0, 2, 0, 0, 0, 2, 0, 2, 2, 0, 0, 0, 1, 1, 0, 1 },
                new int[] { 1, 0, 0, 0, 1, 0, 2, 1, 0, 1, 2, 0, 0, 1, 1, 2, 0, 1 });
        assertTrue(state().isGameOver());
        assertNull(view.getMovements());
        ShadowLegacyCanvas canvas = draw();
        assertEquals("Loser", canvas.getDrawnTextEvent(4).text);
        assertEquals("Winner", canvas.getDrawnTextEvent(5).text);
    }

    @Test
    public void gameResumesInNewProcessAsItWas() throws Exception {
        placeAll(WHITE_MOVABLE, BROWN_MOVABLE);
        // White's selection, index 4, is part of the snapshot, so it must survive the restart as
        // well.
        touch(0, 2, 1);
        MillStateSix before = state();
        SaveSix.save(context, null);
        startApp();
        assertNotSame(before, state());
        assertEquals(MillGameSixTest.snapshot(before), MillGameSixTest.snapshot(state()));
        for (MillPlayerSix player : state().getPlayers()) {
            assertEquals(before.getPlayers().get(player.getNumber()).getName(), player.getName());
            // After newGame(0), both players come back as people, with their names kept.
            assertFalse(player.isBot());
        }
    }

    @Test
    public void menuStartsNewGameForTwoOrAgainstEachLevel() {
        Menu menu = shadowOf((ActivityGameSix) view.getContext()).getOptionsMenu();
        // One item for each level, not_bot included.
        assertEquals(Difficulty.values().length, menu.size());
        newGame(0);
        assertFalse(state().getPlayers().get(1).isBot());
        for (Difficulty difficulty : Arrays.asList(Difficulty.easy, Difficulty.medium, Difficulty.hard)) {
            newGame(difficulty.ordinal());
            SaveSix.save(context, null);
            // The level and an empty board, with nothing placed, are read back from storage.
            MillPlayerSix bot = SaveSix.state(context).getPlayers().get(1);
            assertTrue(bot.isBot());
            assertEquals(difficulty, bot.getDifficulty());
            assertEquals(0, SaveSix.state(context).getPlayers().get(0).getPlacedPieces());
        }
    }
}
