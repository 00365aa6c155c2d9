/*
 * Launches the app's launcher activity under Robolectric, renders its window to a PNG and prints
 * one label. It also shares two helpers with ScreensTest. finishLoading drives the main screen's
 * loading by answering the sound pool's load callbacks and pumping the main looper. soundPool
 * reaches the pool through the app's sound player.
 */
package com.dortara.freetactix;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.media.SoundPool;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.dortara.core.ui.SoundPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.lang.reflect.Field;

/**
 * Start example: starts the app as the launcher does, plays the host's part for the two sounds,
 * writes target/main-screen.png and prints the rank label. Run: mvn test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // The launcher activity is found from the manifest by action, category and package, so the
        // test follows whichever class the manifest names.
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(context.getPackageName());
        ResolveInfo info = context.getPackageManager().resolveActivity(launcher, 0);
        assertNotNull("no launcher activity in the manifest", info);
        launcher.setClassName(context, info.activityInfo.name);
        // The class name found is loaded and must extend Activity; asSubclass throws otherwise.
        Class<? extends Activity> type = Class.forName(info.activityInfo.name).asSubclass(Activity.class);

        Activity main = Robolectric.buildActivity(type, launcher).setup().get();
        // Loading is finished before drawing, so the image shows the completed screen.
        finishLoading(main);

        View screen = main.getWindow().getDecorView();
        // A decor view with zero width or height would make createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        // The path is relative to the working directory. PNG is lossless, so the quality value of
        // 100 is ignored.
        try (FileOutputStream out = new FileOutputStream("target/main-screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Rank label: " + ((TextView) main.findViewById(2131624184)).getText());
    }

    /**
     * Plays the host's part while the main screen loads: reports both sounds as loaded once the
     * loader has asked for them, and runs what the loader posts, until the buttons are bound.
     */
    static void finishLoading(Activity main) throws Exception {
        SoundPool pool = soundPool();
        View play = main.findViewById(2131624178);
        // Gives up after 120,000 ms, two minutes of wall time.
        long end = System.currentTimeMillis() + 120000;
        boolean click = false;
        boolean move = false;
        // Loading counts as done once this view has a click listener.
        while (!play.hasOnClickListeners()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("the main screen did not finish loading");
            }
            try {
                // Each flag makes sure its sound is reported only once. Both calls share one try:
                // if the click sound has not been requested yet, the move sound waits for the next
                // round. If only the move sound fails, the click sound stays reported and is not
                // sent again.
                if (!click) {
                    shadowOf(pool).notifyResourceLoaded(R.raw.clickstd, true);
                    click = true;
                }
                if (!move) {
                    shadowOf(pool).notifyResourceLoaded(R.raw.hint, true);
                    move = true;
                }
            } catch (IllegalArgumentException notLoadedYet) {
                // the loader thread has not asked for this sound yet
            }
            // Runs what the loader has posted, then sleeps 20 ms so the loader thread can go on.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        // One more idle runs anything posted along with the listener binding.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static SoundPool soundPool() throws Exception {
        // Reads the private field by name from the app's sound player; renaming it breaks these
        // tests with NoSuchFieldException.
        Field field = SoundPlayer.class.getDeclaredField("soundPool");
        field.setAccessible(true);
        return (SoundPool) field.get(TactixApplication.getSoundPlayer());
    }
}
