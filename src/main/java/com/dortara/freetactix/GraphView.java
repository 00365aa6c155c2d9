/*
 * Draws a player's rating history as a line graph and lets a touch select one segment, which is
 * then highlighted and described in a rounded label box. The constructor fixes the geometry from
 * the display metrics and loads the records from the activity's storage. It then derives a value
 * scale in computeTicks and screen points in computePoints, and that order matters because
 * valueToY needs labels, valueStep and minValue. onDraw paints the grid and axis labels, then the
 * series, then the label box when hasSelection is set. The package-visible volatile fields
 * (hasSelection, isPositive, selectedLabel, running), together with selectedIndex, are the state
 * that the touch, gesture and refresh helper classes created here can share with the view. dispose
 * drops the data and stops the refresh thread, so the view must not be drawn or touched
 * afterwards.
 */
package com.dortara.freetactix;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.dortara.ui.AppUtils;
import com.dortara.game.LevelScale;
import com.dortara.game.MatchResult;
import com.dortara.game.RatingBand;
import com.dortara.game.RecordHistory;

import java.util.LinkedList;

/**
 * A line graph showing the rating progression of a user.<br>
 * Touching the graph and/or dragging over it selects a segment
 * and reveals a label with additional info about it.
 */
public class GraphView extends View {
	// Member Variables

	private GestureDetector gestureDetector = new GestureDetector(new GraphGestureListener(this));
	/**
	 * Built around GraphRefreshRunnable by startAnimation, which does not start it; stopAnimation
	 * interrupts it and drops the reference.
	 */
	Thread animationThread;
	/**
	 * Set true in startAnimation and false in stopAnimation; volatile so a write made on one
	 * thread is seen by any other thread that reads it.
	 */
	volatile boolean running;

	// touch generated events
	volatile boolean hasSelection = false;
	/**
	 * Read by updateLabelColor: true picks colorPositive, false picks colorNegative. Changing it
	 * has no effect until updateLabelColor runs again.
	 */
	volatile boolean isPositive = true;
	/**
	 * Starts empty rather than null, so getTextBounds and drawText in drawSelectionLabel always
	 * get a string.
	 */
	volatile String selectedLabel = "";

	boolean visible = true;

