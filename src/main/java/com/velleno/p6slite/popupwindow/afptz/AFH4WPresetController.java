/*
 * Handles typed preset numbers for channel 1 of one device. An in-app grid keypad types digits
 * into a text field, and the set, recall and delete buttons send the typed preset to the device.
 * getPreset checks that the field holds a value from 1 to 256, and each command turns the typed
 * number into a 0-based index by subtracting one. After a successful set or delete, the shared
 * callback gets that index through onAddPreset or onDeletePreset. The progress dialog is shown
 * before each command and dismissed on every outcome.
 */
package com.velleno.p6slite.popupwindow.afptz;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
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
import com.velleno.p6slite.lib.cmd.CmdManager;
import com.velleno.p6slite.model.xmlconfig.RESPONSESTATUS;
import com.velleno.p6slite.view.WifiCustomDialog;

public class AFH4WPresetController extends BaseAfPtz {

    private View layout;
    private EditText edtPreset;
    private ImageView btnSet;
    private ImageView btnUse;
    private ImageView btnDel;
    private RecyclerView rvKeyBoard;
    private KeyBoardAdapter adapter;

    public AFH4WPresetController(Context mContext, String mDid, CmdManager mCmdManager, Handler mHandler, View rootView) {
        super(mContext, mDid, mCmdManager, mHandler, rootView);
    }

