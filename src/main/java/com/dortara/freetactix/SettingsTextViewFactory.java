/*
 * Creates each TextView that the level TextSwitcher alternates between. Its text size in sp is
 * chosen from the screen density, with a transparent background, black text and centered gravity.
 */
package com.dortara.freetactix;

import android.graphics.Color;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;
import android.widget.ViewSwitcher;

class SettingsTextViewFactory implements ViewSwitcher.ViewFactory {

    final SettingsActivity activity;

    SettingsTextViewFactory(SettingsActivity activity) {
        this.activity = activity;
    }

    @Override
    public View makeView() {
        TextView myView = new TextView(activity);
        // Low is 16 sp, medium 17, TV 18, high 19 and extra-high 20.
        switch (activity.densityDpi) {
            case DisplayMetrics.DENSITY_HIGH:
                myView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 19);
                break;
            case DisplayMetrics.DENSITY_LOW:
                myView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
                break;
            case DisplayMetrics.DENSITY_MEDIUM:
                myView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
                break;
            case DisplayMetrics.DENSITY_TV:
                myView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
                break;
            case DisplayMetrics.DENSITY_XHIGH:
                myView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
                break;
            // Any other density, such as an extra-extra-high screen, gets 17 sp, the same as
            // medium.
            default:
                myView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
                break;
        }

        // Alpha 0 makes the background fully transparent, so only the text draws over the
        // switcher.
        myView.setBackgroundColor(Color.argb(0, 0, 0, 0));
        myView.setTextColor(Color.BLACK);
        myView.setGravity(Gravity.CENTER);
        return myView;
    }
}
