package com.braralor.meshlamp.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ComposeShader;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.RadialGradient;
import android.graphics.Shader;
import android.graphics.SweepGradient;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Colour wheel: the angle from the centre is the hue (degrees, clockwise from the right), the
 * distance the saturation; brightness is always 1. The white discs are read the same way.
 */
public class ColorPickView extends View {
    private static final int WARM = 0xFFFFB74D;
    private static final int COLD = 0xFFCFE8FF;

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mMarkPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private OnColorChangedListener mListener;
    private float[] mHsb = {0f, 0f, 1f};
    // 0 colour wheel, 1 warm (centre) to cold (edge), 2 cold disc, 3 warm disc
    private int mMode;
    private float mCx, mCy, mRadius;

    public interface OnColorChangedListener {
        void onColorChanged(float[] hsb, boolean reqUpdate);
    }

    public ColorPickView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mMarkPaint.setStyle(Paint.Style.STROKE);
        mMarkPaint.setStrokeWidth(4f);
        mMarkPaint.setColor(Color.DKGRAY);
    }

    public void setOnColorChangedListener(OnColorChangedListener listener) {
        mListener = listener;
    }

    /**
     * Moves the marker to hsb without calling the listener.
     */
    public void setPoint(float[] hsb) {
        mHsb = hsb;
        invalidate();
    }

    /**
     * true: the colour wheel; false: the warm/cold white disc.
     */
    public void setBackgroundImg(boolean colour) {
        mMode = colour ? 0 : 1;
        updateShader();
    }

    /**
     * A one-channel disc of cold or warm white.
     */
    public void setCWBgImg(boolean cold) {
        mMode = cold ? 2 : 3;
        updateShader();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        mCx = w / 2f;
        mCy = h / 2f;
        mRadius = Math.min(w, h) / 2f - 8f;
        updateShader();
    }

    private void updateShader() {
        if (mRadius <= 0) {
            return;
        }
        if (mMode == 0) {
            int[] hues = new int[7];
            for (int i = 0; i < hues.length; i++) {
                hues[i] = Color.HSVToColor(new float[]{i * 60f, 1f, 1f});
            }
            // White in the centre fading out over the hues: saturation grows with the distance.
            mPaint.setShader(new ComposeShader(new SweepGradient(mCx, mCy, hues, null),
                    new RadialGradient(mCx, mCy, mRadius, Color.WHITE, 0x00FFFFFF, Shader.TileMode.CLAMP),
                    PorterDuff.Mode.SRC_OVER));
        } else {
            int centre = mMode == 1 ? WARM : Color.WHITE;
            int edge = mMode == 3 ? WARM : COLD;
            mPaint.setShader(new RadialGradient(mCx, mCy, mRadius, centre, edge, Shader.TileMode.CLAMP));
        }
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawCircle(mCx, mCy, mRadius, mPaint);
        double angle = Math.toRadians(mHsb[0]);
        float r = mHsb[1] * mRadius;
        canvas.drawCircle(mCx + (float) (r * Math.cos(angle)), mCy + (float) (r * Math.sin(angle)), 12f, mMarkPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getActionMasked();
        if (action != MotionEvent.ACTION_DOWN && action != MotionEvent.ACTION_MOVE && action != MotionEvent.ACTION_UP) {
            return true;
        }
        float dx = event.getX() - mCx;
        float dy = event.getY() - mCy;
        float hue = (float) Math.toDegrees(Math.atan2(dy, dx));
        if (hue < 0) {
            hue += 360f;
        }
        float saturation = mRadius > 0 ? Math.min(1f, (float) Math.hypot(dx, dy) / mRadius) : 0f;
        mHsb = new float[]{hue, saturation, 1f};
        invalidate();
        if (mListener != null) {
            mListener.onColorChanged(mHsb, action == MotionEvent.ACTION_UP);
        }
        return true;
    }
}
