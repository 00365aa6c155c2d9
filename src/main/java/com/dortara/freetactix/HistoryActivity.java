/*
 * Lists saved match results. onCreate creates the storage and Navigator, loads the history and
 * calls clear() on it if it reports load errors, then applies fullscreen and hardware acceleration
 * and sets the layout. setupList loads the history again and copies its records into an array for
 * the adapter. The ListView falls back to an empty-state text view. onDestroy releases the adapter
 * and recycles the view tree.
 */
package com.dortara.freetactix;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.dortara.ui.AppUtils;
import com.dortara.game.MatchResult;
import com.dortara.game.RecordHistory;
import com.dortara.storage.FileGameStorage;
import com.dortara.storage.GameStorage;
import com.dortara.core.ui.Navigator;

import java.util.LinkedList;

/**
 * Implementation of the History Activity
 * for the application
 */
public class HistoryActivity extends Activity {
	// instance members
	private HistoryListAdapter adapter;

    /**
     * Created on demand by ensureDependencies so both onCreate and onRestoreInstanceState can use
     * them; set to null in onDestroy.
     */
    private GameStorage repository;
	private Navigator tracker;

	private void setupBackButton() {
		LinearLayout rl = (LinearLayout)this.findViewById(R.id.lay_back);
		rl.setOnClickListener(new HistoryBackClickListener(this));
	}
	private void setupList() {
		final RecordHistory history   = repository.loadHistory(this);
		final LinkedList<MatchResult> items = history.getRecords();
		// toArray copies the references into a new array sized to the list, so later changes to
		// the list do not alter the adapter's items.
		adapter = new HistoryListAdapter(getBaseContext(), items.toArray(new MatchResult[items.size()]));

		final ListView lv = (ListView)findViewById(R.id.lst_history);
		lv.setAdapter(adapter);
		// The ListView shows this text view while the adapter has no items.
		lv.setEmptyView(((TextView)findViewById(R.id.tvEmpty)));
	}
	private void ensureDependencies() {
        if (this.tracker == null)   { this.tracker = new Navigator(); }
        if (this.repository == null)  { this.repository = new FileGameStorage(); }
    }
	/**
     * Called when the activity is first loaded
     */
    @Override
   	public void onCreate(final Bundle savedInstanceState) {
       	super.onCreate(savedInstanceState);

        ensureDependencies();
		// Load errors of the saved history are cleared. setupList runs after this.
		final RecordHistory history = repository.loadHistory(this);      // Load the saved state
		if (history.hasErrors()) {
			history.clear();
		}
		tracker.applyFullscreen(HistoryActivity.this);
		tracker.enableHardwareAcceleration(HistoryActivity.this);

		setContentView(R.layout.history);
		setupList();

		// setup back button
		setupBackButton();
	}
    @Override
    protected void onDestroy() {
        super.onDestroy();

		tracker = null;
		repository = null;

		// Guards the case where no adapter was created.
		if (adapter != null) {
			adapter.release();
		}
		View v = findViewById(R.id.history_root_layout);
		AppUtils.recycleView(v);
    }
	@Override
	protected void onRestoreInstanceState(final Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);

        // The fields may be null at this point, so they are created before use.
        ensureDependencies();
		final RecordHistory history   = repository.loadHistory(HistoryActivity.this);
		final LinkedList<MatchResult> items = history.getRecords();
		// Rebuilds the adapter from a freshly loaded history.
		adapter = new HistoryListAdapter(getBaseContext(), items.toArray(new MatchResult[items.size()]));
	}
}
