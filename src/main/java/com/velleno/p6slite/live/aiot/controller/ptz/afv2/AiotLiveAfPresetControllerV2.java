/*
 * Lets the user type a preset number on an in-app digit pad and then save, call or delete that
 * preset on the device. initView wires the read-only text field to a RecyclerView keypad laid out
 * in a three-column grid, and initData binds the three buttons. Each action reads the typed number
 * through getPreset, which rejects empty, non-numeric and out-of-range input, then sends a
 * CmdPreset request with the number lowered by one. The callback shows a progress dialog before
 * each request and dismisses it on both success and failure. Deletion asks for confirmation first.
 */
package com.velleno.p6slite.live.aiot.controller.ptz.afv2;

import android.content.Intent;
import android.text.InputType;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.velleno.p6slite.R;
import com.velleno.p6slite.cmd.callback.CmdSaveCallback;
import com.velleno.p6slite.cmd.ptz.CmdPreset;
import com.velleno.p6slite.live.aiot.controller.ptz.afv2.dual.AiotDualLiveDirectionOnMonitorAFV2;
import com.velleno.p6slite.live.cctv.controller.ptz.KeyBoardAdapter;
import com.velleno.p6slite.model.xmlconfig.RESPONSESTATUS;
import com.velleno.p6slite.view.WifiCustomDialog;

public class AiotLiveAfPresetControllerV2 extends BaseAiotLivePtzV2 {

    /**
     * Container of the whole preset panel, toggled by showUi and hideUi.
     */
    private View layout;
    private EditText edtPreset;
    private ImageView btnSet, btnUse, btnDel;
    /**
     * Direction overlay created and initialised in initView; hideUi hides it together with the
     * panel.
     */
    private AiotDualLiveDirectionOnMonitorAFV2 mLiveDirectionOnMonitor;
    private RecyclerView rvKeyBoard;
    private KeyBoardAdapter adapter;

    public AiotLiveAfPresetControllerV2(View rootView) {
        super(rootView);
    }

    @Override
    protected void initView() {
        super.initView();
        layout = findViewById(R.id.cl_point);
        edtPreset = (EditText) findViewById(R.id.et_ptz_point);
        // TYPE_NULL keeps the system keyboard from opening, so digits only arrive through the
        // KeyBoardAdapter keypad set up below.
        edtPreset.setInputType(InputType.TYPE_NULL);
        btnSet = (ImageView) findViewById(R.id.tv_ptz_point_setting);
        btnUse = (ImageView) findViewById(R.id.tv_ptz_point_use);
        btnDel = (ImageView) findViewById(R.id.tv_ptz_point_delete);
        mLiveDirectionOnMonitor = new AiotDualLiveDirectionOnMonitorAFV2(mRootView);
        mLiveDirectionOnMonitor.init();

        rvKeyBoard = (RecyclerView) findViewById(R.id.rv_key_board);
        adapter = new KeyBoardAdapter(mContext);
        adapter.setOnKeyBoardListener(new KeyBoardAdapter.OnKeyBoardListener() {
            @Override
            public void onKeyBoardListener(String keyStr) {
                // Appends each key's text to the end of the field with no checks; getPreset
                // validates the whole text when a button is pressed.
                edtPreset.getText().append(keyStr);
            }

            @Override
            public void onDelete() {
                // Backspace on an empty field does nothing; otherwise only the last character is
                // removed, so "123" becomes "12".
                if(edtPreset.getText().length() <= 0){
                    return;
                }
                edtPreset.getText().delete(edtPreset.getText().length()-1,edtPreset.getText().length());
            }

            @Override
            public void onBack() {
                // The back key only hides the keypad and leaves the typed text in place.
                rvKeyBoard.setVisibility(View.GONE);
            }
        });
        rvKeyBoard.setLayoutManager(new GridLayoutManager(mContext,3));
        rvKeyBoard.setAdapter(adapter);
        adapter.initList();
        // A touch-down shows the keypad again; returning false leaves the event unconsumed, so the
        // EditText still gets its normal touch handling.
        edtPreset.setOnTouchListener((v, event) -> {
            if(event.getAction() == MotionEvent.ACTION_DOWN){
                rvKeyBoard.setVisibility(View.VISIBLE);
            }
            return false;
        });
    }

    @Override
    public void initData() {
        btnSet.setOnClickListener(v -> {
            addScene();
        });

        btnUse.setOnClickListener(v -> {
            goToScene();
        });

        btnDel.setOnClickListener(v -> {
            showDeleteDialog();
        });
    }

    private void showDeleteDialog() {
        // Validated here only to decide whether to open the dialog; an invalid entry shows the
        // hint toast and no dialog appears.
        int preset = getPreset();
        if (preset < 1) {
            return;
        }
        final WifiCustomDialog.Builder builder = new WifiCustomDialog.Builder(mContext);
        builder.setTitle(mContext.getString(R.string.delete_preset_point));
        builder.hideEdit();
        //设置确定
        builder.setPositiveButton(R.string.ok, (dialog, which) -> {
            dialog.dismiss();
            // deleteScenes reads and validates the field again, so the number sent is the one in
            // the field when OK is tapped.
            deleteScenes();
        });
        //设置取消
        builder.setNegativeButton(R.string.cancel,
                (dialog, which) -> dialog.dismiss());
        // 创建Dialog并显示
        builder.create().show();
    }