    @Override
    protected void initView() {
        super.initView();
        layout = findViewById(R.id.cl_point);
        edtPreset = findViewById(R.id.et_ptz_point);
        // TYPE_NULL keeps the system input method from editing the field, so the keypad below is
        // how digits get in.
        edtPreset.setInputType(InputType.TYPE_NULL);

        btnSet = findViewById(R.id.tv_ptz_point_setting);
        btnUse = findViewById(R.id.tv_ptz_point_use);
        btnDel = findViewById(R.id.tv_ptz_point_delete);
        rvKeyBoard = findViewById(R.id.rv_key_board);
        adapter = new KeyBoardAdapter(mContext);
        adapter.setOnKeyBoardListener(new KeyBoardAdapter.OnKeyBoardListener() {
            @Override
            public void onKeyBoardListener(String str) {
                // Keypad keys append to the end of the text, wherever the cursor is.
                edtPreset.getText().append(str);
            }

            @Override
            public void onDelete() {
                // Removes only the last character; the length check makes delete on an empty field
                // do nothing.
                if (edtPreset.getText().length() > 0) {
                    edtPreset.getText().delete(edtPreset.getText().length() - 1, edtPreset.getText().length());
                }
            }

            @Override
            public void onBack() {
                rvKeyBoard.setVisibility(View.GONE);
            }
        });
        rvKeyBoard.setLayoutManager(new GridLayoutManager(mContext, 5));
        rvKeyBoard.setAdapter(adapter);
        adapter.initList();
        // Pressing the field opens the keypad; returning false lets the EditText still handle the
        // touch itself.
        edtPreset.setOnTouchListener((v, event) -> {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                rvKeyBoard.setVisibility(View.VISIBLE);
            }
            return false;
        });
    }

    @Override
    public void initData() {
        // Each button reads and checks the field again when tapped, so it uses whatever number the
        // field holds at that moment.
        btnSet.setOnClickListener(v -> addScene());

        btnUse.setOnClickListener(v -> goToScene());

        btnDel.setOnClickListener(v -> showDeleteDialog());
    }

    private void showDeleteDialog() {
        // The number is checked before the dialog opens, so an invalid entry shows the input tip
        // instead of a confirmation; deleteScenes reads the field again once OK is pressed.
        int preset = getPreset();
        if (preset < 1) {
            return;
        }
        // The title shows the 1-based number the user typed: typing 7 titles the dialog with the
        // preset_point text followed by 7.
        String title = mContext.getString(R.string.preset_point) + preset;
        WifiCustomDialog.Builder builder = new WifiCustomDialog.Builder(mContext);
        builder.setTitle(String.format(mContext.getString(R.string.delete_preset_point_title), title));
        builder.hideEdit();
        builder.setPositiveButton(R.string.ok, (dialog, which) -> {
            dialog.dismiss();
            deleteScenes();
        });
        builder.setNegativeButton(R.string.cancel, (dialog, which) -> dialog.dismiss());
        builder.create().show();
    }

    @Override
    public void showUi(int screenType) {
        layout.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideUi() {
        layout.setVisibility(View.GONE);
        // Hiding also closes the keypad, and showUi does not reopen it; the keypad returns only
        // when the field is touched.
        rvKeyBoard.setVisibility(View.GONE);
    }

    /**
     * Stores the camera's current position as the typed preset minus one, so typing 1 sets index
     * 0. On success, and only when a callback is set, the dialog is dismissed and the index is
     * then passed to onAddPreset.
     */
    private void addScene() {
        int preset = getPreset();
        if (preset < 1) {
            return;
        }
        if (callback != null) {
            callback.showDialog();
        }
        new CmdPreset(mCmdManager).putPresetSet(mDid, 1, preset - 1, new CmdSaveCallback() {
            @Override
            protected void onSaveSuccess(RESPONSESTATUS xml, Intent intent) {
                showToast(R.string.ptz_set_success);
                if (callback != null) {
                    callback.dismissDialog();
                    callback.onAddPreset(preset - 1);
                }
            }

            @Override
            protected void onSaveFailure(RESPONSESTATUS xml, Intent intent) {
                // Two device status codes get the low-battery message; all other failures show the
                // set-failed message.
                if ("-1859583998".equals(xml.statusCode) || "-1859583997".equals(xml.statusCode)) {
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
     * Returns the typed preset number, or -1 after showing the input tip when the field is empty
     * or the value is outside 1 to 256; callers stop on any value below 1. For example, 0 and 300
     * both give -1, while 256 is accepted and later sent as index 255.
     */
    private int getPreset() {
        String strPreset = edtPreset.getText().toString();
        if (TextUtils.isEmpty(strPreset)) {
            showToast(R.string.input_preset_point_num_tips);
            return -1;
        }
        int preset = Integer.parseInt(strPreset);
        if (preset < 1 || preset > 256) {
            showToast(R.string.input_preset_point_num_tips);
            return -1;
        }
        return preset;
    }

    /**
     * Deletes the typed preset as index preset minus one; on success onDeletePreset is called
     * before the dialog is dismissed, the reverse of addScene's order.
     */
    private void deleteScenes() {
        int preset = getPreset();
        if (preset < 1) {
            return;
        }
        if (callback != null) {
            callback.showDialog();
        }
        new CmdPreset(mCmdManager).putPresetDelete(mDid, 1, preset - 1, new CmdSaveCallback() {
            @Override
            protected void onSaveSuccess(RESPONSESTATUS xml, Intent intent) {
                showToast(R.string.share_delete_success);
                if (callback != null) {
                    callback.onDeletePreset(preset - 1);
                    callback.dismissDialog();
                }
            }

            @Override
            protected void onSaveFailure(RESPONSESTATUS xml, Intent intent) {
                if ("-1859583998".equals(xml.statusCode) || "-1859583997".equals(xml.statusCode)) {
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

    /**
     * Recalls the typed preset as index preset minus one, the same index a grid tap in AFH4WPreset
     * sends for slot position preset minus one; apart from the dialog, it notifies no callback.
     */
    private void goToScene() {
        int preset = getPreset();
        if (preset < 1) {
            return;
        }
        if (callback != null) {
            callback.showDialog();
        }
        new CmdPreset(mCmdManager).putPresetUse(mDid, 1, preset - 1, new CmdSaveCallback() {
            @Override
            protected void onSaveSuccess(RESPONSESTATUS xml, Intent intent) {
                showToast(R.string.ptz_call_success);
                if (callback != null) {
                    callback.dismissDialog();
                }
            }

            @Override
            protected void onSaveFailure(RESPONSESTATUS xml, Intent intent) {
                if ("-1859583998".equals(xml.statusCode) || "-1859583997".equals(xml.statusCode)) {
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
