/*
 * Decodes drawable resources into bitmaps, or reads only their pixel size without decoding any
 * pixels.
 */
package com.dortara.core.ui;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;

/**
 * Decodes drawable images for the game views. Each call decodes anew; callers recycle the bitmaps.
 */
public class ResourceLoader {

    public ResourceLoader() {
    }

    public Bitmap loadBitmap(Resources resources, int resId) {
        return BitmapFactory.decodeResource(resources, resId);
    }

    /**
     * The size loadBitmap would give, read from the image bounds only.
     */
    public Point getBitmapSize(Resources resources, int resId) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Bounds-only decoding allocates no pixels, so decodeResource returns null and only fills
        // outWidth and outHeight; both are set to -1 if the resource cannot be decoded.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(resources, resId, options);
        return new Point(options.outWidth, options.outHeight);
    }
}
