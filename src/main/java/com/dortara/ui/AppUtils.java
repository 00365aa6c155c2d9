/*
 * Stateless static helpers: each method works only on its arguments and platform calls, so none
 * depends on another having run first. The one exception is recycleView, which calls itself for
 * each child view.
 */
package com.dortara.ui;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Paint;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;

import java.text.DateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

/**
 * Small shared helpers for memory, dates, rating text, units, bitmaps, threads and views.
 */
public final class AppUtils {

    private AppUtils() {
    }

    /**
     * Each System.gc call is only a request to the runtime; a count of zero or less makes no call
     * at all.
     */
    public static void forceGc(int times) {
        for (int i = 0; i < times; i++) {
            System.gc();
        }
    }

    /**
     * Whole days from one date to the other.
     */
    public static long daysBetween(Date from, Date to) {
        // toDays truncates toward zero, so dates 47 hours apart give 1, and a to earlier than from
        // gives a negative count.
        return TimeUnit.MILLISECONDS.toDays(to.getTime() - from.getTime());
    }

    public static String formatDate(long ms) {
        // Formats as a short date and a short time in the device's default locale and time zone.
        return DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT).format(new Date(ms));
    }

    /**
     * One decimal, e.g. "1500.0"; signed puts a "+" before values of zero or more.
     */
    public static String formatSignedRating(float value, boolean signed) {
        // Locale.US keeps a dot as the decimal mark on every device. Rounding to one place means
        // -0.04 prints as "-0.0" and gets no plus sign, because the value itself is below zero.
        String text = String.format(Locale.US, "%.1f", value);
        return signed && value >= 0 ? "+" + text : text;
    }

    /**
     * Each band's lower bound belongs to that band: 1199.9 is Novice, 1200 is Apprentice, the 1500
     * start is Adept, and 2000 or more is Grandmaster.
     */
    public static String getRankName(float rating) {
        if (rating < 1200) return "Novice";
        if (rating < 1400) return "Apprentice";
        if (rating < 1600) return "Adept";
        if (rating < 1800) return "Expert";
        if (rating < 2000) return "Master";
        return "Grandmaster";
    }

    public static float dpToPx(Resources resources, float dp) {
        // Scales by the display density, so 94 dp on a density-2 screen gives 188 px.
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, resources.getDisplayMetrics());
    }

    public static float spToPx(Resources resources, float sp) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, resources.getDisplayMetrics());
    }

    public static float distance(float x1, float y1, float x2, float y2) {
        float dx = x2 - x1;
        float dy = y2 - y1;
        return (float) Math.sqrt(dx * dx + dy * dy);
    }

    /**
     * Decodes the image scaled down by a power of two to at least reqWidth x reqHeight. A sample
     * below 1 is computed; returns null when the image cannot be decoded.
     */
    public static Bitmap decodeSampledBitmap(Resources resources, int resId, int reqWidth, int reqHeight,
                                             int sample) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Only a sample below 1 triggers the bounds-only pass; a given sample of 1 or more is used
        // as it is.
        if (sample < 1) {
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeResource(resources, resId, options);
            sample = 1;
            // Doubles while the halved image still covers the request. A 1000x800 image asked for
            // 200x200 tries 2 (500x400) and 4 (250x200), then stops at 8 because 125 is under 200,
            // so it keeps 4. If the bounds pass reports no positive size, the loop never runs and
            // the sample stays 1.
            while (sample * 2 <= Math.min(options.outWidth, options.outHeight)
                    && options.outWidth / (sample * 2) >= reqWidth && options.outHeight / (sample * 2) >= reqHeight) {
                sample *= 2;
            }
            options.inJustDecodeBounds = false;
        }
        options.inSampleSize = sample;
        try {
            return BitmapFactory.decodeResource(resources, resId, options);
        } catch (RuntimeException | OutOfMemoryError e) {
            // An OutOfMemoryError from a large decode is caught as well, so callers get null
            // instead of a crash and must check for it.
            return null;
        }
    }

    public static Paint createDefaultPaint() {
        return new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG | Paint.DITHER_FLAG);
    }

    /**
     * Interrupts the thread and waits a little for it to end; the caller clears its loop flag.
     */
    public static void stopThread(Thread thread) {
        if (thread == null) {
            return;
        }
        // The interrupt wakes the thread from a sleep, wait or join; a thread in a busy loop keeps
        // running until it checks its own flag.
        thread.interrupt();
        try {
            // Waits at most 500 ms, so the thread may still be alive when this returns; an
            // interrupt of the calling thread only cuts the wait short.
            thread.join(500);
        } catch (InterruptedException e) {
            // ignore
        }
    }

    public static void sleepQuietly(long ms) {
        try {
            // An interrupt ends the sleep early without an exception, so callers cannot tell a
            // full sleep from a cut one.
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            // ignore
        }
    }

    /**
     * Drops the backgrounds and image drawables of the view and its children, then empties each
     * group, so a left screen frees its bitmaps sooner.
     */
    public static void recycleView(View view) {
        if (view == null) {
            return;
        }
        view.setBackground(null);
        if (view instanceof ImageView) {
            ((ImageView) view).setImageDrawable(null);
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            // Children are visited before the group is emptied, because getChildAt would find
            // nothing afterwards.
            for (int i = 0; i < group.getChildCount(); i++) {
                recycleView(group.getChildAt(i));
            }
            // AdapterView throws UnsupportedOperationException from removeAllViews, so
            // adapter-backed lists keep their children and only lose their drawables.
            if (!(view instanceof AdapterView)) {
                group.removeAllViews();
            }
        }
    }
}
