package com.dortara.freetactix;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Rect;
import android.text.SpannableStringBuilder;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;

import com.dortara.freetactix.GameTypes.ConnectionState;
import com.dortara.freetactix.GameTypes.PlayerSide;
import com.dortara.ui.AppUtils;
import com.dortara.game.GameSnapshot;
import com.dortara.game.CellBoard;
import com.dortara.game.CellState;
import com.dortara.game.MultiPlayerGameSession;
import com.dortara.game.GameSettings;
import com.dortara.game.IntSlots;
import com.dortara.game.Rotator;
import com.dortara.game.Theme;
import com.dortara.core.ui.ResourceLoader;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.ReentrantLock;

/**
* This class acts as the main controller for the actual gameplay
* vs. another person.
*/
public class MultiPlayerGameView extends View {

    private final static int COLOR_RED = Color.rgb(250, 52, 56);

    private final static int COLOR_GREEN = Color.rgb(34, 240, 34);

    /**
    * Weights used to decompose the available game view height into sections
    * for use in drawing the layout
    */
    private final static float[] GRAYSCALE_WEIGHTS = {0.27F, 0.6F, 0.13F};

    /**
    * Ratios of the offset from the board border to the first cell, mapped directly to
    * the given size indices
    */
    private final static float[][] OFFSET_X_RATIOS = {
        {0.110416666F, 0.085185185F},
        {0.10972222F, 0.08611111F},
        {0.110416666F, 0.085185185F},
        {0.110416666F, 0.08680555F}
    };

    /**
    * Board size ratios for selected cells mapped directly to the given size indices
    */
    private final static float[][] BOARD_SIZE_RATIOS = {
        {0.78055555F, 0.83148146F},
        {0.78194445F, 0.82916665F},
        {0.78055555F, 0.8277778F},
        {0.78055555F, 0.8263889F}
    };

    /**
    * This array maps to OFFSET_X_RATIOS to get the horizontal spacing ratio for the selected size
    */
    private final static float[][] SPACING_X_RATIOS = {
        {0.0055555557F, 0.005185185F},
        {0.007222222F, 0.007222222F},
        {0.0055555557F, 0.0060185185F},
        {0.00625F, 0.004166667F}
    };

    /**
    * This array maps to OFFSET_X_RATIOS to get the vertical spacing ratio for the selected size
    */
    private final static float[][] SPACING_Y_RATIOS = {
        {0.0055555557F, 0.0055555557F},
        {0.008333334F, 0.007361111F},
        {0.0055555557F, 0.0064814813F},
        {0.0065972223F, 0.0048611113F}
    };

    /**
     * Alpha values used for the fade out effect, going from 255 down to 0
     */
    private final static int[] FADE_ALPHAS;

    static {
        // Twenty-eight alpha steps make one fade, so a faded move stays visible for 28 draws
        // before it is cleared on the 29th.
        FADE_ALPHAS = new int[28];
        final int last = FADE_ALPHAS.length - 1;
        FADE_ALPHAS[0] = 255;
        final float step = 255.0F / last;
        // The step is 255 / 27, about 9.44, so index 1 is 245 and index 13 is 132. The ends are
        // set outside the loop so the table always starts at exactly 255 and ends at exactly 0,
        // whatever the float rounding.
        for (int i = 1; i < last; ++i) {
            FADE_ALPHAS[i] = (int) (255.0F - i * step);
        }
        FADE_ALPHAS[last] = 0;
    }

    ReentrantLock dialogLock;

    volatile boolean paused = false;
    volatile boolean running = true;

    private Thread refreshThread;
    Paint selectionPaint;

    boolean restarted;
    private int statusTextX;
    private int rightTextX;

    private Runnable refreshRunnable = new GameRenderLoop(this);
    private Runnable illegalMoveRunnable = new GameIdleWaitLoop(this);
    private Runnable gameOverRunnable = new GameBoardUpdateTask(this);

    int dialogState;
    private int fadeIndex;
    private int spriteFrame;
    private int frameTick;
    private int matchTextY;
    private int statusTextY;
    private float matchTextX;
    private Rect turnIndicatorRect;
    private Rect spriteSourceRect;
    private Rect spriteDestRect;
    private Rect leaveButtonRect;
    private Rect submitButtonRect;
    private Rect boardRect;
    private Paint titlePaint;
    private Paint turnPaint;
    private Paint statusPaint;
    private Paint hintPaint;
    private Bitmap boardCache;
    private Bitmap spriteBitmap;
    int fadeStage;
    private Bitmap cellBitmap;
    private Bitmap selectedBitmap;
    private Bitmap backgroundBitmap;
    private Bitmap hintBitmap;
    private Paint bitmapPaint;
    private Matrix cellMatrix;
    protected boolean gameFinished;
    private Thread gameOverThread;
    private Thread illegalMoveThread;
    /**
    * Set when the player tried to submit a move that was not valid
    */
    boolean illegalMoveFlag;

    /**
    * Step counter used to wake up the illegal move handler once
     */
    int illegalMoveCount;
    /**
     * This tells the game if the selection was empty when they submitted an illegal move
     */
    boolean selectionWasEmpty;
    /**
     * This tells the game if the selection was illegal or not after they submitted an illegal move
     */
    boolean selectionIllegal;
    volatile boolean stopIllegalHandler;
    /**
    * When set, no leave dialog is shown
    */
    volatile boolean leaveDialogBlocked;

    /**
    * The following is a list of the games cells
    * represented by{@link Rotator}s
    */
    public Rotator[] cellStates;
    MultiPlayerGameActivity activity;
    private DisplayMetrics metrics;
    private int viewWidth;
    private int viewHeight;
    private int sizeIndex;
    /**
    * Root boundaries for the game boards
    */
    private int boardLeft;
    private int boardRight;
    private int boardTop;
    private int boardBottom;

    /**
    * Root X and Y coordinates of the game board
    * Drawing of cells should occur from this starting point forwards.
    */
    private int boardStartX;
    private int boardStartY;

    /**
    * Number of cells along one side of the board
    */
    private int boardSize;

    /**
    * The width of cells on the board in pixels
    */
    private int cellSize;

    /**
    * The calculated spacing between each
    * X component of a selected cell
    */
    private float cellSpacingX;

    /**
    * The calculated spacing between each
    * Y component of a selected cell
    */
    private float cellSpacingY;

    /**
    * The size counted in pixels to be removed
    * in order to pad(and effectively shrink)
    * the actual rendered dimensions of a cell
    */
    private int cellPadding;

    /**
    * The scale value to make a cell fit within the game board
    */
    private float cellScale;

    /**
    * The size in pixels of the icon to use for submitting a move or
    * quitting the game
    */
    private int iconSize;

    /**
    * The session of the current match
    */
    protected MultiPlayerGameSession gameSession;

    /**
    * The following collection represents the currently
    * selected cells
    */
    ArrayList selectedCells;

    /**
    * The following list contains the cells that are part of a submitted
    * move.
     */
    IntSlots pendingMoves;

    /** The following string describes if the player is "vs.", etc. */
    private String matchInformation;

    /**
    * Constructs a new {@link MultiPlayerGameView} from the given settings
    */
    public MultiPlayerGameView(Context context, AttributeSet attrs) {
        // context must be a MultiPlayerGameActivity, or the cast below throws ClassCastException.
        super(context, attrs);

        // Retrieve the activity associated with this View
        MultiPlayerGameActivity activity = (MultiPlayerGameActivity) context;

        // Save and retrieve the current display metrics so we
        // can resuse them later
        metrics = activity.getDisplayMetrics();

        // Calculate the usable height available from the display
        // minus 82dp
        int screenHeight = (int) Math.floor(metrics.heightPixels - AppUtils.dpToPx(getResources(), 82.0F));
        // The height is the screen height minus 82dp, the same value that onMeasure reports.
        initialize(activity, metrics.widthPixels, screenHeight);
    }

    /**
     * Returns the X component of the given column number on the board. This
     * value is calculated using the position of the left-most column
     * plus any spacing or shift that is in effect.
     * @param columnNumber
     * The number of the column
     *
     * @return
     * A float that represents the X value of the given column number
     */
    private float columnX(int columnNumber) {
        // For example, column 2 with cellSize 85, spacing 2.7 and start 50 is at 2 * 87.7 + 50 =
        // 225.4.
        return (columnNumber * (cellSize + cellSpacingX)) + boardStartX;
    }

