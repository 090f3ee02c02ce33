/*
 * Lists a device's stored presets, moves the camera to a preset by number, and deletes presets one
 * at a time or in bulk. Picking a list item copies its position into the number field, and the
 * confirm button sends a preset-call command for whatever that field holds. Edit mode replaces the
 * edit bar with select-all and cancel plus a delete button, and hides back and confirm. Cancel and
 * a confirmed bulk delete restore the normal layout. mList is the list given to the adapter;
 * addPreset and deletePreset change it in place and then call notifyDataSetChanged.
 */
package com.velleno.p6slite.live.controller.ptz;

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
import com.velleno.p6slite.live.controller.BaseLiveController;
import com.velleno.p6slite.live.helper.PresetEditWrapper;
import com.velleno.p6slite.live.helper.PresetHelper;
import com.velleno.p6slite.model.ptz.PtzPresetPoint;
import com.velleno.p6slite.model.xmlconfig.RESPONSESTATUS;
import com.velleno.p6slite.popupwindow.BasePopupWindow;
import com.velleno.p6slite.utils.MediaManager;
import com.velleno.p6slite.view.WifiCustomDialog;

import java.util.Collections;
import java.util.List;

/**
 * 使用预置位
 */
public class LivePresetUse extends BaseLiveController {
    private View mContent;
    private EditText etInput;
    private BasePopupWindow mPopup;
    private View btnBack;
    private View btnSure;
    private RecyclerView rvPresetList;
    private PtzPresetPointListAdapter mAdapter;
    private List<PtzPresetPoint> mList;
    private View layoutEdit, layoutSelAll, btnEdit, btnSelAll, btnCancel, btnDelete;
    /**
     * Set whenever a list item is picked; it holds the last point the user selected.
     */
    private PtzPresetPoint mSelPoint;
    private int layoutId = R.layout.layout_live_preset_use;

    private DatabaseManager db;


