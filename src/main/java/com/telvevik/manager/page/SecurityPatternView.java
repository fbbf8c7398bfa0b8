/*
 * Draws a 3x3 grid of dots and records a pattern as the finger passes near dot centres.
 * onTouchEvent clears on down, sends each historical and current point through detect and hitCell
 * into addCell, and on up hands the listener a copy of the pattern; cancel clears it. drawn
 * mirrors pattern so each cell is taken once, and addCell puts in a skipped middle cell between
 * two cells two steps apart. onDraw colours the drawn dots and joins them with a path that trails
 * to the finger while inProgress; stealth mode hides the path, and Wrong mode draws it in red.
 */
package com.telvevik.manager.page;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * A 3x3 grid on which a pattern is drawn by touch, in the manner of Android's LockPatternView.
 */
public class SecurityPatternView extends View {

    /**
     * One cell of the grid; the 9 instances are shared.
     */
    public static class Cell {
        final int row;
        final int column;
        /**
         * Filled once in the static block, so Cell.of always returns the same instance for a row
         * and column, and cells can be compared by identity.
         */
        static final Cell[][] cells = new Cell[3][3];

        static {
            for (int i = 0; i < 3; i++)
                for (int j = 0; j < 3; j++)
                    cells[i][j] = new Cell(i, j);
        }

        private Cell(int row, int column) {
            this.row = row;
            this.column = column;
        }

        public static Cell of(int row, int column) {
            return cells[row][column];
        }

        public int getRow() {
            return row;
        }

        public int getColumn() {
            return column;
        }

        @Override
        public String toString() {
            return "(" + row + "," + column + ")";
        }
    }

    public enum DisplayMode {
        Correct, Wrong
    }

    public interface OnPatternListener {
        void onPatternStart();

        void onPatternCleared();

        void onPatternCellAdded(List<Cell> pattern);

        void onPatternDetected(List<Cell> pattern);
    }

    /**
     * Cells in touch order, at most 9 because drawn blocks repeats.
     */
    final ArrayList<Cell> pattern = new ArrayList<Cell>(9);
    /**
     * drawn[row][column] is true exactly for the cells in pattern. It gives a constant-time repeat
     * check, and clearPattern resets both together.
     */
    final boolean[][] drawn = new boolean[3][3];
    OnPatternListener listener;
    DisplayMode displayMode = DisplayMode.Correct;
    boolean inStealthMode;
    boolean inProgress;
    /**
     * The last touch point, used only to draw the trailing segment while inProgress.
     */
    float touchX = -1, touchY = -1;
    final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    final Path path = new Path();

    public SecurityPatternView(Context context) {
        super(context);
    }

    public SecurityPatternView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnPatternListener(OnPatternListener listener) {
        this.listener = listener;
    }

    public void setDisplayMode(DisplayMode mode) {
        displayMode = mode;
        invalidate();
    }

    /**
     * In stealth mode the drawn path is not shown.
     */
    public void setInStealthMode(boolean inStealthMode) {
        this.inStealthMode = inStealthMode;
        invalidate();
    }

    public void clearPattern() {
        pattern.clear();
        for (boolean[] row : drawn)
            Arrays.fill(row, false);
        // Also turns a Wrong display back to Correct, so a new attempt starts in the normal
        // colour.
        displayMode = DisplayMode.Correct;
        invalidate();
    }

    float cellWidth() {
        // Padding is left out, so the cells split only the content area. A view 300px wide with
        // 30px padding on each side gets cells 80px wide.
        return (getWidth() - getPaddingLeft() - getPaddingRight()) / 3f;
    }

    float cellHeight() {
        return (getHeight() - getPaddingTop() - getPaddingBottom()) / 3f;
    }

    float centerX(int column) {
        return getPaddingLeft() + column * cellWidth() + cellWidth() / 2;
    }

    float centerY(int row) {
        return getPaddingTop() + row * cellHeight() + cellHeight() / 2;
    }

    /**
     * The cell whose inner area (70% of its size) holds the point, or null.
     */
    Cell hitCell(float x, float y) {
        float w = cellWidth(), h = cellHeight();
        // Before layout the size is 0, so no cell can be hit.
        if (w <= 0 || h <= 0)
            return null;
        // Truncation picks the cell. With 80px cells and left padding 30, x=200 gives 170/80, so
        // column 2. A point at x=25 gives -5/80, which truncates to column 0, but the inner-area
        // check below rejects it: 25 is 45px from that column's centre at 70.
        int column = (int) ((x - getPaddingLeft()) / w), row = (int) ((y - getPaddingTop()) / h);
        if (row < 0 || row > 2 || column < 0 || column > 2)
            return null;
        // Only the central 70% of a cell counts (±35% from its centre). With 80px cells a point
        // must lie within 28px of the centre on both axes, so a swipe can cross a cell's edge
        // without taking it.
        if (Math.abs(x - centerX(column)) > w * 0.35f || Math.abs(y - centerY(row)) > h * 0.35f)
            return null;
        return Cell.of(row, column);
    }

