/*
 * Draws and runs one game board: a custom Android View that lays out a square grid of cells, takes
 * taps to select and submit moves, and animates removals, hints and computer moves frame by frame.
 * The constructor calls initLayout, which loads settings into a GameSession, loads the cell
 * bitmaps, derives all geometry from the ratio tables, pre-renders the static background into
 * boardBitmap and then starts services. Each onDraw pass draws that background, advances every
 * Rotator, steps the fade, draws the cells, completes a pending undo or redo, checks for game over
 * and can launch a background computer-move task. Three worker threads (refresh, illegal-move,
 * game-over) share state with the view through volatile flags and drawLock. restartGame stops and
 * recreates those threads, and cleanup stops them and releases everything.
 */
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
import android.os.AsyncTask;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;

import com.dortara.ui.AppUtils;
import com.dortara.ui.ProgressDialog;
import com.dortara.game.GameSnapshot;
import com.dortara.game.CellBoard;
import com.dortara.game.CellState;
import com.dortara.game.EloCalculator;
import com.dortara.game.GameSettings;
import com.dortara.game.GameSession;
import com.dortara.game.IntSlots;
import com.dortara.game.MatchResult;
import com.dortara.game.RecordHistory;
import com.dortara.game.Rotator;
import com.dortara.game.Theme;
import com.dortara.core.ui.ResourceLoader;
import com.dortara.storage.GameStorage;
import com.dortara.tactix.filter.BackgroundLoadTask;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.BitSet;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.ReentrantLock;

public class SimpleGameView extends View {
   /**
    * Inset from the board edge to the first cell, as a fraction of the board's pixel side. Rows
    * are picked by resolutionIndex (0 to 3) and columns by boardSize - 4, so only board sizes 4
    * and 5 have entries. computeLayout uses this table for both the X and the Y inset.
    */
   private static final float[][] marginXRatios = {
            {  0.110416666F ,  0.085185185F },
            {  0.10972222F,    0.08611111F },
            {  0.110416666F,   0.085185185F },
            {  0.110416666F,   0.08680555F }
    };
    /**
     * Fraction of the board's pixel side covered by the whole cell grid, gaps included.
     * computeLayout derives cellSize from it. Indexed like marginXRatios.
     */
    private static final float[][] boardWidthRatios = {
            {  0.78055555F,    0.83148146F },
            {  0.78194445F,    0.82916665F },
            {  0.78055555F,    0.8277778F  },
            {  0.78055555F,    0.8263889F  }
    };
    /**
     * Horizontal gap between neighbouring cells as a fraction of the board's pixel side, indexed
     * like marginXRatios.
     */
    private static final float[][] gapXRatios = {
            {  0.0055555557F,  0.005185185F },
            {  0.007222222F,   0.007222222F },
            {  0.0055555557F,  0.0060185185F},
            {  0.00625F,	   0.004166667F }
    };
    /**
     * Vertical gap between neighbouring rows as a fraction of the board's pixel side, indexed like
     * marginXRatios.
     */
    private static final float[][] gapYRatios = {
            {  0.0055555557F , 0.0055555557F },
            {  0.008333334F,   0.007361111F },
            {  0.0055555557F,  0.0064814813F },
            {  0.0065972223F,  0.0048611113F }
    };
    /**
     * The 28 alpha steps that updateFade walks, one per frame, while removed cells fade. They are
     * filled by the static initializer.
     */
    private static final int[] fadeAlphas = new int[28];
    /**
     * Win and loss colours apply only to the rating delta span in submitResultText.
     */
    private static final int winColor = Color.rgb(34,240,34);
    private static final int lossColor = Color.rgb(250,52,56);
    /**
     * Split of the view height: 27% above the board for text, 60% for the board band, and the
     * remainder (about 13%) below it for the buttons.
     */
    private static final float[] layoutRatios = { .27F, .6F, .13F };
    /**
     * Board bounds in view pixels, set by computeLayout. handleTouch uses them to reject taps
     * outside the board.
     */
    private int boardLeft;
    private int boardRight;
    private int viewHeight;
    private int viewWidth;
    private DisplayMetrics metrics;
    private int boardTop;
    private int boardBottom;
    /**
     * Top-left corner of cell (0, 0), which is the board edge plus the ratio-table inset. getCellX
     * and getCellY start from here.
     */
    private int cellStartX;
    private int cellStartY;
    private int turnTextX;
    private int buttonSize;
    /**
     * Set true only by stopIllegalMoveThread. restartGame resets it to false before it starts a
     * new illegal-move thread.
     */
    volatile boolean illegalThreadStop;
    private Paint turnPaint;
    private Paint infoPaint;
    private int matchTextY;
    private int statusTextY;
    private String matchInfo;
    private float matchInfoX;
    /**
     * Set by markFinished. Together with game.complete it lets requestLeave exit without asking.
     */
    private boolean gameEnding;
    /**
     * End-of-game frame counter that moves 0, 1, 2. See checkGameOver.
     */
    int animCounter;
    /**
     * Created in initLayout but started only by initializeServices when the filters are already
     * loaded. restartGame replaces it with a new started thread.
     */
    Thread refreshThread;
    /**
     * Cleared by stopRefreshThread and markFinished. It is volatile because the refresh thread
     * reads it.
     */
    volatile boolean refreshing = true;
    /**
     * Set by pauseRefresh and cleared by resumeRefresh and stopRefreshThread.
     */
    volatile boolean paused = false;
    /**
     * Boxed Integer indices of the cells the player has tapped, in row-major order (row *
     * boardSize + column). It is a raw list, so contains and remove rely on Integer boxing.
     */
    ArrayList selectedCells;
    /**
     * Only created, cleared and released in this class.
     */
    ArrayList pendingCells;
    /**
     * Next position in fadeAlphas. It is 0 when no fade is running and reaches 28 on the last
     * faded frame.
     */
    private int fadeIndex;
    /**
     * While true, requestLeave builds the leave dialog but does not show it. The value is also
     * stored in the snapshot from getGameViewState.
     */
    volatile boolean leaveDialogBlocked;
    /**
     * Reset to 0 each time the leave dialog is shown.
     */
    int dialogState;
    Paint fadePaint;
    private Matrix cellMatrix;
    /**
     * Sprite-sheet animation state for the turn indicator: the frame goes 0 to 15 and advances
     * once every two ticks.
     */
    private int flashTick, flashFrame;
    /**
     * Cell geometry from computeLayout. The gaps stay fractional so cell positions don't drift by
     * accumulated rounding.
     */
    private float cellGapX, cellGapY;
    private int cellPadding, cellSize;
    private float cellScale;
    private Paint hintPaint;
    /**
     * Cells of the player's last accepted move, drawn fading until updateFade clears them. While
     * it is non-empty, handleTouch ignores all input.
     */
    IntSlots humanRemovedCells;
    /**
     * Cells suggested by computeHints, drawn with the green-tinted hintPaint. Any new selection or
     * undo/redo clears them.
     */
    IntSlots hintCells;
    /**
     * Reason flags set when a submit is rejected: the selection was empty, or it was non-empty but
     * not aligned on the board. Both are false for an aligned selection that still isn't a
     * solution.
     */
    boolean selectionEmpty;
    boolean selectionInvalid;
    /**
     * normalCellBitmap comes from the theme's background resource and selectedCellBitmap from its
     * board resource. Cells with a non-zero Rotator mode and all fading cells use the latter.
     */
    private Bitmap normalCellBitmap;
    /**
     * Short-lived: each of tempBoardBitmap and statusBitmap is decoded, drawn into boardBitmap and
     * recycled within buildBoardBitmap.
     */
    private Bitmap tempBoardBitmap;
    private Bitmap selectedCellBitmap;
    private Bitmap statusBitmap;
    /**
     * View-sized pre-render of the board art and buttons, drawn first in every onDraw.
     */
    private Bitmap boardBitmap;
    /**
     * Horizontal strip of 16 equal frames, shown while the computer is thinking or its move is
     * fading.
     */
    private Bitmap flashSheetBitmap;
    /**
     * Cells per side. The ratio tables use boardSize - 4 as a column, so only the values 4 and 5
     * index them.
     */
    private int boardSize;
    /**
     * pendingAnimType is 0 for undo and 1 for redo. pendingAnimSteps is 0 when idle and counts
     * from 1 to 13 during an undo/redo animation (see advanceRemoval).
     */
    private int pendingAnimType;
    private int pendingAnimSteps;
    /**
     * pendingDelta counts undos minus redos since the last accepted move, and submit folds it into
     * pendingScore. For example, two undos and one redo leave a delta of 1. pendingScore is passed
     * to EloCalculator when a rated result is recorded.
     */
    private int pendingScore, pendingDelta;
    /**
     * Row of the ratio tables (0 to 3), chosen by computeResolutionIndex from the board art's
     * width.
     */
    private int resolutionIndex;
    /**
     * Reused by drawTurnText on every frame so drawing does not allocate new Rects.
     */
    private Rect turnSourceRect;
    private Rect turnDestRect;
    /**
     * Hit areas for undo and redo. When undo/redo is disabled, computeLayout puts tiny placeholder
     * rects in the top-left corner.
     */
    private Rect undoRect;
    private Rect redoRect;
    private Paint bitmapPaint;
    public Rect boardRect;
    public Rect submitRect;
    /**
     * hintButtonRect is the area where the hint icon is drawn. hintButtonHalfRect is the tap area,
     * covering only its left 70%.
     */
    private Rect hintButtonRect;
    private Rect hintButtonHalfRect;
    /**
     * One Rotator per cell in row-major order. Its mode drives the selection animation and its
     * angle rotates the drawn cell.
     */
    public Rotator[] cells;
    /**
     * A pool of fresh tasks used one per computer move, because an AsyncTask instance can execute
     * only once. An index of -1 means none is used yet.
     */
    private BackgroundLoadTask[] computerTasks;
    private int computerTaskIndex;
    /**
     * The task that restartGame starts when game.restart returns false. releaseResources cancels
     * it if it is still pending or running.
     */
    private BackgroundLoadTask computerMoveTask;
    /**
     * Bodies of the refresh, illegal-move and game-over threads. releaseResources sets them to
     * null.
     */
    private Runnable refreshRunnable = new SimpleGameViewLoopRunnable(this);
    private Runnable illegalMoveRunnable = new GameTimerRunnable(this);
    private Runnable gameOverRunnable = new GameHintRunnable(this);
    private Thread illegalMoveThread;
    private Thread gameOverThread;
    public volatile boolean stopped;
    /**
     * Square just above the board's right edge. The status icon is drawn there in rated games, and
     * the turn sprite is drawn in a rect of the same size.
     */
    private Rect turnIndicatorRect;
    /**
     * illegalMoveFlag marks a rejected submit. illegalMoveCount limits updateIllegalMove to one
     * interrupt of the illegal-move thread per game.
     */
    boolean illegalMoveFlag;
    int illegalMoveCount;
    /**
     * requestLeave must acquire this within 100 ms before it shows the leave dialog.
     */
    ReentrantLock drawLock;
    /**
     * restartGame runs only while this is false, and it sets it to true at the end.
     */
    boolean started;
    public GameSession game;
    GameActivity activity;
    /**
     * Only works inside a GameActivity: the context is cast to it, and metrics, storage, the
     * resource loader and the sound player all come from it.
     */
    public SimpleGameView(Context context,
                                    AttributeSet attributes) {
        super(context, attributes);
        GameActivity gameActivity = (GameActivity) context;
        metrics = gameActivity.getDisplayMetrics();
        // The view height is the screen height minus 82 dp, the same formula onMeasure uses. For
        // example, a 1920 px screen at density 3 gives 1920 - 246 = 1674.
        int h1 = (int) Math.floor(metrics.heightPixels - AppUtils.dpToPx(getResources(), 82.0F));
        initLayout(gameActivity, metrics.widthPixels, h1);
    }
    