    /**
    * Creates the message shown to the user upon completing a game.
    * @param winner
    * Value pertaining to the winner of the game
    *
    * @return
    * A {@link SpannableStringBuilder} representing the message
    * someone will see upon completing this game
    */
    SpannableStringBuilder buildResultMessage(final PlayerSide winner) {
        final SpannableStringBuilder summary = new SpannableStringBuilder();
        // Any value other than ME, null included, reads as a loss.
        summary.append(winner == PlayerSide.ME 
                                   ? "You won!" : "You lost!");

        // Append request to play again
        summary.append("\nPlay again?");
        return summary;
    }

    /**
    * Dismisses the dialog
    * @param dialog
    * The dialog to dismiss
    */
    void dismissDialog(Dialog dialog) {
        dialog.dismiss();
    }

    /**
    * Draws the status indicating it is the current player's turn
    * @param canvas
    * The Android drawing surface being used
    */
    private void drawTurnIndicator(Canvas canvas) {
        // Nothing is drawn while a result is pending or before localDone is set.
        if (!gameSession.pendingResult && gameSession.localDone) {
            ConnectionState connectionState = gameSession.getState();
            if (connectionState == ConnectionState.CONNECTED
                && (gameSession.awaitingMove || gameSession.history.size() > 0)) {
                // The sprite sheet holds 16 frames side by side. On a 512-pixel-wide sheet each
                // frame is 32 pixels wide, and frame 3 spans x=96 to 128.
                float partition = spriteBitmap.getWidth() / 16.0F;
                float location = spriteFrame * partition;
                spriteSourceRect.set((int) location, 0, (int) (location + partition),
                                     spriteBitmap.getHeight());
                spriteDestRect.set(statusTextX,
                                   turnIndicatorRect.top, statusTextX + turnIndicatorRect.width(),
                                   turnIndicatorRect.bottom);

                // Render the next frame of the loading animation
                canvas.drawBitmap(spriteBitmap, spriteSourceRect, spriteDestRect, bitmapPaint);

                // Advance the frame every second draw
                frameTick = (frameTick + 1) % 2;

                // The frame advances every second draw, so a full cycle takes 32 draws.
                if (frameTick == 0) {
                    spriteFrame = (spriteFrame + 1) % 16;
                }
            } else if (gameSession.everConnected && !gameSession.awaitingMove
                        && gameSession.history.size() == 0) {
                // Draw the text indicating its the player's turn
                canvas.drawText("It's your turn", statusTextX, statusTextY, turnPaint);
            }
        }
    }

    /**
    * Draws the provided drawable icon
    * at the position pointed to by the given {@link Rect}
    * @param canvas
    * The {@link Canvas} to draw the icon on
    *
    * @param resources
    * The {@link Resources} used to load the correct drawable
    *
    * @param buttonRect
    * The {@link Rect} pointing to the button location where
    * the icon shall be drawn
    *
    * @param resourceIdx
    * The resource ID of the drawable that shall be drawn.
    */
    private void drawIcon(final Canvas canvas, final Resources resources,
                          final Rect buttonRect, final int resourceIdx) {
        // Load the icon
        final int size = buttonRect.width();
        // The icon is decoded at button size for this single draw into the cache and then
        // recycled.
        Bitmap icon = AppUtils.decodeSampledBitmap(resources,
                                                       resourceIdx, size, size, -1);

        canvas.drawBitmap(icon, null, buttonRect, bitmapPaint);
        if (icon != null) {
            try {
                icon.recycle();
                System.gc();
            } catch (Exception ignore) {
                // Ignore the exception,
                // This isn't critical and isn't going to bring
                // the app to a halt.
            }
        }
    }

    /**
    * Draws the cells in response to the
    * current state of the cells
    * @param canvas
    * The Android drawing surface being used
    *
    * @param pendingOpponentMove
    * The list of cells to draw as taken by the opponent
    *
    * @param hasActiveCells
    * Indicates whether the board has any active cells
    */
    private void drawBoard(final Canvas canvas, final List pendingOpponentMove,
                           final boolean hasActiveCells) {
        int[] currentState = gameSession.getCells();
        float pixelX = boardStartX;
        float pixelY = boardStartY;

        // index follows row-major order, matching cellPosition in handleTouch and the rotator
        // order in cellStates.
        int index = -1;
        final float spacedWidth = (cellSpacingX + cellSize),
                    spacedHeight = (cellSpacingY + cellSize);

        for (int indexY = 0; indexY < boardSize; ++indexY) {
            for (int indexX = 0; indexX < boardSize; ++indexX) {
                ++index;
                final Integer boxedIndex = index;

                // Priority is the local selection, then the submitted move, then the opponent's
                // move, then the plain cell. A plain cell is drawn only when its state is 1, so
                // any other state leaves that spot empty.
                if (selectedCells.contains(boxedIndex)) {
                    drawCell(hasActiveCells, boxedIndex, canvas, pixelX, pixelY,
                             CellState.HUMAN_SELECTION);
                } else {
                    if (pendingMoves.contains(boxedIndex)) {
                        drawCell(hasActiveCells, boxedIndex, canvas, pixelX, pixelY,
                                 CellState.HUMAN_REMOVED);
                    } else if (pendingOpponentMove.contains(boxedIndex)) {
                        drawCell(hasActiveCells, boxedIndex, canvas, pixelX, pixelY,
                                 CellState.COMPUTER_SELECTION);
                    } else {
                        if (currentState[boxedIndex] == 1) {
                            drawCell(hasActiveCells, boxedIndex, canvas, pixelX, pixelY,
                                     CellState.NORMAL);
                        }
                    }

                }

                pixelX += spacedWidth;
            }

            pixelX = boardStartX;
            pixelY += spacedHeight;
        }
    }

    /**
    * Checks if the values for X and Y, which represent a point,
    * are between the given ranges.
    *
    * @param x
    * The x value of the point to be checked
    *
    * @param y
    * The y value of the point to be checked
    * @param leftRange
    * The beginning of The leftRange(and the smallest
    * possible value of X)
    * @param topRange
    * The top of the range(and the smallest possible value of Y)
    *
    * @param rightRange
    * The end of the range(the absolute maximum value of X)
    *
    * @param bottomRange
    * The end of the vertical range. (the maximum value of Y)
    *
    * @return
    * True if the point lies within the ranges
    */
    private boolean isPointInRange(int x, int y,
                                   int leftRange, int topRange,
                                   int rightRange, int bottomRange) {
        // Both ends are inclusive, so a touch exactly on the border counts.
        return (x >= leftRange && x <= rightRange)
               && (y >= topRange && y <= bottomRange);
    }

    /**
    * Initializes the current gameplay with the provided parameters
    * @param activity
    * The {@link MultiPlayerGameActivity} that sets this object as the content view
    *
    * @param viewWidth
    * The width(in pixels) of this game board view
    *
    * @param viewHeight
    * The height(in pixels) of this game board view
    */
    private void initialize(MultiPlayerGameActivity activity,
                            int viewWidth, int viewHeight) {
        // Order matters. The session is needed by loadBitmaps for settings. The bitmaps give
        // computeLayout the cell width and icon size. The layout gives renderBoardCache the rects
        // and bitmapPaint. The lists must exist before the refresh thread starts drawing.
        this.activity = activity;

        // Load the preferences
        final GameSettings settings = this.activity.getStorage()
                                             .loadOptions(activity);

        gameSession = new MultiPlayerGameSession(new CellBoard(settings.getBoardSize()),
                                       settings, this.activity.handler);
        this.viewWidth = viewWidth;
        this.viewHeight = viewHeight;

        // Retrieve the cell drawable that will be used when
        // rendering each cell
        this.loadBitmaps();

        this.computeLayout();

        // Use the given cell size to determine and cache the background
        this.renderBoardCache();

        this.selectedCells = new ArrayList<>(5);

        this.pendingMoves = new IntSlots(5);

        // Start the refresher and the current board
        this.refreshThread = new Thread(refreshRunnable);
        // The refresh thread starts only after every field that onDraw reads has been set.
        this.refreshThread.setName("ConstantFpsRefresher");
        this.refreshThread.start();

        // Register a touch listener to the view so that we can process cell selection.
        this.setOnTouchListener(new GameViewTouchListener(this));
    }

