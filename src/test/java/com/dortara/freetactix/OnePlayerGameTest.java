/*
 * Plays GameActivity end to end under Robolectric with native graphics. open() builds the activity
 * and waits for SimpleGameView's refresh thread. The helpers tap at cell and button centres
 * computed from the view's private layout fields, which they read by reflection. waitFor
 * alternates hand-drawn frames with idling the main looper until a condition holds or two minutes
 * pass. The tests cover the settings read at start, illegal-submit dialogs, the computer's reply,
 * hints, undo and redo, stored rated results, restarts, the tutorial, ad pacing and recreation.
 */
package com.dortara.freetactix;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.media.SoundPool;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.dortara.board.state.BoardFactory;
import com.dortara.board.state.BoardState;
import com.dortara.game.GameSettings;
import com.dortara.game.MatchResult;
import com.dortara.game.RecordHistory;
import com.dortara.storage.FileGameStorage;
import com.dortara.ui.AppUtils;
import com.github.amlcurran.showcaseview.ShowcaseView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

/** Plays the one-player screen through GameActivity: touches on the board, frames drawn by hand. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class OnePlayerGameTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final FileGameStorage storage = new FileGameStorage();
    /**
     * controller and view are replaced by every open() and after recreate, so helpers always act
     * on the current screen.
     */
    private ActivityController<GameActivity> controller;
    private SimpleGameView view;
    /**
     * Created on the first draw at the view's size at that moment and reused for every later
     * frame.
     */
    private Bitmap frame;

    @Test
    public void startsOnStoredSizeAndLevelWithThePlayerToMove() throws Exception {
        // Saved before open() so the activity starts on a 5x5 board at level 3.
        GameSettings settings = storage.loadOptions(context);
        settings.setBoardSize(5);
        settings.setLevel(3);
        storage.saveOptions(context, settings);
        open();
        frames(40);
        assertEquals(5, view.game.getBoardSize());
        assertEquals(3, view.game.getStrategyOrdinal());
        assertTrue(view.game.getConfig().isActive());
        // 25 cells, all available, because nothing has been played on the 5x5 board.
        assertEquals(25, view.game.getBoard().countAvailable());
        // Cell 24 is the bottom-right corner of the 5x5 board.
        tapCell(24);
        assertEquals(Arrays.asList(24), view.selectedCells);
    }

    @Test
    public void illegalSubmitsShowTheirTextAndALegalRunIsTaken() throws Exception {
        GameSettings settings = storage.loadOptions(context);
        settings.setSoundOn(true);
        storage.saveOptions(context, settings);
        open();
        SoundPool pool = loadSounds();
        tap(view.submitRect);
        assertIllegal(R.string.selection_empty);
        // On the default 4x4 board, cells 0 and 5 are diagonal neighbours, not one row or column.
        tapCell(0);
        tapCell(5);
        tap(view.submitRect);
        assertIllegal(R.string.selection_invalid);
        // Tapping 5 again deselects it. Adding 2 leaves {0,2}, a row with a gap, and then adding 1
        // gives the legal run 0, 1, 2.
        tapCell(5);
        tapCell(2);
        tap(view.submitRect);
        assertIllegal(R.string.selection_summary);

        // Clearing the played sounds means the hint sound can only come from the legal submit.
        shadowOf(pool).clearPlayed();
        tapCell(1);
        tap(view.submitRect);
        idle();
        // 16 cells minus the three taken, counted before the computer replies.
        assertEquals(13, view.game.getBoard().countAvailable());
        assertFalse(view.humanRemovedCells.isEmpty());
        assertTrue(shadowOf(pool).wasResourcePlayed(R.raw.hint));
    }

    @Test
    public void computerRepliesWithALegalRunThatFadesOut() throws Exception {
        open();
        // the running screen asks for frames
        shadowOf(view).clearWasInvalidated();
        Thread.sleep(100);
        idle();
        assertTrue(shadowOf(view).wasInvalidated());
        // leaving the screen stops the frames; coming back starts them again
        controller.pause();
        Thread.sleep(100);
        idle();
        // The flag is cleared only after the pause has had time to stop the thread, so a late
        // frame is not counted.
        shadowOf(view).clearWasInvalidated();
        Thread.sleep(100);
        idle();
        assertFalse(shadowOf(view).wasInvalidated());
        controller.resume();
        Thread.sleep(100);
        idle();
        assertTrue(shadowOf(view).wasInvalidated());
        assertNotNull(TactixApplication.peekSetFilter());
        assertNotNull(TactixApplication.peekZipCodeFilter());
        submit(0);
        // The board is copied after the player's single cell and before the computer moves;
        // fromCells with 1 then checks the computer's run from the position it faced.
        int[] before = view.game.getBoard().getCells().clone();
        waitFor(() -> !view.game.solving && !view.game.solutions.isEmpty(), "the computer did not move");
        List<Integer> taken = new ArrayList<Integer>(view.game.solutions);
        assertTrue(BoardFactory.fromCells(before, 1).isValidMove(taken));
        // 15 is 16 minus the player's one cell.
        assertEquals(15 - taken.size(), view.game.getBoard().countAvailable());
        // Thirty frames let the computer's cells fade, which empties solutions and returns the
        // turn to player 0.
        frames(30);
        assertTrue(view.game.solutions.isEmpty());
        assertEquals(0, view.game.getBoard().getTurn());
        int free = firstAvailable();
        tapCell(free);
        assertEquals(Arrays.asList(free), view.selectedCells);
    }

    @Test
    public void hintShowsTheHintChoosersRun() throws Exception {
        GameSettings settings = storage.loadOptions(context);
        settings.setHints(true);
        storage.saveOptions(context, settings);
        open();
        tapCell(3);
        tap(rect("hintButtonHalfRect"));
        List<Integer> hint = new ArrayList<Integer>();
        // Slots of -1 are empty and are skipped; the remaining cells must form a legal move.
        for (int slot : view.hintCells.getSlots()) {
            if (slot != -1) {
                hint.add(slot);
            }
        }
        assertFalse(hint.isEmpty());
        assertTrue(view.game.isSolution(hint));
        // Asking for a hint drops the cell tapped just before.
        assertTrue(view.selectedCells.isEmpty());
    }

    @Test
    public void undoAndRedoTakeBackAndReplayBothMoves() throws Exception {
        open();
        submit(0, 1);
        awaitPlayerTurn();
        int[] played = view.game.getBoard().getCells().clone();
        // The player took two cells and the computer at least one, so fewer than 14 remain.
        assertTrue(view.game.getBoard().countAvailable() < 14);
        tap(rect("undoRect"));
        frames(15);
        // A single undo takes back both the computer's reply and the player's move, back to the
        // full board and player 0's turn.
        assertEquals(16, view.game.getBoard().countAvailable());
        assertEquals(0, view.game.getBoard().getTurn());
        tap(rect("redoRect"));
        frames(15);
        // Redo replays both moves to the exact board saved before the undo.
        assertArrayEquals(played, view.game.getBoard().getCells());
        assertEquals(0, view.game.getBoard().getTurn());
    }

    @Test
    public void lastPieceLosesAndTheRatedResultIsStored() throws Exception {
        RecordHistory history = new RecordHistory();
        // The prior record sets the rating to 1600, so the new record must equal 1600 plus its
        // delta.
        history.addRecord(new MatchResult(2, true, 1600f, 12f, 1L));
        storage.saveHistory(context, history);
        open();
        boolean playerTookLast = playToEnd();

        String text = resultText();
        List<MatchResult> records = storage.loadHistory(context).getRecords();
        assertEquals(2, records.size());
        MatchResult last = records.get(1);
        assertEquals(!playerTookLast, last.isWon());
        // No settings were saved, so the match is recorded at level 0.
        assertEquals(0, last.getLevel());
        assertEquals(1600f + last.getRatingDelta(), last.getRating(), 0.01f);
        // The rating is unsigned and the change is signed, e.g. "You won!\nYour rating is 1612.0
        // +12.0\nPlay again?".
        assertEquals((playerTookLast ? "You lost!" : "You won!") + "\nYour rating is "
                + AppUtils.formatSignedRating(last.getRating(), false) + " "
                + AppUtils.formatSignedRating(last.getRatingDelta(), true) + "\nPlay again?", text);
    }

    @Test
    public void playAgainAlternatesTheStarterThenResignAndLeave() throws Exception {
        open();
        playToEnd();
        resultDialog().findViewById(R.id.hint_replay_icon).performClick();
        // After a replay the player is no longer the active starter, so the computer opens and
        // awaitPlayerTurn waits for player 1's turn.
        assertFalse(view.game.getConfig().isActive());
        awaitPlayerTurn();
        assertEquals(1, view.game.getBoard().getTurn());
        assertTrue(view.game.getBoard().countAvailable() < 16);

        // The bottom button opens a dialog. Its playAgainButton resigns, which stores a lost
        // record and keeps the activity open.
        controller.get().findViewById(R.id.game_bottom_button).performClick();
        Dialog leave = dialogWith(R.id.btn_no);
        leave.findViewById(R.id.playAgainButton).performClick();
        idle();
        assertFalse(leave.isShowing());
        assertFalse(storage.loadHistory(context).getRecords().getLast().isWon());
        assertFalse(controller.get().isFinishing());

        // Back opens a dialog with btn_no, and pressing that button finishes the activity.
        controller.get().onBackPressed();
        dialogWith(R.id.btn_no).findViewById(R.id.btn_no).performClick();
        assertTrue(controller.get().isFinishing());
    }

    @Test
    public void tutorialShowsItsTwoStepsOnTheFirstGameOnly() throws Exception {
        open();
        ShowcaseView step = showcase();
        assertTrue(texts(step).contains(context.getString(R.string.showcase_submission_guide_str1)));
        okButton(step).performClick();
        step = showcase();
        assertTrue(texts(step).contains(context.getString(R.string.t_titleSheet)));
        okButton(step).performClick();
        assertNull(showcase());

        // Destroying the screen and opening it again shows no tutorial, so the shown state
        // outlives the activity.
        controller.pause().stop().destroy();
        open();
        assertNull(showcase());
    }

    @Test
    public void restartsRunTheAdPacing() throws Exception {
        open();
        playToEnd();
        resultDialog().findViewById(R.id.hint_replay_icon).performClick();
        // No ad is prepared after the first restart; one is prepared after the second.
        assertNull(controller.get().interstitialAd);
        playToEnd();
        resultDialog().findViewById(R.id.hint_replay_icon).performClick();
        assertNotNull(controller.get().interstitialAd);
    }

    @Test
    public void gameInProgressSurvivesRecreation() throws Exception {
        open();
        submit(0);
        awaitPlayerTurn();
        int[] cells = view.game.getBoard().getCells().clone();
        int free = firstAvailable();
        tapCell(free);

        // After recreation, the cells, the selected cell and the player's turn must all come back.
        controller.recreate();
        view = (SimpleGameView) controller.get().findViewById(R.id.simple_game_view);
        waitFor(() -> view.refreshThread.isAlive(), "the game did not start again");
        assertArrayEquals(cells, view.game.getBoard().getCells());
        assertEquals(Arrays.asList(free), view.selectedCells);
        assertTrue(view.game.getConfig().isActive());

        tap(view.submitRect);
        idle();
        // Cells hold 1 for each available cell, so their sum minus the one submitted cell is the
        // expected count.
        assertEquals(Arrays.stream(cells).sum() - 1, view.game.getBoard().countAvailable());
        awaitPlayerTurn();
        // Undo reaches the board saved before recreation, so the move history survives it too.
        tap(rect("undoRect"));
        frames(15);
        assertArrayEquals(cells, view.game.getBoard().getCells());
    }

    /** Opens the game screen and waits until the board takes touches. */
    private void open() throws Exception {
        controller = Robolectric.buildActivity(GameActivity.class).setup();
        view = (SimpleGameView) controller.get().findViewById(R.id.simple_game_view);
        // Waits for the refresh thread because taps sent before it runs would find no game ready.
        waitFor(() -> view.refreshThread.isAlive(), "the game did not start");
    }

    /** Plays the first free piece each turn until the game ends; true if the player took the last. */
    private boolean playToEnd() throws Exception {
        awaitPlayerTurn();
        while (!view.game.complete) {
            // If the game is over right after the player's own submit, the player took the last
            // cell.
            submit(firstAvailable());
            if (view.game.complete) {
                return true;
            }
            awaitPlayerTurn();
        }
        return false;
    }

    /** Draws frames until the computer has replied and its pieces have faded, or the game is over. */
    private void awaitPlayerTurn() throws Exception {
        // Player 0 is the human when the config is active, otherwise player 1. The wait ends when
        // the game is over, or when it is that player's turn with the computer idle and both fade
        // lists empty.
        final int player = view.game.getConfig().isActive() ? 0 : 1;
        waitFor(() -> view.game.complete || view.game.getBoard().getTurn() == player && !view.game.solving
                && view.game.solutions.isEmpty() && view.humanRemovedCells.isEmpty(), "the computer did not move");
    }

    private void submit(int... cells) throws Exception {
        for (int cell : cells) {
            tapCell(cell);
        }
        tap(view.submitRect);
    }

    /**
     * Has no upper bound on cell, so callers must only use it while a free cell exists; playToEnd
     * checks complete first.
     */
    private int firstAvailable() {
        BoardState board = view.game.getBoard();
        int cell = 0;
        while (!board.isAvailable(cell)) {
            cell++;
        }
        return cell;
    }

    /**
     * The dialog's stop icon dismisses it and must clear illegalMoveFlag before play goes on.
     */
    private void assertIllegal(int text) throws Exception {
        Dialog dialog = dialogWith(R.id.finished_ok_text);
        assertEquals(context.getString(text),
                ((TextView) dialog.findViewById(R.id.finished_ok_text)).getText().toString());
        dialog.findViewById(R.id.finished_ok_stop_icon).performClick();
        idle();
        assertFalse(view.illegalMoveFlag);
    }

    private Dialog resultDialog() throws Exception {
        return dialogWith(R.id.hint_text);
    }

    private String resultText() throws Exception {
        return ((TextView) resultDialog().findViewById(R.id.hint_text)).getText().toString();
    }

    /** Draws frames until a dialog holding the given view is showing. */
    private Dialog dialogWith(final int id) throws Exception {
        waitFor(() -> {
            Dialog d = ShadowDialog.getLatestDialog();
            return d != null && d.isShowing() && d.findViewById(id) != null;
        }, "no dialog");
        return ShadowDialog.getLatestDialog();
    }

    private void waitFor(Callable<Boolean> done, String message) throws Exception {
        // A two-minute deadline covers the computer's search running on its own thread.
        long end = System.currentTimeMillis() + 120000;
        while (!done.call()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError(message);
            }
            // Frames are drawn only while the refresh thread lives; the looper idles 10 ms of
            // simulated time and the test sleeps 5 ms of real time, so both clocks advance.
            if (view.refreshThread.isAlive()) {
                draw();
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            Thread.sleep(5);
        }
    }

    private void frames(int count) {
        for (int i = 0; i < count; i++) {
            draw();
        }
        idle();
    }

    private void draw() {
        if (frame == null) {
            // At least 1x1, because the view may not be laid out yet and createBitmap rejects a
            // zero size; the size stays fixed after this first draw.
            frame = Bitmap.createBitmap(Math.max(1, view.getWidth()), Math.max(1, view.getHeight()),
                    Bitmap.Config.ARGB_8888);
        }
        view.draw(new Canvas(frame));
    }

    private void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
    }

    /**
     * The index becomes column index % size and row index / size, and the tap lands at the cell's
     * centre. With size 4, index 6, cellSize 100, gap 10 and start 20, x = 20 + 2 * 110 + 50 =
     * 290. The casts must match the field types declared in the view.
     */
    private void tapCell(int index) throws Exception {
        int size = view.game.getBoardSize();
        float cell = (Integer) field("cellSize");
        float x = (Integer) field("cellStartX") + index % size * (cell + (Float) field("cellGapX")) + cell / 2;
        float y = (Integer) field("cellStartY") + index / size * (cell + (Float) field("cellGapY")) + cell / 2;
        tap(x, y);
    }

    private Rect rect(String name) throws Exception {
        return (Rect) field(name);
    }

    private void tap(Rect rect) {
        tap(rect.exactCenterX(), rect.exactCenterY());
    }

    /**
     * A down event at 0 ms and an up event at 10 ms at the same point make a tap; each event is
     * recycled after dispatch.
     */
    private void tap(float x, float y) {
        MotionEvent down = MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0);
        view.dispatchTouchEvent(down);
        down.recycle();
        MotionEvent up = MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, x, y, 0);
        view.dispatchTouchEvent(up);
        up.recycle();
    }

    private Object field(String name) throws Exception {
        // Reads the private field by name, so renaming a field in SimpleGameView breaks these
        // lookups.
        Field field = SimpleGameView.class.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(view);
    }

    /** Plays the host's part for the two sounds (see StartApp). */
    private SoundPool loadSounds() throws Exception {
        SoundPool pool = StartApp.soundPool();
        // The loader thread requests the sounds while this thread reports them loaded.
        // notifyResourceLoaded throws until a sound has been requested, so it is retried every 10
        // ms until the loader ends. The final 50 ms sleep gives the loader's last step time to
        // settle.
        Thread loader = new Thread(() -> TactixApplication.getSoundPlayer().loadSounds(context));
        loader.start();
        while (loader.isAlive()) {
            try {
                shadowOf(pool).notifyResourceLoaded(R.raw.clickstd, true);
                shadowOf(pool).notifyResourceLoaded(R.raw.hint, true);
            } catch (IllegalArgumentException notLoadedYet) {
                // the loader has not asked for this sound yet
            }
            Thread.sleep(10);
        }
        Thread.sleep(50);
        return pool;
    }

    private ShowcaseView showcase() {
        // The looper idles first so that posted work adding the overlay has run.
        idle();
        return find((ViewGroup) controller.get().getWindow().getDecorView(), ShowcaseView.class);
    }

    /**
     * Depth-first search that returns the first match in child order, or null when nothing
     * matches.
     */
    private static <T extends View> T find(ViewGroup group, Class<T> type) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (type.isInstance(child)) {
                return type.cast(child);
            }
            if (child instanceof ViewGroup) {
                T found = find((ViewGroup) child, type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static Button okButton(ShowcaseView showcase) {
        return find(showcase, Button.class);
    }

    private static List<String> texts(ViewGroup group) {
        List<String> texts = new ArrayList<String>();
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            // Button extends TextView, so button labels are collected along with plain text.
            if (child instanceof TextView) {
                texts.add(((TextView) child).getText().toString());
            } else if (child instanceof ViewGroup) {
                texts.addAll(texts((ViewGroup) child));
            }
        }
        return texts;
    }
}
