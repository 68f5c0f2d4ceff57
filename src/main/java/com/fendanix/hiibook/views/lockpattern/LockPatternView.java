/*
 * Turns one-finger touches on a 3x3 grid of dots into an ordered list of Cells and draws that
 * list. onTouchEvent passes every touch point, including batched ones, to detectAndAddHit. That
 * method finds the dot under the point with cellAt and appends it, along with any dot jumped over,
 * through addCell, which keeps pattern and drawLookup in step and reports each addition. A down
 * touch first clears the previous pattern, a lift hands a copy to the listener, and a cancel
 * clears it. onDraw reads the same state.
 */
package com.fendanix.hiibook.views.lockpattern;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.HapticFeedbackConstants;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * A 3x3 grid of dots on which a pattern is drawn with one finger: every dot the finger passes
 * joins the pattern once, in order (a dot jumped over between two dots of a row, column or
 * diagonal joins as well). When the finger lifts the listener gets the pattern.
 */
public class LockPatternView extends View {

    private static final int NORMAL_COLOR = 0xFFCCCCCC;
    private static final int CORRECT_COLOR = 0xFF2B8DE3;
    private static final int WRONG_COLOR = 0xFFE84C3D;

    /** A dot of the grid, by row and column (0..2). The 9 cells are shared instances. */
    public static final class Cell {
        /**
         * Built once in the static block; Cell.of hands out only these instances, so two equal
         * positions are the same object.
         */
        private static final Cell[][] CELLS = new Cell[3][3];

        static {
            for (int i = 0; i < 3; i++) {
                for (int j = 0; j < 3; j++) {
                    CELLS[i][j] = new Cell(i, j);
                }
            }
        }

        private final int row;
        private final int column;

        private Cell(int row, int column) {
            this.row = row;
            this.column = column;
        }

        /**
         * Throws IllegalArgumentException for a row or column outside 0..2, e.g. Cell.of(3, 0).
         */
        public static Cell of(int row, int column) {
            if (row < 0 || row > 2 || column < 0 || column > 2) {
                throw new IllegalArgumentException("row and column must be in 0..2");
            }
            return CELLS[row][column];
        }

        public int getRow() {
            return row;
        }

        public int getColumn() {
            return column;
        }

        @Override
        public String toString() {
            return "(row=" + row + ",clmn=" + column + ")";
        }
    }

    /** How the drawn pattern is shown: Correct (also while drawing) or Wrong (in red). */
    public enum DisplayMode {
        Correct, Wrong
    }

    public interface OnPatternListener {
        /** A new pattern has begun (the first dot was hit). */
        void onPatternStart();

        /** The pattern was cleared. */
        void onPatternCleared();

        /** A dot joined the pattern. */
        void onPatternCellAdded(List<Cell> pattern);

        /** The finger lifted; pattern holds the dots in order. */
        void onPatternDetected(List<Cell> pattern);
    }

    private final Paint dotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final ArrayList<Cell> pattern = new ArrayList<Cell>(9);
    /**
     * drawLookup[row][column] is true exactly when that cell is in pattern; addCell sets both and
     * clearPattern resets both, so change them only together.
     */
    private final boolean[][] drawLookup = new boolean[3][3];
    private OnPatternListener onPatternListener;
    private DisplayMode displayMode = DisplayMode.Correct;
    /**
     * True from the first hit until the finger lifts or the gesture is cancelled; while true,
     * onDraw runs the line on to inProgressX/inProgressY.
     */
    private boolean patternInProgress = false;
    private boolean tactileFeedbackEnabled = true;
    private float inProgressX = -1;
    private float inProgressY = -1;

    public LockPatternView(Context context) {
        this(context, null);
    }

