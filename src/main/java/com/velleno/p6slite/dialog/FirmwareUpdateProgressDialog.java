/*
 * Shows firmware upgrade progress in a full-screen, non-cancellable dialog. It displays the
 * firmware size and hides the cancel button while the device looked up by did is upgrading.
 * setProgress drives a TextProgressBar. A separate percent label appears only after the bar has
 * reported through onExceed that its own text no longer fits. Tapping the cancel view or the
 * background calls the matching listener and then dismisses.
 */
package com.velleno.p6slite.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.view.WindowCompat;

import com.welteren.gcd10000.global.FList;
import com.velleno.p6slite.R;
import com.velleno.p6slite.model.DeviceInfo;
import com.velleno.p6slite.model.xmlconfig.UPDATE_FIRMWARE;
import com.velleno.p6slite.view.TextProgressBar;

public class FirmwareUpdateProgressDialog extends Dialog {
    private Context mContext;
    private UPDATE_FIRMWARE mFirmware;
    private TextProgressBar mProgressBar;
    private TextView mProgressText;
    private OnUpdateListener mUpdateListener;
    private OnCancelListener mCancelListener;
    private boolean isProgressTextExceed;
    private TextView tvTitle;
    private String did;
    /**
     * firmware may be null, which leaves the size label unset; did is looked up in FList to decide
     * whether cancel is shown.
     */
    public FirmwareUpdateProgressDialog(@NonNull Context context, UPDATE_FIRMWARE firmware, String did) {
        super(context, R.style.FullScreenOverlayDialogStyle);
        mContext = context;
        mFirmware = firmware;
        this.did = did;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_dev_update);
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM) {
            WindowCompat.setDecorFitsSystemWindows(getWindow(), false);
        }
        setCanceledOnTouchOutside(false);
        setCancelable(false);
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        initView();
    }

    private void initView() {
        mProgressBar = findViewById(R.id.progress);
        mProgressText = findViewById(R.id.progress_text);
        tvTitle = (TextView)findViewById(R.id.title);
        TextView version = findViewById(R.id.tv_version);
        if (mFirmware != null) {
            // TotalSize is parsed as a decimal byte count and divided into whole MiB by integer
            // division: "5767168" shows 5M, anything under 1048576 shows 0M, and a non-numeric
            // string throws NumberFormatException.
            version.setText(Integer.parseInt(mFirmware.TotalSize) / (1024 * 1024) + "M");
        }
        findViewById(R.id.tv_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mCancelListener != null) {
                    mCancelListener.onClick();
                }
                FirmwareUpdateProgressDialog.this.dismiss();
            }
        });
        // Tapping the background view fires the update listener and then closes the dialog.
        findViewById(R.id.dialog_update_background).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mUpdateListener != null) {
                    mUpdateListener.onClick();
                }
                FirmwareUpdateProgressDialog.this.dismiss();
            }
        });
        //如果设备升级中 隐藏取消按钮
        DeviceInfo devInfo = FList.getInstance().getDevice(did);
        // devInfo is null when FList does not know the id, and in that case cancel stays visible.
        if (devInfo != null && devInfo.isUpgrade) {
            findViewById(R.id.tv_cancel).setVisibility(View.GONE);
        }
        // Nothing here resets the flag, so after the first exceed every later setProgress also
        // writes the percent label.
        mProgressBar.setOnExceedListener(new TextProgressBar.OnProgressTextExceedListener() {
            @Override
            public void onExceed() {
                isProgressTextExceed = true;
            }
        });
    }

    /**
     * This needs onCreate to have run so that mProgressBar exists; with the flag set,
     * setProgress(42) shows "42%", and before that only the bar moves.
     */
    public void setProgress(int progress) {
        mProgressBar.setProgress(progress);
        if (isProgressTextExceed) {
            mProgressText.setVisibility(View.VISIBLE);
            mProgressText.setText(progress + "%");
        }
    }

    /**
     * This dismisses only when the context is a live Activity and the dialog is showing; with a
     * non-Activity context it does nothing.
     */
    public void dismissDialog() {
        if (mContext!=null&&mContext instanceof Activity&&!((Activity) mContext).isDestroyed()) {
            if (isShowing())
                dismiss();
        }
    }

    public void setOnUpdateListener(OnUpdateListener listener) {
        mUpdateListener = listener;
    }

    public void setOnCancelListener(OnCancelListener listener) {
        mCancelListener = listener;
    }

    /**
     * A String argument selects this overload, which writes to the layout's title view rather than
     * the window title, and tvTitle must already be assigned by onCreate.
     */
    public void setTitle(String title){
        tvTitle.setText(title);
    }

    /**
     * Fired by a tap on the background view; OnCancelListener below is fired by the cancel view.
     */
    public interface OnUpdateListener {
        void onClick();
    }

    public interface OnCancelListener {
        void onClick();
    }
}