    public LivePresetUse(View view, View content, DatabaseManager db, BasePopupWindow mPopup) {
        super(view);
        this.mContent = content;
        this.mPopup = mPopup;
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
        btnBack.setOnClickListener(view -> mPopup.dismissPopupWindow());
        btnSure.setOnClickListener(view -> usePreset());
        btnDelete.setOnClickListener(view -> {
            showDelDialog();
        });
        btnEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                layoutEdit.setVisibility(View.GONE);
                layoutSelAll.setVisibility(View.VISIBLE);
                // The delete button shown here opens showDelDialog, which deletes whatever the
                // adapter reports as selected.
                btnDelete.setVisibility(View.VISIBLE);
                btnBack.setVisibility(View.GONE);
                btnSure.setVisibility(View.GONE);
                mAdapter.setIsEdit(true);
            }
        });
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                layoutEdit.setVisibility(View.VISIBLE);
                layoutSelAll.setVisibility(View.GONE);
                btnDelete.setVisibility(View.GONE);
                btnBack.setVisibility(View.VISIBLE);
                btnSure.setVisibility(View.VISIBLE);
                // Selections are cleared before edit mode is switched off, so the next edit
                // session starts with nothing selected.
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
        // The adapter is created here, after the click listeners above are attached; those
        // listeners only use mAdapter when clicked.
        initRecyclerView();
        new PresetEditWrapper(etInput).setOnBackClickListener(() -> {
        });
    }

    protected void initRecyclerView(){
        // The list is loaded once here; later changes arrive through addPreset and deletePreset
        // rather than a reload.
        mList = PresetHelper.getPresetList(mContext, mDid);
        rvPresetList.setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false));
        mAdapter = new PtzPresetPointListAdapter(mContext, mList);
        mAdapter.setOnItemActionListener(new PtzPresetPointListAdapter.OnItemActionListener() {
            @Override
            public void onItemSelect(PtzPresetPoint preset) {
                mSelPoint = preset;
                // Only the position number is copied into the field, so usePreset acts on the
                // field's current text, which the user can still edit after picking.
                etInput.setText(""+preset.position);
            }

            @Override
            public void onItemDelete(PtzPresetPoint preset) {
                showDeleteDialog(preset);
            }
        });
        rvPresetList.setAdapter(mAdapter);
    }

    /**
     * Confirms deletion of a single preset from an item action; the preset's name is formatted
     * into the dialog title.
     */
    private void showDeleteDialog(final PtzPresetPoint point) {
        WifiCustomDialog.Builder builder = new WifiCustomDialog.Builder(mContext);
        builder.setTitle(String.format(mContext.getString(R.string.delete_preset_point_title), point.name));
        builder.hideEdit();
        builder.setPositiveButton(R.string.ok,new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                deletePreset(point);
            }
        });
        builder.setNegativeButton(R.string.cancel,new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.create().show();
    }

    /**
     * Confirms a bulk delete of the points selected in edit mode, and then returns the layout and
     * adapter to their normal state in the same way the cancel button does.
     */
    private void showDelDialog() {
        WifiCustomDialog.Builder builder = new WifiCustomDialog.Builder(mContext);
        builder.setTitle(R.string.delete_preset_point);
        builder.hideEdit();
        builder.setPositiveButton(R.string.ok,new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // Each selected point goes through deletePreset, so each one loses its image,
                // database row and list entry and sends its own device command.
                for (PtzPresetPoint preset : mAdapter.getSelectPoint()) {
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
        builder.setNegativeButton(R.string.cancel,new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.create().show();
    }

    /**
     * Inserts or replaces by position, then keeps the list ordered. For example, with positions
     * [1, 3], adding 2 appends to give [1, 3, 2], which sorting turns into [1, 2, 3]; adding
     * another point at 3 replaces the existing entry instead of duplicating it.
     */
    public void addPreset(PtzPresetPoint preset) {
        boolean replaced = false;
        for (int i = 0; i < mList.size(); i++) {
            PtzPresetPoint pt = mList.get(i);
            if (pt.position == preset.position) {
                mList.set(i, preset);
                replaced = true;
                break;
            }
        }
        if (!replaced) {
            mList.add(preset);
        }
        // Collections.sort uses PtzPresetPoint's natural ordering, which it must provide through
        // Comparable.
        Collections.sort(mList);
        mAdapter.notifyDataSetChanged();
    }

    /**
     * Sends a preset-call command for the number in the input field; an empty field only shows the
     * hint toast.
     */
    private void usePreset() {
        String s = etInput.getText().toString();
        if (TextUtils.isEmpty(s)){
            showToast(R.string.hint_input_preset_point);
            return;
        }
        // The value sent is one less than the typed number, so entering 5 sends 4.
        int preset=Integer.parseInt(s);
        CmdPreset cmd = new CmdPreset(mCmdManager);
        cmd.putPresetUse(mDid, 1, preset-1, new CmdSaveCallback(mCmdHandler) {
            @Override
            protected void onSaveSuccess(RESPONSESTATUS responseStatus, Intent intent) {
                showToast(R.string.ptz_call_success);
            }
            @Override
            protected void onSaveFailure(RESPONSESTATUS responseStatus, Intent intent) {
                // The base failure handling runs first, and then a toast is picked from the status
                // code.
                super.onSaveFailure(responseStatus, intent);
                // These two status codes show the low-battery message; any other failure code
                // shows the generic call-failed message.
                if ("-1859583998".equals(responseStatus.statusCode)|| "-1859583997".equals(responseStatus.statusCode)){
                    showToast(R.string.device_battery_level_is_too_low_ptz);
                }else {
                    showToast(R.string.ptz_call_failed);
                }
               
            }
        });
        
    }

    /**
     * Removes the preset's image file and database row at once, then sends the device delete
     * command. The device's answer only decides which toast is shown.
     */
    private void deletePreset(PtzPresetPoint preset) {
        MediaManager.delSelectFile(preset.imgUrl);
        db.removePtzDataById(preset.dbid);
        CmdPreset cmd = new CmdPreset(mCmdManager);
        cmd.putPresetDelete(mDid, 1, preset.position, new CmdSaveCallback() {
            @Override
            protected void onSaveSuccess(RESPONSESTATUS responseStatus, Intent intent) {
                showToast(R.string.share_delete_success);
            }

            @Override
            protected void onSaveFailure(RESPONSESTATUS responseStatus, Intent intent) {
                // The same two status codes as in usePreset show the low-battery message; any
                // other failure shows the delete-failed message.
                if ("-1859583998".equals(responseStatus.statusCode)|| "-1859583997".equals(responseStatus.statusCode)){
                    showToast(R.string.device_battery_level_is_too_low_ptz);
                }else {
                    showToast(R.string.delete_failed);
                }
                
            }
        });
        // The entry is removed from the list right after the command is issued, without waiting
        // for the device response.
        mList.remove(preset);
        mAdapter.notifyDataSetChanged();
    }
}
