/*
 * Drives the preset tab of the NVR PTZ panel: a number field fed by an in-app digit keyboard,
 * set/recall/delete buttons, and a three-column grid of nine snapshot tiles. Each button or tile
 * tap sends a preset command for the current channel through CmdPreset. Each command's callback
 * shows a toast and closes the progress dialog. A successful set captures the current frame as the
 * tile image and stores a database row, and a successful delete removes that file and row.
 * getSceneList rebuilds the nine tiles from the database, and an edit mode lets filled tiles be
 * multi-selected for batch deletion.
 */
package com.velleno.p6slite.live.cctv.nvr.controller.ptz;

import android.content.Intent;
import android.graphics.Bitmap;
import android.text.InputType;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.welteren.gcd10000.core.device.custom.Monitor;
import com.velleno.p6slite.R;
import com.velleno.p6slite.cmd.callback.CmdSaveCallback;
import com.velleno.p6slite.cmd.ptz.CmdPreset;
import com.velleno.p6slite.database.DatabaseManager;
import com.velleno.p6slite.live.cctv.controller.ptz.BaseCCTVLivePtz;
import com.velleno.p6slite.live.cctv.controller.ptz.KeyBoardAdapter;
import com.velleno.p6slite.live.cctv.nvr.controller.adapter.CCTVNVRPtzSceneListAdapter;
import com.velleno.p6slite.live.view.EasyCCTVNvrMonitorView;
import com.velleno.p6slite.model.ptz.PtzPresetPoint;
import com.velleno.p6slite.model.xmlconfig.RESPONSESTATUS;
import com.velleno.p6slite.utils.MediaManager;
import com.velleno.p6slite.utils.SharedPreferenceUtil;
import com.velleno.p6slite.utils.UIUtils;
import com.velleno.p6slite.view.WifiCustomDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * mContext, mDid, mCmdManager, findViewById and the dialog and toast helpers are not declared here
 * and come from BaseCCTVLivePtz or its ancestors.
 */
public class CCTVNVRLivePreset extends BaseCCTVLivePtz {
    private View layout;
    private EasyCCTVNvrMonitorView nvrMonitorView;
    private TextView tvTabPreset;
    private View line_preset;
    private CCTVNVRLiveDirectionOnMonitor mLiveDirectionOnMonitor;
    private EditText edtPreset;
    private ImageView btnSet;
    private ImageView btnUse;
    private ImageView btnDel;
    private RecyclerView rvKeyBoard;
    private KeyBoardAdapter adapter;
    public DatabaseManager db;
    private RecyclerView rvPreset;
    private CCTVNVRPtzSceneListAdapter sceneListAdapter;
    /**
     * Every preset row read from the database for the current account, device and channel,
     * including any whose position falls outside the grid.
     */
    private List<PtzPresetPoint> allSceneList = new ArrayList<>();
    /**
     * After getSceneList it holds nine entries, one per grid tile at indices 0 to 8; an entry with
     * no imgUrl marks a free slot.
     */
    private List<PtzPresetPoint> sceneList = new ArrayList<>();
    /**
     * Logged-in user name, reread from SharedPreferences on each list refresh and written into new
     * preset rows.
     */
    private String account;
    private TextView tvEdit;
    private View layoutEdit;
    private TextView tvSelectAll;
    private TextView tvDelete;
    private boolean isEdit = false; // 是否是编辑模式

    public CCTVNVRLivePreset(View mRootView) {
        super(mRootView);
    }

