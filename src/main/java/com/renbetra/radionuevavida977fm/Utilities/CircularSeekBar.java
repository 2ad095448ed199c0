/*
 * Draws a ring-shaped seek bar and turns touches into progress by their angle clockwise from
 * twelve o'clock. Progress is stored only through the private setProgress, which clamps it into
 * 0..max, redraws, and calls the listener only on a real change, with fromUser telling touches
 * apart from calls in code. A touch down sends onStartTrackingTouch before its first progress
 * change, and up or cancel sends onStopTrackingTouch.
 */
package com.renbetra.radionuevavida977fm.Utilities;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/** A seek bar drawn as a ring: the track, and the progress as an arc clockwise from the top. */
public class CircularSeekBar extends View {
    private int max = 100, progress = 0;
    private OnCircularSeekBarChangeListener listener;
    private final Paint track = new Paint(Paint.ANTI_ALIAS_FLAG), arc = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF bounds = new RectF();

    public interface OnCircularSeekBarChangeListener {
        void onProgressChanged(CircularSeekBar circularSeekBar, int progress, boolean fromUser);

        void onStartTrackingTouch(CircularSeekBar seekBar);

        void onStopTrackingTouch(CircularSeekBar seekBar);
    }

    public CircularSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        track.setStyle(Paint.Style.STROKE);
        track.setStrokeWidth(16);
        track.setColor(Color.GRAY);
        arc.set(track);
        arc.setColor(Color.rgb(255, 193, 7));
    }

    public void setOnSeekBarChangeListener(OnCircularSeekBarChangeListener listener) {
        this.listener = listener;
    }

    public int getMax() {
        return max;
    }

    public void setMax(int max) {
        // Re-clamping the current progress keeps it inside a lowered max; e.g. progress 40 then
        // setMax(25) leaves 25 and tells the listener with fromUser false.
        this.max = max;
        setProgress(progress);
    }

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        setProgress(progress, false);
    }

    private void setProgress(int value, boolean fromUser) {
        value = Math.max(0, Math.min(max, value));
        // Equal values are dropped, so moves that stay on the same step neither redraw nor call
        // the listener.
        if (value != progress) {
            progress = value;
            invalidate();
            if (listener != null) {
                listener.onProgressChanged(this, progress, fromUser);
            }
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The stroke is centred on the oval's edge, so insetting by its width keeps the 16 px ring
        // inside the view.
        float inset = track.getStrokeWidth();
        bounds.set(inset, inset, getWidth() - inset, getHeight() - inset);
        canvas.drawOval(bounds, track);
        // -90 degrees is twelve o'clock, and the sweep is progress's share of a full turn, e.g. 13
        // of 25 gives 187.2 degrees; max 0 draws no arc instead of dividing by zero.
        canvas.drawArc(bounds, -90, max == 0 ? 0 : 360f * progress / max, false, arc);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN && listener != null) {
            listener.onStartTrackingTouch(this);
        }
        if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_MOVE) {
            // atan2 of (dx, -dy) measures the angle from straight up, turning clockwise because
            // screen y grows downward: a touch right of centre gives 90, directly below gives 180,
            // left gives -90.
            double angle = Math.toDegrees(Math.atan2(event.getX() - getWidth() / 2f, getHeight() / 2f - event.getY()));
            // Negative angles are moved into 0..360, then scaled to max and rounded; with max 25 a
            // touch at the bottom gives 180/360*25 = 12.5, rounded to 13, and a touch just left of
            // the top gives close to 25.
            setProgress((int) Math.round((angle < 0 ? angle + 360 : angle) / 360 * max), true);
        } else if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) && listener != null) {
            listener.onStopTrackingTouch(this);
        }
        // Claiming every event keeps the rest of the gesture, its moves and its up, coming to this
        // view.
        return true;
    }
}
