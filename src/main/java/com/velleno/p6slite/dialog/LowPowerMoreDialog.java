/*
 * A menu dialog with three rows: picture, factory reset and delete. Each row first dismisses the
 * dialog and then calls the matching OnLowPowerMore method if a callback has been set. The delete
 * row is wired through OnFastClickListener, and the other two use plain click listeners.
 */
package com.velleno.p6slite.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;

import com.velleno.p6slite.R;
import com.velleno.p6slite.helper.OnFastClickListener;
import com.velleno.p6slite.model.DeviceInfo;

public class LowPowerMoreDialog extends Dialog {

    public static final int TAG_WIFI = 0x001;
    public static final int TAG_ALBUM = 0x002;
    public static final int TAG_DELETE = 0x003;
    public static final int TAG_ALGO = 0x004;
    public static final int TAG_RECOVERY = 0x005;

    private Context context;
    private DeviceInfo device;
    private LinearLayout layoutPic;
    private LinearLayout layoutReFactory;
    private LinearLayout layoutDel;
    private OnLowPowerMore mCallback;

    public LowPowerMoreDialog(@NonNull Context context, DeviceInfo deviceInfo) {
        super(context, R.style.CommonDialogStyleWithDim);
        this.context = context;
        this.device = deviceInfo;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_lowpower_more);

        layoutPic = (LinearLayout) findViewById(R.id.home_low_power_pic);
        layoutReFactory = (LinearLayout) findViewById(R.id.home_low_power_factory);
        layoutDel = (LinearLayout) findViewById(R.id.home_low_power_del);

        // Each row closes the dialog before calling the callback, so the callback runs after
        // dismissal has begun, and a null callback just closes it.
        layoutPic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (mCallback != null)
                    mCallback.onPic();
            }
        });

        layoutReFactory.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (mCallback != null)
                    mCallback.onReFactory();
            }
        });

        // The delete action lives in onFastClick, the method that OnFastClickListener calls here,
        // instead of in onClick.
        layoutDel.setOnClickListener(new OnFastClickListener() {
            @Override
            public void onFastClick(View v) {
                LowPowerMoreDialog.this.dismiss();
                if (mCallback != null)
                    mCallback.onDel();
            }
        });
    }

    /**
     * onPic, onReFactory and onDel match the picture, factory and delete rows.
     */
    public interface OnLowPowerMore {
        void onPic();

        void onReFactory();

        void onDel();
    }

    /**
     * Each click reads mCallback when it happens, so this can be set before or after show().
     */
    public void setmCallback(OnLowPowerMore mCallback) {
        this.mCallback = mCallback;
    }
}