	private ProgressActivity activity;
	RecordHistory history;
	/**
	 * One string per scale value from computeTicks, drawn bottom-up beside the grid lines by
	 * drawAxes.
	 */
	private String[] labels;
	/**
	 * Rating difference between two adjacent ticks; valueToY divides by it.
	 */
	private float valueStep;
	/**
	 * Screen positions in ascending x order, first point at leftX; indexForX depends on that
	 * order.
	 */
	private PointF[] points;
	/**
	 * Record count, plus one when a 1500 baseline point is put in front (fewer than 100 records);
	 * computePoints sizes the array from it.
	 */
	private int pointCount;
	private int viewWidth;
	private int viewHeight;
	/**
	 * Vertical plot bounds in pixels; bottomY is where minValue lands.
	 */
	private int topY;
	private int bottomY;
	/**
	 * Pixel distance between neighbouring grid lines; one tick equals valueStep rating points.
	 */
	private float tickSpacing;
	int leftX;
	int rightX;
	/**
	 * First (lowest) scale value, the rating drawn at bottomY.
	 */
	private int minValue;
	private Paint linePaint;
	private Paint labelPaint;
	private Paint textPaint;
	private Paint axisPaint;
	private Paint gridPaint;
	private RectF labelRect;
	/**
	 * Reused on every drawSelectionLabel call, so no new Rect is allocated per frame.
	 */
	private Rect textBounds;
	private Paint labelBackgroundPaint;
	private Paint highlightPaint;
	private float pointRadius;
	/**
	 * Height of "1500" in textPaint; drawAxes shifts each label down by half of it to centre the
	 * text on its grid line.
	 */
	private float textHeight;
	/**
	 * Label box geometry. These are static, so every GraphView shares them and the latest
	 * computeBounds call wins.
	 */
	private static float chartWidth;
	private static float chartHeight;
	private static float chartLeft;
	private static float chartTop;
	private static final int colorPositive = Color.argb(191, 0, 139, 69);
	private static final int colorNegative = Color.argb(191, 188, 42, 42);
	/**
	 * First point of the highlighted segment. -1 means indexForX found no segment, and drawSeries
	 * then treats it as 0.
	 */
	int selectedIndex;
	/**
	 * Find the index of the segment under the given x coordinate
	 * @param x - Horizontal position on the view
	 * @return Index of the segment's first point or -1 if none matches
	 */
	int indexForX(float x) {
		// Checks each pair of neighbours with both ends inclusive, so an x on a shared point
		// matches the earlier segment. With x at 35, 135 and 235: x=135 gives 0, x=200 gives 1,
		// x=10 gives -1. With fewer than two points the loop never runs and the result is -1.
		for (int i = 0, l = points.length-1; i <l ; ++i) {
			if (points[i].x <= x && x <= points[i+1].x) {
				return i;
			}
		}

		return -1;
	}
	/**
	 * Find the largest text size at which the string stays narrower than the bounds
	 * @param str - The string whose size we want to fit
	 * @param bounds - The width by which to fit the string
	 * @return Ideal text size
	 */
	private int fitTextSize(final String str, final float bounds) {
        // Raises the size one step at a time until the width is no longer below bounds, then
        // returns the step before. If "8888" measured 22px at size 11 and 24px at size 12 with
        // bounds 24, the loop stops at 12 and returns 11. textPaint keeps the size the loop
        // stopped at.
        int size = 0;
		do {
			textPaint.setTextSize(++size);
		} while(textPaint.measureText(str) < bounds);

		return --size;
	}
	/**
	 * Sets up the graph from the hosting progress activity
	 * @param context
	 * @param attrs
	 */
	public GraphView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// The hosting context must be a ProgressActivity; any other context makes this cast throw
		// ClassCastException.
		this.activity = ((ProgressActivity)context);
        DisplayMetrics displayMetrics = activity.getDisplayMetrics();
        // Display height less 32dp, the same height that onMeasure reports.
        int h = (int)Math.floor(displayMetrics.heightPixels - AppUtils.dpToPx(this.getResources(), 32.f));
        // Makes sure onDraw is called for this view.
        this.setWillNotDraw(false);
        // The order is required. Bounds come before points, which read viewWidth and viewHeight.
        // History comes before ticks and points, which read its records. Ticks come before points,
        // which need labels, valueStep and minValue. Points come before the radius, which reads
        // points.length. Axis paints come before paints.
        this.computeBounds(displayMetrics.widthPixels, h);
		this.loadHistory();
		this.computeTicks();
		this.computePoints();
		this.updateRadiusForDensity(displayMetrics);
        this.initAxisPaints();
        this.initPaints();

