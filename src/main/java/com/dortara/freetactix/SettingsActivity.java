/*
 * Shows and edits the game options held in a GameSettings loaded through GameStorage. onCreate
 * runs in a fixed order. Helpers exist before the window calls, the layout is set before any
 * findViewById, and options load before the setup methods read gameState. setupDensityHeader
 * records densityDpi before setupTextSizeRadios uses it. Each toggle listener,
 * SettingsRefreshRunnable and the radio listeners get this activity. onDestroy drops the helpers
 * and options, which ensureHelpersCreated and initGameState recreate.
 */
package com.dortara.freetactix;

import android.app.Activity;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.RelativeSizeSpan;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Display;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.CheckedTextView;
import android.widget.ImageButton;
import android.widget.ImageSwitcher;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextSwitcher;
import android.widget.TextView;
import android.widget.ViewSwitcher.ViewFactory;

import com.dortara.ui.AppUtils;

/**
 * Settings screen. Options are loaded in onCreate, and the board-size radios save on every change.
 */
public class SettingsActivity extends Activity {
	/**
	 * Loads and saves the options. It is package-private, unlike gameHelper, so other classes in
	 * this package can reach it. Created by ensureHelpersCreated and nulled in onDestroy.
	 */
	com.dortara.storage.GameStorage sessionHelper;
	/**
	 * Used only in onCreate, for the fullscreen and hardware-acceleration calls made before
	 * setContentView.
	 */
	private com.dortara.core.ui.Navigator gameHelper;
	/**
	 * Options shown on this screen. Replaced on every initGameState call, changed by
	 * onSizeRadioSelected, and null after onDestroy.
	 */
	com.dortara.game.GameSettings gameState;
	/**
	 * Set by setupDensityHeader and onRestoreInstanceState. It stays 0 until one of them runs, and
	 * setupTextSizeRadios maps 0 to its 17 sp fallback.
	 */
	int densityDpi;

	/**
	 * Like the other bind*Toggle methods, this hands the listener both this activity and the
	 * toggle it is set on.
	 */
	private void bindTwoPlayerToggle(CheckedTextView toggle) {
		OnClickListener toggleClicked = new SettingsTwoPlayerListener(this, toggle);
		toggle.setOnClickListener(toggleClicked);
	}

	/**
	 * Binds each toggle to its own listener.
	 */
	final void bindAllToggles(CheckedTextView sound, CheckedTextView rated,
			CheckedTextView keepScreenOn, CheckedTextView confirmMoves, CheckedTextView undoRedo,
			CheckedTextView autoPlay, CheckedTextView twoPlayer) {

		// Each call sets only one view's click listener, so the order of these seven calls does
		// not matter.
		bindSoundToggle(sound);
		bindRatedToggle(rated);
		bindKeepScreenOnToggle(keepScreenOn);
		bindConfirmMovesToggle(confirmMoves);
		bindUndoRedoToggle(undoRedo);
		bindAutoPlayToggle(autoPlay);
		bindTwoPlayerToggle(twoPlayer);
	}

	/**
	 * Static bridge so other classes in this package can reach the private updateViewVisibility; a
	 * non-null Boolean forces the result.
	 */
	static void updateVisibility(SettingsActivity activity, Boolean forcedHide) {
		activity.updateViewVisibility(forcedHide);
	}

