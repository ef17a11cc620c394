/*
 * Draws a slider whose position is a fraction from 0 (left) to 1 (right) and turns touches into
 * that fraction. setPosition clamps the value and redraws. onTouchEvent maps the touch x onto the
 * span between the two thumb centres, passes it through setPosition, then reports the clamped
 * value to the listener. onDraw reads only mPosition and the view size.
 */
package com.braralor.meshlamp.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Horizontal bar with a position from 0 (left) to 1 (right). Touch moves it and reports to the
 * listener; setPosition moves it silently.
 */
public class CustomSeekBar extends View {
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float mPosition;
    private OnPositionChangedListener mListener;

    public interface OnPositionChangedListener {
        void onPositionChanged(float position, boolean isUp);
    }

    public CustomSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint.setStrokeCap(Paint.Cap.ROUND);
    }

    public void setOnPositionChangedListener(OnPositionChangedListener listener) {
        mListener = listener;
    }

    public void setPosition(float position) {
        mPosition = Math.max(0f, Math.min(1f, position));
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The thumb's radius is half the height; the track runs between the two thumb centres.
        float r = getHeight() / 2f;
        // With height 40 and width 240, r is 20 and the span is 200, so position 0.5 puts the
        // thumb centre at x = 120.
        float x = r + mPosition * (getWidth() - 2 * r);
        // The track is a quarter of the height thick, with round ends from the constructor's
        // stroke cap.
        mPaint.setStrokeWidth(r / 2);
        mPaint.setColor(Color.LTGRAY);
        canvas.drawLine(r, r, getWidth() - r, r, mPaint);
        mPaint.setColor(0xFFFFB74D);
        // The filled part and the thumb are drawn after the grey track in one colour, so they
        // cover it.
        canvas.drawLine(r, r, x, r, mPaint);
        canvas.drawCircle(x, r, r, mPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getActionMasked();
        float r = getHeight() / 2f;
        float span = getWidth() - 2 * r;
        // A span of zero or less, when the view is no wider than it is tall, would divide by zero.
        // Other actions such as cancel are consumed without moving the thumb.
        if (span <= 0 || (action != MotionEvent.ACTION_DOWN && action != MotionEvent.ACTION_MOVE && action != MotionEvent.ACTION_UP)) {
            return true;
        }
        // A touch at x = 70 in the 240 by 40 example gives (70 - 20) / 200 = 0.25; touches beyond
        // either end are clamped to 0 or 1.
        setPosition((event.getX() - r) / span);
        if (mListener != null) {
            // isUp is true only on ACTION_UP, so the listener can tell the final value apart from
            // the drag.
            mListener.onPositionChanged(mPosition, action == MotionEvent.ACTION_UP);
        }
        return true;
    }
}
