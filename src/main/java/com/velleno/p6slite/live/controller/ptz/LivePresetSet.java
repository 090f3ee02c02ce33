/*
 * Handles the dialog that stores a new preset. The confirm button reads the typed number, accepts
 * it only in the range 1 to 48, and then saves the preset locally, passes the saved point to any
 * registered callback, and sends it to the device. Cancel only dismisses the popup. initData
 * attaches listeners to the views looked up in initView, so initView has to run first.
 */
package com.velleno.p6slite.live.controller.ptz;

import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.velleno.p6slite.R;
import com.velleno.p6slite.database.DatabaseManager;
import com.velleno.p6slite.live.controller.BaseLiveController;
import com.velleno.p6slite.live.helper.PresetEditWrapper;
import com.velleno.p6slite.live.helper.PresetSetHelper;
import com.velleno.p6slite.model.ptz.PtzPresetPoint;
import com.velleno.p6slite.popupwindow.BasePopupWindow;

import java.util.List;

/**
 * 设置预置位
 */
public class LivePresetSet extends BaseLiveController {
    private View mContent;
    protected View tvCancel;
    private View tvSure;
    private EditText etInput;
    private BasePopupWindow mPopup;
    private DatabaseManager db;
    private List<PtzPresetPoint> mList;
    private OnAddPresetCallback mCallback;

    /**
     * Gets the point returned by the local save, so a listener can show the new preset without
     * reloading its data.
     */
    public interface OnAddPresetCallback {
        void onAddPreset(PtzPresetPoint preset);
    }

    public LivePresetSet(View view, View content, DatabaseManager db, BasePopupWindow mPopup) {
         super(view);
         this.mContent = content;
        this.mPopup = mPopup;
        this.db = db;
    }
    @Override
    protected void initView() {
        etInput = mContent.findViewById(R.id.set_preset_point_number_edit);
        tvCancel = mContent.findViewById(R.id.set_preset_point_cancel_btn);
        tvSure = mContent.findViewById(R.id.set_preset_point_sure_btn);
    }

    @Override
    protected void initData() {
        tvCancel.setOnClickListener(v -> mPopup.dismissPopupWindow());
        tvSure.setOnClickListener(view -> {
            String value = etInput.getText().toString();
            int position = getPresetNum(value);
            // When getPresetNum rejects the input, it has already shown the hint toast and
            // returned -1, so nothing else happens here.
            if (position >= 0) {
                savePreset(position);
            }
        });
        new PresetEditWrapper(etInput).setOnBackClickListener(() -> {
        });
    }

    /**
     * Returns the entered number only when it lies between 1 and 48; otherwise it shows the hint
     * toast and returns -1. For example, "" gives -1, "0" gives -1, "48" gives 48 and "49" gives
     * -1.
     */
    protected int getPresetNum(String value) {
        int position = -1;
        if (TextUtils.isEmpty(value)) {
            showToast(R.string.input_preset_point_num_tips_new);
            return position;
        }
        position = Integer.parseInt(value);
        if (position <= 0 || position >= 49) {
            showToast(R.string.input_preset_point_num_tips_new);
            return -1;
        }
        return position;
    }

    /**
     * The local record is saved and handed to the callback before the device command is sent, so
     * the callback never depends on how the device answers.
     */
    private void savePreset(int position) {
        PresetSetHelper helper = new PresetSetHelper(mContext, mMonitor, mDid, 1, db, mCmdManager, mCmdHandler);
        PtzPresetPoint savePoint = helper.savePresetToLocal(position);
        if (mCallback != null) {
            mCallback.onAddPreset(savePoint);
        }
        helper.savePresetToDevice(position);
    }

    public void setOnAddPresetCallback(OnAddPresetCallback callback) {
        mCallback = callback;
    }
}