    void addCell(Cell cell) {
        // A cell passed over between the last one and this one is added first, as on the system lock.
        if (!pattern.isEmpty()) {
            Cell last = pattern.get(pattern.size() - 1);
            int dr = cell.row - last.row, dc = cell.column - last.column;
            // Passes when each of dr and dc is 0 or ±2. From (0,0) to (2,2) the middle is (1,1);
            // from (0,0) to (0,2) it is (0,1); from (0,0) to (1,2) there is none, because dr is 1.
            if (Math.abs(dr) != 1 && Math.abs(dc) != 1 && (dr % 2 == 0) && (dc % 2 == 0)) {
                Cell middle = Cell.of(last.row + dr / 2, last.column + dc / 2);
                // The middle is next to the last cell, so the recursive call adds it without
                // finding a further middle. A middle that is already taken is jumped over.
                if (!drawn[middle.row][middle.column])
                    addCell(middle);
            }
        }
        drawn[cell.row][cell.column] = true;
        pattern.add(cell);
        // Listeners get a read-only view of the live list, which keeps changing as cells are
        // added. The up event passes a separate copy instead.
        if (listener != null)
            listener.onPatternCellAdded(Collections.unmodifiableList(pattern));
    }

    void detect(float x, float y) {
        Cell cell = hitCell(x, y);
        // Cells already drawn are ignored, so moving back over a dot does not add it twice.
        if (cell != null && !drawn[cell.row][cell.column])
            addCell(cell);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false lets a disabled view's touches go to other handlers.
        if (!isEnabled())
            return false;
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Each new touch starts from an empty pattern, discarding one still shown from the
                // last attempt.
                clearPattern();
                inProgress = true;
                if (listener != null)
                    listener.onPatternStart();
                detect(event.getX(), event.getY());
                break;
            case MotionEvent.ACTION_MOVE:
                // The historical samples batched into this move are checked first, in order, so a
                // fast swipe still takes cells lying between two reported positions.
                for (int i = 0; i < event.getHistorySize(); i++)
                    detect(event.getHistoricalX(i), event.getHistoricalY(i));
                detect(event.getX(), event.getY());
                break;
            case MotionEvent.ACTION_UP:
                inProgress = false;
                // A touch that never hit a cell reports cleared rather than an empty pattern.
                // Otherwise the listener gets a copy that later clears will not touch.
                if (listener != null) {
                    if (pattern.isEmpty())
                        listener.onPatternCleared();
                    else
                        listener.onPatternDetected(new ArrayList<Cell>(pattern));
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                inProgress = false;
                // Unlike up, cancel wipes the pattern. After up the pattern stays drawn until the
                // next down or clearPattern.
                clearPattern();
                if (listener != null)
                    listener.onPatternCleared();
                break;
        }
        // Stored for every action, including up, but drawn only while inProgress.
        touchX = event.getX();
        touchY = event.getY();
        invalidate();
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The dot radius is a sixth of the smaller cell side. 80px cells give a radius of about
        // 13.3px, and the line width is half of that.
        float radius = Math.min(cellWidth(), cellHeight()) / 6f;
        int color = displayMode == DisplayMode.Wrong ? 0xFFCC0000 : 0xFF3F51B5;
        paint.setStyle(Paint.Style.FILL);
        for (int i = 0; i < 3; i++) {
            for (int j = 0; j < 3; j++) {
                // In stealth mode every dot is grey, so the chosen cells are not revealed.
                paint.setColor(drawn[i][j] && !inStealthMode ? color : 0xFF9E9E9E);
                canvas.drawCircle(centerX(j), centerY(i), radius, paint);
            }
        }
        // In stealth mode, or with no cells yet, only the grey grid is drawn.
        if (inStealthMode || pattern.isEmpty())
            return;
        // rewind empties the path but keeps its storage for reuse on every frame.
        path.rewind();
        for (int k = 0; k < pattern.size(); k++) {
            Cell c = pattern.get(k);
            // The first cell starts the path; each later cell adds a straight segment from the one
            // before.
            if (k == 0)
                path.moveTo(centerX(c.column), centerY(c.row));
            else
                path.lineTo(centerX(c.column), centerY(c.row));
        }
        // While the finger is down, the line runs on from the last cell to the touch point.
        if (inProgress)
            path.lineTo(touchX, touchY);
        paint.setColor(color);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(radius / 2);
        canvas.drawPath(path, paint);
    }
}
