/*
 * Runs the game screen. onCreate restores the ad counters, creates storage and a navigator, sets
 * up the AppLovin SDK, applies fullscreen and hardware acceleration, inflates the layout with a
 * decoded background, binds the back button and starts a showcase tutorial over the board and
 * submit areas. Interstitial pacing lives in percentageCounter and upperLimit. maybeShowAd
 * advances these counters, and they are saved with a serialized game snapshot in the
 * instance-state bundle. onRestoreInstanceState rebuilds the SimpleGameView session from that
 * snapshot, the pause and resume callbacks pause and resume view refresh, and onDestroy recycles
 * the background and clears references.
 */
package com.dortara.freetactix;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.applovin.adview.AppLovinInterstitialAd;
import com.applovin.adview.AppLovinInterstitialAdDialog;
import com.applovin.sdk.AppLovinAd;
import com.applovin.sdk.AppLovinAdSize;
import com.applovin.sdk.AppLovinSdk;
import com.github.amlcurran.showcaseview.ShowcaseView;
import com.github.amlcurran.showcaseview.t;
import com.github.amlcurran.showcaseview.a.a;
import com.dortara.game.GameSnapshot;
import com.dortara.game.GameSession;
import com.dortara.game.GameSettings;
import com.dortara.game.IntSlots;
import com.dortara.game.Rotator;
import com.dortara.storage.FileGameStorage;
import com.dortara.storage.GameStorage;
import com.dortara.ui.AppUtils;
import com.dortara.core.ui.Navigator;
import com.dortara.core.ui.ResourceLoader;
import com.dortara.core.ui.SoundPlayer;
import com.dortara.ui.SpotlightShape;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class GameActivity extends Activity {
	private int upperLimit;
	private int percentageCounter;
	private Random random;
	private volatile AppLovinSdk appLovinSdk;
	private volatile AppLovinInterstitialAdDialog interstitialDialog;
	volatile AppLovinAd interstitialAd;
	private GameStorage storage;
	private Navigator navigator;
	private SimpleGameView gameView;

	/**
	 * A null bundle means a fresh start. A zero upperLimit is later read by getUpperLimit as the
	 * signal to pick a new random limit.
	 */
	private void restoreCounters(Bundle bundle) {
		if (bundle == null) {
			percentageCounter = 0;
			upperLimit = 0;
		} else {
			percentageCounter = bundle.getInt("percentageCounter", 0);
			upperLimit = bundle.getInt("upperLimit", 0);
		}
	}

	/**
	 * The background is decoded at the display size given, then set as a BitmapDrawable;
	 * ensureBackground checks that drawable type later.
	 */
	private void applyBackground(View layout, int backgroundWidth, int backgroundHeight) {
		Bitmap bitmap = AppUtils.decodeSampledBitmap(getResources(), R.drawable.background_game_screen, backgroundWidth,
				backgroundHeight,
				-1);
		BitmapDrawable drawable = new BitmapDrawable(getResources(), bitmap);
		layout.setBackgroundDrawable(drawable);
	}

	void positionButton(ShowcaseView showcaseView) {
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
		layoutParams.setMargins(0, 0, 0, (int) AppUtils.dpToPx(getResources(), 3));
		showcaseView.setButtonPosition(layoutParams);
	}

	/**
	 * Both spotlight targets are shifted 80dp down from the view's own rectangles. Any exception
	 * is caught and ignored, so a failure only leaves the screen without the tutorial.
	 */
	private void showTutorial() {
		try {
			int adjust = (int) AppUtils.dpToPx(getResources(), 80);
			final a boardTarget = new a(
					gameView.boardRect.centerX(), gameView.boardRect.centerY() + adjust);
			final a submitTarget = new a(
					gameView.submitRect.centerX(), gameView.submitRect.centerY() + adjust);
			int submit_width = gameView.submitRect.width();
			int submit_height = gameView.submitRect.height();

			// A one-element array gives the listener a step counter it can change.
			final int[] step = { 0 };

			ShowcaseTutorialListener listener = new ShowcaseTutorialListener(this, step, submitTarget, submit_width, submit_height);

			ShowcaseView showcaseView = new t(this)
					.a(boardTarget)
					.a(R.string.showcase_submission_guide_str1)
					.b(R.string.showcase_submission_guide_str2)
					.b()
					.c()
					.a(new SpotlightShape(getResources(), -1, -1,
									false))
					.a(listener)
					.a(1L)
					.a();
			positionButton(showcaseView);
			showcaseView.a(1);
		} catch (Exception e) {
		}

	}

	private void initAppLovin() {
		appLovinSdk = AppLovinSdk.getInstance(getApplicationContext());
		interstitialDialog = AppLovinInterstitialAd.create(appLovinSdk, GameActivity.this);
	}

	/**
	 * nextInt(3) yields 0 to 2, so a new limit falls between 4 and 6.
	 */
	private synchronized int getUpperLimit() {
		if (upperLimit == 0) {
			upperLimit = getRandom().nextInt(3) + 4;
		}
		return upperLimit;
	}

	private synchronized void resetUpperLimit() {
		upperLimit = 0;
	}

	private synchronized int incrementUpperLimit() {
		return ++upperLimit;
	}

	private synchronized int incrementPercentageCounter() {
		return ++percentageCounter;
	}

	private synchronized void resetPercentageCounter() {
		percentageCounter = 0;
	}

	/**
	 * The load result goes to a listener that receives this activity. maybeShowAd shows an ad only
	 * once interstitialAd is non-null.
	 */
	private void loadInterstitialAd() {
		AppLovinSdk sdk = AppLovinSdk.getInstance(getApplicationContext());
		sdk.getAdService().loadNextAd(AppLovinAdSize.INTERSTITIAL, new InterstitialAdLoadListener(this));
	}

	private void bindBackButton() {
		LinearLayout backButton = (LinearLayout) findViewById(R.id.game_bottom_button);
		backButton.setOnClickListener(new BackClickListener(this));
	}

	private void releaseReferences() {
		storage = null;
		navigator = null;
	}

	/**
	 * A new bitmap is decoded only when there is no background or its bitmap is missing or
	 * recycled, so repeated resumes reuse it. Backgrounds of other drawable types are left as they
	 * are.
	 */
	private void ensureBackground() {
		View layout = findViewById(R.id.layout_game_root);
		Display display = getWindowManager().getDefaultDisplay();
		int backgroundWidth = display.getWidth();
		int backgroundHeight = display.getHeight();

		Drawable drawable = layout.getBackground();
		if (drawable == null) {
			applyBackground(layout, backgroundWidth, backgroundHeight);
			return;
		}

		if (drawable instanceof BitmapDrawable) {
			Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
			if (bitmap == null || bitmap.isRecycled()) {
				applyBackground(layout, backgroundWidth, backgroundHeight);
			}
			return;
		}

	}

	private void setupGameView() {
		final DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);

		// The content view must be set before ensureBackground and findViewById, which both look
		// up views in it.
		setContentView(R.layout.activity_simple_game);
		ensureBackground();
		gameView = (SimpleGameView) findViewById(R.id.simple_game_view);
	}

	/**
	 * Creation is lazy, so the call here and the one in onRestoreInstanceState keep the same
	 * instances.
	 */
	private void initServices() {
		if (navigator == null) {
			navigator = new Navigator();
		}
		if (storage == null) {
			storage = new FileGameStorage();
		}

	}

	public synchronized AppLovinSdk getAppLovinSdk() {
		if (appLovinSdk == null) {
			this.appLovinSdk = AppLovinSdk.getInstance(getApplicationContext());
		}
		return appLovinSdk;
	}

	/**
	 * With an upper limit of 5, call 2 starts loading an ad and calls 3 and 4 do nothing. At call
	 * 5, a loaded ad with showNow resets both counters and is shown, and the next call then draws
	 * a fresh limit. A loaded ad without showNow raises the limit to 6, so call 6 tries again.
	 * With no ad loaded, the limit becomes 6, which is even, so a new load starts. The count of 2
	 * never meets the limit, since limits start at 4.
	 */
	public void maybeShowAd(boolean showNow) {
		final int upperLimit = getUpperLimit();
		final int percentageCounter = incrementPercentageCounter();
		if (percentageCounter == 2) {
			loadInterstitialAd();
			return;
		}
		if (percentageCounter == upperLimit) {
			if (interstitialAd != null) {
				if (showNow) {
					resetUpperLimit();
					resetPercentageCounter();
					getInterstitialDialog().showAndRender(interstitialAd);
				} else {
					incrementUpperLimit();
				}
			} else {
				// Loading is retried only on every second extension of the limit, not on each one.
				if (incrementUpperLimit() % 2 == 0) {
					loadInterstitialAd();
				}
			}
		}
	}

	public synchronized AppLovinInterstitialAdDialog getInterstitialDialog() {
		if (interstitialDialog == null) {
			interstitialDialog = AppLovinInterstitialAd.create(getAppLovinSdk(), GameActivity.this);
		}
		return interstitialDialog;
	}

	public synchronized Random getRandom() {
		if (random == null) {
			random = new Random();
		}
		return random;
	}

	public DisplayMetrics getDisplayMetrics() {
		DisplayMetrics dm = new DisplayMetrics();
		GameActivity.this.getWindowManager().getDefaultDisplay().getMetrics(dm);
		return dm;
	}

	/**
	 * Lets other classes run the default back handling, which the override below replaces.
	 */
	public void superOnBackPressed() {
		super.onBackPressed();
	}

	public ResourceLoader getResourceLoader() {
		return TactixApplication.getResourceLoader();
	}

	public GameStorage getStorage(){
		return this.storage;
	}

	public SoundPlayer getSoundPlayer(){
		return TactixApplication.getSoundPlayer();
	}

	/**
	 * While the game view exists, back presses go to its leave request rather than closing the
	 * activity directly.
	 */
	@Override
	public void onBackPressed() {
		if (gameView == null) {
			super.onBackPressed();
			return;
		}
		gameView.requestLeave();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		restoreCounters(savedInstanceState);
		initServices();
		initAppLovin();
		navigator.applyFullscreen(GameActivity.this);
		navigator.enableHardwareAcceleration(GameActivity.this);
		setupGameView();
		bindBackButton();
		// Runs after setupGameView, because the targets are read from the game view's board and
		// submit rectangles.
		showTutorial();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		appLovinSdk = null;
		interstitialDialog = null;
		interstitialAd = null;

		if (gameView != null) {
			gameView.cleanup();
			gameView = null;
			AppUtils.forceGc(1);
		}

		View layout = findViewById(R.id.layout_game_root);
		Drawable drawable = layout.getBackground();
		// The callback and the background are detached before the view tree is passed to
		// recycleView, so nothing holds the recycled bitmap.
		drawable.setCallback(null);

		if (drawable instanceof BitmapDrawable) {
			Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
			if (bitmap != null)
				try {
					bitmap.recycle();
					System.gc();
				} catch (Exception e) {

				}
		}

		layout.setBackgroundDrawable(null);
		AppUtils.recycleView(layout);

		releaseReferences();
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (gameView != null) {
			gameView.pauseRefresh();
		}
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		if (savedInstanceState != null) {
			super.onRestoreInstanceState(savedInstanceState);
			// The key and the counter names must match those written in onSaveInstanceState.
			byte[] stateBytes = savedInstanceState.getByteArray("gamestatenew");
			percentageCounter = savedInstanceState.getInt("percentageCounter", 0);
			upperLimit = savedInstanceState.getInt("upperLimit", 0);

			initServices();
			GameSettings gameSettings = storage.loadOptions(this);
			gameView = (SimpleGameView) findViewById(R.id.simple_game_view);

			if (stateBytes != null) {
				// A no-op listener is set while the view's fields are rebuilt, and the real one is
				// set only after beginGame.
				gameView.setNoOpListener();
				GameSnapshot boardState = new GameSnapshot(gameSettings.getBoardSize());
				boardState = (GameSnapshot) boardState.parse(stateBytes);
				gameView.game = new GameSession(boardState, gameSettings, false);
				// One Rotator per snapshot cell. Cells marked 1 get mode 1 and their index
				// recorded as selected.
				gameView.cells = new Rotator[boardState.getCells().length];

				final int[] marks = boardState.getMarks();
				final ArrayList<Integer> humanSelectedCellIndexes = new ArrayList<Integer>(5);
				gameView.selectedCells = humanSelectedCellIndexes;
				gameView.pendingCells = new ArrayList<Integer>(5);
				gameView.humanRemovedCells = new IntSlots(5);
				gameView.hintCells = new IntSlots(5);
				final int size = gameView.cells.length;
				for (int i = 0; i < size; i++) {
					gameView.cells[i] = new Rotator();
					if (marks[i] == 1) {
						gameView.cells[i].mode = 1;
						humanSelectedCellIndexes.add(i);
					}
				}

				final List<Integer> hintList = new ArrayList<Integer>();
				final int[] rowScores = boardState.getRowHints();
				for (int i = 0; i < rowScores.length; i++) {
					// A row hint of -1 means that row has no hint, so it is skipped.
					int hintIndex = rowScores[i];
					if (hintIndex == -1) {
						continue;
					}
					hintList.add(hintIndex);
				}
				gameView.hintCells.setAll(hintList);
				gameView.setGameMatchInformation();

				// A locked snapshot with no available cells is treated as a finished game, with
				// the fade and animation state set to their ended values.
				if (boardState.isLocked() && gameView.game.getBoard().countAvailable() == 0) {
					gameView.game.complete = true;
					gameView.fadePaint.setAlpha(0);
					gameView.animCounter = 0;
					gameView.stopped = true;
				}

				gameView.beginGame();
				gameView.setRealListener();

			}

		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		ensureBackground();
		if (gameView != null) {
			gameView.resumeRefresh();
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {

		if (outState != null) {
			super.onSaveInstanceState(outState);
			GameSnapshot boardState = gameView.getGameViewState();
			try {
				// toBytes runs before any value is stored, so if it throws an IOException, neither
				// the snapshot nor the counters are saved.
				outState.putByteArray("gamestatenew", boardState.toBytes());
				outState.putInt("percentageCounter", percentageCounter);
				outState.putInt("upperLimit", upperLimit);
			} catch (IOException e) {
			}
		}
	}

}
