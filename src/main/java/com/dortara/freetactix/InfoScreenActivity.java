/*
 * Shows the info text from a string resource, with six fixed character ranges made bold and 1.25
 * times larger. onCreate applies fullscreen and hardware acceleration through a Navigator, sets
 * the layout, builds the styled text, and attaches InfoBackClickListener to both the back row and
 * the close button. onDestroy recycles the view tree and drops the Navigator.
 */
package com.dortara.freetactix;

import android.app.Activity;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dortara.ui.AppUtils;
import com.dortara.core.ui.Navigator;

/**
 * Shows the game information text,
 * with its headings emphasized
 */
public class InfoScreenActivity extends Activity {
    /**
     * Created on demand by ensureTracker and set to null in onDestroy.
     */
    private Navigator tracker;

    // Methods
    private void setupCloseButton() {
        ImageButton imgClose = ((ImageButton)findViewById(R.id.ImageButton_Close));
        imgClose.setOnClickListener(new InfoBackClickListener(InfoScreenActivity.this));
    }
    /**
     * Each call needs its own span objects, because attaching an already attached span to the same
     * Spannable moves it instead of adding a second range. The start is inclusive and the end
     * exclusive.
     */
    private void applyEmphasis(SpannableStringBuilder ssb, int begin, int end, RelativeSizeSpan sizeSpan, StyleSpan boldSpan) {
        ssb.setSpan(sizeSpan, begin, end, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        ssb.setSpan(boldSpan, begin, end, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
    }
    private void setupBackButton() {
        LinearLayout rl = (LinearLayout)this.findViewById(R.id.lay_back);
        rl.setOnClickListener(new InfoBackClickListener(InfoScreenActivity.this));
    }
    private void setupText() {
        TextView info = (TextView)findViewById(R.id.tvInfo);

        final String str = this.getResources().getString(R.string.info_description);
        final SpannableStringBuilder ssb = new SpannableStringBuilder(str);

        // These are fixed character offsets into the resource text, so changing that string means
        // updating them. An end past the text length makes setSpan throw
        // IndexOutOfBoundsException.
        applyEmphasis(ssb, 1, 19, new RelativeSizeSpan(1.25f), new StyleSpan(Typeface.BOLD));
        applyEmphasis(ssb, 95, 103, new RelativeSizeSpan(1.25f), new StyleSpan(Typeface.BOLD));
        applyEmphasis(ssb, 314, 330, new RelativeSizeSpan(1.25f), new StyleSpan(Typeface.BOLD));
        applyEmphasis(ssb, 541, 550, new RelativeSizeSpan(1.25f), new StyleSpan(Typeface.BOLD));
        applyEmphasis(ssb, 2038, 2056, new RelativeSizeSpan(1.25f), new StyleSpan(Typeface.BOLD));
        applyEmphasis(ssb, 2274, 2288, new RelativeSizeSpan(1.25f), new StyleSpan(Typeface.BOLD));

        info.setText(ssb);
    }
    private void ensureTracker() {
        // Creates the Navigator only if it is missing.
        if (this.tracker == null)   { this.tracker = new Navigator(); }
    }

    // Method Overrides
    @Override
	public void onCreate(final Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);

        ensureTracker();
		tracker.applyFullscreen(InfoScreenActivity.this);
		tracker.enableHardwareAcceleration(InfoScreenActivity.this);
		
        setContentView(R.layout.info);

        setupText();
        setupBackButton();
		setupCloseButton();
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Recycles the whole tree under the root layout before the Navigator is dropped.
        View v = findViewById(R.id.info_root_layout);
        AppUtils.recycleView(v);

        tracker = null;
    }
    @Override
	protected void onRestoreInstanceState(final Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);

        // Recreates the Navigator if it is missing.
        ensureTracker();
	}
}
