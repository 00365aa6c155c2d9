/*
 * Drives MainScreenActivity under Robolectric. The first test checks that setup shows the loading
 * ProgressDialog and a rank label, that StartApp.finishLoading dismisses it, and that a history
 * saved through FileGameStorage is read again on resume. The second checks that each menu button
 * starts its own screen, and that the play button switches to the two-player screen once the
 * settings enable it. Views are found by raw numeric ids, which must match the generated resource
 * ids.
 */
package com.dortara.freetactix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import com.dortara.game.GameSettings;
import com.dortara.game.MatchResult;
import com.dortara.game.RecordHistory;
import com.dortara.storage.FileGameStorage;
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

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MainScreenTest {
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * The test writes through the same storage class with the application Context before the
     * activity reads it back.
     */
    private final FileGameStorage storage = new FileGameStorage();

    @Test
    public void startLoadsThenShowsRankFromLastRecord() throws Exception {
        ActivityController<MainScreenActivity> controller = Robolectric.buildActivity(MainScreenActivity.class).setup();
        MainScreenActivity main = controller.get();
        Dialog loading = ShadowDialog.getLatestDialog();
        assertTrue(loading instanceof ProgressDialog);
        assertTrue(loading.isShowing());
        TextView rank = (TextView) main.findViewById(2131624184);
        // With no stored match the label uses rating 1500, so it reads "Adept (rating: 1500)".
        assertEquals(AppUtils.getRankName(1500) + " (rating: 1500)", rank.getText().toString());

        StartApp.finishLoading(main);
        assertFalse(loading.isShowing());

        // a rated match stores {rating, change}; the label shows the rating
        RecordHistory history = new RecordHistory();
        history.addRecord(new MatchResult(1, true, 1523.4f, 23.4f, System.currentTimeMillis()));
        storage.saveHistory(context, history);
        // Pause and resume make the activity read the new history; 1523.4 is still in the Adept
        // band of 1400 up to 1600.
        controller.pause().resume();
        assertEquals(AppUtils.getRankName(1523.4f) + " (rating: 1523.4)", rank.getText().toString());
    }

    @Test
    public void buttonsOpenTheirScreens() throws Exception {
        MainScreenActivity main = Robolectric.buildActivity(MainScreenActivity.class).setup().get();
        StartApp.finishLoading(main);
        // Button ids and screen classes pair by index, so both arrays must keep the same order.
        int[] buttons = {2131624178, 2131624179, 2131624180, 2131624181, 2131624182, 2131624183};
        Class<?>[] screens = {GameActivity.class, HowToPlayScreenActivity.class, InfoScreenActivity.class,
                HistoryActivity.class, SettingsActivity.class, ProgressActivity.class};
        for (int i = 0; i < buttons.length; i++) {
            main.findViewById(buttons[i]).performClick();
            assertOpens(main, screens[i]);
        }

        GameSettings options = storage.loadOptions(context);
        options.setTwoPlayer(true);
        storage.saveOptions(context, options);
        // No pause or resume happens after the save, so the two-player choice takes effect on this
        // click alone.
        main.findViewById(2131624178).performClick();
        assertOpens(main, MultiPlayerGameActivity.class);
    }

    /**
     * Each call takes the next started intent from the queue, compares its class, and creates that
     * screen with the intent to show that it starts.
     */
    private static void assertOpens(Activity from, Class<?> screen) {
        Intent started = shadowOf(from).getNextStartedActivity();
        assertEquals(screen.getName(), started.getComponent().getClassName());
        assertNotNull(Robolectric.buildActivity(screen.asSubclass(Activity.class), started).create().get());
    }
}
