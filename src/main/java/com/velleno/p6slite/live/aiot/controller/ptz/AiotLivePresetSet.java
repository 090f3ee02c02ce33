/*
 * Backs the simple preset dialog: cancel dismisses the popup, and confirm checks the typed number.
 * When the number is 1 to 48, it is saved locally, the stored point is reported through the add
 * callback, and the preset is then saved on the device.
 */
package com.velleno.p6slite.live.aiot.controller.ptz;

import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.velleno.p6slite.R;
import com.velleno.p6slite.database.DatabaseManager;
import com.velleno.p6slite.live.helper.PresetEditWrapper;
import com.velleno.p6slite.live.helper.PresetSetHelper;
import com.velleno.p6slite.model.ptz.PtzPresetPoint;
import com.velleno.p6slite.popupwindow.BasePopupWindow;

import java.util.List;

/** 云台控制——预设点，普通设置 */
public class AiotLivePresetSet extends BaseAiotLivePtzController {
    /** 内容、弹窗 */
    private View mContent;
    /** 输入框 */
    private EditText etInput;
    /** 回调 */
    private OnAddPresetCallback mCallback;
    private List<PtzPresetPoint> mList;
    /** 取消、确认按钮 */
    protected View tvCancel;
    private View tvSure;
    private BasePopupWindow mPopup;
    private DatabaseManager db;

    public AiotLivePresetSet(View root, View content, DatabaseManager dbManager, BasePopupWindow popup) {
        super(root);
        mContent = content;
        mPopup = popup;
        db = dbManager;
    }

    @Override
    protected void initView() {
        etInput = mContent.findViewById(R.id.set_preset_point_number_edit);
        tvCancel = mContent.findViewById(R.id.set_preset_point_cancel_btn);
        tvSure = mContent.findViewById(R.id.set_preset_point_sure_btn);
    }

    @Override
    protected void initData() {
        //取消
        tvCancel.setOnClickListener(view -> mPopup.dismissPopupWindow());
        //确定
        tvSure.setOnClickListener(v -> {
            String presetNum = etInput.getText().toString();
            int num = getPresetNum(presetNum);
            // getPresetNum shows the tip and returns -1 for any rejected input, so only valid
            // numbers reach savePreset.
            if (num >= 0) {
                savePreset(num);
            }
        });
        //焦点绑定
        PresetEditWrapper wrapper = new PresetEditWrapper(etInput);
        wrapper.setOnBackClickListener(() -> {

        });
    }

    /** 获取预设点编号 */
    protected int getPresetNum(String text) {
        if (TextUtils.isEmpty(text)) {
            showToast(R.string.input_preset_point_num_tips_new);
            return -1;
        }
        int position = Integer.parseInt(text);
        // Accepts 1 to 48 only: 0 and 49 are rejected while 48 passes, the same range the advanced
        // panel stores locally.
        if (position <= 0 || position >= 49) {
            showToast(R.string.input_preset_point_num_tips_new);
            return -1;
        }
        return position;
    }

    /** 保存至本地并更新至设备 */
    private void savePreset(int position) {
        // A fresh helper is built for each save from the base monitor, device id, database and
        // command plumbing.
        PresetSetHelper helper = new PresetSetHelper(mContext, mMonitorView.getBaseMonitor(), mDid, 1, db, mCmdManager, mCmdHandler);
        //保存至本地
        PtzPresetPoint presetPoint = helper.savePresetToLocal(position);
        // The local save runs first, so the callback receives the stored point before the device
        // save is called.
        if (mCallback != null) {
            mCallback.onAddPreset(presetPoint);
        }
        // 保存至设备
        helper.savePresetToDevice(position);
    }

    /** 设置回调 */
    public void setOnAddPresetCallback(OnAddPresetCallback callback) {
        this.mCallback = callback;
    }

    /** 回调 */
    public interface OnAddPresetCallback {
        /**
         * Receives the point just saved locally, from both the simple and the advanced preset
         * panels.
         */
        void onAddPreset(PtzPresetPoint presetPoint);
    }
}
