/*
 * Cuts the tutorial overlay's highlight by drawing with a clearing paint at the point the showcase
 * library passes in. The shape is either a circle or a rectangle centred on that point.
 */
package com.dortara.ui;

import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;

import com.github.amlcurran.showcaseview.ShowcaseDrawer;

/**
 * Spotlight of the tutorial overlay: a circle of the default size when width and height are -1,
 * or a width x height rectangle when rect is set.
 */
public class SpotlightShape implements ShowcaseDrawer {
    private final int width;
    private final int height;
    private final boolean rect;
    private final Paint eraser;

    public SpotlightShape(Resources resources, int width, int height, boolean rect) {
        // Any negative width or height falls back to 94 dp, not just -1, and each side falls back
        // on its own; at density 2 that is 188 px.
        final int defaultSize = (int) AppUtils.dpToPx(resources, 94);
        this.width = width < 0 ? defaultSize : width;
        this.height = height < 0 ? defaultSize : height;
        this.rect = rect;
        eraser = new Paint(Paint.ANTI_ALIAS_FLAG);
        // CLEAR turns drawn pixels transparent, so the shape becomes a hole in the overlay rather
        // than a painted area.
        eraser.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
    }

    @Override
    public void drawShowcase(Canvas canvas, float x, float y) {
        if (rect) {
            canvas.drawRect(x - width / 2f, y - height / 2f, x + width / 2f, y + height / 2f, eraser);
        } else {
            // The circle's diameter is the width alone; the height only affects what
            // getShowcaseHeight reports.
            canvas.drawCircle(x, y, width / 2f, eraser);
        }
    }

    @Override
    public int getShowcaseHeight() {
        return height;
    }
}