    @Override
    public void showUi(int type) {
        layout.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideUi() {
        layout.setVisibility(View.GONE);
        // Also closes the keypad, so it does not reappear when the panel is shown again.
        rvKeyBoard.setVisibility(View.GONE);
        if (mLiveDirectionOnMonitor != null) {
            mLiveDirectionOnMonitor.show(false);
        }
    }

    private void addScene() {
        int preset = getPreset();
        if (preset < 1) {
            return;
        }
        if (callback != null) {
            callback.showDialog();
        }
        // The 1-based number typed is sent as a 0-based index, so entering 12 stores preset 11;
        // the 1 before it is the same fixed value in all three preset requests.
        new CmdPreset(mCmdManager).putPresetSet(mDid, 1, preset - 1, new CmdSaveCallback() {
            @Override
            protected void onSaveSuccess(RESPONSESTATUS status, Intent data) {
                showToast(R.string.ptz_set_success);
                if (callback != null) {
                    callback.dismissDialog();
                    // The callback gets the 0-based index that was stored, after the progress
                    // dialog is closed.
                    callback.onAddPreset(preset - 1);
                }
            }

            @Override
            protected void onSaveFailure(RESPONSESTATUS status, Intent data) {
                // Either of these two status codes gets the low-battery PTZ message; any other
                // failure gets the generic set-failed toast.
                if ("-1859583998".equals(status.statusCode)
                        || "-1859583997".equals(status.statusCode)) {
                    showToast(R.string.device_battery_level_is_too_low_ptz);
                } else {
                    showToast(R.string.ptz_set_failed);
                }
                if (callback != null) {
                    callback.dismissDialog();
                }
            }
        });
    }

    /**
     * Returns the typed number in 1..256, or -1 after showing the input hint toast when the text
     * is empty, not an int, or out of range; "" , "0", "257" and "99999999999" (parseInt overflow)
     * all give -1, while "256" gives 256.
     */
    private int getPreset() {
        String presetStr = edtPreset.getText().toString();
        if (TextUtils.isEmpty(presetStr)) {
            showToast(R.string.input_preset_point_num_tips);
            return -1;
        }
        int preset;
        try {
            preset = Integer.parseInt(presetStr);
        } catch (NumberFormatException e) {
            showToast(R.string.input_preset_point_num_tips);
            return -1;
        }
        if (preset < 1 || preset > 256) {
            showToast(R.string.input_preset_point_num_tips);
            return -1;
        }
        return preset;
    }

    private void deleteScenes() {
        // Validated again at confirm time, since the field can change while the dialog is open.
        final int preset = getPreset();
        if (preset < 1) {
            return;
        }
        if (callback != null) {
            callback.showDialog();
        }

        new CmdPreset(mCmdManager).putPresetDelete(mDid, 1, preset - 1, new CmdSaveCallback() {
            @Override
            protected void onSaveSuccess(RESPONSESTATUS status, Intent data) {
                showToast(R.string.share_delete_success);
                if (callback != null) {
                    // On success the callback hears the deleted 0-based index before the dialog is
                    // dismissed, the reverse order of addScene.
                    callback.onDeletePreset(preset - 1);
                    callback.dismissDialog();
                }
            }

            @Override
            protected void onSaveFailure(RESPONSESTATUS status, Intent data) {
                // Same two status codes as addScene pick the low-battery message; other failures
                // fall back to the delete-failed toast.
                if ("-1859583998".equals(status.statusCode)
                        || "-1859583997".equals(status.statusCode)) {
                    showToast(R.string.device_battery_level_is_too_low_ptz);
                } else {
                    showToast(R.string.delete_failed);
                }
                if (callback != null) {
                    callback.dismissDialog();
                }
            }
        });
    }

    private void goToScene() {
        final int preset = getPreset();
        if (preset < 1) {
            return;
        }
        if (callback != null) {
            callback.showDialog();
        }

        // Moves to the preset with the same 0-based index; success only toasts and closes the
        // dialog, with no preset callback.
        new CmdPreset(mCmdManager).putPresetUse(mDid, 1, preset - 1, new CmdSaveCallback() {
            @Override
            protected void onSaveSuccess(RESPONSESTATUS status, Intent data) {
                showToast(R.string.ptz_call_success);
                if (callback != null) {
                    callback.dismissDialog();
                }
            }

            @Override
            protected void onSaveFailure(RESPONSESTATUS status, Intent data) {
                if ("-1859583998".equals(status.statusCode) || "-1859583997".equals(status.statusCode)) {
                    showToast(R.string.device_battery_level_is_too_low_ptz);
                } else {
                    showToast(R.string.ptz_call_failed);
                }

                if (callback != null) {
                    callback.dismissDialog();
                }
            }
        });
    }


}
