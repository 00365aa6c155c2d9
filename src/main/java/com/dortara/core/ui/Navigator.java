/*
 * Gives activities one place to switch screens and to set up their windows. Every open method
 * builds an explicit intent with no extras for one screen class and starts it through
 * launchActivity. applyFullscreen reads the stored options on each call and sets the title,
 * fullscreen and keep-screen-on flags from them. enableHardwareAcceleration sets the acceleration
 * flag where the platform supports it. The class holds no state, so one instance can serve any
 * activity.
 */
package com.dortara.core.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.view.Window;
import android.view.WindowManager;

import com.dortara.game.GameSettings;
import com.dortara.storage.FileGameStorage;
import com.dortara.freetactix.GameActivity;
import com.dortara.freetactix.HistoryActivity;
import com.dortara.freetactix.HowToPlayScreenActivity;
import com.dortara.freetactix.InfoScreenActivity;
import com.dortara.freetactix.MultiPlayerGameActivity;
import com.dortara.freetactix.ProgressActivity;
import com.dortara.freetactix.SettingsActivity;

public class Navigator {

    private void launchActivity(Activity ctx, Class aClass) {
        ctx.startActivity(new Intent(ctx, aClass));
    }

    public void openHistory(Activity ctx) {
        launchActivity(ctx, HistoryActivity.class);
    }

    public void openHowToPlay(Activity ctx) {
        launchActivity(ctx, HowToPlayScreenActivity.class);
    }

    public void openInfo(Activity ctx) {
        launchActivity(ctx, InfoScreenActivity.class);
    }

    public void openSettings(Activity ctx) {
        launchActivity(ctx, SettingsActivity.class);
    }

    public void openGame(Activity ctx) {
        launchActivity(ctx, GameActivity.class);
    }

    public void openMultiplayer(Activity ctx) {
        launchActivity(ctx, MultiPlayerGameActivity.class);
    }

    /**
     * Call this before the activity sets its content view, because requestWindowFeature is
     * rejected after that point.
     */
    public void applyFullscreen(Activity activity) {
        FileGameStorage storage = new FileGameStorage();
        GameSettings opts = storage.loadOptions(activity);
        activity.requestWindowFeature(Window.FEATURE_NO_TITLE);
        activity.getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // Keep-screen-on follows the hints option: hints on keeps the display awake, and hints off
        // clears the flag so it does not stay set from an earlier call.
        if(opts.isHints()) {
            activity.getWindow().addFlags(
                    WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        } else {
            activity.getWindow().clearFlags(
                    WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
    }

    public void openProgress(Activity activity) {
        launchActivity(activity, ProgressActivity.class);
    }

    // requests hardware acceleration for the window on API 11+
    public void enableHardwareAcceleration(Activity context) {
        // If setting the flag fails for any reason, the failure is swallowed and the window keeps
        // its default rendering.
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
                context.getWindow().setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED,
                        WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
        } catch (Exception ignored) {
        }
    }
}
