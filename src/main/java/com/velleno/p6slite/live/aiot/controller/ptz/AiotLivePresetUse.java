/*
 * Drives the preset-use panel shown inside a popup. It lists the device's stored PTZ preset
 * points, lets the user pick or type a preset number and send a call-preset command, and offers an
 * edit mode for multi-selecting and deleting presets. initView looks up every view inside the
 * supplied content view. initData wires the click handlers and builds the list through
 * initRecyclerView, and the handlers that touch mAdapter depend on that. mList is handed to the
 * adapter and is edited in place by addPreset and deletePreset, each of which then calls
 * notifyDataSetChanged.
 */
package com.velleno.p6slite.live.aiot.controller.ptz;

import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.velleno.p6slite.R;
import com.velleno.p6slite.adapter.PtzPresetPointListAdapter;
import com.velleno.p6slite.cmd.callback.CmdSaveCallback;
import com.velleno.p6slite.cmd.ptz.CmdPreset;
import com.velleno.p6slite.database.DatabaseManager;
import com.velleno.p6slite.live.helper.PresetEditWrapper;
import com.velleno.p6slite.live.helper.PresetHelper;
import com.velleno.p6slite.model.ptz.PtzPresetPoint;
import com.velleno.p6slite.model.xmlconfig.RESPONSESTATUS;
import com.velleno.p6slite.popupwindow.BasePopupWindow;
import com.velleno.p6slite.utils.MediaManager;
import com.velleno.p6slite.view.WifiCustomDialog;

import java.util.Collections;
import java.util.List;

public class AiotLivePresetUse extends BaseAiotLivePtzController {

    private int layoutId = R.layout.layout_live_preset_use;
    private BasePopupWindow mPopup;
    private View mContent;

    private EditText etInput;
    private RecyclerView rvPresetList;
    private View btnDelete;
    private View btnBack;
    private View btnSure;
    private DatabaseManager db;
    private PtzPresetPointListAdapter mAdapter;
    /**
     * Loaded from PresetHelper for the current device and passed to the adapter. Every add or
     * remove here is followed by notifyDataSetChanged.
     */
    private List<PtzPresetPoint> mList;
    private PtzPresetPoint mSelPoint;
    private View layoutEdit, btnEdit;
    private View layoutSelAll, btnCancel, btnSelAll;

    public AiotLivePresetUse(View rootView, View content, DatabaseManager db, BasePopupWindow popup) {
        super(rootView);
        mContent = content;
        mPopup = popup;
        this.db = db;
    }

    @Override
    protected void initView() {
        etInput = mContent.findViewById(R.id.use_preset_point_number_edit);
        layoutEdit = mContent.findViewById(R.id.rl_edit);
        btnEdit = mContent.findViewById(R.id.linear_edit);
        layoutSelAll = mContent.findViewById(R.id.rl_select_all);
        btnCancel = mContent.findViewById(R.id.tv_cancel);
        btnSelAll = mContent.findViewById(R.id.tv_select_all);
        rvPresetList = mContent.findViewById(R.id.use_preset_point_list);
        btnBack = mContent.findViewById(R.id.use_preset_point_cancel_btn);
        btnSure = mContent.findViewById(R.id.use_preset_point_sure_btn);
        btnDelete = mContent.findViewById(R.id.btn_delete);
    }

