/*
 * Runs the main menu screen. On create it makes sure a Navigator and a file-backed GameStorage
 * exist, applies the navigator's fullscreen and hardware-acceleration settings, and inflates the
 * layout. It then shows the player's rank and rating, initializes the SDK, and starts a background
 * load thread behind an indeterminate progress dialog. The rank label is rebuilt from stored match
 * history on create, restore and resume. Restore and resume also set or clear the keep-screen-on
 * window flag from the stored options. bootstrap has to run first, because updateRatingLabel and
 * the option checks dereference storage.
 */
package com.dortara.freetactix;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.WindowManager.LayoutParams;
import android.widget.ImageButton;
import android.widget.TextView;

import com.applovin.sdk.AppLovinSdk;
import com.dortara.core.ui.Navigator;
import com.dortara.game.MatchResult;
import com.dortara.game.RecordHistory;
import com.dortara.storage.FileGameStorage;
import com.dortara.storage.GameStorage;
import com.dortara.tactix.filter.SetFilter;
import com.dortara.tactix.filter.ZipCodeFilter;
import com.dortara.core.ui.ResourceLoader;
import com.dortara.core.ui.SoundPlayer;
import com.dortara.ui.AppUtils;
import com.dortara.ui.ProgressDialog;

public class MainScreenActivity extends Activity {
    Navigator navigator;
    GameStorage storage;

    /**
     * Creates navigator and storage only when they are null, so calls from both onCreate and
     * onRestoreInstanceState keep any instances that already exist. The two getter calls discard
     * their return values.
     */
    private void bootstrap() {
        if (navigator == null) {
            navigator = new Navigator();
        }
        if (storage == null) {
            storage = new FileGameStorage();
        }

        getAppComponent();
        getResourceLoader();
    }

    private void bindIdentity() {
        getAppComponent().loadSounds(this);
    }

    /**
     * Looks up the six menu buttons by resource id. They are passed in play, how-to-play, info,
     * history, settings, progress order, and bindButtonListeners depends on that order.
     */
    final void bindShortcutListeners() {
        ImageButton playBtn = (ImageButton) findViewById(2131624178);
        ImageButton howToPlayBtn = (ImageButton) findViewById(2131624179);
        ImageButton infoBtn = (ImageButton) findViewById(2131624180);
        ImageButton historyBtn = (ImageButton) findViewById(2131624181);
        ImageButton settingsBtn = (ImageButton) findViewById(2131624182);
        ImageButton progressBtn = (ImageButton) findViewById(2131624183);

        bindButtonListeners(playBtn, howToPlayBtn, infoBtn, historyBtn, settingsBtn, progressBtn);
    }

    /**
     * Listeners are assigned by position. The first button gets MainPlayClickListener and the
     * sixth gets MainProgressClickListener, so the caller's argument order decides what each button
     * does.
     */
    private void bindButtonListeners(ImageButton playBtn, ImageButton howToPlayBtn, ImageButton infoBtn, ImageButton historyBtn, ImageButton settingsBtn, ImageButton progressBtn) {
        playBtn.setOnClickListener(new MainPlayClickListener(this));
        howToPlayBtn.setOnClickListener(new MainHowToPlayClickListener(this));
        infoBtn.setOnClickListener(new MainInfoClickListener(this));
        historyBtn.setOnClickListener(new MainHistoryClickListener(this));
        settingsBtn.setOnClickListener(new MainSettingsClickListener(this));
        progressBtn.setOnClickListener(new MainProgressClickListener(this));

    }

    /**
     * The dialog is shown on the calling thread and then handed to MainLoadRunnable, which runs on
     * a new thread so onCreate is not blocked by the load.
     */
    private void startBackgroundLoad() {
        ProgressDialog progressDialog = ProgressDialog.showIndeterminate(this, null, null, true, false, null);

        Thread loadingThread = new Thread(new MainLoadRunnable(this, progressDialog));
        loadingThread.start();
    }

    private void updateRatingLabel() {
        TextView rankLabel = (TextView) findViewById(2131624184);
        SpannableStringBuilder rankText = new SpannableStringBuilder();

        // With no records, the label uses the rank for 1500 and the literal text "1500". Otherwise
        // the last record in the list is taken as the latest, and its rating is formatted with
        // formatSignedRating(rating, false). For example, a last rating of 1623 gives the rank
        // name for 1623, then " (rating: ", the formatted value and ")".
        RecordHistory records = storage.loadHistory(this);
        float currentRating = 1500;
        String ratingDisplay = "1500";
        int recordCount = records.getRecords().size();
        if (recordCount > 0)
        {
            MatchResult latestRecord = records.getRecords().get(recordCount - 1);
            currentRating = latestRecord.getRating();
            ratingDisplay = AppUtils.formatSignedRating(currentRating, false);
        }
        rankText.append(AppUtils.getRankName(currentRating)).append(' ');
        rankText.append("(rating: ");
        rankText.append(ratingDisplay).append(')');

        int rankColor = Color.rgb(35, 50, 79);
        // The colour span covers index 0 through the full length. With SPAN_INCLUSIVE_EXCLUSIVE,
        // text inserted at the start picks up the colour but text appended at the end does not.
        rankText.setSpan(new ForegroundColorSpan(rankColor), 0, rankText.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        rankLabel.setText(rankText);
    }

    /**
     * Loads sounds through the shared SoundPlayer and fetches the set and zip-code filters from
     * TactixApplication, using this activity as the context.
     */
    void refreshState() {
        bindIdentity();
        getSetFilter();
        getZipCodeFilter();
    }

    SoundPlayer getAppComponent() {
        return TactixApplication.getSoundPlayer();
    }

    ResourceLoader getResourceLoader() {
        return TactixApplication.getResourceLoader();
    }

    SetFilter getSetFilter() {
        return TactixApplication.getSetFilter(this);
    }

    ZipCodeFilter getZipCodeFilter() {
        return TactixApplication.getZipCodeFilter(this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        bootstrap();

        navigator.applyFullscreen(this);
        navigator.enableHardwareAcceleration(this);

        setContentView(2130968620);
        updateRatingLabel();

        // The application context is passed rather than the activity, so the SDK receives a
        // context that is not tied to this activity's lifetime.
        AppLovinSdk.initializeSdk(getApplicationContext());

        startBackgroundLoad();
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();

        // Runs after super.onDestroy and hands the view with this id to AppUtils.recycleView.
        View resumeLayout = findViewById(2131624174);
        AppUtils.recycleView(resumeLayout);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onRestoreInstanceState(Bundle inState) {
        super.onRestoreInstanceState(inState);

        bootstrap();

        // When the stored options report isHints, the window keeps the screen on; otherwise the
        // flag is cleared.
        if (storage.loadOptions(this).isHints())
            getWindow().addFlags(LayoutParams.FLAG_KEEP_SCREEN_ON);
        else
            getWindow().clearFlags(LayoutParams.FLAG_KEEP_SCREEN_ON);

        updateRatingLabel();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Options are reloaded on every resume, so a change saved by another screen takes effect
        // when the user returns to the menu.
        if (storage.loadOptions(this).isHints())
            getWindow().addFlags(LayoutParams.FLAG_KEEP_SCREEN_ON);
        else
            getWindow().clearFlags(LayoutParams.FLAG_KEEP_SCREEN_ON);

        updateRatingLabel();
    }
}
