/*
 * Fills history_row views from an array of MatchResult, one row per match: a date, a difficulty
 * label, two formatted rating values, and a green or red colour chosen by win or loss. release
 * drops the context and every array entry, so no row may be built after it runs.
 */
package com.dortara.freetactix;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.dortara.ui.AppUtils;
import com.dortara.tactix.filter.Difficulty;
import com.dortara.game.MatchResult;

public class HistoryListAdapter extends ArrayAdapter<MatchResult> {

    /**
     * Dark green marks wins and dark red marks losses, on both the label and the after-rating
     * text.
     */
    private static final int GREEN_COLOR = Color.rgb(0x04, 0x4B, 0x04);
    private static final int RED_COLOR = Color.rgb(0x4B, 0x04, 0x04);

    private Context context;
    private MatchResult[] items;

    public HistoryListAdapter(Context context, MatchResult[] items) {
        super(context, R.layout.history_row, items);
        this.context = context;
        this.items = items;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row;
        // A recycled row is reused, so every text, colour and typeface below is set again on each
        // call.
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            row = inflater.inflate(R.layout.history_row, parent, false);
        } else {
            row = convertView;
        }

        // Reads the array kept by this adapter, not getItem.
        MatchResult item = items[position];

        TextView dateTv = (TextView) row.findViewById(R.id.date_tv);
        TextView labelTv = (TextView) row.findViewById(R.id.label_tv);
        TextView afterRatingTv = (TextView) row.findViewById(R.id.after_rating_tv);

        dateTv.setText(AppUtils.formatDate(item.getTimestamp()));
        labelTv.setText(Difficulty.labelAt(item.getLevel()));
        // The after-rating field shows getRatingDelta with the true flag, while the difference
        // field below shows getRating with false.
        afterRatingTv.setText(AppUtils.formatSignedRating(item.getRatingDelta(), true));

        if (!item.isWon()) {
            labelTv.setTextColor(RED_COLOR);
            afterRatingTv.setTextColor(RED_COLOR);
        } else {
            labelTv.setTextColor(GREEN_COLOR);
            afterRatingTv.setTextColor(GREEN_COLOR);
        }

        labelTv.setTypeface(Typeface.SERIF, Typeface.BOLD);

        TextView diffTv = (TextView) row.findViewById(R.id.difference_tv);
        diffTv.setText(AppUtils.formatSignedRating(item.getRating(), false));

        return row;
    }

    /**
     * Nulls each entry and then the array itself; getView must not run afterwards, since items is
     * then null.
     */
    public void release() {
        context = null;
        if (items != null) {
            for (int i = 0, n = items.length; i < n; i++) {
                items[i] = null;
            }
            items = null;
        }
    }
}
