/*
 * Draws a progress bar holding a value from 0 to 100 with a line of centred text. setCurrProgress
 * clamps the value, clears any message and resets the text colour. A message from setShowText
 * therefore shows only until the next progress update. onDraw paints a grey background, then a
 * blue fill in proportion to the progress, then the text.
 */
package com.braralor.meshlamp.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * Progress bar from 0 to 100 with a line of text on it: the percentage, or a message in its own
 * colour until the next progress.
 */
public class NewCustomSeekBar extends View {
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int mProgress;
    private String mText;
    private int mTextColor = Color.DKGRAY;

    public NewCustomSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Centre alignment makes the x passed to drawText the middle of the string, so w / 2
        // centres it.
        mPaint.setTextAlign(Paint.Align.CENTER);
    }

    public void setCurrProgress(int progress) {
        mProgress = Math.max(0, Math.min(100, progress));
        mText = null;
        mTextColor = Color.DKGRAY;
        invalidate();
    }

    public void setShowText(String text, int colour) {
        mText = text;
        mTextColor = colour;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int w = getWidth();
        int h = getHeight();
        mPaint.setColor(Color.LTGRAY);
        canvas.drawRect(0, 0, w, h, mPaint);
        mPaint.setColor(0xFF7FB2F0);
        // With a width of 300 and progress 40, the fill ends at 300 * 40 / 100 = 120 px.
        canvas.drawRect(0, 0, w * mProgress / 100f, h, mPaint);
        mPaint.setColor(mTextColor);
        // The text is half the bar's height, with its baseline at 70% of the height.
        mPaint.setTextSize(h / 2f);
        // With no message, progress 40 shows "40%".
        canvas.drawText(mText != null ? mText : mProgress + "%", w / 2f, h * 0.7f, mPaint);
    }
}