        this.startAnimation();
        this.setOnTouchListener(new GraphTouchListener(this));
	}
	/**
	 * Store the view size and compute the bounds of the selection label box
	 * @param width View Pixel Width
	 * @param height View Pixel Height
	 */
	private void computeBounds(final int width, final int height) {
		// The label box is 46dp tall and 46% of the width, starting at 27%, which leaves 27% on
		// each side. A 1080px width spans 291.6 to 788.4. Its top is 20dp above the vertical
		// middle.
		viewWidth = width;
		viewHeight = height;

        chartHeight   = AppUtils.dpToPx(this.getResources(), 46.f);
        chartWidth    = viewWidth * .46f;
        chartLeft     = (viewWidth * .27f);
        chartTop      = (viewHeight * .5f) - AppUtils.dpToPx(this.getResources(), 20.f);
	}
	/**
	 * Graphically divide up the diagram canvas into sections
	 *
	 * @param canvas - Canvas onto which to paint axes
	 */
	private void drawAxes(final Canvas canvas) {
		// Labels start 5dp from the left edge. fitTextSize keeps "8888" under 24dp, so labels end
		// before the y-axis at leftX (35dp).
		float padding = AppUtils.dpToPx(getResources(), 5.f);

        // Label i sits at bottomY - i*tickSpacing. With bottomY 900 and spacing 100 that is 900,
        // 800, 700 and so on. Label 0 gets no grid line because the x-axis is drawn on it.
        float startY = bottomY;
        float tickHeight = textHeight / 2.f;
        for (int i = 0; i < labels.length; ++i) {
            if (i != 0) {
                canvas.drawLine(leftX, startY, rightX, startY, gridPaint);
            }
            canvas.drawText(labels[i], padding, startY + tickHeight, textPaint);
            startY -= tickSpacing;
        }

		// Y-Axis
		canvas.drawLine(leftX, topY, leftX, bottomY, axisPaint);

		// X-Axis
		canvas.drawLine(leftX, bottomY, rightX, bottomY, axisPaint);

		// Intersection point
        canvas.drawPoint(leftX, bottomY, axisPaint);
	}
	/**
	 * Starts at 1dp and, for medium, TV, high and extra-high densities only, uses a larger radius
	 * when there are fewer points, up to 1.5dp. For example, 12 points at extra-high density give
	 * 1.3dp. Other densities keep 1dp.
	 */
	private void updateRadiusForDensity(final DisplayMetrics displayMetrics)
	{
		final int density = displayMetrics.densityDpi;

        pointRadius = AppUtils.dpToPx(this.getResources(), 1.0f);

		switch (density) {
			case DisplayMetrics.DENSITY_MEDIUM:
				if (points.length < 10)
					pointRadius = AppUtils.dpToPx(this.getResources(), 1.1f);
				else
					pointRadius = AppUtils.dpToPx(this.getResources(), 1.0f);
			break;
			case DisplayMetrics.DENSITY_TV:
				if (points.length < 5)
					pointRadius = AppUtils.dpToPx(this.getResources(), 1.2f);
				else if (points.length < 15)
					pointRadius = AppUtils.dpToPx(this.getResources(), 1.1f);
				else
					pointRadius = AppUtils.dpToPx(this.getResources(), 1.0f);
			break;
			case DisplayMetrics.DENSITY_HIGH:
				if (points.length < 5)
					pointRadius = AppUtils.dpToPx(this.getResources(), 1.4f);
				else if (points.length < 10)
					pointRadius = AppUtils.dpToPx(this.getResources(), 1.3f);
				else if (points.length < 20)
					pointRadius = AppUtils.dpToPx(this.getResources(), 1.2f);
				else if (points.length < 30)
					pointRadius = AppUtils.dpToPx(this.getResources(), 1.1f);
				else
					pointRadius = AppUtils.dpToPx(this.getResources(), 1.0f);
			break;
			case DisplayMetrics.DENSITY_XHIGH:
				if (points.length < 5)
					pointRadius = AppUtils.dpToPx(this.getResources(), 1.5f);
				else if (points.length < 10)
					pointRadius = AppUtils.dpToPx(this.getResources(), 1.4f);
				else if (points.length < 20)
					pointRadius = AppUtils.dpToPx(this.getResources(), 1.3f);
				else if (points.length < 30)
					pointRadius = AppUtils.dpToPx(this.getResources(), 1.2f);
                else if (points.length < 40)
                    pointRadius = AppUtils.dpToPx(this.getResources(), 1.1f);
				else
					pointRadius = AppUtils.dpToPx(this.getResources(), 1.0f);
			break;
		}
	}
	/**
	 * Every event goes to the gesture detector first; the caller gets View's default touch result.
	 */
	boolean handleTouch(final MotionEvent event) {
		gestureDetector.onTouchEvent(event);

		return super.onTouchEvent(event);
	}
	/**
	 * Linear map: minValue lands on bottomY, and each valueStep higher moves up one tickSpacing.
	 * With minValue 1400, step 50, spacing 80 and bottomY 900, a rating of 1500 gives mult 2 and y
	 * = 740.
	 */
	private float valueToY(float value) {
        float mult = (value - minValue) / valueStep;
		return bottomY - (mult * tickSpacing);
	}
	/**
	 * Creates the refresh thread; it is not started here.
	 */
	private void startAnimation() {
        // The flag is already true before the thread object exists.
        this.running    = true;
        this.animationThread = new Thread(new GraphRefreshRunnable(this));
	}
	/**
	 * Lines between neighbours come first, then circles on every point, so the dots sit on top of
	 * the line.
	 */
	private void drawSeries(final Canvas canvas) {
		PointF last = null;
		for (PointF pt : points) {
			if (last != null) {
				canvas.drawLine(last.x, last.y, pt.x, pt.y, linePaint);
			}

			last = pt;
		}

		// draw points
		for (PointF pt : points) {
			canvas.drawCircle(pt.x, pt.y, pointRadius, linePaint);
		}

        if (hasSelection) {
			// A touch that matched no segment highlights the first one.
			if (selectedIndex == -1) {
				selectedIndex = 0;
			}
			// A segment needs selectedIndex+1. indexForX returns at most length-2, so the pair is
			// always in range.
			if (points.length > 1) {
				canvas.drawLine(points[selectedIndex].x, points[selectedIndex].y,
					points[selectedIndex+1].x, points[selectedIndex+1].y, highlightPaint);

				canvas.drawCircle(points[selectedIndex].x, points[selectedIndex].y, pointRadius, highlightPaint);
				canvas.drawCircle(points[selectedIndex+1].x, points[selectedIndex+1].y, pointRadius, highlightPaint);
			}
		}
	}
	private void initPaints() {
        // At least 1px, even where 1dp converts to less.
        float strokeWidth = Math.max((AppUtils.dpToPx(this.getResources(), 1.f)), 1.f);

        // Built from the static chart fields, so computeBounds must already have run.
        labelRect = new RectF(chartLeft, chartTop, chartLeft + chartWidth, chartTop + chartHeight);
        textBounds = new Rect();

		labelBackgroundPaint = new Paint();
		labelBackgroundPaint.setColor(Color.argb(191, 255, 222, 173));
		labelBackgroundPaint.setAntiAlias(true);
		labelBackgroundPaint.setFilterBitmap(true);
		labelBackgroundPaint.setDither(true);

		labelPaint = new Paint();
		labelPaint.setTextAlign(Align.LEFT);
		labelPaint.setSubpixelText(true);
		labelPaint.setAntiAlias(true);
		labelPaint.setFilterBitmap(true);
		labelPaint.setDither(true);
		labelPaint.setStrokeWidth(1.f);
		labelPaint.setStyle(Paint.Style.FILL_AND_STROKE);
		labelPaint.setAlpha(255);
		labelPaint.setLinearText(true);
        // Both calls change labelPaint, so they must come after it is created.
        updateLabelColor();
        fitLabelTextSize();

		highlightPaint = new Paint();
		highlightPaint.setStyle(Paint.Style.FILL_AND_STROKE);
		// Twice the 1dp-based width used here.
		highlightPaint.setStrokeWidth(strokeWidth * 2);
		highlightPaint.setTextAlign(Align.LEFT);
		highlightPaint.setColor(Color.rgb(0, 0, 128));
		highlightPaint.setAntiAlias(true);
		highlightPaint.setFilterBitmap(true);
		highlightPaint.setDither(true);
	}
	private void drawSelectionLabel(final Canvas canvas) {
        // Uses the same two-point guard as drawSeries, so the box only appears when a segment can
        // be highlighted.
        if (hasSelection && points.length > 1) {

            canvas.drawRoundRect(labelRect, 8.f, 8.f, labelBackgroundPaint);

			// draw vertically centered, horizontally centered text
			labelPaint.getTextBounds(selectedLabel, 0, selectedLabel.length(), textBounds);

            // Half of the spare width and height. A 496.8px box with 300px of text gives a left
            // offset of 98.4. drawText takes a baseline, so the text height is added back to the
            // top offset.
            float left = (chartWidth - textBounds.width()) / 2.f;
            float top = (chartHeight - textBounds.height()) / 2.f;

			canvas.drawText(selectedLabel, chartLeft + left, chartTop + top + textBounds.height(), labelPaint);
		}
	}
	/**
	 * Package-visible and final; it must be called after isPositive changes for the label colour
	 * to follow.
	 */
	final void updateLabelColor() {
		if (isPositive) {
			labelPaint.setColor(colorPositive);
		} else {
			labelPaint.setColor(colorNegative);
		}
	}
	/**
	 * Starts from whatever spToPx gives for 15sp and drops one pixel per pass until the fixed
	 * sample text fits both the height and the width of the label box. Bounds are measured again
	 * on each pass.
	 */
	private void fitLabelTextSize() {
        String maxString = "Easiest 99999.9 - 99999.9";
        labelPaint.setTextSize(AppUtils.spToPx(this.getResources(), 15.f));

        Rect bounds = new Rect();
        labelPaint.getTextBounds(maxString, 0, maxString.length(), bounds);

        float pixelHeight = chartHeight;
        float pixelWidth  = chartWidth;

        // shrink the text until the widest label fits the label box
        while (bounds.height() > pixelHeight || bounds.width() > pixelWidth) {
            labelPaint.setTextSize(labelPaint.getTextSize() - 1.f);
            bounds = new Rect();
            labelPaint.getTextBounds(maxString, 0, maxString.length(), bounds);
        }
	}

    private void initAxisPaints() {
        // 2dp and at least 1px; shared by the axes and the series line.
        float strokeWidth = Math.max((AppUtils.dpToPx(this.getResources(), 2.f)), 1.f);

		axisPaint = new Paint();
		axisPaint.setColor(Color.WHITE);
		axisPaint.setTextAlign(Align.LEFT);
		axisPaint.setAntiAlias(true);
		axisPaint.setFilterBitmap(true);
		axisPaint.setDither(true);
		axisPaint.setStrokeWidth(strokeWidth);
		axisPaint.setStyle(Paint.Style.FILL_AND_STROKE);

		textPaint = new Paint();
		textPaint.setColor(Color.BLACK);
		textPaint.setTextAlign(Align.LEFT);
		textPaint.setAntiAlias(true);
		textPaint.setFilterBitmap(true);
		textPaint.setDither(true);
		textPaint.setSubpixelText(true);
		textPaint.setLinearText(true);
		// The return value is not used. textPaint keeps the size at which fitTextSize's loop
		// stopped.
		fitTextSize("8888", AppUtils.dpToPx(this.getResources(), 24.f));

		// Set after sizing so fitTextSize measures without a changed stroke.
		textPaint.setStrokeWidth(AppUtils.dpToPx(this.getResources(), 1.f));

		Rect bounds = new Rect();
		// Measured after the text size is final, because drawAxes uses textHeight for centring.
		textPaint.getTextBounds("1500", 0, 4, bounds);

		textHeight = bounds.height();

		gridPaint = new Paint();
		gridPaint.setColor(Color.rgb(140, 140, 140));
		gridPaint.setStrokeWidth(1.f);
		gridPaint.setStyle(Paint.Style.FILL_AND_STROKE);
		gridPaint.setAntiAlias(true);
		gridPaint.setFilterBitmap(true);
		gridPaint.setDither(true);

		linePaint = new Paint();
		linePaint.setColor(Color.rgb(255, 69, 0));
		linePaint.setStrokeWidth(strokeWidth);
		linePaint.setStyle(Paint.Style.FILL_AND_STROKE);
		linePaint.setAntiAlias(true);
		linePaint.setFilterBitmap(true);
		linePaint.setDither(true);
	}
	/**
	 * Load up the record history
	 */
	private void loadHistory() {
		// Must run before computeTicks and computePoints, which both read history.getRecords().
		history = activity.getStorage().loadHistory(activity);
	}

	/**
	 * Empties the loaded history's record list and drops the points, labels, several paints, the
	 * activity and the gesture detector. Anything that uses them afterwards (onDraw, onMeasure,
	 * handleTouch) would hit null.
	 */
	private void clearData() {
		int i = 0, len = 0;

        // drop references so the objects can be garbage collected
		if(history.getRecords() != null) {
			history.getRecords().clear();
			history = null;
		}
		if(points != null) {
            for (i = 0, len = points.length; i < len; ++i) {
                points[i] = null;
            }
			points = null;
		}

        if(labels != null) {
            for (i = 0, len = labels.length; i < len; ++i) {
                labels[i] = null;
            }
            labels = null;
        }

		axisPaint = null;
		linePaint = null;
		gridPaint = null;
		activity = null;
		gestureDetector = null;
	}
	/**
	 * Stops the refresh thread, trying a few times before giving up
	 */
	private void stopAnimation() {
        if (animationThread != null) {
            // Cleared first so the refresh runnable can end by itself. The loop then interrupts up
            // to six times, with five 10ms sleeps between them, and gives up after that. The
            // reference is dropped either way.
            this.running = false;
            // try to kill the thread
            int limit = 5;
            int no = 0;
            while (animationThread != null && animationThread.isAlive()) {
                try {
                    animationThread.interrupt();
                } catch (RuntimeException e)    { }

                if (no >= limit)
                { break; }
                no++;
                AppUtils.sleepQuietly(10);
            }

            animationThread = null;
        }

        // Runs even when no thread was created.
        AppUtils.forceGc(1);
	}

	public void dispose() {
		// Data is cleared before the thread is stopped. After this call the view must not be drawn
		// or touched.
		clearData();
		stopAnimation();
	}
	/**
	 * Draws the axes, the rating series and the selection label
	 *
	 * @param canvas - Canvas onto which to draw the graph
	 */
	@Override
	protected void onDraw(final Canvas canvas) {
		super.onDraw(canvas);

		// Drawing order is grid and axes, then series, then label, so the label box covers the
		// line.
		drawAxes(canvas);
		drawSeries(canvas);
		drawSelectionLabel(canvas);
	}

	@Override
	protected void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        DisplayMetrics displayMetrics = activity.getDisplayMetrics();
        // Ignores the height spec and reports display height less 32dp, matching the constructor.
        int height = (int)Math.floor(displayMetrics.heightPixels - AppUtils.dpToPx(this.getResources(), 32.f));

        this.setMeasuredDimension(widthMeasureSpec, height);
	}
	/**
	 * Finds the lowest and highest ratings. With fewer than 100 records it widens the range to
	 * include 1500 and counts one extra baseline point. Ratings 1480, 1560 and 1620 give low 1480,
	 * max 1620 and size 4. With 100 or more records, low is the minimum, max is the maximum, and
	 * there is no baseline.
	 */
	private void computeTicks() {
		// compute the step and ticks corresponding to the given min and max
		float low = 1500.f;
		float min = Float.MAX_VALUE;
		float max = Float.MIN_VALUE;
        LinkedList<MatchResult> records = history.getRecords();

        for (MatchResult item : records) {
            float rating = item.getRating();
            min = rating < min ? rating : min;
            max = rating > max ? rating : max;
        }

        int size = records.size();
        switch (size) {
            // No records: low and max are both 1500, and there is one point.
            case 0: {
                ++size;
                max = 1500.f;
            } break;

            case 1: {
                // One record: the range runs between that rating and 1500, whichever is lower, and
                // there are two points.
                low = Math.min(records.get(0).getRating(), 1500.f);
                max = Math.max(records.get(0).getRating(), 1500.f);
                ++size;
            } break;

            default: {
                if (size < 100) {
                    low = Math.min(min, 1500.f);
                    max = Math.max(max, 1500.f);
                    ++size;
                } else {
                    low = min;
                }
            } break;
        }

        // computePoints' default case sizes its array from this value and adds the baseline when
        // the record count is below it.
        pointCount = size;

        RatingBand intervalRatingAccuracy = new RatingBand(low, max, size);
        LevelScale scale = intervalRatingAccuracy.buildScale();

        labels = new String[scale.getValues().length];
        int[] values = scale.getValues();
        for (int i = 0; i < values.length; ++i) {
            labels[i] = String.valueOf(values[i]);
        }

        valueStep = scale.getStep();
        // The lowest scale value becomes the rating at bottomY.
        minValue = values[0];
	}
	private void computePoints() {
		// allocate and compute the points
        int width = (int)(viewWidth - AppUtils.dpToPx(this.getResources(), 40.f));
        // The plot is inset from the view by 40dp horizontally and 20dp vertically, starting at
        // 35dp left and 10dp top.
        int height = (int)(viewHeight - (AppUtils.dpToPx(this.getResources(), 20.f)));
        int i = 0;
        float x;

        this.topY  = (int)AppUtils.dpToPx(this.getResources(), 10.f);
        this.bottomY = topY + height;
		this.leftX = (int)AppUtils.dpToPx(this.getResources(), 35.f);
		this.rightX = leftX + width;
		// The top tick lands at bottomY - (n-1)*tickSpacing, which is 10dp below topY.
		this.tickSpacing = (height - AppUtils.dpToPx(this.getResources(), 10.f)) / (labels.length-1);

        LinkedList<MatchResult> records = history.getRecords();
        int size = records.size();
        switch (size) {
            case 0: {
                // No records: a single dot at 1500 on the left edge, and no segment can be
                // selected.
                points = new PointF[1];
                points[0] = new PointF(leftX, valueToY(1500));
            } break;

            case 1: {
                // One record: the baseline at leftX and the record at rightX.
                points = new PointF[2];
                points[0] = new PointF(leftX, valueToY(1500));
                points[1] = new PointF(rightX, valueToY(records.get(0).getRating()));
            } break;

            default: {
                points = new PointF[this.pointCount];

                // Spreads pointCount points evenly from leftX to rightX. A width of 1000 with 5
                // points gives delta 250, and the last point lands exactly on rightX.
                float delta = (float)width / (pointCount - 1);
                // The baseline at 1500 is added only when pointCount exceeds the record count,
                // which means fewer than 100 records.
                if (size < pointCount) {
                    points[i++] = new PointF(leftX, valueToY(1500));
                }
                x = leftX + i * delta;
                for (MatchResult item : records) {
                    float rating = item.getRating();

                    // create a point for the current item and add it to the array
                    points[i] = new PointF(x, valueToY(rating));
                    x += delta;
                    ++i;
                }
            } break;
        }
	}
}
