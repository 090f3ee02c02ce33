/*
 * Drives the preset recall panel. It loads the device's stored presets into a three-column grid,
 * recalls a preset by the number typed or picked, and deletes presets one at a time or in batches.
 * Tapping a grid item fills the number field through the adapter's select callback, and the sure
 * button then sends a use command. The edit button switches the panel into a selection mode with
 * select-all and delete; cancel or a finished batch delete switches it back. mList is the same
 * object the adapter displays, so additions and removals here show once notifyDataSetChanged runs.
 */
package com.velleno.p6slite.live.four.controller.ptz;

import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.GridLayoutManager;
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

public class FourLivePresetUse extends BaseLiveController {
    private RecyclerView rvPresetList;
    private EditText etInput;
    private View btnSure;
    private View btnDelete;
    private View btnCancel;
    private View btnSelAll;
    private View btnEdit;
    private View layoutEdit;
    private View layoutSelAll;
    private FourLivePtzPresetPointListAdapter mAdapter;
    private List<PtzPresetPoint> mList;
    private PtzPresetPoint mSelPoint;
    private int layoutId = R.layout.layout_live_preset_use;
    /**
     * Root of the panel layout; every widget in initView is looked up inside it.
     */
    private View mContent;
    private BasePopupWindow mPopup;
    /**
     * Used here only to remove a preset's stored row when it is deleted.
     */
    private DatabaseManager db;

    /**
     * The live root goes to the base controller, while the panel widgets come from the separate
     * content view.
     */
    public FourLivePresetUse(View liveRoot, View content, DatabaseManager db, BasePopupWindow popup) {
        super(liveRoot);
        mContent = content;
        mPopup=popup;
        this.db = db;
    }

    @Override
    protected void initView() {
        // These IDs must exist under mContent, because initData attaches listeners to every view
        // found here.
        etInput = mContent.findViewById(R.id.use_preset_point_number_edit);
        layoutEdit = mContent.findViewById(R.id.rl_edit);
        btnEdit = mContent.findViewById(R.id.linear_edit);
        layoutSelAll = mContent.findViewById(R.id.rl_select_all);
        btnCancel = mContent.findViewById(R.id.tv_cancel);
        btnSelAll = mContent.findViewById(R.id.tv_select_all);
        rvPresetList = mContent.findViewById(R.id.use_preset_point_list);
        btnSure = mContent.findViewById(R.id.use_preset_point_sure_btn);
        btnDelete = mContent.findViewById(R.id.btn_delete);
    }

