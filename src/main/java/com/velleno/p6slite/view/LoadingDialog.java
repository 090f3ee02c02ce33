/*
 * Builds its own view in onCreate: a vertical, padded, centred layout with a spinner above a
 * percentage label. setProgress may be called before or after the dialog is created, because the
 * value is stored and updateText writes it once the label exists. Back presses and outside touches
 * do not dismiss it, so the caller has to.
 */
package com.velleno.p6slite.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * Non-cancelable busy dialog: a spinner with the progress in percent under it once setProgress
 * has been called.
 */
public class LoadingDialog extends Dialog {
    private TextView mTvProgress;
    /**
     * -1 means no progress has been set; the label then stays empty.
     */
    private int mProgress = -1;

    public LoadingDialog(Context context, int themeResId) {
        super(context, themeResId);
        setCancelable(false);
        setCanceledOnTouchOutside(false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        int pad = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20, getContext().getResources().getDisplayMetrics());
        LinearLayout layout = new LinearLayout(getContext());
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER);
        layout.setPadding(pad, pad, pad, pad);
        layout.addView(new ProgressBar(getContext()));
        mTvProgress = new TextView(getContext());
        mTvProgress.setGravity(Gravity.CENTER);
        layout.addView(mTvProgress);
        setContentView(layout);
        // Shows any progress that was set before onCreate ran.
        updateText();
    }

    public void setProgress(int progress) {
        mProgress = progress;
        updateText();
    }

    private void updateText() {
        // mTvProgress is null until onCreate, so earlier calls only store the value.
        if (mTvProgress != null) {
            // Any value of 0 or more is shown as it is; 42 becomes "42%", and values above 100 are
            // not capped.
            mTvProgress.setText(mProgress >= 0 ? mProgress + "%" : "");
        }
    }
}