    public LockPatternView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setClickable(true);
        dotPaint.setStyle(Paint.Style.FILL);
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setStrokeCap(Paint.Cap.ROUND);
        linePaint.setStrokeJoin(Paint.Join.ROUND);
    }

    public void setOnPatternListener(OnPatternListener onPatternListener) {
        this.onPatternListener = onPatternListener;
    }

    public void setTactileFeedbackEnabled(boolean tactileFeedbackEnabled) {
        this.tactileFeedbackEnabled = tactileFeedbackEnabled;
    }

    public void setDisplayMode(DisplayMode displayMode) {
        this.displayMode = displayMode;
        invalidate();
    }

    public List<Cell> getPattern() {
        return new ArrayList<Cell>(pattern);
    }

    /** Removes the drawn pattern and shows the empty grid. */
    public void clearPattern() {
        pattern.clear();
        for (int i = 0; i < 3; i++) {
            for (int j = 0; j < 3; j++) {
                drawLookup[i][j] = false;
            }
        }
        // Every clear goes back to Correct, so a Wrong display set through setDisplayMode lasts
        // only until the next down touch.
        displayMode = DisplayMode.Correct;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);
        int height = getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec);
        // Keeps the view square with the smaller side, e.g. 720x1000 gives 720; if a side is 0 the
        // larger is used, so 0x500 gives 500.
        int size = Math.min(width, height);
        if (size == 0) {
            size = Math.max(width, height);
        }
        setMeasuredDimension(size, size);
    }

    private float squareWidth() {
        return (getWidth() - getPaddingLeft() - getPaddingRight()) / 3f;
    }

    private float squareHeight() {
        return (getHeight() - getPaddingTop() - getPaddingBottom()) / 3f;
    }

    private float centerXForColumn(int column) {
        // Centre of the column's third of the padded width, e.g. padding 10 and square width 100
        // put column 2 at 10 + 200 + 50 = 260.
        return getPaddingLeft() + column * squareWidth() + squareWidth() / 2f;
    }

    private float centerYForRow(int row) {
        return getPaddingTop() + row * squareHeight() + squareHeight() / 2f;
    }

    /** The cell whose hit circle (70% of its square) holds the point, or null. */
    private Cell cellAt(float x, float y) {
        // At 35% of the smaller side, a hit circle stays inside its square, so at most one cell
        // matches; with 100px squares a point 30px from a centre hits, one 40px away gives null.
        float hitRadius = Math.min(squareWidth(), squareHeight()) * 0.35f;
        for (int row = 0; row < 3; row++) {
            for (int column = 0; column < 3; column++) {
                float dx = x - centerXForColumn(column);
                float dy = y - centerYForRow(row);
                if (dx * dx + dy * dy <= hitRadius * hitRadius) {
                    return Cell.of(row, column);
                }
            }
        }
        return null;
    }

    /** Adds the cell under the point (and a skipped middle cell first); returns it, or null. */
    private Cell detectAndAddHit(float x, float y) {
        Cell cell = cellAt(x, y);
        // A point off every dot, or on a dot already in the pattern, adds nothing.
        if (cell == null || drawLookup[cell.row][cell.column]) {
            return null;
        }
        if (!pattern.isEmpty()) {
            Cell last = pattern.get(pattern.size() - 1);
            int dRow = cell.row - last.row;
            int dColumn = cell.column - last.column;
            // A middle cell exists only when neither difference is 1: (0,0) to (2,2) gives middle
            // (1,1); (0,2) to (0,0) has dColumn -2, and -2 / 2 = -1 gives (0,1); (0,0) to (2,1)
            // has dColumn 1, with no cell between, so nothing extra joins.
            if (Math.abs(dRow) != 1 && Math.abs(dColumn) != 1) {
                Cell middle = Cell.of(last.row + dRow / 2, last.column + dColumn / 2);
                // A middle already in the pattern is not added again, so each cell joins at most
                // once.
                if (!drawLookup[middle.row][middle.column]) {
                    addCell(middle);
                }
            }
        }
        addCell(cell);
        if (tactileFeedbackEnabled) {
            performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY,
                    HapticFeedbackConstants.FLAG_IGNORE_GLOBAL_SETTING);
        }
        return cell;
    }

    private void addCell(Cell cell) {
        drawLookup[cell.row][cell.column] = true;
        pattern.add(cell);
        if (onPatternListener != null) {
            // Each addition, including a middle cell, is reported separately with a copy of the
            // pattern so far.
            onPatternListener.onPatternCellAdded(new ArrayList<Cell>(pattern));
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        float x = event.getX();
        float y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // The grid is emptied even when the down touch misses every dot; the pattern can
                // then begin during the move (see moveTo).
                clearPattern();
                if (detectAndAddHit(x, y) != null) {
                    patternInProgress = true;
                    if (onPatternListener != null) {
                        onPatternListener.onPatternStart();
                    }
                } else if (patternInProgress) {
                    patternInProgress = false;
                    if (onPatternListener != null) {
                        onPatternListener.onPatternCleared();
                    }
                }
                inProgressX = x;
                inProgressY = y;
                invalidate();
                // Consuming the down touch makes the gesture's later move, up and cancel events
                // come to this view.
                return true;
            case MotionEvent.ACTION_MOVE:
                // Batched points since the last move event are replayed oldest first, so a fast
                // swipe still hits a dot it crossed between samples.
                for (int i = 0; i < event.getHistorySize(); i++) {
                    moveTo(event.getHistoricalX(i), event.getHistoricalY(i));
                }
                moveTo(x, y);
                return true;
            case MotionEvent.ACTION_UP:
                // A lift with no dot hit reports nothing; otherwise the pattern stays shown,
                // without the line to the finger, until the next down touch or clearPattern.
                if (!pattern.isEmpty()) {
                    patternInProgress = false;
                    if (onPatternListener != null) {
                        onPatternListener.onPatternDetected(new ArrayList<Cell>(pattern));
                    }
                }
                invalidate();
                return true;
            case MotionEvent.ACTION_CANCEL:
                if (patternInProgress) {
                    patternInProgress = false;
                    clearPattern();
                    if (onPatternListener != null) {
                        onPatternListener.onPatternCleared();
                    }
                }
                return true;
            default:
                return false;
        }
    }

    private void moveTo(float x, float y) {
        boolean wasEmpty = pattern.isEmpty();
        Cell hit = detectAndAddHit(x, y);
        // When the down touch missed every dot, the first dot reached while moving starts the
        // pattern.
        if (hit != null && wasEmpty) {
            patternInProgress = true;
            if (onPatternListener != null) {
                onPatternListener.onPatternStart();
            }
        }
        inProgressX = x;
        inProgressY = y;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int activeColor = displayMode == DisplayMode.Wrong ? WRONG_COLOR : CORRECT_COLOR;
        float radius = Math.min(squareWidth(), squareHeight()) * 0.12f;
        linePaint.setStrokeWidth(radius * 0.6f);
        linePaint.setColor(activeColor);
        if (!pattern.isEmpty()) {
            Path path = new Path();
            for (int i = 0; i < pattern.size(); i++) {
                Cell cell = pattern.get(i);
                float cx = centerXForColumn(cell.column);
                float cy = centerYForRow(cell.row);
                if (i == 0) {
                    path.moveTo(cx, cy);
                } else {
                    path.lineTo(cx, cy);
                }
            }
            if (patternInProgress) {
                path.lineTo(inProgressX, inProgressY);
            }
            canvas.drawPath(path, linePaint);
        }
        // Dots are drawn after the line so they cover its joints; pattern dots take the mode's
        // colour.
        for (int row = 0; row < 3; row++) {
            for (int column = 0; column < 3; column++) {
                dotPaint.setColor(drawLookup[row][column] ? activeColor : NORMAL_COLOR);
                canvas.drawCircle(centerXForColumn(column), centerYForRow(row), radius, dotPaint);
            }
        }
    }
}
