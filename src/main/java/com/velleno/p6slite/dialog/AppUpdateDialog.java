/*
 * Shows a full-screen update prompt that cannot be cancelled; its only exit is the update-now
 * button, which calls the listener and then dismisses the dialog. On API 35 and above the window
 * also draws behind the system bars.
 */
package com.velleno.p6slite.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.view.WindowCompat;

import com.velleno.p6slite.R;

public class AppUpdateDialog extends Dialog {

    private OnUpdateClickListener mListener;

    public AppUpdateDialog(Context context, OnUpdateClickListener listener) {
        super(context, R.style.FullScreenOverlayDialogStyle);
        mListener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_app_update);
        if (Build.VERSION.SDK_INT >= 35) {
            WindowCompat.setDecorFitsSystemWindows(getWindow(), false);
        }
        // Both calls are needed: the first stops touches outside the dialog from closing it, and
        // the second stops the back button.
        setCanceledOnTouchOutside(false);
        setCancelable(false);
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        initView();
    }

    private void initView() {
        findViewById(R.id.app_update_now).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    mListener.onClick();
                }
                // Runs even when the listener is null, and always after the callback.
                AppUpdateDialog.this.dismiss();
            }
        });
    }

    public interface OnUpdateClickListener {
        void onClick();
    }

}
