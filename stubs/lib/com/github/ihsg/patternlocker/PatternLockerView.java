/*
 * Stand-in for PatternLocker (com.github.ihsg.patternlocker, not served by any registry): a 3 x 3
 * grid of cells (index 0..8, row by row, each cell a third of the view's width and height). A
 * touch that passes within reach of a cell's centre hits it: onStart on touch down, onChange on
 * each new cell, onComplete on release; the owner then shows the result with updateStatus, and one
 * second later the view clears itself and reports onClear.
 */
package com.github.ihsg.patternlocker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class PatternLockerView extends View {
    private static final long CLEAR_DELAY_MS = 1000;
    private final List<Integer> hitList = new ArrayList<>();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private OnPatternChangeListener listener;
    private boolean isError;
    private float touchX = -1, touchY = -1;
    private boolean clearPending;

    private final Runnable clearTask = new Runnable() {
        @Override
        public void run() {
            clearPending = false;
            hitList.clear();
            isError = false;
            invalidate();
            if (listener != null) listener.onClear(PatternLockerView.this);
        }
    };

    public PatternLockerView(Context context) {
        this(context, null);
    }

    /**
     * Attributes in attrs reach View only, so colours, line width and the one-second clearing are
     * fixed in this stub, while the library reads these settings from its XML attributes.
     */
    public PatternLockerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStrokeWidth(6f);
    }

    public void setOnPatternChangedListener(OnPatternChangeListener listener) {
        this.listener = listener;
    }

    /** Shows the drawn cells as wrong (red) or right. */
    public void updateStatus(boolean isError) {
        this.isError = isError;
        invalidate();
    }

    private float centerX(int index) {
        return (index % 3 + 0.5f) * getWidth() / 3f;
    }

    private float centerY(int index) {
        return (index / 3 + 0.5f) * getHeight() / 3f;
    }

    private float radius() {
        return Math.min(getWidth(), getHeight()) / 3f * 0.35f;
    }

    private void hitTest(float x, float y) {
        float r = radius();
        for (int i = 0; i < 9; i++) {
            if (!hitList.contains(i) && Math.hypot(x - centerX(i), y - centerY(i)) <= r) {
                hitList.add(i);
                if (listener != null) listener.onChange(this, new ArrayList<>(hitList));
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) return false;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                if (clearPending) {
                    removeCallbacks(clearTask);
                    clearTask.run();
                }
                if (getParent() != null) getParent().requestDisallowInterceptTouchEvent(true);
                isError = false;
                if (listener != null) listener.onStart(this);
                hitTest(event.getX(), event.getY());
                break;
            case MotionEvent.ACTION_MOVE:
                hitTest(event.getX(), event.getY());
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                hitTest(event.getX(), event.getY());
                touchX = touchY = -1;
                if (hitList.isEmpty()) {
                    clearTask.run();
                    return true;
                }
                if (listener != null) listener.onComplete(this, new ArrayList<>(hitList));
                clearPending = true;
                postDelayed(clearTask, CLEAR_DELAY_MS);
                invalidate();
                return true;
            default:
                return true;
        }
        touchX = event.getX();
        touchY = event.getY();
        invalidate();
        return true;
    }

    @Override
    protected void onDetachedFromWindow() {
        removeCallbacks(clearTask);
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int color = isError ? Color.RED : Color.rgb(0x20, 0x7C, 0xE5);
        float r = radius();
        paint.setColor(color);
        paint.setStyle(Paint.Style.STROKE);
        for (int i = 1; i < hitList.size(); i++) {
            int a = hitList.get(i - 1), b = hitList.get(i);
            canvas.drawLine(centerX(a), centerY(a), centerX(b), centerY(b), paint);
        }
        if (!hitList.isEmpty() && touchX >= 0) {
            int last = hitList.get(hitList.size() - 1);
            canvas.drawLine(centerX(last), centerY(last), touchX, touchY, paint);
        }
        for (int i = 0; i < 9; i++) {
            boolean hit = hitList.contains(i);
            paint.setColor(hit ? color : Color.LTGRAY);
            paint.setStyle(Paint.Style.STROKE);
            canvas.drawCircle(centerX(i), centerY(i), r, paint);
            if (hit) {
                paint.setStyle(Paint.Style.FILL);
                canvas.drawCircle(centerX(i), centerY(i), r / 3f, paint);
            }
        }
    }
}
