// Part of the stand-in for the ShowcaseView tutorial-overlay library: the overlay itself. It dims
// the window, clears a spotlight around the target, shows a title and a text next to it and an OK
// button that dismisses it.
package com.github.amlcurran.showcaseview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Point;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.github.amlcurran.showcaseview.a.b;

public class ShowcaseView extends RelativeLayout implements View.OnClickListener {
    final TextView titleView;
    final TextView textView;
    private final LinearLayout textBlock;
    private final Button okButton;
    private final int margin;
    private boolean textAbove;
    b target;
    ShowcaseDrawer drawer;
    OnShowcaseEventListener listener;

    ShowcaseView(Context context) {
        super(context);
        setWillNotDraw(false);
        margin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, getResources().getDisplayMetrics());
        titleView = new TextView(context);
        titleView.setTextColor(Color.WHITE);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 22);
        textView = new TextView(context);
        textView.setTextColor(Color.WHITE);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        textBlock = new LinearLayout(context);
        textBlock.setOrientation(LinearLayout.VERTICAL);
        textBlock.setPadding(margin, 0, margin, 0);
        textBlock.addView(titleView);
        textBlock.addView(textView);
        addView(textBlock, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        okButton = new Button(context);
        okButton.setText(android.R.string.ok);
        okButton.setOnClickListener(this);
        LayoutParams buttonParams = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        buttonParams.addRule(ALIGN_PARENT_BOTTOM);
        buttonParams.addRule(ALIGN_PARENT_RIGHT);
        addView(okButton, buttonParams);
    }

    public void setButtonPosition(RelativeLayout.LayoutParams params) {
        okButton.setLayoutParams(params);
    }

    // 1 puts the text above the spotlight; any other value puts it below.
    public void a(int textPosition) {
        textAbove = textPosition == 1;
        requestLayout();
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int bottom) {
        super.onLayout(changed, l, t, r, bottom);
        // Target and drawer must be set before layout, or this throws; the real view starts with a
        // default target and drawer.
        Point point = target.a();
        int half = drawer.getShowcaseHeight() / 2;
        int height = textBlock.getMeasuredHeight();
        int top = textAbove ? point.y - half - margin - height : point.y + half + margin;
        top = Math.max(0, Math.min(top, getHeight() - height));
        textBlock.layout(0, top, getWidth(), top + height);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        int layer = canvas.saveLayer(0, 0, getWidth(), getHeight(), null);
        canvas.drawColor(Color.argb(200, 0, 0, 0));
        Point point = target.a();
        drawer.drawShowcase(canvas, point.x, point.y);
        canvas.restoreToCount(layer);
        super.dispatchDraw(canvas);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            listener.onShowcaseViewTouchBlocked(event);
        }
        return true;
    }

    @Override
    public void onClick(View v) {
        // The overlay is removed at once; the real library fades it out first and calls the
        // dismissed callback once the fade ends.
        listener.a(this);
        ((ViewGroup) getParent()).removeView(this);
        listener.b(this);
    }
}
