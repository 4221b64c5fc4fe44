/*
 * Draws a circular progress ring with a dot at the current value and turns drags on the ring into
 * progress. Drawing and touch handling share the same centre and radius helpers, so a touch is
 * tested against exactly the ring that was drawn. Progress set in code is clamped and reported
 * with fromUser false. Drag changes are reported with fromUser true, between onStartTrackingTouch
 * and onStopTrackingTouch.
 */
package com.jalretor.india.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

/**
 * A round seek bar: progress runs clockwise from 12 o'clock, 0 to max. With the lock enabled a
 * drag stops at 0 or max instead of wrapping across 12 o'clock.
 */
public class CircularSeekBar extends View {

    /**
     * Start and stop bracket one drag; onProgressChanged fires for both code changes and drag
     * changes.
     */
    public interface CircularSeekBarListener {
        void onProgressChanged(CircularSeekBar bar, int progress, boolean fromUser);

        void onStartTrackingTouch(CircularSeekBar bar);

        void onStopTrackingTouch(CircularSeekBar bar);
    }

    private final Paint ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint pointerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF arcRect = new RectF();
    /**
     * Radius of the pointer dot in pixels. It also sets the gap between the ring and the padded
     * edge, and the touch tolerance around the ring.
     */
    private float pointerRadius;
    private int max = 100;
    private int progress;
    private boolean lockEnabled;
    /**
     * True from an accepted ACTION_DOWN until UP or CANCEL; MOVE events outside a drag are
     * ignored.
     */
    private boolean tracking;
    private CircularSeekBarListener listener;

    public CircularSeekBar(Context context) {
        this(context, null);
    }

    public CircularSeekBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CircularSeekBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        float density = getResources().getDisplayMetrics().density;
        // Sizes are given in dp and scaled by density, so 8 dp becomes 16 px at density 2.
        pointerRadius = 8 * density;
        // The theme's accent colour, or a plain grey when the theme has none.
        TypedValue accent = new TypedValue();
        int color = context.getTheme().resolveAttribute(android.R.attr.colorAccent, accent, true)
                ? accent.data : Color.GRAY;
        ringPaint.setStyle(Paint.Style.STROKE);
        ringPaint.setStrokeWidth(4 * density);
        ringPaint.setColor(Color.LTGRAY);
        progressPaint.setStyle(Paint.Style.STROKE);
        progressPaint.setStrokeWidth(4 * density);
        progressPaint.setColor(color);
        pointerPaint.setColor(color);
    }

    public void setMax(int max) {
        // A negative max becomes 0, and progress is pulled down to the new max without any
        // listener call.
        this.max = Math.max(0, max);
        if (progress > this.max) {
            progress = this.max;
        }
        invalidate();
    }

    public int getMax() {
        return max;
    }

    public void setProgress(int progress) {
        // Clamps into 0..max, so 150 with max 100 stores 100. The listener is told even when the
        // value did not change.
        this.progress = Math.max(0, Math.min(max, progress));
        invalidate();
        if (listener != null) {
            listener.onProgressChanged(this, this.progress, false);
        }
    }

    public int getProgress() {
        return progress;
    }

    public void setLockEnabled(boolean lockEnabled) {
        this.lockEnabled = lockEnabled;
    }

    public void setOnSeekBarChangeListener(CircularSeekBarListener listener) {
        this.listener = listener;
    }

    private float centerX() {
        return getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight()) / 2f;
    }

    private float centerY() {
        return getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
    }

    // The ring sits inside the padding, leaving room for the pointer.
    private float radius() {
        int w = getWidth() - getPaddingLeft() - getPaddingRight();
        int h = getHeight() - getPaddingTop() - getPaddingBottom();
        // Uses the smaller padded side so the ring fits both ways. For example, a 200 by 300
        // padded area with a 16 px pointer gives 100 - 16 = 84. The result is held at 0 when the
        // view is smaller than the pointer.
        return Math.max(0f, Math.min(w, h) / 2f - pointerRadius);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float cx = centerX();
        float cy = centerY();
        float r = radius();
        // Fraction of a full turn: progress 25 of max 100 sweeps 90 degrees. A max of 0 draws no
        // arc instead of dividing by zero.
        float sweep = max > 0 ? 360f * progress / max : 0f;
        canvas.drawCircle(cx, cy, r, ringPaint);
        arcRect.set(cx - r, cy - r, cx + r, cy + r);
        // -90 degrees is 12 o'clock in Canvas angles, and a positive sweep runs clockwise.
        canvas.drawArc(arcRect, -90f, sweep, false, progressPaint);
        double a = Math.toRadians(sweep);
        // The dot sits at the arc's end. With sweep 90, sin is 1 and cos is 0, so it lands at (cx
        // + r, cy), the 3 o'clock point.
        canvas.drawCircle(cx + r * (float) Math.sin(a), cy - r * (float) Math.cos(a), pointerRadius, pointerPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float dx = event.getX() - centerX();
        float dy = event.getY() - centerY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Only a touch on the ring (within three pointer radii of it) starts a drag.
                if (Math.abs(Math.hypot(dx, dy) - radius()) > 3 * pointerRadius) {
                    // Declining DOWN means this view gets none of the rest of the gesture, so
                    // touches away from the ring are left to the parent.
                    return false;
                }
                tracking = true;
                if (getParent() != null) {
                    // Keeps a scrolling parent from taking the drag over once the finger moves.
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                if (listener != null) {
                    listener.onStartTrackingTouch(this);
                }
                return true;
            case MotionEvent.ACTION_MOVE:
                if (!tracking) {
                    return false;
                }
                // 0 degrees at 12 o'clock, growing clockwise (screen y points down).
                double angle = Math.toDegrees(Math.atan2(dx, -dy));
                if (angle < 0) {
                    angle += 360;
                }
                // Maps the angle to progress. A touch straight left of centre (dx -10, dy 0) gives
                // atan2 = -90, shifted to 270 degrees, which rounds to 75 with max 100.
                int p = (int) Math.round(angle / 360 * max);
                // A jump across 12 o'clock is held at the end it came from.
                if (lockEnabled && progress > max * 0.75f && p < max * 0.25f) {
                    // With max 100 and progress 80, a reading of 5 is held at 100; from progress
                    // 10, a reading of 95 is held at 0. The next move is judged against the held
                    // value, so the end sticks while the finger stays in the opposite quarter.
                    p = max;
                } else if (lockEnabled && progress < max * 0.25f && p > max * 0.75f) {
                    p = 0;
                }
                // Only real changes redraw and notify, so moves within one step send no callback.
                if (p != progress) {
                    progress = p;
                    invalidate();
                    if (listener != null) {
                        listener.onProgressChanged(this, p, true);
                    }
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (!tracking) {
                    return false;
                }
                tracking = false;
                if (listener != null) {
                    listener.onStopTrackingTouch(this);
                }
                return true;
            default:
                // Other actions, such as extra pointers, are consumed only while a drag is active.
                return tracking;
        }
    }
}
