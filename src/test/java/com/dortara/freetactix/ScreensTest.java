/*
 * Drives the app's screens under Robolectric and checks what each one shows and stores. Settings
 * clicks are read back through FileGameStorage and through a second SettingsActivity. Saved match
 * history feeds the history list and the progress graph. The lessons must page through and survive
 * recreation, the info text must be styled, and the rate prompt and the sounds must react to
 * stored state. Each test seeds storage through the same FileGameStorage the screens read, so it
 * saves its data before building the activity. The rate and sound tests go through
 * StartApp.finishLoading, which answers the sound loader so the main screen can finish starting.
 */
package com.dortara.freetactix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Typeface;
import android.media.SoundPool;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.text.Spanned;
import android.text.style.StyleSpan;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.CheckedTextView;
import android.widget.ImageSwitcher;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextSwitcher;
import android.widget.TextView;

import com.dortara.game.GameSettings;
import com.dortara.game.MatchResult;
import com.dortara.game.RecordHistory;
import com.dortara.game.SessionClock;
import com.dortara.storage.FileGameStorage;
import com.dortara.tactix.filter.Difficulty;
import com.dortara.ui.AppUtils;
import com.dortara.ui.ProgressDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Native graphics mode makes draw calls into bitmaps really render, so the graph and lesson board
 * tests run their drawing code.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ScreensTest {
    /**
     * Milliseconds in a day: 24 × 60 × 60 × 1000 = 86,400,000. The rate tests date the clock back
     * in whole days.
     */
    private static final long DAY = 24L * 60 * 60 * 1000;
    /**
     * View id clicked on the progress and info screens; clicking it must make the activity finish.
     */
    private static final int BACK = 2131624147;
    /**
     * Both helpers use the test application's storage, so what a test saves here is what the
     * screens read when they are built.
     */
    private final Context context = RuntimeEnvironment.getApplication();
    private final FileGameStorage storage = new FileGameStorage();

    @Test
    public void settingsShowFlipSaveAndSurviveReopening() {
        // setup() runs create, start and resume, so the screen is already filled from stored
        // settings before any click.
        ActivityController<SettingsActivity> controller = Robolectric.buildActivity(SettingsActivity.class).setup();
        SettingsActivity settings = controller.get();

        // Each click must write to storage at once, which is why the stored value is read right
        // after the click and not after closing the screen.
        settings.findViewById(2131624256).performClick();
        assertEquals(5, storage.loadOptions(context).getBoardSize());
        // The other radio button must now read unchecked.
        assertFalse(((RadioButton) settings.findViewById(2131624255)).isChecked());

        TextSwitcher level = (TextSwitcher) settings.findViewById(2131624264);
        String[] levels = Difficulty.labels();
        assertEquals(5, levels.length);
        // Seven clicks on the next button step the label through indexes 1, 2, 3, 4, 0, 1, 2,
        // since i % 5 wraps after the fifth level. The stored level after the loop is therefore 2.
        for (int i = 1; i <= 7; i++) {
            settings.findViewById(2131624265).performClick();
            assertTrue(contents(level).contains(levels[i % 5]));
        }
        assertEquals(2, storage.loadOptions(context).getLevel());

        ImageSwitcher theme = (ImageSwitcher) settings.findViewById(2131624259);
        // The first click moves to theme 1 and the second wraps back to 0, and each time the
        // switcher's image follows the stored index.
        settings.findViewById(2131624260).performClick();
        assertEquals(1, storage.loadOptions(context).getThemeIndex());
        assertTrue(contents(theme).contains(R.drawable.ball_2));
        settings.findViewById(2131624260).performClick();
        assertEquals(0, storage.loadOptions(context).getThemeIndex());
        assertTrue(contents(theme).contains(R.drawable.ball));

        // sound, rated, keep screen on, confirm moves, undo/redo, auto play, two-player mode
        int[] toggles = {2131624241, 2131624243, 2131624245, 2131624247, 2131624249, 2131624251, 2131624239};
        // Expected checked state of each toggle on a fresh screen, in the order of toggles. Each
        // click must flip it and store the flipped value.
        boolean[] shown = {false, true, false, true, true, true, false};
        for (int i = 0; i < toggles.length; i++) {
            CheckedTextView toggle = (CheckedTextView) settings.findViewById(toggles[i]);
            assertEquals(shown[i], toggle.isChecked());
            toggle.performClick();
            assertEquals(!shown[i], toggle.isChecked());
        }
        // Everything is read back once, after all the clicks, so a later click that overwrote an
        // earlier field would show up here.
        GameSettings saved = storage.loadOptions(context);
        boolean[] stored = {saved.isSoundOn(), saved.isRated(), saved.isHints(), saved.isConfirmMoves(),
                saved.isUndoRedo(), saved.isAutoPlay(), saved.isTwoPlayer()};
        for (int i = 0; i < toggles.length; i++) {
            assertEquals(!shown[i], stored[i]);
        }
        // With every toggle flipped, and the last one now checked, these rows must be gone and the
        // keep-screen-on window flag must be set.
        assertOnePlayerRowsHidden(settings);
        assertKeepsScreenOn(settings);
        // Tearing the screen down fully means the next instance can only get its state from
        // storage.
        controller.pause().stop().destroy();

        // A new screen must show every flipped toggle, the radio button clicked earlier and level
        // index 2, all restored from storage.
        settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        for (int i = 0; i < toggles.length; i++) {
            assertEquals(!shown[i], ((CheckedTextView) settings.findViewById(toggles[i])).isChecked());
        }
        assertTrue(((RadioButton) settings.findViewById(2131624256)).isChecked());
        assertTrue(contents((TextSwitcher) settings.findViewById(2131624264)).contains(levels[2]));
        assertOnePlayerRowsHidden(settings);
        assertKeepsScreenOn(settings);
        // The main screen must set the keep-screen-on flag too, so the stored setting applies
        // beyond the settings screen.
        assertKeepsScreenOn(Robolectric.buildActivity(MainScreenActivity.class).setup().get());
    }

    /**
     * What the switcher's children hold: texts, or the ids of their images. The test host keeps its
     * own displayed-child index, so a switcher's new content may sit in either child.
     */
    private static List<Object> contents(ViewGroup switcher) {
        List<Object> contents = new ArrayList<>();
        for (int i = 0; i < switcher.getChildCount(); i++) {
            View child = switcher.getChildAt(i);
            // Text children give their text. Any other child is cast to ImageView, and one with no
            // drawable yet is skipped.
            if (child instanceof TextView) {
                contents.add(((TextView) child).getText().toString());
            } else if (((ImageView) child).getDrawable() != null) {
                // getCreatedFromResId gives the resource id the drawable was made from, so results
                // compare directly against R.drawable constants.
                contents.add(shadowOf(((ImageView) child).getDrawable()).getCreatedFromResId());
            }
        }
        return contents;
    }

    private static void assertOnePlayerRowsHidden(Activity settings) {
        // Ids 2131624243, 2131624249 and 2131624251 are also in the toggles list, so those toggle
        // rows must be hidden, not just unchecked.
        for (int id : new int[]{2131624243, 2131624249, 2131624251, 2131624253, 2131624262}) {
            assertEquals(View.GONE, settings.findViewById(id).getVisibility());
        }
    }

    private static void assertKeepsScreenOn(Activity activity) {
        // Only this one bit of the window's flags is checked; other flags do not matter.
        assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
    }

    @Test
    public void historyListsMatchesOrTheEmptyText() {
        // Nothing has been saved in this test yet, so the list starts with no items and the empty
        // text shows.
        HistoryActivity empty = Robolectric.buildActivity(HistoryActivity.class).setup().get();
        assertEquals(0, ((ListView) empty.findViewById(R.id.lst_history)).getAdapter().getCount());
        assertEquals(View.VISIBLE, empty.findViewById(R.id.tvEmpty).getVisibility());

        long when = System.currentTimeMillis();
        // The loss is saved 1000 ms after the win.
        saveTwoMatches(when);
        HistoryActivity history = Robolectric.buildActivity(HistoryActivity.class).setup().get();
        ListView list = (ListView) history.findViewById(R.id.lst_history);
        assertEquals(View.GONE, history.findViewById(R.id.tvEmpty).getVisibility());
        // ListView creates no rows until it is laid out. populateItems makes the adapter's rows
        // real children so they can be read.
        shadowOf(list).populateItems();
        assertEquals(2, list.getChildCount());
        // Rows come in the order saved: the win at index 0 and the loss at index 1.
        View win = list.getChildAt(0);
        View loss = list.getChildAt(1);
        assertEquals(AppUtils.formatDate(when), text(win, R.id.date_tv));
        assertEquals(Difficulty.labelAt(1), text(win, R.id.label_tv));
        // Each row shows the signed change and the rating after, both to one decimal: +23.4 and
        // 1523.4 for the win, -13.4 and 1510.0 for the loss.
        assertEquals("+23.4", text(win, R.id.after_rating_tv));
        assertEquals("1523.4", text(win, R.id.difference_tv));
        assertEquals(Difficulty.labelAt(3), text(loss, R.id.label_tv));
        assertEquals("-13.4", text(loss, R.id.after_rating_tv));
        assertEquals("1510.0", text(loss, R.id.difference_tv));
        // Wins and losses must differ in label color; the exact colors are not checked.
        assertNotEquals(((TextView) win.findViewById(R.id.label_tv)).getCurrentTextColor(),
                ((TextView) loss.findViewById(R.id.label_tv)).getCurrentTextColor());
    }

    private void saveTwoMatches(long when) {
        RecordHistory history = new RecordHistory();
        // Arguments, as the assertions read them, are level index, won, rating after, change and
        // time. The loss then ends at 1523.4 - 13.4 = 1510.0.
        history.addRecord(new MatchResult(1, true, 1523.4f, 23.4f, when));
        history.addRecord(new MatchResult(3, false, 1510.0f, -13.4f, when + 1000));
        storage.saveHistory(context, history);
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void progressTapShowsRatingBeforeAndAfter() {
        saveTwoMatches(System.currentTimeMillis());
        ActivityController<ProgressActivity> controller = Robolectric.buildActivity(ProgressActivity.class).setup();
        ProgressActivity progress = controller.get();
        // The graph is drawn once before any tap, as on screen, and the taps aim at positions read
        // from its leftX and rightX fields.
        GraphView graph = (GraphView) progress.findViewById(2131624233);
        // The bitmap takes the graph's laid-out size. createBitmap throws if either side is zero,
        // so the graph must have a size after setup().
        Bitmap bitmap = Bitmap.createBitmap(graph.getWidth(), graph.getHeight(), Bitmap.Config.ARGB_8888);
        graph.draw(new Canvas(bitmap));

        // One pixel inside the left edge selects the first match: before = 1523.4 - 23.4 = 1500.0
        // and after = 1523.4. The gain makes isPositive true.
        tap(graph, graph.leftX + 1);
        assertTrue(graph.hasSelection);
        assertTrue(graph.isPositive);
        assertEquals(Difficulty.labelAt(1) + " 1500.0 - 1523.4", graph.selectedLabel);
        // One pixel inside the right edge selects the loss: before = 1510.0 + 13.4 = 1523.4 and
        // after = 1510.0.
        tap(graph, graph.rightX - 1);
        assertFalse(graph.isPositive);
        assertEquals(Difficulty.labelAt(3) + " 1523.4 - 1510.0", graph.selectedLabel);
        // Drawing again with a selection makes the selected state's drawing code run too.
        graph.draw(new Canvas(bitmap));

        progress.findViewById(BACK).performClick();
        assertTrue(progress.isFinishing());
        controller.pause().stop().destroy();
    }

    private static void tap(View view, float x) {
        long now = SystemClock.uptimeMillis();
        // Both events sit at half the view's height, so only x picks the point. Up follows down 50
        // ms later, which makes a short tap.
        MotionEvent down = MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, view.getHeight() / 2f, 0);
        view.dispatchTouchEvent(down);
        MotionEvent up = MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, view.getHeight() / 2f, 0);
        view.dispatchTouchEvent(up);
    }

    @Test
    public void howToPlayPagesThroughSevenLessons() {
        ActivityController<HowToPlayScreenActivity> controller = Robolectric.buildActivity(HowToPlayScreenActivity.class).setup();
        HowToPlayScreenActivity lessons = controller.get();
        // Page 1 is shown on open, and every later page is one Next click away.
        for (int page = 1; page <= 7; page++) {
            if (page > 1) {
                lessons.findViewById(R.id.ImageButton_Next).performClick();
            }
            assertLesson(lessons, page);
        }
        // Previous steps back to page 6, and Next returns to 7 before the screen is recreated.
        lessons.findViewById(R.id.ImageButton_Previous).performClick();
        assertLesson(lessons, 6);
        lessons.findViewById(R.id.ImageButton_Next).performClick();

        // recreate destroys and rebuilds the activity and passes its saved state, so page 7 must
        // come back instead of page 1.
        controller.recreate();
        assertLesson(controller.get(), 7);
    }

    private void assertLesson(Activity lessons, int page) {
        String name = context.getPackageName();
        // Expected texts come from resources named by page, e.g. lesson3_wins and lesson3_losses
        // for page 3. A missing name gives id 0, which getString rejects.
        assertEquals(context.getString(context.getResources().getIdentifier("lesson" + page + "_wins", "string", name)),
                ((TextView) lessons.findViewById(R.id.tvWinsLesson)).getText().toString());
        assertEquals(context.getString(context.getResources().getIdentifier("lesson" + page + "_losses", "string", name)),
                ((TextView) lessons.findViewById(R.id.tvLossesLesson)).getText().toString());
        // Previous is hidden only on page 1 and Next only on page 7. Both use INVISIBLE, so the
        // layout keeps their space.
        assertEquals(page == 1 ? View.INVISIBLE : View.VISIBLE, lessons.findViewById(R.id.ImageButton_Previous).getVisibility());
        assertEquals(page == 7 ? View.INVISIBLE : View.VISIBLE, lessons.findViewById(R.id.ImageButton_Next).getVisibility());
        View board = lessons.findViewById(R.id.view_board_lesson);
        // The lesson board is drawn offscreen so its drawing code runs for every page; the pixels
        // are not checked.
        board.draw(new Canvas(Bitmap.createBitmap(board.getWidth(), board.getHeight(), Bitmap.Config.ARGB_8888)));
    }

    @Test
    public void infoShowsBoldHeadingsAndReturns() {
        InfoScreenActivity info = Robolectric.buildActivity(InfoScreenActivity.class).setup().get();
        // The cast requires the text view to hold styled text, not a plain string.
        Spanned text = (Spanned) ((TextView) info.findViewById(R.id.tvInfo)).getText();
        // Styling must not change the characters: the shown text must equal the plain string
        // resource.
        assertEquals(context.getString(R.string.info_description), text.toString());
        StyleSpan[] bold = text.getSpans(0, text.length(), StyleSpan.class);
        assertEquals(6, bold.length);
        for (StyleSpan span : bold) {
            assertEquals(Typeface.BOLD, span.getStyle());
            int start = text.getSpanStart(span);
            int end = text.getSpanEnd(span);
            // each bold span covers one whole heading line
            assertEquals('\n', text.charAt(start - 1));
            assertEquals('\n', text.charAt(end));
        }
        info.findViewById(BACK).performClick();
        assertTrue(info.isFinishing());

        // A fresh screen is built because the first one is already finishing.
        info = Robolectric.buildActivity(InfoScreenActivity.class).setup().get();
        info.findViewById(R.id.ImageButton_Close).performClick();
        assertTrue(info.isFinishing());
    }

    @Test
    public void ratePromptShowsWhenDueAndRateOrLaterAnswerIt() throws Exception {
        // Stores a clock that makes the main screen show the rate prompt, as the first launch
        // below checks.
        saveDueRateInfo();
        Dialog prompt = launchMainScreenDialog();
        prompt.findViewById(R.id.btn_rate_later).performClick();
        assertFalse(prompt.isShowing());
        // Later must keep the clock running and move its end time to today, 0 whole days from now.
        // The next launch then shows no prompt, only the loading dialog.
        SessionClock later = storage.loadRateInfo(context);
        assertFalse(later.isPaused());
        assertEquals(0, AppUtils.daysBetween(later.getEndTime(), new Date()));
        assertTrue(launchMainScreenDialog() instanceof ProgressDialog);

        saveDueRateInfo();
        prompt = launchMainScreenDialog();
        prompt.findViewById(R.id.btn_rate_yes).performClick();
        assertFalse(prompt.isShowing());
        // Rate must open the market link and pause the clock, so the prompt also stays away on the
        // next launch.
        assertEquals("market://details?id=com.dortara.freetactix",
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getData().toString());
        assertTrue(storage.loadRateInfo(context).isPaused());
        assertTrue(launchMainScreenDialog() instanceof ProgressDialog);

        // no store app: the web page opens
        saveDueRateInfo();
        prompt = launchMainScreenDialog();
        // With activity checks on, starting an intent that nothing resolves throws. The checks are
        // turned on after the prompt is up, so only the click is affected. Only the web intent is
        // registered below, so the market link fails and the app must open the web page instead.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        Intent web = new Intent(Intent.ACTION_VIEW,
                Uri.parse("http://play.google.com/store/apps/details?id=com.dortara.freetactix"));
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "com.example.browser";
        browser.activityInfo.name = "Browser";
        shadowOf(context.getPackageManager()).addResolveInfoForIntent(web, browser);
        prompt.findViewById(R.id.btn_rate_yes).performClick();
        assertEquals(web.getData(), shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getData());
        // The web-page path must pause the clock as well.
        assertTrue(storage.loadRateInfo(context).isPaused());
    }

    private void saveDueRateInfo() {
        // Start is 8 days back and end is 4 days back, i.e. now - 691,200,000 ms and now -
        // 345,600,000 ms, and the counter is raised 49 times on a new clock.
        long now = System.currentTimeMillis();
        SessionClock clock = new SessionClock();
        clock.setStartTime(new Date(now - 8 * DAY));
        clock.setEndTime(new Date(now - 4 * DAY));
        for (int i = 0; i < 49; i++) {
            clock.increment();
        }
        storage.saveRateInfo(context, clock);
    }

    /** Starts the main screen, lets it load and returns the dialog shown last. */
    private static Dialog launchMainScreenDialog() throws Exception {
        // Each call builds a new main screen, which reads the rate clock from storage as it loads.
        MainScreenActivity main = Robolectric.buildActivity(MainScreenActivity.class).setup().get();
        StartApp.finishLoading(main);
        // This is the last dialog created in the test; callers tell by its type whether it is the
        // loading dialog or the prompt.
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Either the loading dialog or a dialog still on screen is accepted here; callers check
        // which one they expect.
        assertTrue(dialog instanceof ProgressDialog || dialog.isShowing());
        return dialog;
    }

    @Test
    public void soundsPlayOnlyWithSoundOn() throws Exception {
        GameSettings options = new GameSettings();
        options.setSoundOn(true);
        // Options are saved before the screen is built, so it starts with sound on.
        storage.saveOptions(context, options);
        MainScreenActivity main = Robolectric.buildActivity(MainScreenActivity.class).setup().get();
        StartApp.finishLoading(main);
        SoundPool pool = StartApp.soundPool();

        shadowOf(pool).clearPlayed();
        main.findViewById(2131624180).performClick();
        // Runs anything the click posted to the main thread before the pool is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shadowOf(pool).wasResourcePlayed(R.raw.clickstd));

        // Sound is turned off in storage only, without rebuilding the screen, so the player must
        // follow the stored setting at the time it plays.
        options.setSoundOn(false);
        storage.saveOptions(context, options);
        shadowOf(pool).clearPlayed();
        main.findViewById(2131624180).performClick();
        // the move sound, as a game plays it (OnePlayerGameTest hears it with sound on)
        TactixApplication.getSoundPlayer().playSound(main, -1f, 2);
        shadowOf(Looper.getMainLooper()).idle();
        // Neither the click nor the direct play may reach the pool: both sound records must stay
        // clear after the idle.
        assertFalse(shadowOf(pool).wasResourcePlayed(R.raw.clickstd));
        assertFalse(shadowOf(pool).wasResourcePlayed(R.raw.hint));
    }
}
