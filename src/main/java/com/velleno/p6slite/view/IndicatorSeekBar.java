/*
 * Draws the current progress as text above the thumb track and forwards change events to up to two
 * listeners. The constructor installs one internal listener on the superclass. The public setters
 * only store the caller's listeners, and the internal listener calls them: the standard listener
 * first, then the indicator listener, then invalidate. The top padding is raised so the text has
 * room above the bar.
 */
package com.velleno.p6slite.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.SeekBar;

import androidx.appcompat.widget.AppCompatSeekBar;

/**
 * SeekBar with the current value drawn above the thumb. The indicator listener also gets the
 * indicator's x position (pixels from the left of the bar).
 */
public class IndicatorSeekBar extends AppCompatSeekBar {
    private final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Rect mTextBounds = new Rect();
    private OnSeekBarChangeListener mUserListener;
    private OnIndicatorSeekBarChangeListener mIndicatorListener;

    public IndicatorSeekBar(Context context) {
        this(context, null);
    }

    public IndicatorSeekBar(Context context, AttributeSet attrs) {
        // Passing the appcompat seekBarStyle attribute keeps the default seek bar look when the
        // view is inflated from XML.
        this(context, attrs, androidx.appcompat.R.attr.seekBarStyle);
    }

    public IndicatorSeekBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mTextPaint.setColor(Color.parseColor("#333333"));
        mTextPaint.setTextAlign(Paint.Align.CENTER);
        mTextPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12, getResources().getDisplayMetrics()));
        // Top padding is at least 1.5 times the text size. For example, 12 sp at density 2 is 24
        // px, so the padding is at least 36 px.
        int top = (int) (mTextPaint.getTextSize() * 1.5f);
        setPadding(getPaddingLeft(), Math.max(getPaddingTop(), top), getPaddingRight(), getPaddingBottom());
        // super is called directly because the overridden setter only stores a field. Going
        // through it would leave the bar with no registered listener.
        super.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (mUserListener != null) mUserListener.onProgressChanged(seekBar, progress, fromUser);
                if (mIndicatorListener != null) mIndicatorListener.onProgressChanged(seekBar, progress, indicatorX());
                // Redraws so the indicator text follows the new progress.
                invalidate();
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                if (mUserListener != null) mUserListener.onStartTrackingTouch(seekBar);
                if (mIndicatorListener != null) mIndicatorListener.onStartTrackingTouch(seekBar);
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                if (mUserListener != null) mUserListener.onStopTrackingTouch(seekBar);
                if (mIndicatorListener != null) mIndicatorListener.onStopTrackingTouch(seekBar);
            }
        });
    }

    @Override
    public void setOnSeekBarChangeListener(OnSeekBarChangeListener l) {
        // Does not register with the superclass. The internal listener from the constructor reads
        // this field on each event.
        mUserListener = l;
    }

    /**
     * This overload sits beside the standard listener rather than replacing it.
     */
    public void setOnSeekBarChangeListener(OnIndicatorSeekBarChangeListener l) {
        mIndicatorListener = l;
    }

    /**
     * Maps progress linearly across the padded track. Width 300, padding 20 on each side, min 0,
     * max 100 and progress 25 give 20 + 260 × 0.25 = 85. A zero range places the indicator at the
     * left padding.
     */
    private float indicatorX() {
        int available = getWidth() - getPaddingLeft() - getPaddingRight();
        int range = getMax() - getMin();
        float fraction = range > 0 ? (float) (getProgress() - getMin()) / range : 0;
        return getPaddingLeft() + available * fraction;
    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        String text = String.valueOf(getProgress());
        mTextPaint.getTextBounds(text, 0, text.length(), mTextBounds);
        // The baseline sits half the text's bound height above the padding edge, so the number is
        // drawn inside the top padding added in the constructor.
        canvas.drawText(text, indicatorX(), getPaddingTop() - mTextBounds.height() / 2f, mTextPaint);
    }

    /**
     * Same callbacks as OnSeekBarChangeListener, except that progress changes carry the x from
     * indicatorX instead of a fromUser flag.
     */
    public interface OnIndicatorSeekBarChangeListener {
        /**
         * @param indicatorOffset x of the value indicator in pixels
         */
        void onProgressChanged(SeekBar seekBar, int progress, float indicatorOffset);

        void onStartTrackingTouch(SeekBar seekBar);

        void onStopTrackingTouch(SeekBar seekBar);
    }
}
