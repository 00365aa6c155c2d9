/*
 * Shows a screen holding a GraphView. onCreate creates the Navigator and a file-backed
 * GameStorage, applies fullscreen and hardware acceleration, inflates the layout containing the
 * graph and wires the back button to ProgressBackPressListener. onDestroy disposes the graph,
 * recycles the root view and drops both managers. onRestoreInstanceState recreates any missing
 * managers and looks the graph up again.
 */
package com.dortara.freetactix;

import android.app.Activity;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.LinearLayout;

import com.dortara.core.ui.Navigator;
import com.dortara.storage.FileGameStorage;
import com.dortara.storage.GameStorage;
import com.dortara.ui.AppUtils;

public class ProgressActivity extends Activity
{
    private GraphView graphView;
    private Navigator navigator;
    private GameStorage storage;

    private void bindBackButton() {
        LinearLayout backButton = (LinearLayout) findViewById(2131624147);
        backButton.setOnClickListener(new ProgressBackPressListener(this));
    }

    private void setupGraph() {
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        // setContentView must come before findViewById, which would otherwise find no graph view.
        setContentView(2130968640);
        graphView = (GraphView) findViewById(2131624233);
    }

    private void initManagers() {
        if (navigator == null) {
            navigator = new Navigator();
        }
        if (storage == null) {
            storage = new FileGameStorage();
        }
    }

    /**
     * Fills a new DisplayMetrics from the default display on every call, so each caller gets
     * current values.
     */
    public DisplayMetrics getDisplayMetrics()
    {
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);

        return metrics;
    }

    public GameStorage getStorage()
    {
        return this.storage;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        initManagers();

        navigator.applyFullscreen(this);
        navigator.enableHardwareAcceleration(this);

        setupGraph();
        bindBackButton();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // The graph is disposed before the root view is recycled, and the managers are then nulled
        // so initManagers would create new ones.
        if (graphView != null) {
            graphView.dispose();
            graphView = null;
        }

        View backLayer = findViewById(2131624232);
        AppUtils.recycleView(backLayer);

        storage = null;
        navigator = null;
    }

    @Override
    protected void onRestoreInstanceState(Bundle inState)
    {
        super.onRestoreInstanceState(inState);

        // initManagers only fills fields that are null, so managers that already exist are kept.
        initManagers();

        graphView = ((GraphView) findViewById(2131624233));
    }
}