    @Override
    protected void initData() {
        btnBack.setOnClickListener(v -> {
            mPopup.dismissPopupWindow();
        });
        btnSure.setOnClickListener(v -> {
            usePreset();
        });
        btnDelete.setOnClickListener(v -> {
            showDelDialog();
        });
        // Enters edit mode. It hides the edit header and the back and confirm buttons, and shows
        // the select-all bar and the delete button, so a preset cannot be called while rows are
        // being selected for deletion.
        btnEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                layoutEdit.setVisibility(View.GONE);
                layoutSelAll.setVisibility(View.VISIBLE);
                btnDelete.setVisibility(View.VISIBLE);
                btnBack.setVisibility(View.GONE);
                btnSure.setVisibility(View.GONE);
                mAdapter.setIsEdit(true);
            }
        });

        // Reverses every visibility change made by the edit button. It also clears the adapter's
        // selection before leaving edit mode, so the next edit session starts with nothing
        // selected.
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                layoutEdit.setVisibility(View.VISIBLE);
                layoutSelAll.setVisibility(View.GONE);
                btnDelete.setVisibility(View.GONE);
                btnBack.setVisibility(View.VISIBLE);
                btnSure.setVisibility(View.VISIBLE);
                mAdapter.selectAll(false);
                mAdapter.setIsEdit(false);
            }
        });

        btnSelAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mAdapter.selectAll(true);
            }
        });

        initRecyclerView();

        PresetEditWrapper wrapper = new PresetEditWrapper(etInput);

        wrapper.setOnBackClickListener(() -> {
        });
    }

    protected void initRecyclerView() {
        //加载预置点
        mList = PresetHelper.getPresetList(mContext, mDid);
        rvPresetList.setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false));
        mAdapter = new PtzPresetPointListAdapter(mContext, mList);
        // Selecting a row writes its position into the number field, and usePreset reads only that
        // field. Whatever text is in the field when confirm is pressed decides which preset is
        // called.
        mAdapter.setOnItemActionListener(new PtzPresetPointListAdapter.OnItemActionListener() {
            @Override
            public void onItemSelect(PtzPresetPoint point) {
                mSelPoint = point;
                etInput.setText(point.position + "");
            }

            @Override
            public void onItemDelete(PtzPresetPoint point) {
                showDeleteDialog(point);
            }
        });
        rvPresetList.setAdapter(mAdapter);
    }

    /**
     * Single-item confirmation, titled with the point's name. Only OK calls deletePreset; cancel
     * just closes the dialog.
     */
    private void showDeleteDialog(PtzPresetPoint point) {
        WifiCustomDialog.Builder dialogBuilder = new WifiCustomDialog.Builder(mContext);
        dialogBuilder.setTitle(String.format(mContext.getString(R.string.delete_preset_point_title), point.name));
        dialogBuilder.hideEdit();
        dialogBuilder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                deletePreset(point);
            }
        });
        dialogBuilder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        dialogBuilder.create().show();
    }

    /**
     * Batch deletion. On OK it deletes every point returned by getSelectPoint, then restores the
     * normal layout the same way the cancel button does. Choosing cancel in the dialog leaves edit
     * mode and the current selection unchanged.
     */
    private void showDelDialog() {
        WifiCustomDialog.Builder dialogBuilder = new WifiCustomDialog.Builder(mContext);
        dialogBuilder.setTitle(R.string.delete_preset_point);
        dialogBuilder.hideEdit();
        dialogBuilder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                List<PtzPresetPoint> pointList = mAdapter.getSelectPoint();
                for (PtzPresetPoint preset : pointList){
                    deletePreset(preset);
                }
                layoutEdit.setVisibility(View.VISIBLE);
                layoutSelAll.setVisibility(View.GONE);
                btnDelete.setVisibility(View.GONE);
                btnBack.setVisibility(View.VISIBLE);
                btnSure.setVisibility(View.VISIBLE);
                mAdapter.selectAll(false);
                mAdapter.setIsEdit(false);
            }
        });
        dialogBuilder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        dialogBuilder.create().show();
    }

    /**
     * Upserts by position. An existing entry with the same position is replaced in place;
     * otherwise the preset is appended. For example, with positions 1 and 3 listed, adding 3
     * replaces that entry, while adding 2 appends it and the sort yields 1, 2, 3.
     */
    public void addPreset(PtzPresetPoint preset) {
        for (int i = 0; i < mList.size(); i++) {
            if (mList.get(i).position == preset.position) {
                mList.set(i, preset);
                // Nulling the argument signals that a match was found, so the append step below is
                // skipped.
                preset = null;
                break;
            }
        }
        //新数据添加到列表中
        if (preset != null) {
            mList.add(preset);
        }
        // The order comes from PtzPresetPoint's own Comparable implementation.
        Collections.sort(mList);
        mAdapter.notifyDataSetChanged();
    }

    /**
     * Calls the typed preset on channel 1. Empty input shows a hint toast and sends no command.
     */
    private void usePreset() {
        String sPreset = etInput.getText().toString();
        if (TextUtils.isEmpty(sPreset)) {
            showToast(R.string.hint_input_preset_point);
            return;
        }
        // The command receives one less than the typed number, so typing 5 sends index 4.
        int index = Integer.parseInt(sPreset);
        new CmdPreset(mCmdManager).putPresetUse(mDid, 1, index - 1, new CmdSaveCallback(mCmdHandler) {
            @Override
            protected void onSaveSuccess(RESPONSESTATUS responseStatus, Intent intent) {
                showToast(R.string.ptz_call_success);
            }

            @Override
            protected void onSaveFailure(RESPONSESTATUS responseStatus, Intent intent) {
                super.onSaveFailure(responseStatus, intent);
                // Either of these two status codes shows the low-battery message; any other
                // failure shows the generic call-failed toast.
                if ("-1859583998".equals(responseStatus.statusCode) || "-1859583997".equals(responseStatus.statusCode)) {
                    showToast(R.string.device_battery_level_is_too_low_ptz);
                } else {
                    showToast(R.string.ptz_call_failed);
                }
            }
        });
    }

    /**
     * Removes the preset's image file and database row first, then sends the device delete for its
     * position. It drops the point from mList immediately rather than waiting for the reply, so
     * the row disappears whichever callback fires; only the toast differs.
     */
    private void deletePreset(PtzPresetPoint preset) {
        MediaManager.delSelectFile(preset.imgUrl);
        db.removePtzDataById(preset.dbid);
        new CmdPreset(mCmdManager).putPresetDelete(mDid, 1, preset.position, new CmdSaveCallback() {
            @Override
            protected void onSaveSuccess(RESPONSESTATUS responseStatus, Intent intent) {
                showToast(R.string.share_delete_success);
            }

            @Override
            protected void onSaveFailure(RESPONSESTATUS responseStatus, Intent intent) {
                // Uses the same two-status-code mapping as usePreset, falling back to the
                // delete-failed message.
                if ("-1859583998".equals(responseStatus.statusCode) || "-1859583997".equals(responseStatus.statusCode)) {
                    showToast(R.string.device_battery_level_is_too_low_ptz);
                } else {
                    showToast(R.string.delete_failed);
                }
            }
        });
        mList.remove(preset);
        mAdapter.notifyDataSetChanged();
    }

}
