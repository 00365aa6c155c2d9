/*
 * Creates each ImageView that the theme ImageSwitcher alternates between. The image is centered
 * without scaling, and the view's bounds follow the image's aspect ratio.
 */
package com.dortara.freetactix;

import android.view.View;
import android.widget.ImageView;
import android.widget.ViewSwitcher;

class SettingsImageViewFactory implements ViewSwitcher.ViewFactory {

    final SettingsActivity activity;

    SettingsImageViewFactory(SettingsActivity activity) {
        this.activity = activity;
    }

    @Override
    public View makeView() {
        ImageView myView = new ImageView(activity);
        myView.setScaleType(ImageView.ScaleType.CENTER);
        myView.setAdjustViewBounds(true);
        return myView;
    }
}