    @Override
    protected void initView() {
        db = new DatabaseManager(mContext);
        tvTabPreset = (TextView) findViewById(R.id.tv_tab_preset);
        line_preset = findViewById(R.id.line_preset);
        tvEdit = (TextView) findViewById(R.id.tv_eidt);
        layoutEdit = findViewById(R.id.layout_edit_ptz);
        tvSelectAll = (TextView) findViewById(R.id.tv_ptz_select_all);
        tvDelete = (TextView) findViewById(R.id.tv_ptz_delete);
        nvrMonitorView = (EasyCCTVNvrMonitorView) findViewById(R.id.live_monitor_view);
        layout = findViewById(R.id.cl_point);
        rvPreset = (RecyclerView) findViewById(R.id.rcv_preset);
        edtPreset = (EditText) findViewById(R.id.et_ptz_point);
        // TYPE_NULL keeps the system soft keyboard from opening, so digits come only from the
        // in-app keyboard grid.
        edtPreset.setInputType(InputType.TYPE_NULL);
        btnSet = (ImageView) findViewById(R.id.tv_ptz_point_setting);
        btnUse = (ImageView) findViewById(R.id.tv_ptz_point_use);
        btnDel = (ImageView) findViewById(R.id.tv_ptz_point_delete);
        mLiveDirectionOnMonitor = new CCTVNVRLiveDirectionOnMonitor(mRootView);
        mLiveDirectionOnMonitor.init();
        rvKeyBoard = (RecyclerView) findViewById(R.id.rv_key_board);
        adapter = new KeyBoardAdapter(mContext);
        adapter.setOnKeyBoardListener(new KeyBoardAdapter.OnKeyBoardListener() {
            @Override
            public void onBack() {
                rvKeyBoard.setVisibility(View.GONE);
            }

            @Override
            public void onKeyBoardListener(String name) {
                // Appends the tapped key's text at the end of the field, whatever the cursor
                // position.
                edtPreset.getText().append(name);
            }

            @Override
            public void onDelete() {
                // Guards backspace on an empty field, where deleting from length minus one would
                // use index -1.
                if (edtPreset.getText().length() <= 0) {
                    return;
                }
                edtPreset.getText().delete(edtPreset.getText().length() - 1, edtPreset.getText().length());
            }
        });

        rvKeyBoard.setLayoutManager(new GridLayoutManager(mContext, 3));
        rvKeyBoard.setAdapter(adapter);
        adapter.initList();
        // Showing the keyboard on ACTION_DOWN and returning false lets the EditText still process
        // the touch for focus and cursor.
        edtPreset.setOnTouchListener((v, event) -> {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                rvKeyBoard.setVisibility(View.VISIBLE);
            }
            return false;
        });
    }

    @Override
    public void initData() {
        // The field holds a 1-based preset number but addScene takes a 0-based slot, so typing 3
        // stores slot 2; an invalid entry gives -1 - 1 = -2 and addScene returns early.
        btnSet.setOnClickListener(v -> addScene(getPreset() - 1));

        // goToScene and deleteScenes take the 1-based number as is and subtract one themselves.
        btnUse.setOnClickListener(v -> goToScene(getPreset()));

        btnDel.setOnClickListener(v -> showDeleteDialog());

        sceneListAdapter = new CCTVNVRPtzSceneListAdapter(mContext, sceneList);

        sceneListAdapter.setListener(((view, presetPoint, position) -> {
            // Mirrors the tapped tile into the number field as position + 1, so the buttons then
            // act on that tile.
            edtPreset.setText(String.valueOf(position + 1));
            // An empty tile is saved at once from the current view; a filled tile toggles
            // selection in edit mode and is recalled otherwise.
            if (presetPoint == null || TextUtils.isEmpty(presetPoint.imgUrl)) {
                addScene(position);
            } else {
                if (isEdit) {
                    presetPoint.select = !presetPoint.select;
                    sceneList.set(position, presetPoint);
                    sceneListAdapter.notifyItemChanged(position);
                } else {
                    goToScene(position + 1);
                }
            }
        }));

        tvSelectAll.setOnClickListener(v -> {
            tvSelectAll.setSelected(!tvSelectAll.isSelected());
            for (int i = 0; i < sceneList.size(); i++) {
                PtzPresetPoint presetPoint = sceneList.get(i);
                // Only tiles that hold a snapshot are selectable, so empty slots keep their flag.
                if (!TextUtils.isEmpty(presetPoint.imgUrl)) {
                    presetPoint.select = tvSelectAll.isSelected();
                }
            }
            sceneListAdapter.setList(sceneList);
        });

        // 删除选中预置点
        tvDelete.setOnClickListener(v -> showDeleteSelectDialog());

        rvPreset.setLayoutManager(new GridLayoutManager(mContext, 3));
        rvPreset.setAdapter(sceneListAdapter);

        tvEdit.setOnClickListener(v -> {
            // Leaving edit mode restores the title label, its color and the edit icon and hides
            // the select-all/delete bar; entering does the opposite.
            if (isEdit) {
                tvEdit.setText(R.string.nvr_preset_title);
                tvEdit.setTextColor(mContext.getResources().getColor(R.color.color_passenger_flow_tv));
                tvEdit.setCompoundDrawablesWithIntrinsicBounds(null, null, mContext.getResources().getDrawable(R.mipmap.preview_edit), null);
                isEdit = false;
                UIUtils.setVisibility(layoutEdit, false);
            } else {
                tvEdit.setText(R.string.nvr_preset_edit);
                tvEdit.setTextColor(mContext.getResources().getColor(R.color.toolbar_view_landscape_bg));
                tvEdit.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                isEdit = true;
                UIUtils.setVisibility(layoutEdit, true);
            }
            // Keeps the adapter's mode in step with isEdit after each toggle.
            sceneListAdapter.setEdit(isEdit);
        });

        // Loads the tiles only after sceneListAdapter exists, since getSceneList hands the list to
        // it.
        updateMonitor();
    }

    /**
     * Called at the end of initData and by CCTVNVRPtz.updateMonitor; reloads the grid for whatever
     * channel the monitor view currently shows.
     */
    public void updateMonitor() {
        getSceneList();
    }

    /**
     * 查询预置点列表
     */
    private void getSceneList() {
        // Clears any number left over from the previous list.
        edtPreset.setText("");
        sceneList.clear();
        // Placeholders first, so a slot with no stored row still has an object for clicks and
        // later set operations to fill.
        for (int i = 0; i < 9; i++) {
            sceneList.add(new PtzPresetPoint());
        }
        account = SharedPreferenceUtil.getString(mContext, "username");
        // 查询当前通道对应的预置点列表
        allSceneList = db.getPtzListByChannel(account, mDid, nvrMonitorView.getCurChannel() + 1);
        // Rows carry the 1-based channel used in addScene and are placed by position, so a row
        // with position 4 fills the fifth tile; rows outside 0 to 8 are not shown.
        for (PtzPresetPoint presetPoint : allSceneList) {
            if (presetPoint.position >= 0 && presetPoint.position < 9) {
                sceneList.set(presetPoint.position, presetPoint);
            }
        }
        sceneListAdapter.setList(sceneList);
    }

    /**
     * 删除确认弹框
     */
    private void showDeleteDialog() {
        // getPreset shows the hint toast and returns -1 for an empty or out-of-range entry, so no
        // dialog opens then.
        final int position = getPreset();
        if (position < 1) {
            return;
        }
        WifiCustomDialog.Builder builder = new WifiCustomDialog.Builder(mContext);
        builder.setTitle(mContext.getString(R.string.delete_preset_point));
        builder.hideEdit();
        builder.setPositiveButton(R.string.ok, (dialog, which) -> {
            dialog.dismiss();
            // Passes the 1-based number; the one-argument deleteScenes shows the progress dialog
            // itself.
            deleteScenes(position);
        });
        builder.setNegativeButton(R.string.cancel, (dialog, which) -> dialog.dismiss());
        builder.create().show();
    }

    private void showDeleteSelectDialog() {
        WifiCustomDialog.Builder builder = new WifiCustomDialog.Builder(mContext);
        builder.setTitle(mContext.getString(R.string.delete_preset_point));
        builder.hideEdit();
        builder.setPositiveButton(R.string.ok, (dialog, which) -> {
            dialog.dismiss();
            // Each selected tile gets its own delete command with number i + 1; the progress
            // dialog is shown before each send and each callback dismisses it.
            for (int i = 0; i < sceneList.size(); i++) {
                PtzPresetPoint presetPoint = sceneList.get(i);
                if (presetPoint.select) {
                    showCommonDialog();
                    deleteScenes(i + 1, false);
                }
            }
        });
        builder.setNegativeButton(R.string.cancel, (dialog, which) -> dialog.dismiss());
        builder.create().show();
    }

    @Override
    public void showUi(int currentTab) {
        // Highlights the preset tab label and its underline, and shows the direction overlay on
        // the monitor while this tab is active.
        layout.setVisibility(View.VISIBLE);
        tvTabPreset.setTextColor(mContext.getResources().getColor(R.color.toolbar_view_landscape_bg));
        line_preset.setVisibility(View.VISIBLE);
        if (mLiveDirectionOnMonitor != null) {
            mLiveDirectionOnMonitor.show(true);
        }
    }

    @Override
    public void hideUi() {
        layout.setVisibility(View.GONE);
        // Also hides the in-app keyboard so it is not left open when another tab takes over or the
        // panel closes.
        rvKeyBoard.setVisibility(View.GONE);
        tvTabPreset.setTextColor(mContext.getResources().getColor(R.color.color_passenger_flow_tv));
        line_preset.setVisibility(View.GONE);
        if (mLiveDirectionOnMonitor != null) {
            mLiveDirectionOnMonitor.show(false);
        }
    }

    /**
     * 设置场景
     */
    private void addScene(int position) {
        // position is the 0-based slot; the -2 produced from an invalid entry ends here.
        if (position < 0) {
            return;
        }
        showCommonDialog();
        CmdPreset setPreset = new CmdPreset(mCmdManager);
        // The device receives the 1-based channel and the 0-based slot.
        setPreset.putPresetSet(mDid, nvrMonitorView.getCurChannel() + 1, position, new CmdSaveCallback() {
            @Override
            protected void onSaveSuccess(RESPONSESTATUS responsestatus, Intent data) {
                showToast(R.string.ptz_set_success);
                dismissCommonDialog();
                // The snapshot is built from the current monitor's YUV frame and size and saved as
                // a file whose path becomes the tile image.
                Bitmap bitmap = Monitor.convertBitmap(nvrMonitorView.getCurMonitor().m_yuvDatas, nvrMonitorView.getCurMonitor().m_width, nvrMonitorView.getCurMonitor().m_height);
                String path = MediaManager.saveScreenPresetPoint(mContext, mDid, nvrMonitorView.getCurChannel(), position, bitmap);
                // 分别放到 1~9 的位置 有预置点都要---
                if (position <= 8) {
                    // Only slots 0 to 8 have a tile; a preset set from a higher number, say 12
                    // giving slot 11, is stored on the device and its snapshot file is written,
                    // but no tile or database row is updated.
                    PtzPresetPoint point = sceneList.get(position);
                    point.imgUrl = path;
                    point.did = mDid;
                    // The display name appends the 0-based slot to the localized preset label.
                    point.name = mContext.getString(R.string.preset_point) + position;
                    point.account = account;
                    point.position = position;// 这个可能不对------
                    point.channel = nvrMonitorView.getCurChannel() + 1;
                    // The returned id is kept so deleteScenes can remove exactly this row.
                    point.dbid = db.addPtzData(point);
                    sceneListAdapter.notifyItemChanged(position);
                }
            }

            @Override
            protected void onSaveFailure(RESPONSESTATUS responsestatus, Intent data) {
                // Two specific device status codes get the low-battery message; any other failure
                // gets the generic one.
                if ("-1859583998".equals(responsestatus.statusCode) || "-1859583997".equals(responsestatus.statusCode)) {
                    showToast(R.string.device_battery_level_is_too_low_ptz);
                } else {
                    showToast(R.string.ptz_set_failed);
                }
                dismissCommonDialog();
            }
        });
    }

    /**
     * 获取传入的预置点编号
     */
    private int getPreset() {
        // Returns the 1-based preset number typed in the field, or -1 after a hint toast when it
        // is empty or outside 1 to 256.
        String preset = edtPreset.getText().toString();
        if (TextUtils.isEmpty(preset)) {
            showToast(R.string.input_preset_point_num_tips);
            return -1;
        }
        int nPreset = Integer.parseInt(preset);
        if (nPreset < 1 || nPreset > 256) {
            showToast(R.string.input_preset_point_num_tips);
            return -1;
        }
        return nPreset;
    }

    /**
     * 有可能是删除小于9的预置点位，在删除 sql 的时候需要处理一下
     */
    private void deleteScenes(int position) {
        // Single delete from the delete button, with the progress dialog; the batch path passes
        // false and shows the dialog itself.
        deleteScenes(position, true);
    }

    /**
     * 删除预置点
     */
    private void deleteScenes(final int position, boolean showDialog) {
        if (position < 1) {
            return;
        }
        if (showDialog) {
            showCommonDialog();
        }
        CmdPreset deletePreset = new CmdPreset(mCmdManager);
        // The device is addressed with position - 1, so number 5 deletes slot index 4.
        deletePreset.putPresetDelete(mDid, nvrMonitorView.getCurChannel() + 1, position - 1, new CmdSaveCallback() {
            @Override
            protected void onSaveSuccess(RESPONSESTATUS responsestatus, Intent data) {
                showToast(R.string.share_delete_success);
                dismissCommonDialog();
                // Numbers 1 to 9 map to a tile: its snapshot file and database row are removed
                // when the tile has an image, and the slot becomes an empty placeholder.
                if (position <= 9) {
                    PtzPresetPoint point = sceneList.get(position - 1);
                    if (!TextUtils.isEmpty(point.imgUrl)) {
                        MediaManager.delSelectFile(point.imgUrl);
                        db.removePtzDataById(point.dbid);
                    }
                    edtPreset.setText("");
                    sceneList.set(position - 1, new PtzPresetPoint());
                    sceneListAdapter.notifyItemChanged(position - 1);
                }
            }

            @Override
            protected void onSaveFailure(RESPONSESTATUS responsestatus, Intent data) {
                if ("-1859583998".equals(responsestatus.statusCode) || "-1859583997".equals(responsestatus.statusCode)) {
                    showToast(R.string.device_battery_level_is_too_low_ptz);
                } else {
                    showToast(R.string.delete_failed);
                }
                dismissCommonDialog();
            }
        });
    }

    /**
     * 调用场景
     */
    private void goToScene(final int position) {
        if (position < 1) {
            return;
        }
        showCommonDialog();
        CmdPreset usePreset = new CmdPreset(mCmdManager);
        // Recall sends position - 1, so tapping tile 1 or typing 1 recalls slot 0.
        usePreset.putPresetUse(mDid, nvrMonitorView.getCurChannel() + 1, position - 1, new CmdSaveCallback() {
            @Override
            protected void onSaveSuccess(RESPONSESTATUS responsestatus, Intent data) {
                showToast(R.string.ptz_call_success);
                dismissCommonDialog();
            }

            @Override
            protected void onSaveFailure(RESPONSESTATUS responsestatus, Intent data) {
                if ("-1859583998".equals(responsestatus.statusCode) || "-1859583997".equals(responsestatus.statusCode)) {
                    showToast(R.string.device_battery_level_is_too_low_ptz);
                } else {
                    showToast(R.string.ptz_call_failed);
                }
                dismissCommonDialog();
            }
        });
    }
}