    // Left edge of the given board column.
    private float getCellX(final int index) {
        // Cells are spaced by size plus the fractional gap. For example, with cellStartX 100,
        // cellSize 150 and cellGapX 4.5, column 2 starts at 100 + 2 * 154.5 = 409.
        return cellStartX + index * (cellSize + cellGapX);
    }
    
    // Top edge of the given board row.
    private float getCellY(final int index) {
        return cellStartY + index * (cellSize + cellGapY);
    }
    
    /**
     * Builds the end-of-game dialog text in up to three parts: "You won!" or "You lost!", an
     * optional rating line, and the "Play again?" prompt.
     */
    final SpannableStringBuilder submitResultText(final double[] ratingResults, final boolean won) {
        final SpannableStringBuilder stringBuilder = new SpannableStringBuilder();
        String leadPart;
        ForegroundColorSpan colorStyle;
        if (won) {
            leadPart = "You won!";
            colorStyle = new ForegroundColorSpan(SimpleGameView.winColor);
        }
        else {
            leadPart = "You lost!";
            colorStyle = new ForegroundColorSpan(SimpleGameView.lossColor);
        }
        // ratingResults is null when submitResult recorded nothing, for an unrated game or a board
        // with no cells taken. Element 0 is the new rating and element 1 the change.
        if (ratingResults != null) {
            final String ratingPart = "\nYour rating is " + AppUtils.formatSignedRating((float)ratingResults[0], false);
            final String deltaPart = " " + AppUtils.formatSignedRating((float)ratingResults[1], true);
            stringBuilder.append(leadPart);
            stringBuilder.append(ratingPart);
            stringBuilder.append(deltaPart);
            // The span start includes the leading space of the delta part.
            final int start = stringBuilder.length() - deltaPart.length();
            // Only the trailing delta text gets the win or loss colour.
            stringBuilder.setSpan(colorStyle, start, stringBuilder.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        }
        else {
            stringBuilder.append(leadPart);
        }
        stringBuilder.append("\nPlay again?");
        return stringBuilder;
    }
    
    void dismissDialog(final Dialog dialog) {
        dialog.dismiss();
    }
    
    /**
     * Draws nothing once the game is complete. Otherwise it shows the text prompt on the player's
     * turn, or the animated sprite while the game is solving or computer solutions are still
     * fading.
     */
    private void drawTurnText(final Canvas canvas) {
        if (this.game.complete) {
            return;
        }
        if (!this.game.solving && this.game.solutions.isEmpty()) {
            canvas.drawText("It's your turn", this.turnTextX, this.statusTextY, this.turnPaint);
        }
        else {
            // Cycle through the 16 frames of the sprite sheet, one frame every second call.
            final float step = this.flashSheetBitmap.getWidth() / 16.0f;
            final float srcLeft = step * this.flashFrame;
            this.turnSourceRect.set((int)srcLeft, 0, (int)(srcLeft + step), this.flashSheetBitmap.getHeight());
            this.turnDestRect.set(this.turnTextX, this.turnIndicatorRect.top, this.turnTextX + this.turnIndicatorRect.width(), this.turnIndicatorRect.bottom);
            canvas.drawBitmap(this.flashSheetBitmap, this.turnSourceRect, this.turnDestRect, this.bitmapPaint);
            // Because the frame advances every second call, a full 16-frame cycle takes 32 draws.
            this.flashTick = (this.flashTick + 1) % 2;
            if (this.flashTick == 0) {
                this.flashFrame = (this.flashFrame + 1) % 16;
            }
        }
    }
    
    /**
     * Decodes resource n sampled to a square the width of rect, stretches it into rect, then
     * recycles it immediately because its pixels now live in the target canvas.
     */
    private void drawScaledBitmap(final Canvas canvas, final Resources resources, final Rect rect, final int n) {
        final int width = rect.width();
        final Bitmap decodeSampledBitmap = AppUtils.decodeSampledBitmap(resources, n, width, width, -1);
        canvas.drawBitmap(decodeSampledBitmap, null, rect, this.bitmapPaint);
        if (decodeSampledBitmap != null) {
            try {
                decodeSampledBitmap.recycle();
                System.gc();
            }
            catch (Exception ex) {}
        }
    }
    
    /**
     * Walks the cells row by row in row-major order. For example, on a size-5 board index 7 is row
     * 1, column 2. A cell's state is chosen by precedence: player selection, then player removal,
     * then computer move, then hint, then an ordinary cell with value 1. Cells that match none of
     * these are left undrawn, so the background shows through.
     */
    private void drawBoard(final Canvas canvas, final List computerMoves, final boolean animating) {
        final int[] values = this.game.getValues();
        float left = this.cellStartX;
        float top = this.cellStartY;
        int index = -1;
        final int size = boardSize;
        final float spacedWidth = this.cellGapX + this.cellSize;
        final float spacedHeight = this.cellGapY + this.cellSize;
        float x = left;
        // At the end of each row x returns to the left edge and top moves down one cell plus the
        // vertical gap.
        for (int i = 0; i < size; ++i, x = left, top += spacedHeight) {
            for (int j = 0; j < size; ++j, x += spacedWidth) {
                ++index;
                if (this.selectedCells.contains(index)) {
                    this.drawCell(animating, index, canvas, x, top, CellState.HUMAN_SELECTION);
                }
                else if (this.humanRemovedCells.contains(index)) {
                    this.drawCell(animating, index, canvas, x, top, CellState.HUMAN_REMOVED);
                }
                else if (computerMoves.contains(index)) {
                    this.drawCell(animating, index, canvas, x, top, CellState.COMPUTER_SELECTION);
                }
                else if (this.hintCells.contains(index)) {
                    this.drawCell(animating, index, canvas, x, top, CellState.HINT_SELECTION);
                }
                else if (values[index] == 1) {
                    this.drawCell(animating, index, canvas, x, top, CellState.NORMAL);
                }
            }
        }
    }
    
    /**
     * When both filters are already loaded, the strategy is applied, the refresh thread starts and
     * the touch handler is installed straight away. Otherwise an indeterminate progress dialog is
     * shown and GameStartRunnable runs on a new thread.
     */
    private void initializeServices() {
        if (TactixApplication.peekSetFilter() != null && TactixApplication.peekZipCodeFilter() != null) {
            this.game.applyStrategy();
            refreshThread.start();
            this.setOnTouchListener(new GameTouchHandler(this));
        }
        else {
            final ProgressDialog showIndeterminate = ProgressDialog.showIndeterminate(activity, null, null, true, false, null);
            new Thread(new GameStartRunnable(this, showIndeterminate)).start();
        }
    }
    
    // Alpha steps fading linearly from fully opaque to fully transparent.
    static {
        // With 28 entries the last index is 27 and the step is 255 / 27 ≈ 9.44. So entry 1 is 245,
        // entry 26 is 9, and the ends are fixed at 255 and 0.
        final int length = SimpleGameView.fadeAlphas.length - 1;
        SimpleGameView.fadeAlphas[0] = 255;
        final float step = 255.0f / length;
        int i = 1;
        while (true) {
            if (i >= length) {
                break;
            }
            SimpleGameView.fadeAlphas[i] = (int)(255.0f - i * step);
            ++i;
        }
        SimpleGameView.fadeAlphas[length] = 0;
    }
    
    /**
     * The order of steps matters. loadBitmaps must come first because computeLayout reads
     * normalCellBitmap's width and buttonSize. computeLayout must precede buildBoardBitmap, which
     * draws into the rects it creates. The task pool size depends on the board size of the game
     * built here.
     */
    private void initLayout(final GameActivity activity, final int viewWidth, final int viewHeight) {
        this.activity = activity;
        final GameSettings config = this.activity.getStorage().loadOptions(activity);
        this.game = new GameSession(new CellBoard(config.getBoardSize()), config, false);
        this.viewWidth = viewWidth;
        this.viewHeight = viewHeight;
        this.loadBitmaps();
        this.computeLayout();
        this.buildBoardBitmap();
        this.computerTasks = new BackgroundLoadTask[this.getComputerAsyncTasksLength()];
        for (int i = 0; i < this.computerTasks.length; ++i) {
            this.computerTasks[i] = new BackgroundLoadTask();
        }
        this.computerTaskIndex = -1;
        this.selectedCells = new ArrayList(5);
        this.pendingCells = new ArrayList(5);
        this.humanRemovedCells = new IntSlots(5);
        this.hintCells = new IntSlots(5);
        (this.refreshThread = new Thread(this.refreshRunnable)).setName("ConstantFpsRefresher");
        this.initializeServices();
    }
    
    /**
     * Resets the Rotator mode of every cell whose bit is set, walking the set bits with nextSetBit
     * until it returns -1.
     */
    private void clearCellStates(final BitSet set) {
        int i = set.nextSetBit(0);
        while (i >= 0) {
            this.cells[i].mode = 0;
            i = set.nextSetBit(i + 1);
        }
    }
    
    /**
     * Chooses a bitmap and paint for the state. Normal cells use the selected bitmap only while
     * animating and while their own Rotator mode is non-zero. Hints use the normal bitmap with a
     * green tint. Computer moves and player removals use the selected bitmap through fadePaint, so
     * they fade together.
     */
    private void drawCell(final boolean animating, final int index, final Canvas canvas, final float x, final float y, final CellState state) {
        Bitmap bitmap;
        Paint bitmapPaint;
        switch (state) {
            default: {
                bitmapPaint = this.bitmapPaint;
                if (animating && this.cells[index].mode != 0) {
                    bitmap = this.selectedCellBitmap;
                    break;
                }
                bitmap = this.normalCellBitmap;
                break;
            }
            case HUMAN_SELECTION: {
                bitmapPaint = this.bitmapPaint;
                bitmap = this.selectedCellBitmap;
                break;
            }
            case HINT_SELECTION: {
                bitmap = this.normalCellBitmap;
                bitmapPaint = this.hintPaint;
                break;
            }
            case COMPUTER_SELECTION: {
                bitmapPaint = this.fadePaint;
                bitmap = this.selectedCellBitmap;
                break;
            }
            case HUMAN_REMOVED: {
                bitmapPaint = this.fadePaint;
                bitmap = this.selectedCellBitmap;
                break;
            }
        }
        // The matrix steps run in order. First it scales the bitmap so it fills the cell less
        // padding on each side, then moves it to the cell's padded corner, then rotates it about
        // the cell centre by the Rotator angle. For example, with cellSize 150, padding 6 and a
        // 200 px bitmap, the cell is drawn 138 px wide.
        this.cellMatrix.reset();
        final float halfCell = this.cellSize / 2.0f;
        this.cellMatrix.postScale(this.cellScale, this.cellScale);
        this.cellMatrix.postTranslate(this.cellPadding + x, this.cellPadding + y);
        this.cellMatrix.postRotate(this.cells[index].angle, halfCell + x, halfCell + y);
        canvas.drawBitmap(bitmap, this.cellMatrix, bitmapPaint);
    }
    
    /**
     * Edges count as inside.
     */
    private boolean isInsideRect(final int x, final int y, final int left, final int top, final int right, final int bottom) {
        return x >= left && x <= right && y >= top && y <= bottom;
    }
    
    /**
     * Input is taken only while the game is idle: not solving, not computing hints, no pending
     * undo/redo, no computer move fading and no player removal fading. A multi-pointer event can
     * only toggle a cell. A single pointer can also press submit, hint, undo or redo. Every path
     * returns true, so the event is always consumed.
     */
    boolean handleTouch(final MotionEvent motionEvent) {
        if (this.game != null && !this.game.solving && !this.game.computingHints && !this.game.undoRedoPending && this.game.solutions.isEmpty() && this.humanRemovedCells.isEmpty()) {
            if (motionEvent.getPointerCount() > 1) {
                final int actionMasked = motionEvent.getActionMasked();
                // Moves and releases are ignored.
                if (actionMasked == MotionEvent.ACTION_DOWN || actionMasked == MotionEvent.ACTION_POINTER_DOWN) {
                    final float x = motionEvent.getX(motionEvent.getActionIndex());
                    final float y = motionEvent.getY(motionEvent.getActionIndex());
                    if (!this.isInsideRect((int)x, (int)y, this.boardLeft, this.boardTop, this.boardRight, this.boardBottom)) {
                        return true;
                    }
                    int n = 0;
                    int n2 = 0;
                    int cellX;
                    // Finds the tapped column. n2 counts the column left edges at or before x, and
                    // cellX ends on the next column's left edge. For example, with edges at 100,
                    // 254.5 and 409, x = 300 gives n2 = 2 and cellX = 409, so the column is 1.
                    for (cellX = (int)this.getCellX(n); cellX <= x; cellX = (int)this.getCellX(n), ++n2) {
                        if (cellX == x) {
                            ++n2;
                            break;
                        }
                        ++n;
                    }
                    // Same search for the row. n3 counts the row top edges at or before y, and
                    // cellY ends on the next row's top edge.
                    int cellY = (int)this.getCellY(0);
                    int n3 = 0;
                    while (cellY <= y) {
                        if (cellY == y) {
                            ++n3;
                            break;
                        }
                        cellY = (int)this.getCellY(++n3);
                    }
                    // Stepping back one gap and half a cell from the next edge gives the tapped
                    // cell's centre. The tap must lie within the radius (cellSize - 2 * padding) /
                    // 2 of it, so taps on gaps and cell corners are ignored. For example, cellSize
                    // 150 and padding 6 give a radius of 69.
                    if (AppUtils.distance(x, y, cellX - this.cellGapX - this.cellSize / 2.0f, cellY - this.cellGapY - this.cellSize / 2.0f) > (this.cellSize - this.cellPadding * 2) / 2.0f) {
                        return true;
                    }
                    final int row = n3 - 1;
                    final int column = n2 - 1;
                    // Catches taps inside boardRect that fall beyond the last column or row.
                    if (row < 0 || row >= this.game.getBoard().getSize() || column < 0 || column >= this.game.getBoard().getSize()) {
                        return true;
                    }
                    final int cellIndex = column + row * this.boardSize;
                    if (cellIndex < 0 || cellIndex >= this.boardSize * this.boardSize) {
                        return true;
                    }
                    final Integer obj = cellIndex;
                    // Tapping toggles the cell. An unselected available cell is added with mode 1,
                    // which also clears hints. A selected available cell is removed and set to
                    // mode 3, or, with auto-play on, reset to mode 0 and index 0.
                    if (!this.selectedCells.contains(obj)) {
                        if (this.game.getBoard().isAvailable(obj)) {
                            this.selectedCells.add(obj);
                            this.hintCells.clear();
                            this.cells[obj].mode = 1;
                        }
                    }
                    else if (this.game.getBoard().isAvailable(obj)) {
                        this.selectedCells.remove(obj);
                        if (!this.game.getSettings().isAutoPlay()) {
                            this.cells[obj].mode = 3;
                        }
                        else {
                            this.cells[obj].index = 0;
                            this.cells[obj].mode = 0;
                        }
                    }
                }
            }
            else {
                final float x2 = motionEvent.getX();
                final float y2 = motionEvent.getY();
                final int actionMasked2 = motionEvent.getActionMasked();
                if (actionMasked2 == MotionEvent.ACTION_DOWN || actionMasked2 == MotionEvent.ACTION_POINTER_DOWN) {
                    // On a valid submit, the selected cells are first copied into
                    // humanRemovedCells so they fade. Then the move is applied and pendingDelta is
                    // folded into pendingScore, before the selection and hints are cleared.
                    if (this.submitRect.contains((int)x2, (int)y2)) {
                        if (this.game.isSolution(this.selectedCells)) {
                            this.humanRemovedCells.setAll(this.selectedCells);
                            this.resetFlash();
                            this.game.applyMove(this.selectedCells);
                            this.pendingScore += this.pendingDelta;
                            this.pendingDelta = 0;
                            this.activity.getSoundPlayer().playSound(activity, -1.0f, 2);
                            this.hintCells.clear();
                            this.selectedCells.clear();
                        }
                        else {
                            // A rejected submit only sets the flags here. The illegal-move thread
                            // is interrupted on the next frame by updateIllegalMove.
                            this.illegalMoveFlag = true;
                            this.selectionEmpty = this.selectedCells.isEmpty();
                            this.selectionInvalid = (!this.selectionEmpty && !this.game.getBoard().isAligned(this.selectedCells));
                        }
                    }
                    else if (this.hintButtonHalfRect.contains((int)x2, (int)y2) && this.game.getSettings().isHints()) {
                        this.activity.getSoundPlayer().playSound(activity, -1.0f, 1);
                        final List computeHints = this.game.computeHints();
                        if (!computeHints.isEmpty()) {
                            this.clearSelection();
                            this.hintCells.setAll(computeHints);
                        }
                    }
                    else if (this.undoRect.contains((int)x2, (int)y2) && this.game.getSettings().isUndoRedo()) {
                        this.activity.getSoundPlayer().playSound(activity, -1.0f, 1);
                        this.clearSelection();
                        this.hintCells.clear();
                        final BitSet undoMarks = this.game.undoFirstOfTwo();
                        // The removal starts only when there are marks. game.undoRedoPending then blocks
                        // touches until advanceRemoval finishes it 12 frames later.
                        if (undoMarks.cardinality() > 0) {
                            // Undo adds 1 to pendingDelta and redo subtracts 1. For example, undo,
                            // undo, redo adds 1 to the score at the next accepted move.
                            ++this.pendingDelta;
                            this.clearCellStates(undoMarks);
                            this.pendingAnimSteps = 1;
                            this.pendingAnimType = 0;
                            this.game.undoRedoPending = true;
                        }
                    }
                    else if (this.redoRect.contains((int)x2, (int)y2) && this.game.getSettings().isUndoRedo()) {
                        this.activity.getSoundPlayer().playSound(activity, -1.0f, 1);
                        this.clearSelection();
                        this.hintCells.clear();
                        final BitSet redoMarks = this.game.redoFirstOfTwo();
                        if (redoMarks.cardinality() > 0) {
                            // Mirrors the undo branch. pendingAnimType 1 makes advanceRemoval call
                            // redoOnce.
                            --this.pendingDelta;
                            this.clearCellStates(redoMarks);
                            this.pendingAnimSteps = 1;
                            this.pendingAnimType = 1;
                            this.game.undoRedoPending = true;
                        }
                    }
                    else {
                        // Same hit test as the multi-pointer branch: the rect check, then the
                        // column and row search, then the circular cell test.
                        if (!this.isInsideRect((int)x2, (int)y2, this.boardLeft, this.boardTop, this.boardRight, this.boardBottom)) {
                            return true;
                        }
                        int n7 = 0;
                        int n8 = 0;
                        int cellX2;
                        for (cellX2 = (int)this.getCellX(n7); cellX2 <= x2; cellX2 = (int)this.getCellX(n7), ++n8) {
                            if (cellX2 == x2) {
                                ++n8;
                                break;
                            }
                            ++n7;
                        }
                        int cellY2 = (int)this.getCellY(0);
                        int n9 = 0;
                        while (cellY2 <= y2) {
                            if (cellY2 == y2) {
                                ++n9;
                                break;
                            }
                            cellY2 = (int)this.getCellY(++n9);
                        }
                        if (AppUtils.distance(x2, y2, cellX2 - this.cellGapX - this.cellSize / 2.0f, cellY2 - this.cellGapY - this.cellSize / 2.0f) > (this.cellSize - this.cellPadding * 2) / 2.0f) {
                            return true;
                        }
                        final int row = n9 - 1;
                        final int column = n8 - 1;
                        if (row < 0 || row >= this.game.getBoard().getSize() || column < 0 || column >= this.game.getBoard().getSize()) {
                            return true;
                        }
                        final int cellIndex = column + row * this.boardSize;
                        if (cellIndex < 0 || cellIndex >= this.boardSize * this.boardSize) {
                            return true;
                        }
                        final Integer obj2 = cellIndex;
                        if (!this.selectedCells.contains(obj2)) {
                            if (this.game.getBoard().isAvailable(obj2)) {
                                this.selectedCells.add(obj2);
                                this.hintCells.clear();
                                this.cells[obj2].mode = 1;
                            }
                        }
                        else if (this.game.getBoard().isAvailable(obj2)) {
                            this.selectedCells.remove(obj2);
                            if (!this.game.getSettings().isAutoPlay()) {
                                this.cells[obj2].mode = 3;
                            }
                            else {
                                this.cells[obj2].mode = 0;
                                this.cells[obj2].index = 0;
                            }
                        }
                    }
                }
            }
        }
        return true;
    }
    
    /**
     * Runs only while started is false. It saves the board config and restarts the session, then
     * resets every counter, the fade, the task pool, the selection sets and each Rotator. It then
     * replaces the worker threads and, when game.restart returns false, starts the computer-move
     * task.
     */
    final void restartGame() {
        if (!this.started) {
            activity.getStorage().saveBoard(activity, this.game.getConfig());
            final boolean b = this.game.restart();
            this.stopped = false;
            this.animCounter = 0;
            this.pendingAnimSteps = 0;
            this.pendingAnimType = 0;
            this.pendingScore = 0;
            this.pendingDelta = 0;
            this.illegalMoveCount = 0;
            this.resetFlash();
            this.setGameMatchInformation();
            this.fadeIndex = 0;
            this.fadePaint.setAlpha(SimpleGameView.fadeAlphas[this.fadeIndex]);
            this.resetComputerTasks();
            if (this.selectedCells != null) {
                this.selectedCells.clear();
            }
            else {
                this.selectedCells = new ArrayList(5);
            }
            if (this.humanRemovedCells != null) {
                this.humanRemovedCells.clear();
            }
            else {
                this.humanRemovedCells = new IntSlots(5);
            }
            if (this.hintCells != null) {
                this.hintCells.clear();
            }
            else {
                this.hintCells = new IntSlots(5);
            }
            final Rotator[] cells = this.cells;
            for (int length = cells.length, i = 0; i < length; ++i) {
                cells[i].reset();
            }
            // The old threads are stopped through their current references before the fields are
            // overwritten with new ones.
            this.stopGameOverThread();
            this.stopRefreshThread();
            this.stopIllegalMoveThread();
            (this.gameOverThread = new Thread(this.gameOverRunnable)).setName("GameOverHandler");
            this.refreshing = true;
            this.paused = false;
            (this.refreshThread = new Thread(this.refreshRunnable)).setName("ConstantFPSRefresher");
            this.refreshThread.start();
            this.illegalMoveFlag = false;
            this.illegalThreadStop = false;
            (this.illegalMoveThread = new Thread(this.illegalMoveRunnable)).setName("IllegalMoveHandler");
            this.illegalMoveThread.start();
            this.started = true;
            // When restart returns false, a computer move is started after a 60 ms pause.
            if (!b) {
                AppUtils.sleepQuietly(60L);
                this.computerMoveTask = null;
                (this.computerMoveTask = new BackgroundLoadTask()).execute(this.game, activity);
            }
            // maybeShowAd receives the same flag that game.restart returned.
            activity.maybeShowAd(b);
        }
    }
    
    /**
     * While computer moves or player-removed cells are shown, each call sets fadePaint to the next
     * alpha. After all 28 steps, the next call resets to opaque and clears both sets. The list is
     * game.solutions itself, so clearing it ends the computer move display. Returns true only on
     * the frame that cleared player-removed cells.
     */
    private boolean updateFade(final List list) {
        boolean humanRemovedCell = false;
        if (!list.isEmpty() || !this.humanRemovedCells.isEmpty()) {
            if (this.fadeIndex < SimpleGameView.fadeAlphas.length) {
                this.fadePaint.setAlpha(SimpleGameView.fadeAlphas[this.fadeIndex]);
                ++this.fadeIndex;
            }
            else {
                this.fadeIndex = 0;
                this.fadePaint.setAlpha(SimpleGameView.fadeAlphas[this.fadeIndex]);
                list.clear();
                if (!this.humanRemovedCells.isEmpty()) {
                    this.humanRemovedCells.clear();
                    humanRemovedCell = true;
                }
            }
        }
        return humanRemovedCell;
    }
    
    /**
     * A result is recorded only when isRated is set and the board is not full. With no history
     * the starting rating is 1500. Otherwise null is returned and submitResultText leaves out the
     * rating line.
     */
    double[] submitResult(final boolean won) {
        if (this.game.getSettings() != null && this.game.getSettings().isRated() && this.game.getBoard().countAvailable() < this.boardSize * this.boardSize) {
            final GameStorage storage = this.activity.getStorage();
            final RecordHistory history = storage.loadHistory(activity);
            final int strategyOrdinal = this.game.getStrategyOrdinal();
            float newRating = 1500.0f;
            // The new rating starts from the last saved record's rating.
            if (!history.getRecords().isEmpty()) {
                newRating = history.getRecords().getLast().getRating();
            }
            EloCalculator.setRating(newRating);
            // pendingScore, the sum of undos minus redos, goes into the rating calculation along
            // with the strategy and the outcome.
            final double[] applyResult = EloCalculator.applyResult(this.game.getStrategy(), won, this.pendingScore);
            history.addRecord(new MatchResult(strategyOrdinal, won, (float)applyResult[0], (float)applyResult[1], System.currentTimeMillis()));
            storage.saveHistory(activity, history);
            return applyResult;
        }
        return null;
    }
    
    /**
     * Dismisses the dialog, interrupts the game-over thread if it is still running, then falls
     * back to the activity's default back handling.
     */
    void dismissAndStopHandler(final Dialog dialog) {
        this.dismissDialog(dialog);
        if (this.gameOverThread != null && this.gameOverThread.isAlive()) {
            this.gameOverThread.interrupt();
        }
        this.activity.superOnBackPressed();
    }
    
    /**
     * Acts only when a rejected submit is flagged and no player removal finished this frame. The
     * count goes from 0 to 1, which triggers a single interrupt and sets it to 2. After that it
     * stays at 2, so later frames do nothing until restartGame resets it.
     */
    private void updateIllegalMove(final boolean b) {
        if (!b && this.illegalMoveFlag) {
            if (this.illegalMoveCount <= 1) {
                ++this.illegalMoveCount;
            }
            if (this.illegalMoveCount == 1) {
                this.illegalMoveCount = 2;
                try {
                    this.illegalMoveThread.interrupt();
                }
                catch (IllegalThreadStateException ex) {}
            }
        }
    }
    
    /**
     * Exactly one of the two buttons ends up visible.
     */
    private void updateDialogButtons(final Dialog dialog) {
        final ImageButton imageButton = (ImageButton)dialog.findViewById(2131624171);
        final ImageButton imageButton2 = (ImageButton)dialog.findViewById(2131624172);
        // Rated games show the first button and unrated games the second.
        if (this.game.getSettings() != null && this.game.getSettings().isRated()) {
            imageButton.setVisibility(View.VISIBLE);
            imageButton2.setVisibility(View.GONE);
        }
        else {
            imageButton.setVisibility(View.GONE);
            imageButton2.setVisibility(View.VISIBLE);
        }
    }
    
    /**
     * Must run after updateDialogButtons, because the listener goes only to the visible button. A
     * rated game gets GameDialogRestartListener and an unrated one gets GameDialogOkListener. The
     * "no" button always gets GameDialogQuitListener.
     */
    private void setupLeaveGameDialogButtonHandlers(final Dialog dialog) {
        final ImageButton imageButton = (ImageButton)dialog.findViewById(2131624172);
        final ImageButton imageButton2 = (ImageButton)dialog.findViewById(2131624171);
        if (imageButton.getVisibility() == View.VISIBLE) {
            imageButton.setOnClickListener(new GameDialogOkListener(this, dialog));
        }
        else if (imageButton2.getVisibility() == View.VISIBLE) {
            imageButton2.setOnClickListener(new GameDialogRestartListener(this, dialog));
        }
        ((ImageButton)dialog.findViewById(R.id.btn_no)).setOnClickListener(new GameDialogQuitListener(this, dialog));
    }
    
    /**
     * After this call, requestLeave on a complete game exits directly instead of showing the
     * dialog.
     */
    final void markFinished() {
        this.gameEnding = true;
        this.leaveDialogBlocked = false;
        this.refreshing = false;
    }
    
    /**
     * Releases the session and the cell sets, cancels computer tasks that are pending or running
     * (allowing interruption), and nulls geometry, paints, the lock and the runnables. The view is
     * unusable afterwards, which is why cleanup calls setWillNotDraw(true) first.
     */
    private void releaseResources() {
        if (this.game != null) {
            this.game.release();
            this.game = null;
        }
        if (this.selectedCells != null) {
            this.selectedCells.clear();
            this.selectedCells = null;
        }
        if (this.pendingCells != null) {
            this.pendingCells.clear();
            this.pendingCells = null;
        }
        if (this.humanRemovedCells != null) {
            this.humanRemovedCells.release();
            this.humanRemovedCells = null;
        }
        if (this.hintCells != null) {
            this.hintCells.release();
            this.hintCells = null;
        }
        // A finished computerMoveTask is left referenced, and only one that is pending or running
        // is cancelled and cleared.
        if (this.computerMoveTask != null) {
            final AsyncTask.Status status = this.computerMoveTask.getStatus();
            if (status == AsyncTask.Status.RUNNING || status == AsyncTask.Status.PENDING) {
                this.computerMoveTask.cancel(true);
                this.computerMoveTask = null;
            }
        }
        if (this.computerTasks != null) {
            for (int i = 0; i < this.computerTasks.length; ++i) {
                final BackgroundLoadTask task = this.computerTasks[i];
                final AsyncTask.Status status2 = task.getStatus();
                if (status2 == AsyncTask.Status.RUNNING || status2 == AsyncTask.Status.PENDING) {
                    task.cancel(true);
                }
                this.computerTasks[i] = null;
            }
            this.computerTasks = null;
        }
        if (this.cells != null) {
            for (int j = 0; j < this.cells.length; ++j) {
                this.cells[j] = null;
            }
            this.cells = null;
        }
        this.turnIndicatorRect = null;
        this.turnSourceRect = null;
        this.turnDestRect = null;
        this.boardRect = null;
        this.submitRect = null;
        this.hintButtonRect = null;
        this.hintButtonHalfRect = null;
        this.undoRect = null;
        this.redoRect = null;
        this.cellMatrix = null;
        this.infoPaint = null;
        this.turnPaint = null;
        this.fadePaint = null;
        this.drawLock = null;
        this.metrics = null;
        this.refreshRunnable = null;
        this.gameOverRunnable = null;
        this.illegalMoveRunnable = null;
    }
    
    /**
     * Loads both filters whose presence initializeServices and beginGame check with the peek
     * calls.
     */
    final void loadPositionFilters() {
        TactixApplication.getSetFilter(activity);
        TactixApplication.getZipCodeFilter(activity);
    }
    
    /**
     * Pool size for computer move tasks: 24 at board size 4, 39 otherwise.
     */
    private int getComputerAsyncTasksLength() {
        return (this.game.getBoardSize() == 4) ? 24 : 39;
    }
    
    /**
     * Fraction of the submit button size used for the smaller undo, redo and hint slots, chosen by
     * screen density. For example, a 120 px button at DENSITY_HIGH gives slots of 102 px.
     */
    private float getPercentBasedOnScreen() {
        float n = 0.84f;
        switch (this.metrics.densityDpi) {
            default: {
                n = 0.84f;
                return n;
            }
            case DisplayMetrics.DENSITY_LOW: {
                n = 0.81f;
                return n;
            }
            case DisplayMetrics.DENSITY_MEDIUM: {
                n = 0.83f;
                return n;
            }
            case DisplayMetrics.DENSITY_HIGH: {
                n = 0.85f;
                return n;
            }
            case DisplayMetrics.DENSITY_XHIGH: {
                n = 0.87f;
                return n;
            }
        }
    }
    
    /**
     * One Rotator per cell, e.g. 25 for board size 5.
     */
    private int getRotatorCount() {
        final int n = this.game.getBoardSize();
        return n * n;
    }
    
    /**
     * Gap between the slot buttons: 4 to 10 dp by density, rounded up to whole pixels. For
     * example, 10 dp at density 2.0 is 20 px.
     */
    private int getSpacerBasedOnScreen() {
        int ceil;
        switch (this.metrics.densityDpi) {
            default: {
                ceil = (int)Math.ceil(AppUtils.dpToPx(this.getResources(), 6.0f));
                break;
            }
            case DisplayMetrics.DENSITY_LOW: {
                ceil = (int)Math.ceil(AppUtils.dpToPx(this.getResources(), 4.0f));
                break;
            }
            case DisplayMetrics.DENSITY_MEDIUM: {
                ceil = (int)Math.ceil(AppUtils.dpToPx(this.getResources(), 5.0f));
                break;
            }
            case DisplayMetrics.DENSITY_HIGH: {
                ceil = (int)Math.ceil(AppUtils.dpToPx(this.getResources(), 7.0f));
                break;
            }
            case DisplayMetrics.DENSITY_XHIGH: {
                ceil = (int)Math.ceil(AppUtils.dpToPx(this.getResources(), 10.0f));
                break;
            }
        }
        return ceil;
    }
    
    /**
     * Base paint shared by both text paints: left-aligned and anti-aliased, with subpixel text,
     * bitmap filtering and dithering.
     */
    private Paint getTypicalPaint() {
        final Paint paint = new Paint();
        paint.setTextAlign(Paint.Align.LEFT);
        paint.setSubpixelText(true);
        paint.setAntiAlias(true);
        paint.setFilterBitmap(true);
        paint.setDither(true);
        return paint;
    }
    
    /**
     * Recycles each bitmap that is still held and clears its field. Each one has its own try, so a
     * failure on one does not stop the rest.
     */
    private void recycleBitmaps() {
        if (this.normalCellBitmap != null) {
            try {
                this.normalCellBitmap.recycle();
                this.normalCellBitmap = null;
                System.gc();
            }
            catch (Exception ex) {}
        }
        if (this.statusBitmap != null) {
            try {
                this.statusBitmap.recycle();
                this.statusBitmap = null;
                System.gc();
            }
            catch (Exception ex2) {}
        }
        if (this.tempBoardBitmap != null) {
            try {
                this.tempBoardBitmap.recycle();
                this.tempBoardBitmap = null;
                System.gc();
            }
            catch (Exception ex3) {}
        }
        if (this.selectedCellBitmap != null) {
            try {
                this.selectedCellBitmap.recycle();
                this.selectedCellBitmap = null;
                System.gc();
            }
            catch (Exception ex4) {}
        }
        if (this.boardBitmap != null) {
            try {
                this.boardBitmap.recycle();
                this.boardBitmap = null;
                System.gc();
            }
            catch (Exception ex5) {}
        }
        if (this.flashSheetBitmap != null) {
            try {
                this.flashSheetBitmap.recycle();
                this.flashSheetBitmap = null;
                System.gc();
            }
            catch (Exception ex6) {}
        }
    }
    
    /**
     * Clears both loop flags before AppUtils.stopThread runs on the current refresh thread
     * reference.
     */
    private void stopRefreshThread() {
        this.refreshing = false;
        this.paused = false;
        AppUtils.stopThread(this.refreshThread);
    }
    
    private void stopGameOverThread() {
        AppUtils.stopThread(this.gameOverThread);
    }
    
    /**
     * illegalThreadStop is set only when a thread exists.
     */
    private void stopIllegalMoveThread() {
        if (this.illegalMoveThread != null) {
            this.illegalThreadStop = true;
        }
        AppUtils.stopThread(this.illegalMoveThread);
    }
    
    /**
     * Replaces every pool entry with a new task, because a used AsyncTask cannot run again. The
     * index goes back to -1, so the next launch from onDraw uses slot 0.
     */
    private void resetComputerTasks() {
        for (int length = this.computerTasks.length, i = 0; i < length; ++i) {
            this.computerTasks[i] = null;
            this.computerTasks[i] = new BackgroundLoadTask();
        }
        this.computerTaskIndex = -1;
    }
    
    /**
     * Cell bitmaps come from the theme selected in settings. buttonSize starts as the natural
     * width of the submit button art, the same resource buildBoardBitmap draws into submitRect.
     */
    private void loadBitmaps() {
        final Resources resources = this.getResources();
        final Theme fromIndex = Theme.fromIndex(this.game.getSettings().getThemeIndex());
        final ResourceLoader loader = this.activity.getResourceLoader();
        this.normalCellBitmap = loader.loadBitmap(resources, fromIndex.getBackgroundRes());
        this.selectedCellBitmap = loader.loadBitmap(resources, fromIndex.getBoardRes());
        this.flashSheetBitmap = loader.loadBitmap(resources, 2130837952);
        this.buttonSize = loader.getBitmapSize(resources, 2130837880).x;
    }

    // Picks the ratio table row that matches the board artwork's resolution.
    private void computeResolutionIndex() {
        final ResourceLoader loader = this.activity.getResourceLoader();
        int bitmapResId;
        if (this.boardSize == 4) {
            bitmapResId = 2130837594;
        } else {
            bitmapResId = 2130837595;
        }
        // Board art 540, 720, 1080 or 1440 px wide selects rows 0 to 3. Any other width falls back
        // to row 3.
        switch (loader.getBitmapSize(getResources(), bitmapResId).x) {
            case 540:
                this.resolutionIndex = 0;
                return;
            case 720:
                this.resolutionIndex = 1;
                return;
            case 1080:
                this.resolutionIndex = 2;
                return;
            case 1440:
                this.resolutionIndex = 3;
                return;
            default:
                this.resolutionIndex = 3;
        }
    }

    private void computeLayout() {
        // About 2 dp, used as the inset of the turn text and buttons from the board's side edges.
        final int n = (int) Math.ceil(AppUtils.dpToPx(this.getResources(), 2.0f));
        final int width = this.normalCellBitmap.getWidth();
        final float floor = (float) Math.floor(this.viewHeight);
        // Splits the height by layoutRatios. For example, a height of 1674 gives 451 px above, a
        // 1004 px board band and 219 px below.
        final float floor2 = (float) Math.floor(floor * SimpleGameView.layoutRatios[0]);
        final float floor3 = (float) Math.floor(floor * SimpleGameView.layoutRatios[1]);
        final float floor4 = floor - floor2 - floor3;
        int boardPixelSize = (int) floor3;
        // The horizontal margin is made even so it splits equally on both sides.
        int margin = (int) AppUtils.dpToPx(this.getResources(), 8.0f);
        if (margin % 2 == 1) {
            margin = margin + 1;
        }
        // The board is square: its side starts at the band height and shrinks until it fits the
        // width less the margin. For example, width 720 with a 16 px margin gives 704.
        while (boardPixelSize > this.viewWidth - margin) {
            --boardPixelSize;
        }
        this.boardSize = this.game.getBoardSize();
        this.computeResolutionIndex();
        // Band height left over after shrinking, split between the space above the board (top) and
        // the button space below it (bottom).
        final float n6 = floor3 - boardPixelSize;
        final float top = floor2 + n6 / 2.0f;
        final float bottom = n6 - n6 / 2.0f + floor4;
        this.boardLeft = (this.viewWidth - boardPixelSize) / 2;
        this.cellStartX = this.boardLeft + (int) Math.floor(SimpleGameView.marginXRatios[this.resolutionIndex][this.boardSize - 4] * boardPixelSize);
        this.boardRight = this.boardLeft + boardPixelSize;
        // viewHeight equals its own floor, so boardTop is simply top truncated to int.
        this.boardTop = (int) (this.viewHeight - floor + top);
        this.cellStartY = this.boardTop + (int) Math.floor(SimpleGameView.marginXRatios[this.resolutionIndex][this.boardSize - 4] * boardPixelSize);
        this.boardBottom = this.boardTop + boardPixelSize;
        // Grid width from the table. For example, board side 1004, size 5 and row 2 give
        // ceil(831.09) = 832.
        final int n7 = (int) Math.ceil(SimpleGameView.boardWidthRatios[this.resolutionIndex][this.boardSize - 4] * boardPixelSize);
        this.cellGapX = SimpleGameView.gapXRatios[this.resolutionIndex][this.boardSize - 4] * boardPixelSize;
        this.cellGapY = SimpleGameView.gapYRatios[this.resolutionIndex][this.boardSize - 4] * boardPixelSize;
        // Subtracts the gaps and splits the rest evenly. For example, (832 - 4 * 6.04) / 5 ≈
        // 161.57, truncated to 161.
        this.cellSize = (int) ((n7 - (this.boardSize - 1) * this.cellGapX) / this.boardSize);
        this.cellPadding = (int) AppUtils.dpToPx(this.getResources(), 2.0f);
        // For example, (161 - 2 * 6) / 200 px bitmap = 0.745.
        this.cellScale = (this.cellSize - this.cellPadding * 2) / (float) width;
        this.cells = new Rotator[this.getRotatorCount()];
        for (int k = 0; k < this.cells.length; ++k) {
            this.cells[k] = new Rotator();
        }
        this.cellMatrix = new Matrix();
        (this.boardRect = new Rect()).set(this.boardLeft, this.boardTop, this.boardRight, this.boardBottom);
        this.turnTextX = this.boardLeft + n;
        this.createTurnPaint();
        this.createInfoPaint();
        this.resetFlash();
        // Shrink both text sizes until they fit the space above the board.
        Rect bounds = new Rect();
        this.turnPaint.getTextBounds("It's your turn", 0, "It's your turn".length(), bounds);
        // The turn text may use at most 40% of the space above the board in height and 70% of the
        // board in width. The match text may use 30% of that space in height and the full view
        // width. Each loop shrinks its text by 1 px at a time.
        final float n8 = 0.4f * top;
        final float n9 = 0.7f * boardPixelSize;
        while (bounds.height() > n8 || bounds.width() > n9) {
            this.turnPaint.setTextSize(this.turnPaint.getTextSize() - 1.0f);
            bounds = new Rect();
            this.turnPaint.getTextBounds("It's your turn", 0, "It's your turn".length(), bounds);
        }
        Rect bounds2 = new Rect();
        this.infoPaint.getTextBounds("Player vs Easiest", 0, "Player vs Easiest".length(), bounds2);
        final float n10 = 0.3f * top;
        while (bounds2.height() > n10 || bounds2.width() > this.viewWidth) {
            this.infoPaint.setTextSize(this.infoPaint.getTextSize() - 1.0f);
            bounds2 = new Rect();
            this.infoPaint.getTextBounds("Player vs Easiest", 0, "Player vs Easiest".length(), bounds2);
        }
        final float dpToPx = AppUtils.dpToPx(this.getResources(), 1.0f);
        // Match text sits a third of the way down the space above the board, and the status text
        // sits just above the board's top edge.
        this.matchTextY = (int) (0.33f * top);
        this.statusTextY = (int) (this.boardTop - bounds2.height() / 2 - dpToPx);
        // The turn indicator is a square 1.5 times the turn text height, anchored at the board's
        // right inset and 3 dp above the board.
        final int button_distance_bottom = (int) (bounds.height() * 1.5f);
        this.setGameMatchInformation();
        // setGameMatchInformation must run first, because matchInfo is measured here to centre it.
        matchInfoX = (this.viewWidth - this.infoPaint.measureText(matchInfo)) / 2.0f;
        final int turnTextRight = this.boardRight - n;
        final int turnTextTop = (int) (this.boardTop - 3.0f * dpToPx);
        this.turnIndicatorRect = new Rect(turnTextRight - button_distance_bottom, turnTextTop - button_distance_bottom, turnTextRight, turnTextTop);
        this.turnSourceRect = new Rect();
        this.turnDestRect = new Rect();
        // The button is capped at 80% of the space below the board, and buttonSize is overwritten
        // with the capped value.
        final int button_dimension = (int) Math.min(0.8f * bottom, buttonSize);
        buttonSize = button_dimension;
        final int button_distance_side = this.boardRight - n;
        final int button_distance_bottom2 = this.boardBottom + (int) dpToPx;
        final int button_distance_bottom3 = button_distance_bottom2 + button_dimension - 1;
        final int button_distance_side2 = this.boardLeft + n;
        final int slot_dimension = (int) (button_dimension * this.getPercentBasedOnScreen());
        final int button_distance_bottom4 = button_distance_bottom2 + slot_dimension - 1;
        // Submit sits under the board's right edge, and the smaller slots are lined up from its
        // left edge.
        this.submitRect = new Rect(button_distance_side - button_dimension, button_distance_bottom2, button_distance_side - 1, button_distance_bottom3);
        int button_offset2 = 0;
        // With undo/redo enabled, undo and redo come first and the hint slot follows after one
        // more spacer. Without it, the hint slot takes the first position.
        if (this.game.getSettings().isUndoRedo()) {
            final int spacerBasedOnScreen = this.getSpacerBasedOnScreen();
            this.undoRect = new Rect(button_distance_side2, button_distance_bottom2, button_distance_side2 + slot_dimension - 1, button_distance_bottom4);
            final int redoLeft = button_distance_side2 + slot_dimension + spacerBasedOnScreen;
            this.redoRect = new Rect(redoLeft, button_distance_bottom2, redoLeft + slot_dimension - 1, button_distance_bottom4);
            if (this.game.getSettings().isHints()) {
                button_offset2 = redoLeft + slot_dimension + spacerBasedOnScreen;
            }
        }
        else {
            // Tiny off-screen placeholders keep the hit tests harmless.
            this.undoRect = new Rect(0, 0, 2, 2);
            this.redoRect = new Rect(3, 3, 5, 5);
            if (this.game.getSettings().isHints()) {
                button_offset2 = button_distance_side2;
            }
        }
        if (this.game.getSettings().isHints()) {
            this.hintButtonRect = new Rect(button_offset2, button_distance_bottom2, button_offset2 + slot_dimension - 1, button_distance_bottom4);
            // Only the left 70% of the hint slot is the tap area.
            this.hintButtonHalfRect = new Rect(button_offset2, button_distance_bottom2, button_offset2 + (int) (0.7f * slot_dimension) - 1, button_distance_bottom4);
        }
        else {
            this.hintButtonRect = new Rect(0, 0, 2, 2);
            this.hintButtonHalfRect = new Rect(0, 0, 2, 2);
        }
        this.bitmapPaint = AppUtils.createDefaultPaint();
        (this.fadePaint = new Paint()).setAntiAlias(true);
        this.fadePaint.setDither(true);
        this.fadePaint.setFilterBitmap(true);
        this.fadePaint.setAlpha(SimpleGameView.fadeAlphas[this.fadeIndex = 0]);
        (this.hintPaint = new Paint()).setAntiAlias(true);
        this.hintPaint.setDither(true);
        this.hintPaint.setFilterBitmap(true);
        // SRC_ATOP tints only the cell's opaque pixels, with green at alpha 120.
        final PorterDuffColorFilter colorFilter = new PorterDuffColorFilter(Color.argb(120, 0, 255, 0), PorterDuff.Mode.SRC_ATOP);
        this.hintPaint.setColorFilter(colorFilter);
        this.gameEnding = false;
        this.animCounter = 0;
        this.pendingAnimSteps = 0;
        this.pendingAnimType = 0;
        this.pendingScore = 0;
        this.pendingDelta = 0;
        // The game-over thread is created but left unstarted for checkGameOver, while the
        // illegal-move thread starts now.
        this.gameOverThread = null;
        (this.gameOverThread = new Thread(this.gameOverRunnable)).setName("GameOverHandler");
        this.illegalMoveThread = null;
        (this.illegalMoveThread = new Thread(this.illegalMoveRunnable)).setName("IllegalMoveHandler");
        this.illegalMoveThread.start();
        this.drawLock = new ReentrantLock();
        this.dialogState = 0;
        this.leaveDialogBlocked = false;
        this.stopped = false;
    }
    
    // Renders the static background (board and buttons) once into an offscreen bitmap.
    private void buildBoardBitmap() {
        // Does nothing if a live pre-render already exists. A recycled one is dropped and rebuilt.
        if (this.boardBitmap != null) {
            if (!this.boardBitmap.isRecycled()) {
                return;
            }
        }
        if (this.boardBitmap != null) {
            try {
                this.boardBitmap.recycle();
                this.boardBitmap = null;
                System.gc();
            }
            catch (Exception ex) {}
        }
        // A full view-size ARGB_8888 bitmap, drawn at the display density so it maps 1:1 onto the
        // view canvas.
        this.boardBitmap = Bitmap.createBitmap(this.viewWidth, this.viewHeight, Bitmap.Config.ARGB_8888);
        final Canvas canvas = new Canvas(this.boardBitmap);
        canvas.setDensity(this.metrics.densityDpi);
        final Resources resources = this.getResources();
        final int width = this.boardRect.width();
        int bitmapRes;
        if (this.boardSize == 4) {
            bitmapRes = 2130837594;
        }
        else {
            bitmapRes = 2130837595;
        }
        // The board art resource depends on the board size, the same choice computeResolutionIndex
        // measures.
        this.tempBoardBitmap = AppUtils.decodeSampledBitmap(resources, bitmapRes, width, width, -1);
        canvas.drawBitmap(this.tempBoardBitmap, null, this.boardRect, this.bitmapPaint);
        if (this.tempBoardBitmap != null) {
            try {
                this.tempBoardBitmap.recycle();
                this.tempBoardBitmap = null;
                System.gc();
            }
            catch (Exception ex2) {}
        }
        // Relies on turnIndicatorRect, which computeLayout sets before this runs.
        if (this.game.getSettings().isRated()) {
            final int width2 = this.turnIndicatorRect.width();
            // The icon resource id is looked up from TactixApplication.statusIcons using the
            // indicator width.
            this.statusBitmap = AppUtils.decodeSampledBitmap(resources, TactixApplication.statusIcons.valueAt(width2), width2, width2, -1);
            canvas.drawBitmap(this.statusBitmap, null, this.turnIndicatorRect, this.bitmapPaint);
            if (this.statusBitmap != null) {
                try {
                    this.statusBitmap.recycle();
                    this.statusBitmap = null;
                    System.gc();
                }
                catch (Exception ex3) {}
            }
        }
        this.drawScaledBitmap(canvas, resources, this.submitRect, 2130837880);
        if (this.game.getSettings().isHints()) {
            // Icons for the optional buttons are looked up from the application's icon tables
            // using each slot's width, and drawn only when their setting is on.
            this.drawScaledBitmap(canvas, resources, this.hintButtonRect, TactixApplication.hintIcons.valueAt(this.hintButtonRect.width()));
        }
        if (this.game.getSettings().isUndoRedo()) {
            this.drawScaledBitmap(canvas, resources, this.undoRect, TactixApplication.undoIcons.valueAt(this.undoRect.width()));
            this.drawScaledBitmap(canvas, resources, this.redoRect, TactixApplication.redoIcons.valueAt(this.redoRect.width()));
        }
    }
    
    private void createInfoPaint() {
        (this.infoPaint = this.getTypicalPaint()).setTextSize(AppUtils.spToPx(this.activity.getResources(), 20.0f));
        this.infoPaint.setColor(Color.BLACK);
    }
    
    private void createTurnPaint() {
        (this.turnPaint = this.getTypicalPaint()).setTextSize(AppUtils.spToPx(this.activity.getResources(), 17.0f));
        this.turnPaint.setColor(Color.YELLOW);
    }
    
    /**
     * Restarts the turn sprite at frame 0.
     */
    private void resetFlash() {
        this.flashFrame = 0;
        this.flashTick = 0;
    }
    
    public void pauseRefresh() {
        this.paused = true;
    }
    
    public void resumeRefresh() {
        // The assignment sets paused to false and evaluates to false, so the negated test always
        // passes and only the thread checks decide. A live refresh thread is then interrupted.
        if (!(this.paused = false) && this.refreshThread != null && this.refreshThread.isAlive()) {
            try {
                this.refreshThread.interrupt();
            }
            catch (RuntimeException ex) {}
        }
    }
    
    /**
     * The order of steps matters: drawing is disabled before the bitmaps and fields it reads are
     * released, and the activity reference is dropped last.
     */
    public void cleanup() {
        this.setWillNotDraw(true);
        this.recycleBitmaps();
        this.releaseResources();
        this.stopRefreshThread();
        this.stopGameOverThread();
        this.stopIllegalMoveThread();
        this.activity = null;
    }
    
    /**
     * Like initializeServices, but it starts no refresh thread and installs no touch handler. When
     * the filters are missing, GameComputeRunnable runs behind the progress dialog.
     */
    public void beginGame() {
        if (TactixApplication.peekSetFilter() != null && TactixApplication.peekZipCodeFilter() != null) {
            this.game.applyStrategy();
        }
        else {
            final ProgressDialog showIndeterminate = ProgressDialog.showIndeterminate(activity, null, null, true, false, null);
            new Thread(new GameComputeRunnable(this, showIndeterminate)).start();
        }
    }
    
    public void requestLeave() {
        // A finished game that has gone through markFinished exits with no confirmation.
        if (this.game.complete && this.gameEnding) {
            this.activity.superOnBackPressed();
        }
        else {
            final Dialog dialog = new Dialog(activity, 2131361990);
            // Not cancelable, so the back key and outside taps do not close it.
            dialog.setCancelable(false);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(2130968619);
            this.updateDialogButtons(dialog);
            this.setupLeaveGameDialogButtonHandlers(dialog);
            try {
                // The dialog is shown only when leaving isn't blocked and drawLock is acquired
                // within 100 ms. An interrupt while waiting means the dialog is not shown.
                if (!this.leaveDialogBlocked && this.drawLock.tryLock(100L, TimeUnit.MILLISECONDS)) {
                    dialog.setOnDismissListener(new GameDismissListener(this));
                    this.dialogState = 0;
                    dialog.show();
                }
            }
            catch (InterruptedException ex) {}
        }
    }
    
    /**
     * Resets each selected cell's Rotator before emptying the list, so no selection animation is
     * left running.
     */
    private void clearSelection() {
        for (final Integer obj : (ArrayList<Integer>) this.selectedCells) {
            this.cells[obj].mode = 0;
            this.cells[obj].index = 0;
        }
        this.selectedCells.clear();
    }

    @Override
    protected void onDraw(final Canvas canvas) {
        // The fixed draw order puts the cells above the pre-rendered background and the texts.
        canvas.setDensity(this.metrics.densityDpi);
        canvas.drawBitmap(this.boardBitmap, 0.0f, 0.0f, this.bitmapPaint);
        canvas.drawText(this.matchInfo, this.matchInfoX, this.matchTextY, this.infoPaint);
        this.drawTurnText(canvas);
        // updateCells must run before drawBoard, which uses its result to decide whether normal
        // cells show the selected bitmap.
        final boolean updateCells = this.updateCells();
        final List computerMoves = this.game.solutions;
        // computerMoves is game.solutions itself, so a finished fade clears it in place.
        final boolean critical = this.updateFade(computerMoves);
        this.updateIllegalMove(critical);
        this.drawBoard(canvas, computerMoves, updateCells);
        this.advanceRemoval();
        this.checkGameOver();
        // Once the player's removal has faded out, let the computer move.
        if (critical && !this.game.complete) {
            // The pool is used in order. When it runs out (after 24 moves on a size-4 board), a
            // new task is created for each further move.
            ++this.computerTaskIndex;
            if (this.computerTaskIndex >= this.computerTasks.length) {
                new BackgroundLoadTask().execute(this.game, activity);
            }
            else {
                this.computerTasks[this.computerTaskIndex].execute(this.game, activity);
            }
        }
    }
    
    /**
     * animCounter goes 0, 1, 2 after the game ends and the fade reaches alpha 0. The game-over
     * thread starts only while its result is not yet handled, and only on the frame the counter is 1.
     */
    private void checkGameOver() {
        if (this.game.complete && this.fadePaint.getAlpha() == 0 && this.animCounter <= 1) {
            ++this.animCounter;
        }
        if (this.game.complete && !this.game.restarted && this.animCounter == 1) {
            this.animCounter = 2;
            try {
                // Starting an already-started thread throws IllegalThreadStateException, which is
                // ignored here.
                this.gameOverThread.start();
            }
            catch (IllegalThreadStateException ex) {}
        }
    }
    
    /**
     * Advances every Rotator once per frame and returns true if any of them has a non-zero mode
     * after advancing. Once true, the result stays true for the rest of the loop.
     */
    private boolean updateCells() {
        boolean b = false;
        final Rotator[] cells = this.cells;
        for (int i = 0; i < cells.length; ++i) {
            final Rotator rotator = cells[i];
            rotator.advance();
            if (b || rotator.mode != 0) {
                b = true;
            }
            else {
                b = false;
            }
        }
        return b;
    }
    
    // After 12 frames of animation, apply the pending undo/redo marks.
    private void advanceRemoval() {
        // pendingAnimSteps starts at 1 when the tap registers, so the 12th increment, which brings
        // it to 13, completes the step.
        if (this.game.undoRedoPending && this.pendingAnimSteps >= 1 && ++this.pendingAnimSteps == 13) {
            this.pendingAnimSteps = 0;
            // The marks returned by undoOnce or redoOnce are reset before touches are unblocked.
            this.clearCellStates((this.pendingAnimType == 0) ? this.game.undoOnce() : this.game.redoOnce());
            this.game.undoRedoPending = false;
        }
    }
    
    @Override
    protected void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Width comes from the spec, and the height uses the constructor's formula, so it matches
        // the pre-rendered bitmap.
        this.setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), (int)Math.floor(this.activity.getDisplayMetrics().heightPixels - AppUtils.dpToPx(this.getResources(), 82.0f)));
    }
    
    /**
     * getGameViewState depends on this prefix.
     */
    public void setGameMatchInformation() {
        // An active config puts the player first. For example, "Player  vs  Easiest" uses two
        // spaces on each side of "vs".
        if (this.game.getConfig().isActive()) {
            this.matchInfo = "Player  vs  " + this.game.getStrategyName();
        }
        else {
            this.matchInfo = this.game.getStrategyName() + "  vs  Player";
        }
    }
    
    public void setNoOpListener() {
        // Swaps in GameTouchBlockListener, and setRealListener below swaps in GameTouchListener.
        this.setOnTouchListener(new GameTouchBlockListener(this));
    }
    
    public void setRealListener() {
        this.setOnTouchListener(new GameTouchListener(this));
    }
    
    /**
     * Packs the state needed to rebuild the view: board cells, per-cell selection flags, up to
     * boardSize hint slots, turn, who moves first, strategy ordinal, leave-block flag and
     * serialized history.
     */
    public GameSnapshot getGameViewState() {
        final int[] values = this.game.getBoard().getCells();
        final int[] selection = new int[values.length];
        for (int i = 0; i < this.cells.length; ++i) {
            if (this.selectedCells != null && this.selectedCells.contains(i)) {
                selection[i] = 1;
            }
            else {
                selection[i] = 0;
            }
        }
        final int[] array = new int[this.game.getBoardSize()];
        Arrays.fill(array, -1);
        final int[] slots = this.hintCells.getSlots();
        int n = 0;
        // Hint slots are copied up to the first -1, and the rest stays -1. For example, slots {3,
        // 7, -1} on a size-5 board give {3, 7, -1, -1, -1}.
        while (n < array.length && n < slots.length && slots[n] != -1) {
            array[n] = slots[n];
            ++n;
        }
        byte[] storeBytes = new byte[0];
        try {
            // If serializing fails, the history is stored as an empty array.
            storeBytes = this.game.history.toBytes();
        }
        catch (IOException ex) {}
        return new GameSnapshot(this.game.getBoardSize(), values, this.game.getBoard().getTurn(), selection, this.matchInfo.indexOf("Player") == 0, this.game.getStrategyOrdinal(), this.leaveDialogBlocked, array, storeBytes);
    }
}
