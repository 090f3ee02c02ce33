/*
 * Dialog that asks the user to turn on a switch before the device search. onCreate inflates the
 * layout, keeps the title, tip and icon views in protected fields, and wires the two buttons to
 * the listener. It calls initData last, which subclasses override to put their own texts and icon
 * into those views.
 */
package com.velleno.p6slite.activity.ble.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.velleno.p6slite.R;

/**
 * Asks the user to switch Bluetooth on before the device search. Subclasses reuse the layout
 * for other switches (location permission, GPS) by filling the texts and icon in initData.
 * Confirm and cancel go to the listener, which dismisses the dialog.
 */
public class OpenBluetoothDialog extends Dialog {
    protected TextView tvTitle;
    protected TextView tvTips;
    protected TextView tvTips2;
    protected ImageView img;
    /**
     * Optional; without it, confirm only dismisses the dialog.
     */
    private OpenBluetoothDialogListener mListener;

    public OpenBluetoothDialog(@NonNull Context context) {
        super(context, R.style.DialogTheme);
    }

    public void setListener(OpenBluetoothDialogListener listener) {
        mListener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_open_bluetooth);
        tvTitle = findViewById(R.id.tv_open_bluetooth_title);
        tvTips = findViewById(R.id.tv_open_bluetooth_tips);
        tvTips2 = findViewById(R.id.tv_open_bluetooth_tips2);
        img = findViewById(R.id.iv_open_bluetooth);
        // With a listener set, confirm leaves dismissing to the listener; without one the dialog
        // closes itself, so the button always does something.
        findViewById(R.id.btn_open_bluetooth_confirm).setOnClickListener(v -> {
            if (mListener != null) {
                mListener.onConfirm();
            } else {
                dismiss();
            }
        });
        findViewById(R.id.btn_open_bluetooth_cancel).setOnClickListener(v -> {
            // Cancel always closes the dialog first and only then tells the listener.
            dismiss();
            if (mListener != null) {
                mListener.onCancel();
            }
        });
        // Called last so an override finds all four views already looked up.
        initData();
    }

    /**
     * 标题、提示和图标
     */
    protected void initData() {
        tvTitle.setText(getContext().getString(R.string.please_open_bluetooth_permission));
        tvTips.setText(getContext().getString(R.string.permission_bluetooth_tips));
        tvTips2.setText(getContext().getString(R.string.permission_location_tip));
        img.setImageResource(R.mipmap.ble_search);
    }

    public interface OpenBluetoothDialogListener {
        void onConfirm();

        void onCancel();
    }
}
