/*
 * Shows a dialog with an error code after five quick taps. Each tap that arrives within
 * TIME_INTERVAL of the previous one adds to a counter, and a longer gap starts the count again.
 * Reaching five resets the counter and opens a dialog that the user must close with the OK button.
 */
package com.velleno.p6slite.helper;

import android.app.AlertDialog;
import android.content.Context;
import android.os.SystemClock;

import com.velleno.p6slite.R;

public class ErrorStatusUtil {

    private final Context mContext;
    private int mClickCount = 0;
    private long mLastClickTime = 0L;
    private static final long TIME_INTERVAL = 1000;

    public ErrorStatusUtil(Context context) {
        mContext = context;
    }

    private void handleContinuousClick(String errorCode) {
        long clickTime = SystemClock.elapsedRealtime();
        long interval = clickTime - mLastClickTime;
        // With taps at 0, 800, 1600, 2400 and 3200 ms, every gap is 1000 ms or less, so the fifth
        // tap opens the dialog. A gap of 1001 ms restarts the count at 1.
        if (interval > TIME_INTERVAL) {
            mClickCount = 0;
        }
        mClickCount++;
        mLastClickTime = clickTime;
        if (mClickCount == 5) {
            mClickCount = 0;
            showStatusDialog(errorCode);
        }
    }

    private void showStatusDialog(String errorCode) {
        String title = mContext.getString(R.string.obs_store_normal);
        // Non-cancelable, so only the OK button closes it. The message is the store code label,
        // then ":", then the error code.
        new AlertDialog.Builder(mContext).setTitle(title).setCancelable(false).setMessage(mContext.getString(R.string.obs_store_code) +":"+ errorCode)
                .setPositiveButton(R.string.ok, (dialog, which) ->{
                    dialog.dismiss();
                }).show();
    }
}