    @Override
    protected void initData() {
        btnSure.setOnClickListener(v -> usePreset());
        btnDelete.setOnClickListener(v -> showDelDialog());
        btnEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Edit mode hides the sure button and the edit row and shows select-all and
                // delete; after setIsEdit(true) the adapter toggles items without firing the
                // select callback.
                layoutEdit.setVisibility(View.GONE);
                layoutSelAll.setVisibility(View.VISIBLE);
                btnDelete.setVisibility(View.VISIBLE);
                btnSure.setVisibility(View.GONE);
                mAdapter.setIsEdit(true);
            }
        });
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clears every select flag before turning edit mode off, so no multi-selection
                // carries over into single-select mode.
                layoutEdit.setVisibility(View.VISIBLE);
                layoutSelAll.setVisibility(View.GONE);
                btnDelete.setVisibility(View.GONE);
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
        // Creates mList and mAdapter, which the edit, cancel and select-all handlers above use
        // when they are clicked.
        initRecyclerView();

        PresetEditWrapper wrapper = new PresetEditWrapper(etInput);
        wrapper.setOnBackClickListener(() -> {

        });
    }

    protected void initRecyclerView() {
        // Passed to the adapter by reference, so this class and the adapter share one list.
        mList = PresetHelper.getPresetList(mContext, mDid);
        rvPresetList.setLayoutManager(new GridLayoutManager(mContext, 3));
        mAdapter = new FourLivePtzPresetPointListAdapter(mContext, mList);
        mAdapter.setOnItemActionListener(new PtzPresetPointListAdapter.OnItemActionListener() {
            @Override
            public void onItemSelect(PtzPresetPoint point) {
                // The adapter calls this only outside edit mode; putting the point's position in
                // the field makes the sure button recall the tapped preset.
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

    private void showDeleteDialog(final PtzPresetPoint point) {
        // Confirmation dialog titled with the point's name; only OK goes on to delete.
        WifiCustomDialog.Builder builder = new WifiCustomDialog.Builder(mContext);
        builder.setTitle(String.format(mContext.getString(R.string.delete_preset_point_title), point.name));
        builder.hideEdit();
        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                deletePreset(point);
            }
        });
        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.create().show();
    }

    private void showDelDialog() {
        WifiCustomDialog.Builder builder = new WifiCustomDialog.Builder(mContext);
        builder.setTitle(R.string.delete_preset_point);
        builder.hideEdit();
        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // getSelectPoint builds a new list, so deletePreset can remove from mList during
                // this loop without disturbing it; with nothing selected the loop does nothing,
                // but the panel still resets.
                List<PtzPresetPoint> selList = mAdapter.getSelectPoint();
                for (PtzPresetPoint point : selList) {
                    deletePreset(point);
                }
                // Same reset as the cancel handler: normal layout, flags cleared, edit mode off.
                layoutEdit.setVisibility(View.VISIBLE);
                layoutSelAll.setVisibility(View.GONE);
                btnDelete.setVisibility(View.GONE);
                btnCancel.setVisibility(View.VISIBLE);
                btnSure.setVisibility(View.VISIBLE);
                mAdapter.selectAll(false);
                mAdapter.setIsEdit(false);
            }
        });
        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.create().show();
    }

    /**
     * Presets are keyed by position. An incoming point replaces the entry with the same position,
     * or is appended if there is none; for example, adding position 3 when 3 exists swaps in the
     * new object and keeps the count.
     */
    public void addPreset(PtzPresetPoint preset) {
        boolean isHas = false;
        for (int i = 0; i < mList.size(); i++) {
            PtzPresetPoint point = mList.get(i);
            if (point.position == preset.position) {
                isHas = true;
                mList.set(i, preset);
                break;
            }
        }
        if (!isHas) {
            mList.add(preset);
        }
        // Sorts by the points' natural ordering, so appended entries take their sorted place in
        // the grid.
        Collections.sort(mList);
        mAdapter.notifyDataSetChanged();
    }

    private void usePreset() {
        String strNum = etInput.getText().toString();
        // An empty field shows a hint and sends no command.
        if (TextUtils.isEmpty(strNum)) {
            showToast(R.string.hint_input_preset_point);
            return;
        }
        int position = Integer.parseInt(strNum);
        CmdPreset cmd = new CmdPreset(mCmdManager);
        // The number is sent minus one; typing 5 sends 4.
        cmd.putPresetUse(mDid, 1, position - 1, new CmdSaveCallback(mCmdHandler) {
            @Override
            protected void onSaveSuccess(RESPONSESTATUS resp, Intent intent) {
                showToast(R.string.ptz_call_success);
            }

            @Override
            protected void onSaveFailure(RESPONSESTATUS resp, Intent intent) {
                // Runs the base failure handling before showing this toast.
                super.onSaveFailure(resp, intent);
                showToast(R.string.ptz_call_failed);
            }
        });
    }

    private void deletePreset(PtzPresetPoint preset) {
        // Removes the snapshot file, the database row and the camera-side preset, then drops the
        // point from the shared list; the delete command gets no callback, so nothing here reacts
        // to its result.
        MediaManager.delSelectFile(preset.imgUrl);
        db.removePtzDataById(preset.dbid);
        new CmdPreset(mCmdManager).putPresetDelete(mDid, 1, preset.position, null);
        mList.remove(preset);
        mAdapter.notifyDataSetChanged();
    }


}
