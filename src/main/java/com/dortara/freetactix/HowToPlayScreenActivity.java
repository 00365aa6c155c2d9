/*
 * Pages through lessons 1 to 7 from a LessonLibrary, showing each lesson's ratings on a BoardView
 * and its win and loss texts. onCreate shows page 1 directly, passing the theme index from stored
 * options and the screen width to setBoard. Later pages go through refreshPage, which calls
 * showLesson and updateNavButtons. page and refreshPage are package-visible, so the listener
 * classes in this package can reach them. The page number is saved in the instance state and
 * restored, which shows that lesson again.
 */
package com.dortara.freetactix;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dortara.ui.AppUtils;
import com.dortara.game.GameSettings;
import com.dortara.game.ScoreBoard;
import com.dortara.storage.FileGameStorage;
import com.dortara.storage.GameStorage;
import com.dortara.ui.support.LessonLibrary;
import com.dortara.core.ui.Navigator;
import com.dortara.core.ui.SoundPlayer;

/**
 * Lessons on how to play the game,
 * paged with previous and next buttons
 */
public class HowToPlayScreenActivity extends Activity {
	// Member Variables
    private LessonLibrary lessons;
    /**
     * Created on demand by ensureDependencies and set to null in onDestroy.
     */
    private GameStorage repository;
	private Navigator tracker;
	
	/**
	 * 1-based; only 1 to 7 are shown, and showLesson ignores any other value.
	 */
	int page;

	private void setupBackButton() {
		LinearLayout rl = (LinearLayout)this.findViewById(R.id.lay_back);
		rl.setOnClickListener(new HowToPlayBackClickListener(this));
	}
    private void ensureDependencies() {
        if (this.tracker == null)   { this.tracker = new Navigator(); }
        if (this.lessons == null)   { this.lessons = new LessonLibrary(); }
        if (this.repository == null)   { this.repository = new FileGameStorage(); }
    }
	private void setupNextButton() {
        ImageButton imgNext = (ImageButton)this.findViewById(R.id.ImageButton_Next);
        imgNext.setOnClickListener(new HowToPlayNextClickListener(this));
	}
	private void setupPreviousButton() {
        ImageButton imgPrevious = (ImageButton)this.findViewById(R.id.ImageButton_Previous);
        imgPrevious.setOnClickListener(new HowToPlayPrevClickListener(this));
	}
	/**
	 * Call after changing page so the lesson and the buttons both match it.
	 */
	final void refreshPage() {
		showLesson();
		updateNavButtons();
	}
	private void updateNavButtons() {
		ImageButton imgPrevious = ((ImageButton)findViewById(R.id.ImageButton_Previous));
		// INVISIBLE keeps the button's space in the layout, so the other button stays where it is.
		if (page <= 1) {
			imgPrevious.setVisibility(View.INVISIBLE);
		} else {
			imgPrevious.setVisibility(View.VISIBLE);
		}

		ImageButton imgNext = ((ImageButton)findViewById(R.id.ImageButton_Next));
		// 7 is the last page.
		if (page >= 7) {
			imgNext.setVisibility(View.INVISIBLE);
		} else {
			imgNext.setVisibility(View.VISIBLE);
		}
	}
	private void showLesson() {
        // Out-of-range pages return early and leave the previous lesson on screen.
        if (page < 1 || page > 7)   { return; }

        final ScoreBoard lesson = lessons.getLesson(page);
        ((BoardView)findViewById(R.id.view_board_lesson)).setExample(lesson.getRatings());
        ((TextView)findViewById(R.id.tvWinsLesson)).setText(lesson.getWins());
        ((TextView)findViewById(R.id.tvLossesLesson)).setText(lesson.getLosses());
	}
    private void setupButtons() {
        this.setupPreviousButton();
        this.setupNextButton();
    }
    SoundPlayer getSoundPlayer() {
    	return TactixApplication.getSoundPlayer();
    }
    @Override
	public void onCreate(final Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);

        ensureDependencies();
		tracker.applyFullscreen(HowToPlayScreenActivity.this);
		tracker.enableHardwareAcceleration(HowToPlayScreenActivity.this);
		
        setContentView(R.layout.how_to_play);

		// Read here only for the board's theme index.
		final GameSettings  settings    = repository.loadOptions(this);
		// Set the initial lesson page to first page.  The user
		// can page through the lessons using the previous and
		// next buttons.
		page = 1;

		// The first lesson is shown directly here; the board gets it through setBoard rather than
		// setExample.
		final ScoreBoard lesson = lessons.getLesson(page);
		((TextView)findViewById(R.id.tvWinsLesson)).setText(lesson.getWins());
		((TextView)findViewById(R.id.tvLossesLesson)).setText(lesson.getLosses());
		
		// Initialize the view with default values
        final BoardView mboardView = (BoardView)findViewById(R.id.view_board_lesson);
        final int width = this.getWindowManager().getDefaultDisplay().getWidth();
        // The board is set up with theme, ratings and width. Later pages only swap the ratings via
        // setExample.
        mboardView.setBoard(settings.getThemeIndex(), lesson.getRatings(), width);

        setupButtons();
        // Page 1 is already shown above, so only the buttons are updated, and Previous becomes
        // hidden.
        updateNavButtons();
		setupBackButton();
    }
	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		// The board is released before its root layout is recycled.
		final BoardView board = (BoardView)findViewById(R.id.view_board_lesson);
		if(board != null) {
			board.release();
		}
		
		View v = findViewById(R.id.how_to_play_root_layout);
		AppUtils.recycleView(v);
		
		tracker = null;
		lessons = null;
		repository = null;
	}
	@Override
	protected void onRestoreInstanceState(final Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);

        ensureDependencies();
    	// Falls back to 1 when no page was saved. ensureDependencies runs first because showLesson
    	// reads lessons.
    	page = savedInstanceState.getInt("page", 1);
    	refreshPage();
	}
	@Override
	protected void onSaveInstanceState(final Bundle outState) {
		super.onSaveInstanceState(outState);
        // Uses the same "page" key that onRestoreInstanceState reads.
        outState.putInt("page", page);
	}
}
