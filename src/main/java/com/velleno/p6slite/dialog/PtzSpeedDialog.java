/*
 * Lets the user pick a PTZ speed with a SeekBar and a label that track each other. The constructor
 * clamps the starting value, onCreate seeds the bar and the label from it, and each later progress
 * change overwrites mSpeed, which confirm passes on.
 */
package com.velleno.p6slite.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.widget.SeekBar;
import android.widget.TextView;

import com.velleno.p6slite.R;

/**
 * PTZ speed picker. The bar runs from 0 to MAX_SPEED; confirm hands the chosen value to the
 * callback (callers raise 0 to 1 before sending it) and closes the dialog.
 */
public class PtzSpeedDialog extends Dialog {
    public static final int MAX_SPEED = 10;

    private int mSpeed;
    private OnPtzDialogCallback mCallback;

    public PtzSpeedDialog(Context context, int speed) {
        super(context, R.style.DialogTheme);
        // Out-of-range input is clamped: 15 becomes 10 and -3 becomes 0, so setProgress never gets
        // a value outside the bar.
        mSpeed = Math.max(0, Math.min(MAX_SPEED, speed));
    }

    public void setCallback(OnPtzDialogCallback callback) {
        mCallback = callback;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_ptz_speed);
        TextView tvValue = findViewById(R.id.tv_ptz_speed_value);
        SeekBar seekBar = findViewById(R.id.sb_ptz_speed);
        seekBar.setMax(MAX_SPEED);
        seekBar.setProgress(mSpeed);
        tvValue.setText(String.valueOf(mSpeed));
        // The listener is attached after the initial setProgress, so only later changes, such as
        // user drags, update mSpeed and the label.
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                mSpeed = progress;
                tvValue.setText(String.valueOf(progress));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        // Cancel closes without a callback; a value the user dragged to is not reported.
        findViewById(R.id.btn_cancel).setOnClickListener(v -> dismiss());
        findViewById(R.id.btn_confirm).setOnClickListener(v -> {
            dismiss();
            if (mCallback != null) {
                mCallback.onResult(mSpeed);
            }
        });
    }

    public interface OnPtzDialogCallback {
        void onResult(int speed);
    }
}
