/*
 * Draws a 4x4 board: a themed frame bitmap stretched over a square area, with cells drawn inside
 * it. A cell's value picks one of two themed bitmaps, and value 0 leaves the cell empty. setBoard
 * must run before the first draw, because it decodes the bitmaps and creates the RectF objects
 * that onDraw fills. setExample only swaps the cell array and asks for a redraw. onDraw recomputes
 * the geometry from the measured width each time, and release recycles the bitmaps and drops all
 * references.
 */
package com.dortara.freetactix;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.dortara.game.Theme;
import com.dortara.ui.AppUtils;

public class BoardView extends View {

	private Bitmap cellBitmapOne;
	private Bitmap cellBitmapTwo;
	private Bitmap frameBitmap;

	private float totalMargin;
	private float leftMargin;
	private float topMargin;
	private float originX;
	private float originY;
	private float gap;
	private float cellSize;
	private float bitmapSize;
	private float cellPadding;
	private RectF cellRect;
	private RectF boardRect;
	private int[] cells;
	private int themeIndex;

	public BoardView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initDimensions();
	}

	private void setupBitmaps(int actualSize) {

		final Resources resources = getResources();
		final Theme theme = Theme.fromIndex(themeIndex);
		// The board is the width minus the same 60dp margin used in onDraw. At density 1 with a
		// width of 360, the board is 300. The cell is then (300*0.78055555 - 3*1.6667)/4 - 4 =
		// 53.29, rounded up to 54, so decoded cells are sized to the drawn cells.
		final int boardSize = (int) Math.ceil(actualSize - AppUtils.dpToPx(getResources(), 60));

		// retrieve the board frame image at the board size
		frameBitmap = AppUtils.decodeSampledBitmap(resources, theme.getFrameRes(), boardSize, boardSize, -1);

		// the cell size follows the same 4x4 board geometry used in onDraw
		final int cellSize = (int) Math
				.ceil((boardSize * 0.78055555f - (boardSize * 0.0055555557f) * 3) / 4 - (AppUtils.dpToPx(getResources(),
						2) * 2));

		// cell bitmaps at cell size
		cellBitmapOne = AppUtils.decodeSampledBitmap(resources, theme.getBackgroundRes(), cellSize, cellSize, -1);
		cellBitmapTwo = AppUtils.decodeSampledBitmap(resources, theme.getBoardRes(), cellSize, cellSize, -1);

		boardRect = new RectF();
		cellRect = new RectF();
	}

	/**
	 * Left edge of column x: each step is one cell plus one gap, so x = 4 gives the edge just past
	 * the last column.
	 */
	private float cellX(int x) {
		return originX + x * (gap + cellSize);
	}

	private float cellY(int y) {
		return originY + y * (gap + cellSize);
	}

	/**
	 * Only half of the 60dp margin goes to the left, so the board sits centred horizontally. The
	 * 2dp cell padding insets each cell bitmap on every side.
	 */
	private void initDimensions() {
		totalMargin = AppUtils.dpToPx(getResources(), 60);
		leftMargin = totalMargin * 0.5f;
		topMargin = AppUtils.dpToPx(getResources(), 4);
		cellPadding = AppUtils.dpToPx(getResources(), 2);
	}

	/**
	 * After this, setBoard must be called again before the next draw, because onDraw uses
	 * boardRect, cellRect and the bitmaps.
	 */
	public void release() {
		cells = null;
		cellRect = null;
		boardRect = null;

		if (cellBitmapOne != null) {
			try {
				cellBitmapOne.recycle();
				cellBitmapOne = null;
				System.gc();
			} catch (Exception e) {

			}
		}

		if (cellBitmapTwo != null) {
			try {
				cellBitmapTwo.recycle();
				cellBitmapTwo = null;
				System.gc();
			} catch (Exception e) {

			}
		}

		if (frameBitmap != null) {
			try {
				frameBitmap.recycle();
				frameBitmap = null;
				System.gc();
			} catch (Exception e) {

			}
		}

	}

	/**
	 * Bitmaps are decoded for the given width, not the measured one, so callers pass the width the
	 * view will have.
	 */
	public void setBoard(int themeIndex, int[] cells, int actualWidth) {
		this.cells = cells;
		this.themeIndex = themeIndex;
		setupBitmaps(actualWidth);
		setExample(cells);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		final float boardSize = getMeasuredWidth() - totalMargin;
		// Both origins sit 0.110416666 of the board size inside the frame; for a 300 board that is
		// about 33 px past the margins.
		originX = leftMargin + boardSize * 0.110416666f;
		originY = topMargin + boardSize * 0.110416666f;

		boardRect.set(leftMargin, topMargin, leftMargin + boardSize, topMargin + boardSize);
		canvas.drawBitmap(frameBitmap, null, boardRect, null);

		gap = boardSize * 0.0055555557f;
		cellSize = (boardSize * 0.78055555f - (boardSize * 0.0055555557f) * 3) / 4;

		bitmapSize = cellSize - 2 * cellPadding;
		drawCells(canvas);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		int width = getMeasuredWidth();
		// Height equals the width minus the 60dp margin, the same square size the board uses, plus
		// one pixel.
		int height = (int) (width - AppUtils.dpToPx(getResources(), 60));
		setMeasuredDimension(width, height + 1);
	}

	public void setExample(int[] cells) {
		this.cells = cells;
		postInvalidate();
	}

	private void drawCells(Canvas c) {
		float cellX = originX;
		float cellY = originY;
		// Starts at -1 and is pre-incremented, so cells are read row by row as indexes 0 to 15;
		// the array needs at least 16 entries.
		int cellIndex = -1;
		RectF rect = cellRect;

		for (int y = 0; y < 4; y++) {
			cellX = originX;

			for (int x = 0; x < 4; x++) {
				cellIndex++;

				// don't draw cells with value of 0
				if (cells[cellIndex] == 0) {
					// Empty cells still advance the column position, so later cells in the row
					// keep their place.
					cellX = cellX(x + 1);
					continue;
				}

				// Value 1 selects the first bitmap; any other nonzero value selects the second.
				Bitmap cellBitmap = cells[cellIndex] == 1 ? cellBitmapOne : cellBitmapTwo;
				rect.set(cellX + cellPadding, cellY + cellPadding, cellX + cellPadding + bitmapSize, cellY + cellPadding
						+ bitmapSize);
				c.drawBitmap(cellBitmap, null, rect, null);

				cellX = cellX(x + 1);
			}

			cellY = cellY(y + 1);
		}
	}
}
