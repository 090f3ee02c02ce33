/*
 * Shows a per-second countdown in this text view and puts back its inflated text when the count
 * reaches zero. A countdown is treated as running whenever the shown text differs from that saved
 * text.
 */
package com.velleno.p6slite.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.animation.LinearInterpolator;

import androidx.appcompat.widget.AppCompatTextView;

public class CountDownTextView extends AppCompatTextView {
    private static final int DEFAULT_TIME = 180;
    private String mInitText;

    public CountDownTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Saved once at inflation. Both the zero step and isCountDowning rely on it, so text set
        // later is not what gets restored.
        mInitText = getText().toString();
    }

    public void startCountDown() {
        startCountDown(DEFAULT_TIME);
    }

    public void startCountDown(int totalTime) {
        ValueAnimator valueAnimator = ValueAnimator.ofInt(totalTime, 0);
        // Duration is in milliseconds and the interpolator is linear, so the integer value drops
        // about one per second; for example, 180 shows 180s down to 1s over three minutes.
        valueAnimator.setDuration(totalTime * 1000);
        valueAnimator.setInterpolator(new LinearInterpolator());
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int currentValue = (Integer) animation.getAnimatedValue();
                setText(currentValue + "s");

                // value == 0时，显示初始值

                if (currentValue < 1) {
                    setText(mInitText);
                }

            }
        });
        valueAnimator.start();
    }

    public boolean isCountDowning() {

        // True for as long as any text other than the saved one is shown, such as "12s".
        return !TextUtils.equals(getText(), mInitText);
    }
}