    /**
     * Acts only after an invalid submit, and never on the draw where a submitted move was just
     * cleared. The count goes from 0 to 1 on the first such draw, which wakes the handler. After
     * that it stays at 2, so the handler is interrupted once until restart() sets the count back
     * to 0.
     */
    private void updateIllegalMoveState(boolean willAnimate) {
        // Only relevant after an invalid submit
        if (!willAnimate && this.illegalMoveFlag) {
            final int MIN_COUNT = 1;

            if (this.illegalMoveCount <= MIN_COUNT) {
                ++this.illegalMoveCount;
            }

            // Wake up the illegal move handler once
            if (this.illegalMoveCount == MIN_COUNT) {
                // Jumping to 2 keeps the count from ever equalling MIN_COUNT again.
                this.illegalMoveCount = MIN_COUNT + 1;

                try {
                    this.illegalMoveThread.interrupt();
                } catch (IllegalThreadStateException e) {
                    // Ignore this exception and silently
                    // allow execution to continue
                }
            }
        }
    }

    /**
    * Draws a representation of a single cell
    *
    * @param hasActiveCells
    * Indicates whether the when rendering the given cell the
    * board currently contains any active cells
    *
    * @param cellIndex
    * The index of the cell to draw
    *
    * @param canvas
    * The Android drawing surface being used
    *
    * @param cellX
    * The cell X Coordinate of the cell being rendered
    *
    * @param cellY
    * The cell Y coordinate of the cell being rendered
    *
    * @param state
    * The state of the cell
    */
    private void drawCell(final boolean hasActiveCells,
                          final int cellIndex,
                          final Canvas canvas, float cellX, float cellY,
                          CellState state) {
        Bitmap renderCell;
        Paint styling;

        styling = this.bitmapPaint;

        switch (state) {
            case HUMAN_SELECTION:  {
                renderCell = this.selectedBitmap;
                break;
            }

            // Opponent moves and submitted moves share selectionPaint, so both follow its fade
            // alpha.
            case COMPUTER_SELECTION: {
                renderCell = this.selectedBitmap;
                styling = this.selectionPaint;
                break;
            }

            case HUMAN_REMOVED:  {
                renderCell = this.selectedBitmap;
                styling = this.selectionPaint;
                break;
            }

            case HINT_SELECTION:  {
                renderCell = this.cellBitmap;
                styling = this.hintPaint;
                break;
            }

            // A cell that is still animating (mode not 0) keeps the selected look until its
            // rotator returns to mode 0.
            default: {
                // If the board contains active cells and the current
                // cell is not in its normal mode, then it is being animated
                // and must be drawn as such
                if (hasActiveCells && cellStates[cellIndex].mode != 0) {
                    renderCell = this.selectedBitmap;
                } else {
                    renderCell = this.cellBitmap;
                }
            }

            break;
        }

        // The scale is applied first, then the move to the padded corner, and the rotation last.
        // This way the pivot is given in view coordinates at the cell center, not in bitmap
        // coordinates.
        this.cellMatrix.reset();
        final float centerPoint = cellSize / 2.0F;
        this.cellMatrix.postScale(cellScale, cellScale);
        this.cellMatrix.postTranslate(cellX + this.cellPadding, cellY + this.cellPadding);
        this.cellMatrix.postRotate(cellStates[cellIndex].angle, cellX + centerPoint, cellY + centerPoint);

        canvas.drawBitmap(renderCell,
                          this.cellMatrix,
                          styling);
    }

