/*
 * Backs the advanced preset panel: a custom keypad fills the number field, and two buttons either
 * save that preset number or call it. Both actions accept numbers 1 to 256 and show the same tip
 * otherwise. Saving goes to the device for the whole range but to the local store and the add
 * callback only for 1 to 48. Calling sends a zero-based index to the device and toasts the
 * outcome.
 */
package com.velleno.p6slite.live.aiot.controller.ptz;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.velleno.p6slite.R;
import com.velleno.p6slite.cmd.callback.CmdSaveCallback;
import com.velleno.p6slite.cmd.ptz.CmdPreset;
import com.velleno.p6slite.database.DatabaseManager;
import com.velleno.p6slite.interfaces.LiveKeyboardCallback;
import com.velleno.p6slite.live.helper.PresetSetHelper;
import com.velleno.p6slite.live.view.LivePresetAdvancedKeyboard;
import com.velleno.p6slite.model.ptz.PtzPresetPoint;
import com.velleno.p6slite.model.xmlconfig.RESPONSESTATUS;
import com.velleno.p6slite.popupwindow.BasePopupWindow;

/** 云台控制——预设点，高级 */
public class AiotLivePresetAdvanced extends BaseAiotLivePtzController {
    /** 内容、弹窗 */
    private View mContent;
    /** 输入框、设置、调用 */
    private EditText etInput;
    private View btnSet, btnUse;
    /** 回调 */
    private AiotLivePresetSet.OnAddPresetCallback mCallback;
    /** 键盘 */
    private LivePresetAdvancedKeyboard mKeyboard;
    /** 弹窗 API */
    private BasePopupWindow mPopup;
    private DatabaseManager db;

    public AiotLivePresetAdvanced(View root, View content, DatabaseManager dbManager, BasePopupWindow popup) {
        super(root);
        mContent = content;
        mPopup = popup;
        db = dbManager;
    }

    @Override
    protected void initView() {
        etInput = mContent.findViewById(R.id.ptz_pointer_et);
        btnSet = mContent.findViewById(R.id.ptz_pointer_set);
        btnUse = mContent.findViewById(R.id.ptz_pointer_goto);
    }

    @Override
    protected void initData() {
        btnSet.setOnClickListener(v -> setPreset());
        btnUse.setOnClickListener(v -> usePreset());
        // 设置键盘
        mKeyboard = new LivePresetAdvancedKeyboard(mContent);
        // The keypad reports the whole text each time, so the field is replaced rather than
        // appended to, and the cursor goes to the end.
        mKeyboard.setKeyboardCallback(new LiveKeyboardCallback() {
            @Override
            public void onResult(String result) {
                etInput.setText(result);
                if (TextUtils.isEmpty(result)) {
                    // An empty result puts the cursor at 0, the only valid position in an empty
                    // field.
                    etInput.setSelection(0);
                } else {
                    etInput.setSelection(result.length());
                }
            }

            @Override
            public void onBack() {

            }
        });
    }

    /** 设置预设点 */
    private void setPreset() {
        String num = etInput.getText().toString();
        if (TextUtils.isEmpty(num)) {
            showToast(R.string.input_preset_point_num_tips);
            return;
        }
        int position = Integer.parseInt(num);
        // The range check is inclusive: 1 and 256 pass, while 0 and 257 show the tip.
        if (position < 1 || position > 256) {
            showToast(R.string.input_preset_point_num_tips);
            return;
        }
        // A new helper is built for each save from the base monitor, device id, database and
        // command plumbing.
        PresetSetHelper helper = new PresetSetHelper(mContext, mMonitorView.getBaseMonitor(), mDid, 1, db, mCmdManager, mCmdHandler);
        // 保存至本地
        if (position >= 1 && position <= 48) {
            // Only 1 to 48 is written to the local store and reported through the callback; 49 to
            // 256 is saved on the device alone, so 100 skips this block.
            PtzPresetPoint presetPoint = helper.savePresetToLocal(position);
            if (mCallback != null) {
                mCallback.onAddPreset(presetPoint);
            }
        }
        // 保存至设备
        helper.savePresetToDevice(position);
    }

    public void setOnAddPresetCallback(AiotLivePresetSet.OnAddPresetCallback callback) {
        this.mCallback = callback;
    }

    /** 调用预设点 */
    private void usePreset() {
        String num = etInput.getText().toString();
        if (TextUtils.isEmpty(num)) {
            showToast(R.string.input_preset_point_num_tips);
            return;
        }
        int position = Integer.parseInt(num);
        if (position < 1 || position > 256) {
            showToast(R.string.input_preset_point_num_tips);
            return;
        }
        // The device takes a zero-based index, so entering 5 sends 4.
        new CmdPreset(mCmdManager).putPresetUse(mDid, 1, position - 1, new CmdSaveCallback(mCmdHandler) {
            @Override
            protected void onSaveSuccess(RESPONSESTATUS errorcode, Intent intent) {
                showToast(R.string.ptz_call_success);
            }

            @Override
            protected void onSaveFailure(RESPONSESTATUS errorcode, Intent intent) {
                // The base failure handling runs before the failure toast is shown.
                super.onSaveFailure(errorcode, intent);
                showToast(R.string.ptz_call_failed);
            }
        });
    }
}
