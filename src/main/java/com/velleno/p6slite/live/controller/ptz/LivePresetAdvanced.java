/*
 * Handles a preset-number entry panel. A custom keypad fills the text field, one button saves the
 * current position as the typed preset, and another moves the camera to it. Both actions parse the
 * field and accept only 1 to 256, showing the same hint toast for empty or out-of-range input.
 * Saving goes through PresetSetHelper, which also stores presets 1 to 48 locally and reports them
 * to the registered OnAddPresetCallback. Recalling sends the preset through CmdPreset and shows a
 * toast for success or failure.
 */
package com.velleno.p6slite.live.controller.ptz;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.velleno.p6slite.R;
import com.velleno.p6slite.cmd.callback.CmdSaveCallback;
import com.velleno.p6slite.cmd.ptz.CmdPreset;
import com.velleno.p6slite.database.DatabaseManager;
import com.velleno.p6slite.interfaces.LiveKeyboardCallback;
import com.velleno.p6slite.live.controller.BaseLiveController;
import com.velleno.p6slite.live.helper.PresetSetHelper;
import com.velleno.p6slite.live.view.LivePresetAdvancedKeyboard;
import com.velleno.p6slite.model.ptz.PtzPresetPoint;
import com.velleno.p6slite.model.xmlconfig.RESPONSESTATUS;
import com.velleno.p6slite.popupwindow.BasePopupWindow;

/**
 * @类作用: 高级设置.
 */
public class LivePresetAdvanced extends BaseLiveController {

    private DatabaseManager db;
    private View mContent, btnSet, btnUse;
    private EditText etInput;
    private LivePresetAdvancedKeyboard mKeyboard;
    private BasePopupWindow mPopup;
    private LivePresetSet.OnAddPresetCallback mCallback;

    public LivePresetAdvanced(View rootView, View view, DatabaseManager db, BasePopupWindow popup) {
        super(rootView);
        this.mContent = view;
        this.mPopup = popup;
        this.db = db;
    }

    @Override
    protected void initView() {
        etInput = ((EditText) mContent.findViewById(R.id.ptz_pointer_et));
        btnSet = mContent.findViewById(R.id.ptz_pointer_set);
        btnUse = mContent.findViewById(R.id.ptz_pointer_goto);
    }

    @Override
    protected void initData() {
        btnSet.setOnClickListener(v -> setPreset());
        btnUse.setOnClickListener(v -> usePreset());

        // 软键盘事件
        mKeyboard = new LivePresetAdvancedKeyboard(mContent);
        // Each keypad result replaces the field's text entirely. The cursor is placed at the end,
        // or at 0 when the string is empty.
        mKeyboard.setKeyboardCallback(new LiveKeyboardCallback() {
            @Override
            public void onResult(String num) {
                etInput.setText(num);
                if (TextUtils.isEmpty(num)) {
                    etInput.setSelection(0);
                } else {
                    etInput.setSelection(num.length());
                }
            }

            @Override
            public void onBack() {

            }
        });
    }

    /**
     * 保存预置点.
     */
    private void setPreset() {
        String msg = etInput.getText().toString();
        if (TextUtils.isEmpty(msg)) {
            showToast(R.string.input_preset_point_num_tips);
            return;
        }
        // 判断是否是在指定范围
        final int number = Integer.parseInt(msg);
        if (number < 1 || number > 256) {
            showToast(R.string.input_preset_point_num_tips);
            return;
        }
        PresetSetHelper presetSetHelper = new PresetSetHelper(mContext, mMonitor, mDid, 1, db, mCmdManager, mCmdHandler);
        // Only 1 to 48 get a local record and a callback. For example, 50 skips this block but is
        // still saved to the device below.
        if (number >= 1 && number <= 48) {
            PtzPresetPoint ptzPresetPoint = presetSetHelper.savePresetToLocal(number);
            if (mCallback != null) {
                mCallback.onAddPreset(ptzPresetPoint);
            }
        }
        // This runs for every valid number, after the local save when there is one.
        presetSetHelper.savePresetToDevice(number);
    }

    /**
     * Setting null is allowed, because setPreset checks for it before calling.
     */
    public void setOnAddPresetCallback(LivePresetSet.OnAddPresetCallback callback) {
        mCallback = callback;
    }

    /**
     * 使用预置点.
     */
    private void usePreset() {
        String msg = etInput.getText().toString();
        if (TextUtils.isEmpty(msg)) {
            showToast(R.string.input_preset_point_num_tips);
        } else {
            final int number = Integer.parseInt(msg);
            if (number < 1 || number > 256) {
                showToast(R.string.input_preset_point_num_tips);
                return;
            }
            CmdPreset cmdPreset = new CmdPreset(mCmdManager);
            // The number is sent minus one, so entry 1 goes out as 0 and entry 256 as 255.
            cmdPreset.putPresetUse(mDid, 1, number - 1, new CmdSaveCallback(mCmdHandler) {
                @Override
                protected void onSaveSuccess(RESPONSESTATUS param, Intent data) {
                    showToast(R.string.ptz_call_success);
                }

                @Override
                protected void onSaveFailure(RESPONSESTATUS param, Intent data) {
                    // The parent's failure handling runs first, then the failure toast.
                    super.onSaveFailure(param, data);
                    showToast(R.string.ptz_call_failed);
                }
            });
        }
    }

}
