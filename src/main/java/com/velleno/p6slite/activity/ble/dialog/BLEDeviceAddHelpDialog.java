/*
 * Help dialog offering other ways to add a device when Bluetooth search fails: QR code, AP mode,
 * or searching again. Each option calls the matching OnItemClickListener method, if one is set,
 * and then closes the dialog; a tap outside does not close it. For device type A10, compared
 * case-insensitively, the QR option is hidden and an AP recommendation view is shown instead.
 */
package com.velleno.p6slite.activity.ble.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.velleno.p6slite.R;

public class BLEDeviceAddHelpDialog extends Dialog {
    private LinearLayout mLlQrCode,mLlAp;
    private Context mContext;
    private TextView mTvRescan;
    private OnItemClickListener mListener;
    private String mDeviceType;

    public void setOnItemClickListener(OnItemClickListener l){
        this.mListener=l;
    }
    public BLEDeviceAddHelpDialog(@NonNull Context context, String deviceType) {
        super(context, R.style.ble_dialog);
        mContext = context;
        mDeviceType = deviceType;

    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_ble_device_add_help);
        setCanceledOnTouchOutside(false);
        Window window = getWindow();
        if(window != null){
            WindowManager.LayoutParams layoutParams = window.getAttributes();
            float density = mContext.getResources().getDisplayMetrics().density;
            // The margin is 37.5 dp per side converted to pixels; at density 2.0 it is 75 px, so
            // on a 1080 px wide screen the dialog is 1080 - 150 = 930 px wide.
            int margin = (int) (30 * 1.25f * density);
            layoutParams.width = mContext.getResources().getDisplayMetrics().widthPixels - (margin * 2);
            window.setAttributes(layoutParams);
        }
        mLlQrCode = findViewById(R.id.layout_qr);
        mLlAp = findViewById(R.id.layout_ap);
        mTvRescan = findViewById(R.id.tv_bluetooth_rescan);
        mTvRescan.setText(mContext.getString(R.string.ble_retry_search));
        //A10不支持二维码添加
        if ("A10".equalsIgnoreCase(mDeviceType)) {
            mLlQrCode.setVisibility(View.GONE);
            View view = findViewById(R.id.tv_ap_recommend);
            view.setVisibility(View.VISIBLE);
        }
        // Listeners are attached only after the views are looked up, since the click handlers are
        // set on the fields assigned above.
        initListeners();
    }

    private void initListeners() {
        //二维码配置
        mLlQrCode.setOnClickListener(v -> {
            if (mListener!=null){
                mListener.onQrCodeClick();
            }
            BLEDeviceAddHelpDialog.this.dismiss();
        });
        mLlAp.setOnClickListener(v -> {
            if (mListener!=null){
                mListener.onApClick();
            }
            BLEDeviceAddHelpDialog.this.dismiss();
        });
        mTvRescan.setOnClickListener(v -> {
            if (mListener!=null){
                mListener.onRescanClick();
            }
            BLEDeviceAddHelpDialog.this.dismiss();
        });
    }

    public interface OnItemClickListener {
        void onQrCodeClick();
        void onApClick();
        void onRescanClick();
    }
}