	// A null argument takes the state from the first toggle.
	private void updateViewVisibility(Boolean forcedHide) {
		// The three toggles are the same views that bindUiThreadUpdate passes on under these
		// names.
		CheckedTextView ratedToggle = (CheckedTextView) findViewById(2131624243);
		ImageView ratedSeparator = (ImageView) findViewById(2131624244);
		CheckedTextView undoRedoToggle = (CheckedTextView) findViewById(2131624249);
		ImageView undoRedoSeparator = (ImageView) findViewById(2131624250);
		CheckedTextView autoPlayToggle = (CheckedTextView) findViewById(2131624251);
		ImageView autoPlaySeparator = (ImageView) findViewById(2131624252);
		LinearLayout boardSizeLayout = (LinearLayout) findViewById(2131624253);
		ImageView boardSizeSeparator = (ImageView) findViewById(2131624257);
		LinearLayout difficultyLayout = (LinearLayout) findViewById(2131624262);
		ImageView difficultySeparator = (ImageView) findViewById(2131624266);
		// Example: with null passed and the two-player toggle checked, hide is true and all ten
		// views below become GONE. The sound, keep-screen-on, confirm-moves and two-player toggles
		// are left untouched.
		boolean hide;
		if (forcedHide == null) {
			CheckedTextView twoPlayerToggle = (CheckedTextView) findViewById(2131624239);
			hide = twoPlayerToggle.isChecked();
		} else {
			hide = forcedHide.booleanValue();
		}

		int newVisibility;

		// View.GONE also frees the layout space.
		if (hide) {
			newVisibility = View.GONE;
		} else {
			newVisibility = View.VISIBLE;
		}

		// Each row and its separator always get the same value, so a hidden row leaves no divider
		// behind.
		ratedToggle.setVisibility(newVisibility);
		ratedSeparator.setVisibility(newVisibility);
		undoRedoToggle.setVisibility(newVisibility);
		undoRedoSeparator.setVisibility(newVisibility);
		autoPlayToggle.setVisibility(newVisibility);
		autoPlaySeparator.setVisibility(newVisibility);
		boardSizeLayout.setVisibility(newVisibility);
		boardSizeSeparator.setVisibility(newVisibility);
		difficultyLayout.setVisibility(newVisibility);
		difficultySeparator.setVisibility(newVisibility);
	}

	/**
	 * The target is a LinearLayout, so the click is taken by the whole row.
	 */
	private void bindBackButton() {
		OnClickListener backClick = new SettingsBackClickListener(this);
		LinearLayout backButton = (LinearLayout) findViewById(2131624147);
		backButton.setOnClickListener(backClick);
	}

	private void bindAutoPlayToggle(CheckedTextView toggle) {
		OnClickListener touchEvent = new SettingsAutoPlayListener(this, toggle);
		toggle.setOnClickListener(touchEvent);
	}

