/*
 * Custom view that draws a square grid of circles, three by three by default, and records a touch
 * pattern over it. Touch down clears the old pattern, and each down or move adds the cell whose
 * circle holds the finger, once per cell. Lifting the finger reports a non-empty pattern to the
 * callback, which can read getIndex. onDraw paints every circle and fills the chosen ones. When
 * the path is shown, it also joins the chosen cells, and the last one to the live finger position,
 * with lines.
 */
package com.calrevel.applock.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.calrevel.applock.util.VibrateHelper;

import java.util.ArrayList;

/**
 * An n by n grid of cells for drawing a picture password. A drag collects the cells it passes in
 * order, as 0-based row-major indices; when it ends with at least one cell the listener is told.
 */
public class PicPwdView extends View {
    private static final int COLOR_CELL = 0xFF9E9E9E;
    private static final int COLOR_PATH = 0xFF2196F3;
    private static final int COLOR_ERROR = 0xFFF44336;

    /**
     * Chosen cells in drag order, each at most once. getIndex hands out this same list, so callers
     * see any later changes.
     */
    private final ArrayList<Integer> index = new ArrayList<Integer>();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Cells per side of the grid; setHeight changes it and redraws.
     */
    private int size = 3;
    /**
     * While false, onTouchEvent refuses every event.
     */
    private boolean canTouch = true;
    private boolean showPath = true;
    private boolean vibrate = false;
    private boolean error = false;
    /**
     * A negative touchX means no finger is down, so no trailing line to the finger is drawn.
     */
    private float touchX = -1;
    private float touchY = -1;
    private PatternCallback callback;

    public PicPwdView(Context context) {
        super(context);
    }

    public PicPwdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setHeight(int size) {
        this.size = size;
        invalidate();
    }

    public void setPatternCallback(PatternCallback callback) {
        this.callback = callback;
    }

    public ArrayList<Integer> getIndex() {
        return index;
    }

    public void clearPattern() {
        index.clear();
        error = false;
    }

    public void setCanTouch(boolean canTouch) {
        this.canTouch = canTouch;
    }

    public void setPath(boolean showPath) {
        this.showPath = showPath;
    }

    public void setVibrate(boolean vibrate) {
        this.vibrate = vibrate;
    }

    /**
     * Shows the pattern in the error colour until it is cleared or a new drag starts.
     */
    public void markError() {
        error = true;
        invalidate();
    }

    /**
     * Cell size follows the view's current size, so the geometry is recomputed on every call.
     * Before layout the width is 0, and every cell is 0 wide.
     */
    private float cellWidth() {
        return getWidth() / (float) size;
    }

    private float cellHeight() {
        return getHeight() / (float) size;
    }

    /**
     * Worked example: a 300 by 450 view with size 3 has 100 by 150 cells, so the radius is 100 /
     * 3, about 33.3.
     */
    private float radius() {
        return Math.min(cellWidth(), cellHeight()) / 3;
    }

    /**
     * The column is cell mod size and the row is cell div size. With size 3, cell 5 is row 1,
     * column 2, centred 2.5 cell widths across and 1.5 cell heights down.
     */
    private float centerX(int cell) {
        return (cell % size + 0.5f) * cellWidth();
    }

    private float centerY(int cell) {
        return (cell / size + 0.5f) * cellHeight();
    }

    /**
     * The cell whose circle holds the point, or -1.
     */
    private int cellAt(float x, float y) {
        // Casting truncates toward zero, so x = -10 would give column 0. That is why negative
        // coordinates are checked separately from the upper bounds.
        int column = (int) (x / cellWidth());
        int row = (int) (y / cellHeight());
        if (x < 0 || y < 0 || column >= size || row >= size) {
            return -1;
        }
        int cell = row * size + column;
        // Only the circle counts, not the whole cell, so a drag through the gaps between circles
        // selects nothing. In a 100 by 100 cell with radius 33.3, a point 40 from the centre
        // misses.
        return Math.hypot(x - centerX(cell), y - centerY(cell)) <= radius() ? cell : -1;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false on the down event also means the view gets no further events of that
        // gesture.
        if (!canTouch) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // A new drag starts from an empty pattern and drops the error colour.
                clearPattern();
                addCell(event.getX(), event.getY());
                break;
            case MotionEvent.ACTION_MOVE:
                addCell(event.getX(), event.getY());
                break;
            case MotionEvent.ACTION_UP:
                // Hides the trailing line; the pattern itself stays until the next drag or
                // clearPattern.
                touchX = -1;
                // A tap or drag that touched no circle reports nothing.
                if (!index.isEmpty() && callback != null) {
                    callback.onPicPwdChecked();
                }
                break;
            default:
                break;
        }
        // Every handled event redraws, so the trailing line follows the finger.
        invalidate();
        return true;
    }

    private void addCell(float x, float y) {
        touchX = x;
        touchY = y;
        int cell = cellAt(x, y);
        // The contains check keeps each cell once, so passing over a cell again neither re-adds it
        // nor vibrates.
        if (cell >= 0 && !index.contains(cell)) {
            index.add(cell);
            if (vibrate) {
                new VibrateHelper(getContext()).vibrate();
            }
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The stroke is a quarter of the radius, so rings and lines keep their proportions at any
        // grid size.
        paint.setStrokeWidth(radius() / 4);
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(COLOR_CELL);
        for (int cell = 0; cell < size * size; cell++) {
            canvas.drawCircle(centerX(cell), centerY(cell), radius(), paint);
        }
        // Chosen dots and path lines share one colour: the error colour after markError, the path
        // colour otherwise.
        paint.setColor(error ? COLOR_ERROR : COLOR_PATH);
        paint.setStyle(Paint.Style.FILL);
        for (int i = 0; i < index.size(); i++) {
            int cell = index.get(i);
            canvas.drawCircle(centerX(cell), centerY(cell), radius() / 2, paint);
            // With the path hidden, only the dots are drawn; no line joins them or reaches the
            // finger.
            if (!showPath) {
                continue;
            }
            if (i > 0) {
                int previous = index.get(i - 1);
                canvas.drawLine(centerX(previous), centerY(previous), centerX(cell), centerY(cell), paint);
            }
            // Only the last chosen cell is joined to the finger, and only while a finger is down.
            if (i == index.size() - 1 && touchX >= 0) {
                canvas.drawLine(centerX(cell), centerY(cell), touchX, touchY, paint);
            }
        }
    }

    public interface PatternCallback {
        void onPicPwdChecked();
    }
}
