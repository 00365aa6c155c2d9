// Part of the stand-in for the ShowcaseView tutorial-overlay library (its builder, under the name
// the app's code uses). An overlay with a single-shot id is shown once per install: shown ids are
// kept in SharedPreferences, and a later build with the same id stays hidden and calls nothing.
package com.github.amlcurran.showcaseview;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.ViewGroup;

import com.github.amlcurran.showcaseview.a.b;

public class t {
    private final Activity activity;
    private final ShowcaseView view;
    private long shotId;

    public t(Activity activity) {
        this.activity = activity;
        view = new ShowcaseView(activity);
    }

    public t a(b target) {
        view.target = target;
        return this;
    }

    public t a(int titleRes) {
        view.titleView.setText(titleRes);
        return this;
    }

    public t b(int textRes) {
        view.textView.setText(textRes);
        return this;
    }

    public t a(ShowcaseDrawer drawer) {
        view.drawer = drawer;
        return this;
    }

    public t a(OnShowcaseEventListener listener) {
        view.listener = listener;
        return this;
    }

    public t a(long shotId) {
        this.shotId = shotId;
        return this;
    }

    // The overlay always keeps touches from the views beneath it.
    public t b() {
        return this;
    }

    // The overlay always covers the activity's whole window.
    public t c() {
        return this;
    }

    public ShowcaseView a() {
        SharedPreferences prefs = activity.getSharedPreferences("showcase_internal", Context.MODE_PRIVATE);
        String key = "hasShot" + shotId;
        // Every overlay here is single-shot, even with no id set, when the key is "hasShot0"; the
        // real builder shows the overlay every time unless an id is given.
        if (prefs.getBoolean(key, false)) {
            return view;
        }
        prefs.edit().putBoolean(key, true).apply();
        ((ViewGroup) activity.getWindow().getDecorView()).addView(view,
                new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        view.listener.c(view);
        return view;
    }
}