	/**
	 * Besides building the header, this stores densityDpi, which setupTextSizeRadios needs, so
	 * onCreate calls this one first.
	 */
	private void setupDensityHeader() {
		DisplayMetrics metrics = new DisplayMetrics();
		Display display = getWindowManager().getDefaultDisplay();
		display.getMetrics(metrics);
		densityDpi = metrics.densityDpi;
		TextView headerView = (TextView) findViewById(2131624263);
		SpannableStringBuilder headerBuffer = new SpannableStringBuilder();
		String part1 = getResources().getString(2131230907);
		headerBuffer.append(part1);
		int part1Length = part1.length();
		// With part1 of 5 chars and part2 of 3, chars 0–5 get 0.9× and chars 5–8 get 0.6×.
		RelativeSizeSpan smaller = new RelativeSizeSpan(0.9F);
		// SPAN_EXCLUSIVE_EXCLUSIVE keeps text later inserted at either edge out of the 0.9× span.
		headerBuffer.setSpan(smaller, 0, part1Length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		String part2 = getResources().getString(2131230908);
		// part1Length now holds the full text length; subtracting part2.length() gives back where
		// part2 starts, e.g. 8 − 3 = 5.
		part1Length += part2.length();
		headerBuffer.append(part2);
		smaller = new RelativeSizeSpan(0.6F);
		headerBuffer.setSpan(smaller, part1Length - part2.length(), part1Length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		headerView.setText(headerBuffer);
	}

	private void bindUndoRedoToggle(CheckedTextView toggle) {
		OnClickListener toggleClicked = new SettingsUndoRedoListener(this, toggle);
		toggle.setOnClickListener(toggleClicked);
	}

	private void setupImageSwitcher() {
		int themeIndex = gameState.getThemeIndex();
		ImageButton button = (ImageButton) findViewById(2131624260);
		ImageSwitcher imageSwitcher = (ImageSwitcher) findViewById(2131624259);

		// The factory must be set before setImageResource, which shows the image in a view the
		// factory supplies.
		ViewFactory factory = new SettingsImageViewFactory(this);
		imageSwitcher.setFactory(factory);
		OnClickListener timerToggle;
		// A themeIndex of 0 picks one image; any other value picks the other.
		if (themeIndex == 0) {
			imageSwitcher.setImageResource(2130837592);
		} else {
			imageSwitcher.setImageResource(2130837593);
		}

		Animation in = AnimationUtils.loadAnimation(this, android.R.anim.slide_in_left);
		Animation out = AnimationUtils.loadAnimation(this, android.R.anim.slide_out_right);
		imageSwitcher.setInAnimation(in);
		imageSwitcher.setOutAnimation(out);
		// The listener is given the switcher itself, so a tap can replace the shown image using
		// the slide animations set above.
		timerToggle = new SettingsImageToggleListener(this, imageSwitcher);
		button.setOnClickListener(timerToggle);
	}

	private void bindConfirmMovesToggle(CheckedTextView toggle) {
		OnClickListener toggleClicked = new SettingsConfirmMovesListener(this, toggle);
		toggle.setOnClickListener(toggleClicked);
	}

	/**
	 * Picks an sp size by exact density match. For example, DENSITY_HIGH (240 dpi) gives 19 sp,
	 * while an unlisted density such as 480 dpi, or 0 when unset, falls back to 17 sp like
	 * DENSITY_MEDIUM.
	 */
	private void setupTextSizeRadios() {
		float textSize;
		if (densityDpi == DisplayMetrics.DENSITY_LOW) {
			textSize = 16.0F;
		} else if (densityDpi == DisplayMetrics.DENSITY_MEDIUM) {
			textSize = 17.0F;
		} else if (densityDpi == DisplayMetrics.DENSITY_TV) {
			textSize = 18.0F;
		} else if (densityDpi == DisplayMetrics.DENSITY_HIGH) {
			textSize = 19.0F;
		} else if (densityDpi == DisplayMetrics.DENSITY_XHIGH) {
			textSize = 20.0F;
		} else {
			textSize = 17.0F;
		}

		RadioButton radioFourWay = (RadioButton)findViewById(2131624255);
		RadioButton radioFiveWay = (RadioButton)findViewById(2131624256);
		// COMPLEX_UNIT_SP also scales the size by the user's font-size setting.
		radioFourWay.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
		radioFiveWay.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
		
		// Only a board size of 4 checks the first radio. Every other value, not just 5, checks the
		// second.
		if (gameState.getBoardSize() == 4) {
			radioFourWay.setChecked(true);
			radioFiveWay.setChecked(false);
		} else {
			radioFourWay.setChecked(false);
			radioFiveWay.setChecked(true);
		}

		OnClickListener fourWayClick = new SettingsClickListener(this);
		radioFourWay.setOnClickListener(fourWayClick);
		OnClickListener fiveWayClick = new SettingsHandlerClickListener(this);
		radioFiveWay.setOnClickListener(fiveWayClick);
	}

	private void bindKeepScreenOnToggle(CheckedTextView toggle) {
		OnClickListener toggleClicked = new SettingsKeepScreenOnListener(this, toggle);
		toggle.setOnClickListener(toggleClicked);
	}

	/**
	 * Shows the saved level's label from Difficulty.labels() in a TextSwitcher with slide
	 * animations, and lets the button cycle through those labels.
	 */
	private void setupLanguageSwitcher() {
		String[] labels = com.dortara.tactix.filter.Difficulty.labels();
		ImageButton languageSwitcher = (ImageButton) findViewById(2131624265);
		TextSwitcher textSwitcher = (TextSwitcher) findViewById(2131624264);
		ViewFactory factory = new SettingsTextViewFactory(this);
		// As with the image switcher, the factory must be set before setText, which fills a view
		// the factory made.
		textSwitcher.setFactory(factory);
		Animation slideInLeft = AnimationUtils.loadAnimation(this, android.R.anim.slide_in_left);
		Animation slideOutRight = AnimationUtils.loadAnimation(this, android.R.anim.slide_out_right);
		textSwitcher.setInAnimation(slideInLeft);
		textSwitcher.setOutAnimation(slideOutRight);
		// level must be a valid index into labels, or this throws ArrayIndexOutOfBoundsException.
		int level = gameState.getLevel();
		textSwitcher.setText(labels[level]);
		// The listener gets the same labels array used above, so its indices line up with the
		// saved level.
		OnClickListener sizeClick = new SettingsTextCycleListener(this, labels, textSwitcher);
		languageSwitcher.setOnClickListener(sizeClick);
	}

	private void bindSoundToggle(CheckedTextView toggle) {
		OnClickListener toggleClicked = new SettingsSoundListener(this, toggle);
		toggle.setOnClickListener(toggleClicked);
	}

	/**
	 * Loads the saved options and clears the load errors they report.
	 */
	private void initGameState() {
		// Reads from storage each time, replacing whatever gameState held; onRestoreInstanceState
		// calls this again to reload the options.
		gameState = sessionHelper.loadOptions(this);

		if (gameState.hasErrors()) {
			gameState.clear();
		}
	}

	private void bindRatedToggle(CheckedTextView toggle) {
		OnClickListener toggleClicked = new SettingsRatedListener(this, toggle);
		toggle.setOnClickListener(toggleClicked);
	}

	/**
	 * Runs SettingsRefreshRunnable with the seven toggles. onCreate is already on the UI thread,
	 * so runOnUiThread runs it at once, before the setup calls that follow.
	 */
	private void bindUiThreadUpdate() {
		CheckedTextView soundToggle = (CheckedTextView) findViewById(2131624241);
		CheckedTextView ratedToggle = (CheckedTextView) findViewById(2131624243);
		CheckedTextView keepScreenOnToggle = (CheckedTextView) findViewById(2131624245);
		CheckedTextView confirmMovesToggle = (CheckedTextView) findViewById(2131624247);
		CheckedTextView undoRedoToggle = (CheckedTextView) findViewById(2131624249);
		CheckedTextView autoPlayToggle = (CheckedTextView) findViewById(2131624251);
		// twoPlayerToggle is the same view that updateViewVisibility reads when given null.
		CheckedTextView twoPlayerToggle = (CheckedTextView) findViewById(2131624239);

		Runnable updater = new SettingsRefreshRunnable(this, soundToggle, ratedToggle, keepScreenOnToggle,
				confirmMovesToggle, undoRedoToggle, autoPlayToggle, twoPlayerToggle);
		runOnUiThread(updater);
	}

	/**
	 * Creates only the helpers that are still null, so onCreate and onRestoreInstanceState can
	 * both call it without replacing existing ones.
	 */
	private void ensureHelpersCreated() {
		if (gameHelper == null) {
			gameHelper = new com.dortara.core.ui.Navigator();
		}

		if (sessionHelper == null) {
			sessionHelper = new com.dortara.storage.FileGameStorage();
		}
	}

	/**
	 * Returns the process-wide player that TactixApplication creates on first use.
	 */
	com.dortara.core.ui.SoundPlayer getSoundPlayer() {
		return TactixApplication.getSoundPlayer();
	}

	/**
	 * The first radio means board size 4 and any other view means 5. The sound plays first, and the
	 * choice is saved immediately.
	 */
	void onSizeRadioSelected(View view) {
		com.dortara.core.ui.SoundPlayer state = getSoundPlayer();
		state.playSound(this, -1.0F, 1);
		RadioButton selected = (RadioButton) view;
		int newBoardSize;

		RadioButton other;
		if (selected.getId() == 2131624255) {
			other = (RadioButton)findViewById(2131624256);
			newBoardSize = 4;
		} else {
			other = (RadioButton)findViewById(2131624255);
			newBoardSize = 5;
		}

		// Setting both states leaves exactly one of the pair checked, whichever was tapped.
		selected.setChecked(true);
		other.setChecked(false);

		// saveOptions receives gameState after the update, so the new size is part of what gets
		// saved.
		gameState.setBoardSize(newBoardSize);
		sessionHelper.saveOptions(this, gameState);
	}

	@Override
	public void onCreate(Bundle savedInstance) {
		super.onCreate(savedInstance);
		// The helpers must exist before gameHelper is used on the next two lines.
		ensureHelpersCreated();
		gameHelper.applyFullscreen(this);
		gameHelper.enableHardwareAcceleration(this);
		setContentView(2130968645);
		// Options must load before the setup methods below, which read gameState.
		initGameState();
		bindUiThreadUpdate();
		setupDensityHeader();
		setupLanguageSwitcher();
		setupTextSizeRadios();
		// With null, visibility follows the two-player toggle as the refresh runnable left it,
		// since that runnable has already run.
		updateViewVisibility(null);
		setupImageSwitcher();
		bindBackButton();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The root view goes to AppUtils.recycleView after super.onDestroy; the fields are then
		// nulled so this activity no longer holds the helpers or options.
		View mainView = findViewById(2131624237);
		AppUtils.recycleView(mainView);
		gameHelper = null;
		sessionHelper = null;
		gameState = null;
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstance) {
		// Runs after onCreate on restore. It rebuilds any missing helpers, reloads the options and
		// re-reads density, but it does not redo the views or text sizes set up in onCreate.
		super.onRestoreInstanceState(savedInstance);
		ensureHelpersCreated();
		initGameState();
		DisplayMetrics metrics = new DisplayMetrics();
		Display display = getWindowManager().getDefaultDisplay();
		display.getMetrics(metrics);
		densityDpi = metrics.densityDpi;
	}
}