    /**
    * Responds to the current touch event that lies with a cell on the screen
    * @param eventMotion
    * The current {@link MotionEvent} that been issued
    *
    * @return
    * Always true
    */
    boolean handleTouch(MotionEvent eventMotion) {
        // Ignore all actions while a move is still being exchanged
        if (gameSession == null || (gameSession.awaitingMove && gameSession.localDone)
                || (!gameSession.history.isEmpty() && gameSession.localDone)
                || (!pendingMoves.isEmpty() && gameSession.localDone)) {
            return true; // Swallow the message
        }

        // Get the number of pointers present to provide details about the rest of the event
        final int pointerCount = eventMotion.getPointerCount();

        // With more than one pointer down, only the pointer that caused this event is used. Only
        // board cells are handled here, so the submit and leave buttons never react to a second
        // finger.
        if (gameSession.localDone && !gameSession.awaitingMove && pointerCount > 1) {

            final int pointerIndex = eventMotion.getActionIndex();
            final int action = eventMotion.getActionMasked();

            switch (action) {
                case MotionEvent.ACTION_DOWN:
                case MotionEvent.ACTION_POINTER_DOWN: {
                    final float EVENT_X = eventMotion.getX(pointerIndex);
                    final float EVENT_Y = eventMotion.getY(pointerIndex);

                    // Board range check
                    if (isPointInRange((int) EVENT_X, (int) EVENT_Y, boardLeft, boardTop, boardRight, boardBottom)) {
                        // Get the column
                        int col = (int) columnX(0);
                        // Walk the column left edges until one passes the touch. iMinX then ends
                        // one past the touched column, and col holds the left edge of the column
                        // after it. For example, with boardStartX 50, cellSize 85 and spacing 2.7
                        // the edges are 50, 137 and 225, and a touch at x=160 stops with iMinX=2
                        // and col=225.
                        int iMinX = 0;
                        while (col <= EVENT_X) {
                            if (col == EVENT_X) {
                                iMinX += 1;
                                break;
                            }
                            iMinX += 1;
                            col = (int) columnX(iMinX);
                        }
                        int row = (int) rowY(0);
                        int iMinY = 0;
                        while (row <= EVENT_Y) {
                            if (row == EVENT_Y) {
                                iMinY += 1;
                                break;
                            }
                            iMinY += 1;
                            row = (int) rowY(iMinY);
                        }
                        // col and row sit one cell plus one gap past the touched cell, so stepping
                        // back one gap and half a cell gives its center. In the example above, 225
                        // - 2.7 - 42.5 is about 179.8.
                        float centerY = row - cellSpacingY - (cellSize / 2.0F);
                        float centerX = col - cellSpacingX - (cellSize / 2.0F);
                        // The radius matches the drawn cell, which is inset by cellPadding on each
                        // side, so touches in the padding or the gaps miss.
                        final float radius = (cellSize - (cellPadding * 2)) / 2.0F;

                        // Only accept touches within the round area of the cell
                        if (!(AppUtils.distance(EVENT_X, EVENT_Y, centerX, centerY) > radius)) {
                            // Undo the overshoot of the search. A touch left of or above the first
                            // cell leaves -1 here, and one past the last cell leaves getSize().
                            // The bounds check below rejects both.
                            --iMinY;
                            --iMinX;

                            if (iMinY >= 0 && iMinY < gameSession.getEngine().getSize()
                                    && iMinX >= 0 && iMinX < gameSession.getEngine().getSize()) {
                                // This is the index(position) of the
                                // cell that was touched
                                int cellPosition = iMinX + iMinY * boardSize;

                                // Never register an invalid cell
                                if (cellPosition >= 0 && cellPosition < (boardSize * boardSize)) {
                                    final Integer boxedIndex = cellPosition;

                                    // Check to see if we've touched an active cell or not
                                    if (!selectedCells.contains(boxedIndex)) {
                                        // We can only touch active cells
                                        final boolean isValidCell = gameSession.getEngine()
                                                                   .isAvailable(boxedIndex);

                                        if (isValidCell) {
                                            selectedCells.add(boxedIndex);

                                            // Animate the square filling in
                                            cellStates[boxedIndex].mode = 1;
                                        }
                                    } else {
                                        // We can only touch active cells
                                        final boolean isValidCell = gameSession.getEngine().isAvailable(boxedIndex);

                                        // check and see if we've touched a preselected cell
                                        if (isValidCell) {
                                            selectedCells.remove(boxedIndex);

                                            // With confirmMoves off, a deselected cell animates
                                            // out through mode 3. With it on, the rotator is reset
                                            // at once so the cell drops straight back to its
                                            // normal look.
                                            if (!gameSession.getSettings()
                                                .isConfirmMoves()) {
                                                // Animate the square filling out
                                                cellStates[boxedIndex].mode = 3;
                                            } else {
                                                cellStates[boxedIndex].index = 0;
                                                cellStates[boxedIndex].mode = 0;
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                    break;
                }
            }

            return true;
        }

        final float EVENT_X = eventMotion.getX();
        final float EVENT_Y = eventMotion.getY();

        final int action = eventMotion.getActionMasked();

        switch (action) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_POINTER_DOWN: {

                // Submitting is only possible while gameSession.everConnected is set. Touches on the
                // submit icon at other times fall through to nothing, because the board check is
                // in the else branch.
                if (submitButtonRect.contains((int) EVENT_X, (int) EVENT_Y) && gameSession.everConnected) {
                    // Send the move if it is valid
                    if (gameSession.isValidMove(selectedCells)) {
                        // Every call that is handed selectedCells runs before clear() empties that
                        // list.
                        pendingMoves.setAll(selectedCells);

                        // Initialize the submit indicator
                        resetSpriteFrame();

                        activity.getSoundPlayer()
                        .playSound(activity,
                                      -1.0F,
                                      2);

                        gameSession.applyOwnMove(selectedCells);
                        activity.sendIntList(selectedCells);
                        selectedCells.clear();
                    } else {
                        // An invalid submit only records why it failed. updateIllegalMoveState
                        // picks this up on a later draw. selectionIllegal is only asked of the
                        // engine when the selection is non-empty.
                        this.illegalMoveFlag = true;
                        this.selectionWasEmpty = selectedCells.isEmpty();
                        this.selectionIllegal = !this.selectionWasEmpty
                                && !gameSession.getEngine().isAligned(selectedCells);
                    }
                } else {
                    if (leaveButtonRect.contains((int) EVENT_X, (int) EVENT_Y)) {
                        final ConnectionState state = gameSession.getState();

                        // The leave icon only acts while the session is not CONNECTED. A tap on it
                        // while connected is swallowed.
                        if (state != ConnectionState.CONNECTED) {
                            // Give feedback for the press
                            activity.getSoundPlayer()
                            .playSound(activity,
                                          -1.0F,
                                          1);
                            activity.launchDeviceList();
                        }
                    } else {
                        // Board range check
                        if (isPointInRange((int) EVENT_X, (int) EVENT_Y, boardLeft, boardTop, boardRight, boardBottom)) {
                            if (gameSession.localDone && !gameSession.awaitingMove) {
                                // Get the column
                                int col = (int) columnX(0);
                                // This is the same column and row search and round hit test as the
                                // multi-touch branch above, applied to the primary pointer.
                                int iMinX = 0;
                                while (col <= EVENT_X) {
                                    if (col == EVENT_X) {
                                        iMinX += 1;
                                        break;
                                    }
                                    iMinX += 1;
                                    col = (int) columnX(iMinX);
                                }
                                int row = (int) rowY(0);
                                int iMinY = 0;
                                while (row <= EVENT_Y) {
                                    if (row == EVENT_Y) {
                                        iMinY += 1;
                                        break;
                                    }
                                    iMinY += 1;
                                    row = (int) rowY(iMinY);
                                }
                                float centerY = row - cellSpacingY - (cellSize / 2.0F);
                                float centerX = col - cellSpacingX - (cellSize / 2.0F);
                                final float radius = (cellSize - (cellPadding * 2)) / 2.0F;

                                // Only accept touches within the round area of the cell
                                if (!(AppUtils.distance(EVENT_X, EVENT_Y, centerX, centerY) > radius)) {
                                    --iMinY;
                                    --iMinX;

                                    if (iMinY >= 0 && iMinY < gameSession.getEngine().getSize()
                                            && iMinX >= 0 && iMinX < gameSession.getEngine().getSize()) {
                                        // This is the index(position) of the
                                        // cell that was touched
                                        int cellPosition = iMinX + iMinY * boardSize;

                                        // Never register an invalid cell
                                        if (cellPosition >= 0 && cellPosition < (boardSize * boardSize)) {
                                            final Integer boxedIndex = cellPosition;

                                            // Check to see if we've touched an active cell or not
                                            if (!selectedCells.contains(boxedIndex)) {
                                                // We can only touch active cells
                                                final boolean isValidCell = gameSession.getEngine()
                                                                           .isAvailable(boxedIndex);

                                                if (isValidCell) {
                                                    selectedCells.add(boxedIndex);

                                                    // Animate the square filling in
                                                    cellStates[boxedIndex].mode = 1;
                                                }
                                            } else {
                                                // We can only touch active cells
                                                final boolean isValidCell = gameSession.getEngine().isAvailable(boxedIndex);

                                                // check and see if we've touched a preselected cell
                                                if (isValidCell) {
                                                    selectedCells.remove(boxedIndex);

                                                    if (!gameSession.getSettings()
                                                        .isConfirmMoves()) {
                                                        // Animate the square filling out
                                                        cellStates[boxedIndex].mode = 3;
                                                    } else {
                                                        cellStates[boxedIndex].mode = 0;
                                                        cellStates[boxedIndex].index = 0;
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
                    break;
            }
        }
        return true;
    }

    /**
     * Fades the opponent's last move and the player's submitted move together through
     * selectionPaint. Returns true only on the draw where submitted moves were cleared.
     */
    private boolean advanceFade(List pendingOpponentMove) {
        boolean pendingRemoved = false;

        // Fade out the opponent's move and the submitted move
        if (!pendingOpponentMove.isEmpty() || !this.pendingMoves.isEmpty()) {
            if (fadeIndex < FADE_ALPHAS.length) {
                selectionPaint.setAlpha(FADE_ALPHAS[fadeIndex]);
                ++fadeIndex;
            } else {
                // Past the last alpha, the paint goes back to opaque and both lists are emptied,
                // so the next move starts its fade from 255. pendingOpponentMove is the session's
                // history list, so clearing it here empties gameSession.history.
                fadeIndex = 0;
                selectionPaint.setAlpha(FADE_ALPHAS[fadeIndex]);

                // Clear the pending opponent move.
                pendingOpponentMove.clear();

                if (!this.pendingMoves.isEmpty()) {
                    this.pendingMoves.clear();
                    pendingRemoved = true;
                }
            }
        }

        return pendingRemoved;
    }

    /**
     * Returns the Y component of the given row number on the board. This
     * value is calculated using the position of the top-most row plus any
     * spacing or shift that is in effect.
     *
     * @param rowNumber The number of the row
     * @return A float that represents the Y value of the given row number
     */
    private float rowY(int rowNumber) {
        return (rowNumber * (cellSize + cellSpacingY)) + boardStartY;
    }

    /**
    * Dismisses the given dialog, stops the game over thread
    * and leaves the game.
    *
    * @param dialog
    * The {@link Dialog} to dismiss
    */
    void closeDialogAndLeave(Dialog dialog) {
        dismissDialog(dialog);

        // Stop the dialog handler thread
        if (gameOverThread != null && gameOverThread.isAlive()) {
            gameOverThread.interrupt();
        }

        activity.exitGame();
    }

    /**
     * Draws a simple text indicating the current status of the connection represented
     * by this game view
     *
     * @param canvas The {@link Canvas} to draw the text on
     */
    private void drawConnectionStatus(final Canvas canvas) {
        final ConnectionState state = gameSession.getState();

        final String connectionStatus;
        // Any state other than CONNECTED or CONNECTING shows as not connected. The text is
        // right-aligned at rightTextX.
        if (state == ConnectionState.CONNECTED) {
            connectionStatus = "Connected";
        } else if (state == ConnectionState.CONNECTING) {
            connectionStatus = "Connecting...";
        } else {
            connectionStatus = "Not connected";
        }

        canvas.drawText(connectionStatus, rightTextX, statusTextY,
                        this.statusPaint);
    }

    /**
     * Hides the play again button and shows the quit button.
     *
     * @param gameOverDialog
     * The dialog holding the buttons
     */
    private void updateDialogButtons(final Dialog gameOverDialog) {
        final ImageButton playAgainButton = (ImageButton) gameOverDialog.findViewById(R.id.playAgainButton);
        final ImageButton quitButton = (ImageButton) gameOverDialog.findViewById(R.id.quitButton);

        playAgainButton.setVisibility(View.GONE);
        quitButton.setVisibility(View.VISIBLE);
    }

    final void markGameFinished() {
        this.gameFinished = true;
        // Clearing leaveDialogBlocked lets requestLeave show its dialog again.
        this.leaveDialogBlocked = false;
        this.running = false;
    }

    /**
    * Nullifies any data held by this class
    */
    private void releaseResources() {
        if (this.gameSession != null) {
            this.gameSession.close();
            this.gameSession = null;
        }

        if (this.selectedCells != null) {
            this.selectedCells.clear();
            this.selectedCells = null;
        }

        if (this.pendingMoves != null) {
            this.pendingMoves.release();
            this.pendingMoves = null;
        }

        if (this.cellStates != null) {
            for (int i = 0; i < this.cellStates.length; ++i) {
                this.cellStates[i] = null;
            }

            this.cellStates = null;
        }

        this.turnIndicatorRect = null;
        this.spriteSourceRect = null;
        this.spriteDestRect = null;
        this.leaveButtonRect = null;
        this.boardRect = null;
        this.submitButtonRect = null;
        this.cellMatrix = null;

        // Allow any text paints to be garbage collected
        titlePaint = turnPaint = statusPaint = selectionPaint = null;

        dialogLock = null;
        metrics = null;
        refreshRunnable = null;
        gameOverRunnable = null;
        illegalMoveRunnable = null;
    }

    private void recycleBitmaps() {
        if (cellBitmap != null) {
            try {
                cellBitmap.recycle();
                cellBitmap = null;
                System.gc();
            } catch (Exception e) {
                // Ignore
            }
        }

        if (hintBitmap != null) {
            try {
                hintBitmap.recycle();
                hintBitmap = null;
                System.gc();
            } catch (Exception e) {
                // Ignore
            }
        }

        if (backgroundBitmap != null) {
            try {
                backgroundBitmap.recycle();
                backgroundBitmap = null;
                System.gc();
            } catch (Exception e) {
                // Ignore
            }
        }

        if (selectedBitmap != null) {
            try {
                selectedBitmap.recycle();
                selectedBitmap = null;
                System.gc();
            } catch (Exception e) {
                // Ignore
            }
        }

        // Recycle the board cache
        if (boardCache != null) {
            try {
                boardCache.recycle();
                boardCache = null;
                System.gc();
            } catch (Exception e) {
                // Ignore
            }
        }

        // Don't forget to recycle the submit sprite bitmap
        if (spriteBitmap != null) {
            try {
                spriteBitmap.recycle();
                spriteBitmap = null;
                System.gc();
            } catch (Exception e) {
                // Ignore
            }
        }
    }

    /**
     * Returns the percent of the icon size that must be used for the leave button
     * based on the screen's density. These values represent the ldpi(120),
     * mdpi(160), hdpi(240), xhdpi(320) values respectively.
     *
     * @return
     * The percent for the current density
     */
    private float getPercentBasedOnScreen() {
        final float percent;
        // Densities not listed use 0.84.
        switch (metrics.densityDpi) {
            case DisplayMetrics.DENSITY_LOW:
                percent = 0.81F;
                break;
            case DisplayMetrics.DENSITY_MEDIUM:
                percent = 0.83F;
                break;
            case DisplayMetrics.DENSITY_HIGH:
                percent = 0.85F;
                break;
            case DisplayMetrics.DENSITY_XHIGH:
                percent = 0.87F;
                break;
            default:
                percent = 0.84F;
                break;
        }

        return percent;
    }

    private int getRotatorCount() {
        final int size = gameSession.getBoardSize();
        // Counts one rotator per cell. A board size of 5 gives 25.
        return (size * size);
    }

    /**
     * Returns the a space value that can be used between the button groups on the game play screen
     * based on the screen's density. These values represent the ldpi(120),
     * mdpi(160), hdpi(240), xhdpi(320) values respectively.
     *
     * @return
     * The spacer in pixels
     */
    private int getSpacerBasedOnScreen() {
        final int spacer;
        switch (metrics.densityDpi) {
            case DisplayMetrics.DENSITY_LOW:
                spacer = (int) Math.ceil(AppUtils.dpToPx(getResources(), 4.0F));
                break;
            case DisplayMetrics.DENSITY_MEDIUM:
                spacer = (int) Math.ceil(AppUtils.dpToPx(getResources(), 5.0F));
                break;
            case DisplayMetrics.DENSITY_HIGH:
                spacer = (int) Math.ceil(AppUtils.dpToPx(getResources(), 7.0F));
                break;
            case DisplayMetrics.DENSITY_XHIGH:
                spacer = (int) Math.ceil(AppUtils.dpToPx(getResources(), 10.0F));
                break;
            default:
                spacer = (int) Math.ceil(AppUtils.dpToPx(getResources(), 6.0F));
                break;
        }

        return spacer;
    }

    /**
     * Each call returns a new Paint, so callers can set their own size and color.
     */
    private Paint getTypicalPaint() {
        final Paint textPaint = new Paint();
        textPaint.setTextAlign(Paint.Align.LEFT);
        textPaint.setSubpixelText(true);
        textPaint.setAntiAlias(true);
        textPaint.setFilterBitmap(true);
        textPaint.setDither(true);

        return textPaint;
    }

    private void stopRefresh() {
        this.paused = false;
        this.running = false;
        AppUtils.stopThread(this.refreshThread);
    }

    private void stopGameOverThread() {
        // Stop the game over dialog thread
        AppUtils.stopThread(this.gameOverThread);
    }

    private void stopIllegalThread() {
        // Stop the illegal move thread
        if (this.illegalMoveThread != null) {
            // The stop flag is raised before stopThread, so the handler can see it as it wakes.
            this.stopIllegalHandler = true;
        }

        AppUtils.stopThread(this.illegalMoveThread);
    }

    /**
     * Loads and initializes all bitmaps required for the current game's state
     */
    private void loadBitmaps() {
        // Retrieve the game theme from settings
        final Resources resources = getResources();
        final Theme theme = Theme.fromIndex(gameSession.getSettings()
                                           .getThemeIndex());

        // Get the resource loader
        final ResourceLoader loader = activity.getResourceLoader();

        // Get the current theme objects
        this.cellBitmap = loader.loadBitmap(resources,
                                                           theme.getBackgroundRes());
        this.selectedBitmap = loader.loadBitmap(resources,
                                                               theme.getBoardRes());

        this.spriteBitmap = loader.loadBitmap(resources, R.drawable.ring);

        this.iconSize = loader.getBitmapSize(resources, R.drawable.makemove).x;
    }

    /**
     * boardSize must be set before this runs. A board bitmap width of 540, 720, 1080 or 1440 maps
     * to index 0 to 3, and any other width uses 3.
     */
    private void chooseBoardSizeIndex() {
        final ResourceLoader loader = activity.getResourceLoader();
        final int boardSizeResource;

        if (this.boardSize == 4) {
            boardSizeResource = R.drawable.board;
        } else {
            boardSizeResource = R.drawable.board5;
        }

        final int boardResourcWidth = loader.getBitmapSize(getResources(),
                                                    boardSizeResource).x;

        switch (boardResourcWidth) {
            case 540:
                this.sizeIndex = 0;
                break;
            case 720:
                this.sizeIndex = 1;
                break;
            case 1080:
                this.sizeIndex = 2;
                break;
            case 1440:
                this.sizeIndex = 3;
                break;
            default:
                this.sizeIndex = 3;
                break;
        }
    }

    /**
    * Computes the coordinate layout for the current board
    */
    private void computeLayout() {

        final int outerSpacerWidth = (int) Math.ceil(AppUtils.dpToPx(this.getResources(), 2.0F));
        final int outerCellDimension = this.cellBitmap.getWidth();
        final float SCREEN_HEIGHT = (float) Math.floor(this.viewHeight);

        // The height is split 27/60/13. For 1000 pixels that is 270 for the top band and 600 for
        // the board band, and the rest, 130, goes to the bottom, which takes the rounding
        // leftovers.
        final int outerTopGraySize = (int) Math.floor(GRAYSCALE_WEIGHTS[0] * SCREEN_HEIGHT);
        final int outerBottomGraySize = (int) Math.floor(GRAYSCALE_WEIGHTS[1] * SCREEN_HEIGHT);
        final int outerWhiteSize = (int) (SCREEN_HEIGHT - outerTopGraySize - outerBottomGraySize);

        // Compute the (x,y) dimensions of the game board if it
        // will properly fit in this view.
        int proposedGameBoardSize = outerBottomGraySize;

        // Keep some horizontal margin, always an even number of pixels
        int extraSpace = (int) AppUtils.dpToPx(this.getResources(), 8.0F);
        // The margin is rounded up to an even pixel count so it splits evenly between both sides.
        if (extraSpace % 2 == 1) {
            ++extraSpace;
        }

        // This has the same effect as min(board band, viewWidth - margin). For example, a width of
        // 540 with a 16-pixel margin gives a 524-pixel board inside a 600-pixel band.
        while (proposedGameBoardSize > this.viewWidth - extraSpace) {
            --proposedGameBoardSize;
        }

        // Based on the size of the board, the size and spacing of the cells
        // is defined
        this.boardSize = this.gameSession.getBoardSize();

        // Now choose the correct white space mapping and
        // set the level index accordingly
        this.chooseBoardSizeIndex();

        // The space left over by the board is divided evenly
        // among the top and the bottom sections
        float tempResidual = outerBottomGraySize - proposedGameBoardSize;
        // Half of the unused band goes above the board. In the example, 76 is left over, so 38 is
        // added to the top (270 becomes 308) and 38 plus 130 = 168 to the bottom.
        final float verticalCompensation = tempResidual / 2.0F;

        final float topGraySize = outerTopGraySize + verticalCompensation;
        final float bottomGraySize = tempResidual - verticalCompensation + outerWhiteSize;
        final int boardBorderDimension = proposedGameBoardSize;

        // Calculate the size of the game board
        // The left and right sides each contain half of the remaining width
        this.boardLeft = (this.viewWidth - boardBorderDimension) / 2;
        // The ratio tables are indexed [sizeIndex][boardSize - 4], so boardSize must be 4 or 5.
        this.boardStartX = this.boardLeft
                           + (int) Math.floor(OFFSET_X_RATIOS[this.sizeIndex][this.boardSize
                                              - 4] * boardBorderDimension);

        this.boardRight = this.boardLeft + boardBorderDimension;
        this.boardTop = (int) (this.viewHeight - SCREEN_HEIGHT + topGraySize);
        // The horizontal offset ratio is also used vertically, so the first cell is inset equally
        // from the left and top borders.
        this.boardStartY = this.boardTop
                           + (int) Math.floor(OFFSET_X_RATIOS[this.sizeIndex][this.boardSize
                                              - 4] * boardBorderDimension);
        this.boardBottom = this.boardTop + boardBorderDimension;

        // Given an outer most relative dimension, determine the outermost actual
        // pixel dimension of a board
        final int outerPixelCellDimension = (int) Math.ceil(BOARD_SIZE_RATIOS[this.sizeIndex][this.boardSize
                                            - 4] * boardBorderDimension);

        // Set the locations of the cell spacing
        this.cellSpacingX   = SPACING_X_RATIOS[this.sizeIndex][this.boardSize
                              - 4] * boardBorderDimension;
        // Now we compute the vertical offset
        this.cellSpacingY   = SPACING_Y_RATIOS[this.sizeIndex][this.boardSize
                              - 4] * boardBorderDimension;

        // Precalculate the actual size of a single move's cell. But we need to
        // determine and then subtract away the total size of the offsets between
        // the single move's cell before doing so.
        this.cellSize = (int) ((outerPixelCellDimension - (boardSize - 1) * cellSpacingX)
                               / boardSize);

        // Padding that shrinks the rendered cell
        this.cellPadding = (int) AppUtils.dpToPx(this.getResources(), 2.0F);

        // Worked through for a 524-pixel board, sizeIndex 0 and boardSize 5: the cell area is
        // ceil(0.8315 * 524) = 436, the gap is about 2.72, and cellSize is (436 - 4 * 2.72) / 5,
        // about 85. The scale shrinks the cell bitmap to cellSize minus padding on both sides.
        this.cellScale = (float) (cellSize - cellPadding * 2) / outerCellDimension;

        // Initialize the Rotators
        this.cellStates = new Rotator[this.getRotatorCount()];

        // There is one rotator per cell, boardSize squared in all, indexed the same way as board
        // cells.
        for (int i = 0; i < this.cellStates.length; ++i) {
            this.cellStates[i] = new Rotator();
        }

        this.cellMatrix = new Matrix();
        this.boardRect = new Rect();
        this.boardRect.set(boardLeft, boardTop, boardRight, boardBottom);

        // X coordinates of the left and right status texts
        this.statusTextX = this.boardLeft + outerSpacerWidth;
        this.rightTextX = this.boardRight - outerSpacerWidth;

        // Set up the textpaints to fit the text
        this.setupTurnPaint();
        this.setupStatusPaint();
        this.setupTitlePaint();
        this.resetSpriteFrame();

        Rect turnBounds = new Rect();
        final String turnStatus = "It's your turn";
        turnPaint.getTextBounds(turnStatus, 0, turnStatus.length(), turnBounds);

        // Both status texts shrink one pixel at a time until they are at most 40% of the top band
        // high and 45% of the board wide. The longest strings are measured so every status fits.
        final float MAX_VERTICAL_PADDING_PERCENT = 0.40F;
        final float MAX_STATUS_WIDTH = 0.45F * boardBorderDimension;

        // Shrink the turn text until it fits
        while (turnBounds.height() > MAX_VERTICAL_PADDING_PERCENT * topGraySize
               || turnBounds.width() > MAX_STATUS_WIDTH) {
            turnPaint.setTextSize(turnPaint.getTextSize() - 1.0F);
            turnBounds = new Rect();
            turnPaint.getTextBounds(turnStatus, 0,
                                    turnStatus.length(), turnBounds);
        }

        Rect bounds = new Rect();
        final String badStatus = "Not connected";
        statusPaint.getTextBounds(badStatus, 0, badStatus.length(), bounds);

        // Shrink the connection status text until it fits
        while (bounds.height() > MAX_VERTICAL_PADDING_PERCENT * topGraySize
               || bounds.width() > MAX_STATUS_WIDTH) {
            statusPaint.setTextSize(statusPaint.getTextSize() - 1.0F);
            bounds = new Rect();
            statusPaint.getTextBounds(badStatus, 0,
                                      badStatus.length(), bounds);
        }

        // Finally, go ahead and calculate maximum text size for the title
        bounds = new Rect();
        final String title   = "Player vs Player";
        titlePaint.getTextBounds(title, 0, title.length(), bounds);
        // The title may be up to 30% of the top band high and as wide as the view.
        final float MAX_TITLE_HEIGHT = 0.3F * topGraySize;

        while (bounds.height() > MAX_TITLE_HEIGHT || bounds.width() > this.viewWidth) {
            titlePaint.setTextSize(titlePaint.getTextSize() - 1.0F);
            bounds = new Rect();
            titlePaint.getTextBounds(title, 0, title.length(), bounds);
        }

        final float textPadding = AppUtils.dpToPx(this.getResources(), 1.0F);
        this.matchTextY = (int) (0.33F * topGraySize);

        // At this point bounds holds the title's measurement, not the status text's.
        this.statusTextY = (int) (boardTop - bounds.height() / 2 - textPadding);

        // The turn indicator is sized from the height of the turn text
        final int turnIndicatorWidth = (int) (turnBounds.height() * 1.5F);

        // Now, we set the global match information variable to whatever it should be
        this.setGameMatchInformation();

        // The coordinates of the game match should be located perfectly in the middle
        final float matchWidth = titlePaint.measureText(this.matchInformation);
        this.matchTextX = (this.viewWidth - matchWidth) / 2.0F;

        final int turnIndicatorRight  = this.boardRight - outerSpacerWidth;
        final int turnIndicatorBottom = (int) (this.boardTop - 3.0F * textPadding);

        this.turnIndicatorRect      = new Rect(turnIndicatorRight - turnIndicatorWidth,
                                               turnIndicatorBottom - turnIndicatorWidth,
                                               turnIndicatorRight,
                                               turnIndicatorBottom);

        // Initialize a reusable source and destination rect for use with drawing the
        // turn indicator
        this.spriteSourceRect = new Rect();
        this.spriteDestRect = new Rect();

        // Now find the bare minimum size between the button's width and the
        // provided value.
        this.iconSize = (int) Math.min(0.8F * bottomGraySize, iconSize);

        // Set the scaled dimensions for the game icons
        final int rightIconBoundary  = this.boardRight - outerSpacerWidth;
        final int topIconBoundary    = (int) textPadding + this.boardBottom;

        final int bottomIconBoundary = this.iconSize + topIconBoundary - 1;

        this.submitButtonRect       = new Rect(rightIconBoundary - this.iconSize,
                                               topIconBoundary,
                                               rightIconBoundary - 1,
                                               bottomIconBoundary);

        final int leftIconBoundary   = this.boardLeft + outerSpacerWidth;
        final float densityPcntWidth = getPercentBasedOnScreen() * this.iconSize;

        this.leaveButtonRect        = new Rect(leftIconBoundary,
                                               topIconBoundary,
                                               leftIconBoundary + ((int) densityPcntWidth) - 1,
                                               topIconBoundary + ((int) densityPcntWidth) - 1);

        this.bitmapPaint            = AppUtils.createDefaultPaint();

        this.selectionPaint = new Paint();
        this.selectionPaint.setAntiAlias(true);
        this.selectionPaint.setDither(true);
        this.selectionPaint.setFilterBitmap(true);
        this.fadeIndex = 0;
        this.selectionPaint.setAlpha(FADE_ALPHAS[this.fadeIndex]);

        this.hintPaint = new Paint();
        this.hintPaint.setAntiAlias(true);
        this.hintPaint.setDither(true);
        this.hintPaint.setFilterBitmap(true);

        // Tint hint cells with a translucent green
        final PorterDuffColorFilter filter = new PorterDuffColorFilter(Color.argb(120, 0, 255, 0),
                PorterDuff.Mode.SRC_ATOP);

        this.hintPaint.setColorFilter(filter);

        this.gameFinished = false;
        this.fadeStage = 0;

        // The game over thread is created here but not started. checkGameOver starts it once the fade
        // is done. The illegal move thread starts right away.
        this.gameOverThread = null;
        this.gameOverThread = new Thread(gameOverRunnable);
        this.gameOverThread.setName("GameOverHandler");

        this.illegalMoveThread = null;
        this.illegalMoveThread = new Thread(illegalMoveRunnable);
        this.illegalMoveThread.setName("IllegalMoveHandler");
        this.illegalMoveThread.start();

        this.dialogLock = new ReentrantLock();
        this.dialogState = 0;

        // This stays false so requestLeave can show its dialog.
        this.leaveDialogBlocked = false;
    }

    /**
    * Renders the board background and the button icons into the {@link Bitmap}
    * used to cache them so they don't have to be drawn again on every frame.
    */
    private void renderBoardCache() {
        // The cache is rebuilt only when it is missing or recycled. It holds the board and both
        // icons at full view size.
        if (this.boardCache == null || this.boardCache.isRecycled()) {
            // Recycle the previous cache of the basic board
            if (this.boardCache != null) {
                try {
                    this.boardCache.recycle();
                    this.boardCache = null;
                    System.gc();
                } catch (Exception e) {
                    // Ignore
                }
            }

            this.boardCache = Bitmap.createBitmap(this.viewWidth,
                                                  this.viewHeight,
                                                  Bitmap.Config.ARGB_8888);

            final Canvas cacheCanvas = new Canvas(this.boardCache);
            cacheCanvas.setDensity(this.metrics.densityDpi);

            // Retrieve the background size so that it may be used to control the resample size
            final Resources resources = this.getResources();
            final int cacheResourceIndex = (this.boardSize == 4) ?
                                           R.drawable.board : R.drawable.board5;

            // Resample the bitmap to the size of the board
            final int boardWidth = this.boardRect.width();
            // The background is decoded at board width and released right after it is drawn,
            // because the cache keeps its pixels.
            this.backgroundBitmap = AppUtils.decodeSampledBitmap(resources,
                                                                     cacheResourceIndex, boardWidth, boardWidth, -1);

            // Now go ahead and draw the backdrop to the given cache
            cacheCanvas.drawBitmap(this.backgroundBitmap, null, this.boardRect, this.bitmapPaint);

            // Only the rendered surface is kept, so release the background image
            if (this.backgroundBitmap != null) {
                try {
                    this.backgroundBitmap.recycle();
                    this.backgroundBitmap = null;
                    System.gc();
                } catch (Exception e) {
                    // Ignore this exception, the GC will get it eventually
                }
            }

            // Now draw the two icons on the screen
            this.drawIcon(cacheCanvas, resources, submitButtonRect, R.drawable.makemove);
            this.drawIcon(cacheCanvas, resources, leaveButtonRect, android.R.drawable.ic_menu_search);
        }
    }

    /**
     * Sets up the text paint used when rendering the title of
     * the current match up
     */
    private void setupTitlePaint() {
        this.titlePaint = getTypicalPaint();

        // Bottom text paint setup
        this.titlePaint.setTextSize(AppUtils.spToPx(this.activity
                                                         .getResources(),
                                                         20.0F));
        // Bottom text paint color
        this.titlePaint.setColor(Color.BLACK);
    }

    /**
    * Sets up the text paint used for rendering whose turn it is
    */
    private void setupTurnPaint() {
        this.turnPaint = getTypicalPaint();

        // Bottom text paint setup
        this.turnPaint.setTextSize(AppUtils.spToPx(this.activity
                                                        .getResources(),
                                                        17.0F));
        // Bottom text paint color
        this.turnPaint.setColor(Color.YELLOW);
    }

    /**
    * Setsup the status text paint used for drawing
    * the status message in the upper right corner
    * of this game interface.
    */
    private void setupStatusPaint() {
        this.statusPaint = getTypicalPaint();
        this.statusPaint.setTextAlign(Paint.Align.RIGHT);

        // Bottom text paint setup
        this.statusPaint.setTextSize(AppUtils.spToPx(this.activity
                                                          .getResources(), 17.0F));
        // Bottom text paint color
        this.statusPaint.setColor(Color.YELLOW);
    }

    /**
    * Restarts a new game session, once.
    */
    final void restart() {
        // Restart the game if it has not already been restarted
        if (!this.restarted) {
            // Save the finished board
            this.activity.getStorage().saveBoard(activity, gameSession.getBoard());

            // Reset the session
            this.gameSession.reset();

            this.fadeStage          = 0;
            this.illegalMoveCount   = 0;

            // Setup the sprite frame for use in the next turn
            resetSpriteFrame();

            this.setGameMatchInformation();

            fadeIndex = 0;
            this.selectionPaint.setAlpha(FADE_ALPHAS[fadeIndex]);

            if (selectedCells         != null) {
                selectedCells.clear();
            } else {
                selectedCells = new ArrayList<>(5);
            }

            if (pendingMoves          != null) {
                pendingMoves.clear();
            } else {
                pendingMoves = new IntSlots(5);
            }

            for (Rotator rotator : cellStates) {
                rotator.reset();
            }

            // Old threads are stopped before replacements are made, because a Thread can only be
            // started once. The new threads reuse the same runnables.
            this.stopGameOverThread();
            this.stopRefresh();
            this.stopIllegalThread();

            this.gameOverThread     = new Thread(this.gameOverRunnable);
            this.gameOverThread.setName("GameOverHandler");

            // running is set back to true after stopRefresh cleared it, and before the new refresh
            // thread starts.
            this.running            = true;
            this.paused             = false;

            this.refreshThread       = new Thread(this.refreshRunnable);
            this.refreshThread.setName("ConstantFPSRefresher");
            this.refreshThread.start();

            this.illegalMoveFlag      = false;
            // The stop flag must be cleared before the new illegal move thread starts, or it would
            // see the old stop request.
            this.stopIllegalHandler = false;

            this.illegalMoveThread  = new Thread(this.illegalMoveRunnable);
            this.illegalMoveThread.setName("IllegalMoveHandler");
            this.illegalMoveThread.start();

            // After this, later calls do nothing unless restarted is cleared.
            this.restarted = true;
        }
    }

    /**
     * Helper method for resetting/initializing the sprite sheet to the correct starting animation frame
     */
    private void resetSpriteFrame() {
        spriteFrame         = 0;
        this.frameTick      = 0;
    }

    /**
    * Attaches click listeners to the visible buttons of the given dialog
    *
    * @param dialog
    * The {@link Dialog} to use
    */
    private void setupLeaveGameDialogButtonHandlers(Dialog dialog) {
        final ImageButton quitGameButton = (ImageButton) dialog.findViewById(R.id.quitButton);
        final ImageButton playAgainButton = (ImageButton) dialog.findViewById(R.id.playAgainButton);

        // Provide some reusable click listeners to attach to the image buttons
        if (quitGameButton.getVisibility() == View.VISIBLE) {
            // Button visibility must be set before this runs. The play again listener is attached
            // only when quit is hidden, and continue always gets one.
            quitGameButton.setOnClickListener(new GameChoiceStayListener(this, dialog));
        } else {
            if (playAgainButton.getVisibility() == View.VISIBLE) {
                playAgainButton.setOnClickListener(new GameChoiceResignListener(this, dialog));
            }
        }

        // Add the listener to the continue game button
        ((ImageButton) dialog.findViewById(R.id.btn_no)).setOnClickListener(new GameChoiceLeaveListener(this, dialog));
    }

    /**
     * Starts the game over handler once the board has faded out.
     */
    private void checkGameOver() {
        // Count the steps once the fade has finished
        if (this.gameSession.pendingResult && selectionPaint.getAlpha() == 0 && this.fadeStage <= 1) {
            // fadeStage counts draws with a pending result and a fully faded selection paint,
            // stopping at 2. That paint reaches alpha 0 at the last fade step.
            ++this.fadeStage;
        }

        // Start the game over handler once
        if (this.gameSession.pendingResult && !this.gameSession.resultShown && this.fadeStage == 1) {
            // The game over thread is started only on the draw where fadeStage first becomes 1
            // while the result is not shown. Moving to 2 keeps this from running again. If it is
            // already shown on that draw, the next draw takes fadeStage to 2 without starting it.
            this.fadeStage = 2;

            try {
                this.gameOverThread.start();
            } catch (IllegalThreadStateException iThreadException) {
                // Ignore this exception, the thread
                // was already started.
            }
        }
    }

    /**
     * This advances every rotator once, so it must run exactly once per frame. The loop does not
     * stop early, so every cell advances even after an active one is found.
     */
    private boolean anyCellActive() {
        boolean hasActiveCells = false;

        for (int i = 0; i < this.cellStates.length; ++i) {
            this.cellStates[i].advance();

            if (hasActiveCells || this.cellStates[i].mode != 0) {
                hasActiveCells = true;
            }
        }
        return hasActiveCells;
    }

    /**
    * Pauses the refreshing of the game board
    */
    public void pause() {
        this.paused = true;
    }

    /**
    * Resumes the refreshing of the game board
    */
    public void resume() {
        this.paused = false;

        // The interrupt is sent only to a live refresh thread.
        if (this.refreshThread != null && this.refreshThread.isAlive()) {
            try {
                this.refreshThread.interrupt();
            } catch (RuntimeException e) {
                // Ignore this exception
            }
        }
    }

    /**
     * Allows this view's resources to be released by the Android system
     */
    public void destroy() {
        // Tell the system that we don't need to draw anymore since we're destroying
        // our board
        this.setWillNotDraw(true);

        // Release ALL of our bitmaps so that they can be collected
        // in the next GC cycle.
        this.recycleBitmaps();

        // Release the reference data objects held
        // by this GameView, they respecive lifecycles are over
        this.releaseResources();

        // Stop all of the threads being used by this class
        // so that they, too, can be collected
        this.stopRefresh();
        // The threads are stopped after releaseResources, so fields set to null there are already
        // gone while the threads wind down.
        this.stopGameOverThread();
        this.stopIllegalThread();

        this.activity = null;
    }

    /**
     * Handles the request to leave the game
     */
    public void requestLeave() {
        // Ask for confirmation unless the game is already over
        if ((!this.gameSession.pendingResult) || (!this.gameFinished)) {
            // Go ahead and customize the dialog, etc
            final Dialog gameOverDialog = new Dialog(this.activity, R.style.dialog);
            // A dialog is built unless a result is pending and the game is already finished, in
            // which case the game exits at once.
            gameOverDialog.setCancelable(false);
            gameOverDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            gameOverDialog.setContentView(R.layout.dialog_game_over);

            // Modify the button visibility and setup click listeners
            this.updateDialogButtons(gameOverDialog);
            // Attach the quit and continue button listeners
            this.setupLeaveGameDialogButtonHandlers(gameOverDialog);

            try {
                // tryLock is attempted only while leaveDialogBlocked is false, and waits at most 100
                // ms. If the lock is not obtained, the dialog is built but never shown. A
                // ReentrantLock already held by this thread is granted again at once.
                if (!leaveDialogBlocked && dialogLock.tryLock(100L, TimeUnit.MILLISECONDS)) {
                    gameOverDialog.setOnDismissListener(new GameViewDismissListener(this));

                    this.dialogState = 0;

                    // Go ahead and show the dialog
                    gameOverDialog.show();
                }
            } catch (InterruptedException interrupted) {
                // We were interrupted, safe to ignore this exception.
            }
        } else {
            // Do not delay here, just quit
            this.activity.exitGame();
        }
    }

    /**
     * Used for preserving current state when game view is
     * <em>visiblity recycled</em>.
     *
     * @return the current state of the game board used to preserve the cells on the screen
     * as well as any other relevent user state.
     */
    public GameSnapshot getGameViewState() {
        final int[] inputSquares = gameSession.getEngine().getCells();
        final int[] stateSquares = new int[inputSquares.length];

        // Mark the selected squares
        for (int i = 0; i < cellStates.length; ++i) {
            // contains(i) boxes i to an Integer, matching the Integers held in selectedCells. The
            // loop assumes cellStates is no longer than the engine's square array.
            if (selectedCells != null && selectedCells.contains(i)) {
                stateSquares[i] = 1;
            } else {
                stateSquares[i] = 0;
            }
        }

        final int score = gameSession.getEngine().getTurn();
        // This is true when the match text starts with "Player", which setGameMatchInformation
        // always sets.
        final boolean isMultiplayer = matchInformation.indexOf("Player") == 0;

        // Each of the boardSize slots starts at -1.
        final int[] emptySlots = new int[gameSession.getBoardSize()];
        Arrays.fill(emptySlots, -1);

        return new GameSnapshot(gameSession.getBoardSize(), inputSquares, score, stateSquares, isMultiplayer,
                                    1, this.leaveDialogBlocked, emptySlots, new byte[] {});
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.setDensity(this.metrics.densityDpi);

        // Draw the already cached background to the given canvas
        canvas.drawBitmap(this.boardCache, 0.0F, 0.0F, this.bitmapPaint);

        // Draw the match information
        canvas.drawText(this.matchInformation, this.matchTextX, this.matchTextY,
                        this.titlePaint);

        // Draw the turn indicator and the connection status
        this.drawTurnIndicator(canvas);

        this.drawConnectionStatus(canvas);

        // The order matters. Rotators advance before the board is drawn, and advanceFade sets the
        // alpha used by drawBoard. Its result feeds updateIllegalMoveState, and checkGameOver reads
        // the alpha that the draw just used.
        final boolean active = anyCellActive();

        // Fade the pending moves and draw the cells
        final List pendingOpponentMove = gameSession.history;
        final boolean pendingRemoved   = this.advanceFade(pendingOpponentMove);
        this.updateIllegalMoveState(pendingRemoved);
        this.drawBoard(canvas, pendingOpponentMove, active);
        this.checkGameOver();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // This reports the same height that the constructor used for the layout.
        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), (int) Math.floor(this.activity.getDisplayMetrics().heightPixels
                             - AppUtils.dpToPx(this.getResources(), 82.0F)));
    }

    /**
     * Sets the game's title.
     */
    public void setGameMatchInformation() {
        this.matchInformation = "Player  vs  Player";
    }

}
