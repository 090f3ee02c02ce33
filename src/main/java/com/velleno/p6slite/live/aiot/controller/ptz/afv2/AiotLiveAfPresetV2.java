/*
 * Drives the preset-point panel of a PTZ camera live view: a three-column grid of nine slots built
 * from locally stored preset rows. Tapping an empty slot stores a preset on the device, and
 * tapping a filled one recalls it. Every device command goes through CmdPreset, CmdWatch or
 * CmdCruise with a CmdSaveCallback, and the host callback's progress dialog is shown before
 * sending and dismissed on both outcomes. The watch slot is persisted per device in shared
 * preferences as a 0-based index and mirrored into the adapter. Edit mode swaps layouts, hides the
 * bottom bars while remembering their visibility, and offers multi-delete and watch set/cancel;
 * showUi and hideUi both end by leaving edit mode.
 */
package com.velleno.p6slite.live.aiot.controller.ptz.afv2;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.velleno.p6slite.R;
import com.velleno.p6slite.cmd.callback.CmdSaveCallback;
import com.velleno.p6slite.cmd.ptz.CmdCruise;
import com.velleno.p6slite.cmd.ptz.CmdPreset;
import com.velleno.p6slite.cmd.ptz.CmdWatch;
import com.velleno.p6slite.database.DatabaseManager;
import com.velleno.p6slite.live.cctv.controller.ptz.CCTVPtzSceneListAdapter;
import com.velleno.p6slite.live.helper.PtzHelper;
import com.velleno.p6slite.model.ptz.PtzPresetPoint;
import com.velleno.p6slite.model.xmlconfig.RESPONSESTATUS;
import com.velleno.p6slite.utils.MediaManager;
import com.velleno.p6slite.utils.SharedPreferenceUtil;
import com.velleno.p6slite.utils.UIUtils;
import com.velleno.p6slite.view.WifiCustomDialog;

import java.util.ArrayList;
import java.util.List;

public class AiotLiveAfPresetV2 extends BaseAiotLivePtzV2 {

    /**
     * Nested controller built in initView on the same root view and given the same callback;
     * showUi and hideUi forward to it.
     */
    private AiotLiveAfPresetControllerV2 afh4WPresetController;

    private TextView tvSetGuard, tvDeleteGuard;
    private TextView tvOpenCruise, tvCloseCruise;
    private TextView tvTabPreset;
    private View linePreset;
    private RecyclerView rcvPreset;
    private EditText edtPreset;
    /**
     * Wraps sceneList itself, so in-place edits to its entries appear after notifyItemChanged
     * without a new list.
     */
    private CCTVPtzSceneListAdapter adapter;
    // 数据库操作类
    public DatabaseManager db;

    private View layoutPreset;
    /**
     * Visibility of layoutPreset recorded when edit mode starts; restored on exit only if edit
     * mode was what hid it.
     */
    private int layoutPresetVisibility = View.GONE;
    /**
     * Rows loaded for this account, device and channel 1; updatePresetUI keeps it in step with
     * database inserts and deletes.
     */
    private List<PtzPresetPoint> allSceneList = new ArrayList<>();// 数据库场景点
    /**
     * Always nine entries indexed by slot position; slots with no stored row hold empty
     * PtzPresetPoint placeholders.
     */
    private List<PtzPresetPoint> sceneList = new ArrayList<>();//需要显示的场景点
    private String account;
    /**
     * Bottom bar visibility saved on entering edit mode; the captured flag below stops the default
     * GONE from being applied before any capture happened.
     */
    private int layoutPtzBottomVisibility = View.GONE;
    private boolean layoutPtzBottomVisibilityCaptured = false;
    /**
     * Set in showUi from device capability; decides whether the watch set/cancel bar appears while
     * editing.
     */
    private boolean enableWatch = false;//是否支持守望位

    /**
     * 是否处于编辑模式(删除等管理预置点)
     */
    private boolean editMode = false;
    private View clPoint;
    private View clPointEdit;
    private View layoutPtzBottom;
    private View layoutPtzEditBottom;
    private View btnWatchSet;
    private View btnWatchCancel;
    private View tvSelectAll;
    private View tvDeleteSelected;
    private View tvExitEdit;
    private ImageView btnDel;

    /**
     * Together with the next flag, lets exiting edit mode restore layoutPreset only when entering
     * it actually hid a visible panel; hideUi clears both.
     */
    private boolean layoutPresetVisibilityCaptured = false;
    private boolean layoutPresetHiddenByEditMode = false;

    public AiotLiveAfPresetV2(View view) {
        super(view);
    }

    public AiotLiveAfPresetControllerV2 getAfh4WPresetController() {
        return afh4WPresetController;
    }

    public void setAfh4WPresetController(AiotLiveAfPresetControllerV2 afh4WPresetController) {
        this.afh4WPresetController = afh4WPresetController;
    }

    @Override
    protected void initView() {
        super.initView();
        // 数据库管理
        db = new DatabaseManager(mContext);

        layoutPreset = findViewById(R.id.layout_preset_bottom);

        tvSetGuard = findViewById(R.id.tv_set_gruad);
        tvDeleteGuard = findViewById(R.id.tv_delete_gruad);
        tvOpenCruise = findViewById(R.id.tv_open_cruise_not_af);
        tvCloseCruise = findViewById(R.id.tv_close_cruise_not_af);

        tvTabPreset = findViewById(R.id.tv_tab_preset);
        linePreset = findViewById(R.id.line_preset);
        rcvPreset = findViewById(R.id.rc_cruise);
        edtPreset = findViewById(R.id.et_ptz_point);

        // The callback is set before init so the controller has it during initialisation.
        afh4WPresetController = new AiotLiveAfPresetControllerV2(mRootView);
        afh4WPresetController.setCallback(callback);
        afh4WPresetController.init();

        // 默认隐藏守望按钮，在 showUi 中按能力显示
        if (tvSetGuard != null) {
            tvSetGuard.setVisibility(View.GONE);
        }
        if (tvDeleteGuard != null) {
            tvDeleteGuard.setVisibility(View.GONE);
        }

        initEditModeViews();
    }

    private void initEditModeViews() {
        clPoint = findViewById(R.id.cl_point);
        clPointEdit = findViewById(R.id.cl_point_edit);
        layoutPtzBottom = findViewById(R.id.layout_ptz_bottom);
        layoutPtzEditBottom = findViewById(R.id.layout_ptz_edit_bottom);
        btnWatchSet = findViewById(R.id.layout_watch_set);
        btnWatchCancel = findViewById(R.id.layout_watch_cancel);
        tvSelectAll = findViewById(R.id.tv_ptz_select_all);
        tvDeleteSelected = findViewById(R.id.tv_ptz_delete_selected);
        tvExitEdit = findViewById(R.id.tv_ptz_exit_edit);
        btnDel = findViewById(R.id.tv_ptz_point_delete);
    }

    @Override
    protected void initData() {
        super.initData();
        initListener();
        initEditModeListener();
        // getSceneList uses db, created in initView, so initView must have run before this.
        getSceneList();
        // Three columns over nine slots gives a 3 by 3 grid.
        rcvPreset.setLayoutManager(new GridLayoutManager(mContext, 3));
        adapter = new CCTVPtzSceneListAdapter(mContext, sceneList);
        // The edit box shows the 1-based slot number while commands get the 0-based position; an
        // empty imgUrl means no saved snapshot, so the slot counts as unset. Example: tapping the
        // fourth cell writes "4" and sends putPresetSet or putPresetUse with 3.
        adapter.setListener((v, point, position) -> {
            edtPreset.setText(String.valueOf(position + 1));
            if (point == null || TextUtils.isEmpty(point.imgUrl)) {
                addScene(position);
            } else {
                goToScene(position);
            }
        });
        rcvPreset.setAdapter(adapter);
        // Shows the stored watch marker from the start, before any showUi.
        adapter.setWatchPosition(getLocalWatchPosition());
    }

    private void initEditModeListener() {
        if (tvExitEdit != null) {
            tvExitEdit.setOnClickListener(v -> exitEditMode());
        }
        if (tvSelectAll != null) {
            tvSelectAll.setOnClickListener(v -> {
                if (adapter != null) {
                    adapter.toggleSelectAll();
                }
            });
        }
        if (tvDeleteSelected != null) {
            tvDeleteSelected.setOnClickListener(v -> {
                if (adapter == null) {
                    return;
                }
                // Empty selection only shows a hint; nothing is sent.
                List<Integer> selected = adapter.getSelectedPositions();
                if (selected == null || selected.isEmpty()) {
                    showToast(R.string.error_nursing_1);
                    return;
                }
                showDeleteSelectedDialog(selected);
            });
        }
        if (btnWatchSet != null) {
            btnWatchSet.setOnClickListener(v -> {
                if (adapter == null) {
                    return;
                }
                List<Integer> selected = adapter.getSelectedPositions();
                if (selected == null || selected.isEmpty()) {
                    return;
                }
                // Watch accepts exactly one slot; more than one shows a hint and sends nothing.
                if (selected.size() > 1) {
                    showToast(R.string.error_nursing_2);
                    return;
                }
                final int targetPosition = selected.get(0);
                // The watch command is 1-based while the stored position stays 0-based: selecting
                // position 2 sends 3 and stores 2.
                final int watchPresetIndex = targetPosition + 1;
                edtPreset.setText(String.valueOf(watchPresetIndex));
                // Local marker and adapter change only in the success callback, so a failed
                // command leaves the old marker shown.
                startWatch(watchPresetIndex, () -> {
                    setLocalWatchPosition(targetPosition);
                    if (adapter != null) {
                        adapter.setWatchPosition(targetPosition);
                    }
                });
            });
        }
        if (btnWatchCancel != null) {
            btnWatchCancel.setOnClickListener(v -> {
                // Uses the stored slot, not the edit box; with nothing stored (-1) no command is
                // sent.
                final int watchPosition = getLocalWatchPosition();
                if (watchPosition < 0) {
                    return;
                }
                final int watchPresetIndex = watchPosition + 1;
                stopWatch(watchPresetIndex, () -> {
                    setLocalWatchPosition(-1);
                    if (adapter != null) {
                        adapter.setWatchPosition(-1);
                    }
                });
            });
        }
    }

    private void updateDeleteButton() {
        if (btnDel == null) {
            return;
        }
        // Only non-AF devices get the edit icon and a way into edit mode; for AF devices btnDel is
        // left untouched.
        if (!PtzHelper.isAfPtz(mPtzDevCap)) {
            btnDel.setImageResource(R.drawable.cctv_ptz_edit);
            btnDel.setOnClickListener(v -> enterEditMode());
        }
    }

    public void enterEditMode() {
        setEditMode(true);
    }

    public void exitEditMode() {
        setEditMode(false);
    }

    private void setEditMode(boolean enable) {
        // The early return makes repeat calls no-ops, so showUi and hideUi can call exitEditMode
        // without restoring stale visibility.
        if (editMode == enable) {
            return;
        }
        editMode = enable;
        if (clPoint != null) {
            clPoint.setVisibility(enable ? View.GONE : View.VISIBLE);
        }
        if (clPointEdit != null) {
            clPointEdit.setVisibility(enable ? View.VISIBLE : View.GONE);
        }
        // Clearing the box on exit stops a slot number typed or filled during editing from being
        // reused by the guard buttons.
        if (!enable && edtPreset != null) {
            edtPreset.setText("");
        }
        if (layoutPtzBottom != null) {
            if (enable) {
                // Captured before hiding, so exit restores whatever state the bar had, visible or
                // not.
                layoutPtzBottomVisibility = layoutPtzBottom.getVisibility();
                layoutPtzBottomVisibilityCaptured = true;
                layoutPtzBottom.setVisibility(View.GONE);
            } else if (layoutPtzBottomVisibilityCaptured) {
                layoutPtzBottom.setVisibility(layoutPtzBottomVisibility);
            }
        }
        if (layoutPtzEditBottom != null) {
            // The watch bar appears only while editing and only when showUi found watch support.
            layoutPtzEditBottom.setVisibility(enable && enableWatch ? View.VISIBLE : View.GONE);
        }
        if (adapter != null) {
            adapter.setEditMode(enable);
            if (enable) {
                // Reloads the marker from preferences on entry so it matches the last successful
                // watch change.
                refreshWatchFromLocal();
            }
        }
        if (layoutPreset != null) {
            if (enable) {
                layoutPresetVisibility = layoutPreset.getVisibility();
                layoutPresetVisibilityCaptured = true;
                // If the panel was already GONE, exit must not make it visible, hence the separate
                // hidden-by-edit flag.
                if (layoutPresetVisibility != View.GONE) {
                    layoutPreset.setVisibility(View.GONE);
                    layoutPresetHiddenByEditMode = true;
                } else {
                    layoutPresetHiddenByEditMode = false;
                }
            } else {
                // After hideUi the flags are false, so the exitEditMode it calls leaves the panel
                // hidden.
                if (layoutPresetHiddenByEditMode && layoutPresetVisibilityCaptured) {
                    layoutPreset.setVisibility(layoutPresetVisibility);
                }
                layoutPresetHiddenByEditMode = false;
            }
        }
    }

    private void showDeleteSelectedDialog(final List<Integer> selected) {
        WifiCustomDialog.Builder builder = new WifiCustomDialog.Builder(mContext);
        builder.setTitle(mContext.getString(R.string.delete_preset_point));
        builder.hideEdit();
        builder.setPositiveButton(R.string.ok, (dialog, which) -> {
            dialog.dismiss();
            if (callback != null) {
                callback.showDialog();
            }
            // The watch marker is cleared before any delete result arrives, so it is dropped even
            // if deleting that slot fails.
            final int watchPosition = getLocalWatchPosition();
            if (watchPosition >= 0 && selected.contains(watchPosition)) {
                setLocalWatchPosition(-1);
                if (adapter != null) {
                    adapter.setWatchPosition(-1);
                }
            }
            // A one-element array lets the anonymous callbacks below record success, since
            // captured locals must be effectively final.
            final boolean[] anySuccess = new boolean[]{false};
            // Works on a copy, so later changes to the adapter's selection list don't affect the
            // sequence.
            deletePresetByPositions(new ArrayList<>(selected), 0, anySuccess);
        });
        builder.setNegativeButton(R.string.cancel, (dialog, which) -> dialog.dismiss());
        builder.create().show();
    }

    /**
     * Deletes one position per call and starts the next from the command callback, so commands run
     * strictly one after another. When index reaches the end it dismisses the dialog, reports
     * success if at least one delete worked, and leaves edit mode. Example: [0, 4] deletes 0, then
     * 4, then index 2 ends the chain; an empty list ends at once with the failure message.
     */
    private void deletePresetByPositions(final List<Integer> positions, final int index, final boolean[] anySuccess) {
        if (positions == null || positions.isEmpty() || index >= positions.size()) {
            if (callback != null) {
                callback.dismissDialog();
            }
            if (anySuccess != null && anySuccess.length > 0 && anySuccess[0]) {
                showToast(R.string.share_delete_success);
            } else {
                showToast(R.string.delete_failed);
            }
            exitEditMode();
            return;
        }
        final int position = positions.get(index);
        new CmdPreset(mCmdManager).putPresetDelete(mDid, 1, position, new CmdSaveCallback() {
            @Override
            protected void onSaveSuccess(RESPONSESTATUS responseStatus, Intent bundle) {
                if (anySuccess != null && anySuccess.length > 0) {
                    anySuccess[0] = true;
                }
                // An empty url makes updatePresetUI delete the row and its snapshot file and blank
                // the grid cell.
                updatePresetUI(position, "");
                deletePresetByPositions(positions, index + 1, anySuccess);
            }

            @Override
            protected void onSaveFailure(RESPONSESTATUS responseStatus, Intent bundle) {
                // A failed position is skipped and the chain continues with the rest.
                deletePresetByPositions(positions, index + 1, anySuccess);
            }
        });
    }

    private void goToScene(int point) {
        if (callback != null) {
            callback.showDialog();
        }
        new CmdPreset(mCmdManager).putPresetUse(mDid, 1, point, new CmdSaveCallback(mCmdHandler) {
            @Override
            protected void onSaveSuccess(RESPONSESTATUS responseStatus, Intent bundle) {
                showToast(R.string.ptz_call_success);
                if (callback != null) {
                    callback.dismissDialog();
                }
            }

            @Override
            protected void onSaveFailure(RESPONSESTATUS responseStatus, Intent bundle) {
                // These two status codes select the low-battery message; any other failure shows
                // the generic call-failed text.
                if ("-1859583998".equals(responseStatus.statusCode) || "-1859583997".equals(responseStatus.statusCode)) {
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

    private void addScene(int point) {
        if (callback != null) {
            callback.showDialog();
        }
        new CmdPreset(mCmdManager).putPresetSet(mDid, 1, point, new CmdSaveCallback() {
            @Override
            protected void onSaveSuccess(RESPONSESTATUS responseStatus, Intent bundle) {
                showToast(R.string.ptz_set_success);
                if (callback != null) {
                    callback.dismissDialog();
                    // The host is told the 0-based slot after the dialog closes; the cell image
                    // here is unchanged until updatePresetUI gets a url.
                    callback.onAddPreset(point);
                }
            }

            @Override
            protected void onSaveFailure(RESPONSESTATUS responseStatus, Intent bundle) {
                if ("-1859583998".equals(responseStatus.statusCode) || "-1859583997".equals(responseStatus.statusCode)) {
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

    private void initListener() {
        tvTabPreset.setOnClickListener(v -> {
            if (callback != null) {
                callback.onAfPtzChange(3);
            }
        });

        /**
         * 设置守望按钮，使用 startWatch 指令
         */
        tvSetGuard.setOnClickListener(v -> {
            // Guard buttons take the slot number from the edit box, the 1-based value that grid
            // taps write there.
            String strPoint = edtPreset.getText().toString();
            if (TextUtils.isEmpty(strPoint)) {
                showToast(R.string.ptz_point_tips);
                return;
            }
            final int point = Integer.parseInt(strPoint);
            startWatch(point, () -> {
                // The command is sent for any number, but only 1..9 map to slots 0..8 and are
                // stored; entering 10 sends the command and leaves the marker unchanged.
                if (point < 1 || point > 9) {
                    return;
                }
                final int watchPosition = point - 1;
                setLocalWatchPosition(watchPosition);
                if (adapter != null) {
                    adapter.setWatchPosition(watchPosition);
                }
            });
        });

        /**
         * 删除守望按钮，使用 stopWatch 指令
         */
        tvDeleteGuard.setOnClickListener(v -> {
            String strPoint = edtPreset.getText().toString();
            if (TextUtils.isEmpty(strPoint)) {
                showToast(R.string.ptz_point_tips);
                return;
            }
            final int point = Integer.parseInt(strPoint);
            // On success the marker is cleared whatever number was entered, even one that differs
            // from the stored slot.
            stopWatch(point, () -> {
                setLocalWatchPosition(-1);
                if (adapter != null) {
                    adapter.setWatchPosition(-1);
                }
            });
        });

        tvOpenCruise.setOnClickListener(v -> openCruise());

        tvCloseCruise.setOnClickListener(v -> closeCruise());
    }

    private void openCruise() {
        if (callback != null) {
            callback.showDialog();
        }
        new CmdCruise(mCmdManager).startCruise(mDid, 1, new CmdSaveCallback() {
            @Override
            protected void onSaveSuccess(RESPONSESTATUS responseStatus, Intent bundle) {
                if (callback != null) {
                    callback.dismissDialog();
                }
                showToast(R.string.ptz_set_success);

            }

            @Override
            protected void onSaveFailure(RESPONSESTATUS responseStatus, Intent bundle) {
                // Both cruise handlers call the base failure handling before dismissing the dialog
                // and showing the message.
                super.onSaveFailure(responseStatus, bundle);
                if (callback != null) {
                    callback.dismissDialog();
                }
                showToast(R.string.ptz_set_failed);
            }
        });
    }

    private void closeCruise() {
        if (callback != null) {
            callback.showDialog();
        }
        new CmdCruise(mCmdManager).stopCruise(mDid, 1, new CmdSaveCallback() {
            @Override
            protected void onSaveSuccess(RESPONSESTATUS responseStatus, Intent bundle) {
                if (callback != null) {
                    callback.dismissDialog();
                }
                showToast(R.string.ptz_set_success);
            }

            @Override
            protected void onSaveFailure(RESPONSESTATUS responseStatus, Intent bundle) {
                super.onSaveFailure(responseStatus, bundle);
                if (callback != null) {
                    callback.dismissDialog();
                }
                showToast(R.string.ptz_set_failed);
            }
        });
    }

    /**
     * Convenience form with no follow-up action on success.
     */
    private void startWatch(int point) {
        startWatch(point, null);
    }

    /**
     * onSuccess runs only after a successful reply, after the dialog is dismissed and the toast
     * shown; failures run nothing extra.
     */
    private void startWatch(int point, Runnable onSuccess) {
        if (callback != null) {
            callback.showDialog();
        }
        new CmdWatch(mCmdManager).startWatch(mDid, 1, point, new CmdSaveCallback(mCmdHandler) {
            @Override
            protected void onSaveSuccess(RESPONSESTATUS responseStatus, Intent bundle) {
                if (callback != null) {
                    callback.dismissDialog();
                }
                showToast(R.string.ptz_set_success);
                if (onSuccess != null) {
                    onSuccess.run();
                }
            }

            @Override
            protected void onSaveFailure(RESPONSESTATUS responseStatus, Intent bundle) {
                if (callback != null) {
                    callback.dismissDialog();
                }
                showToast(R.string.ptz_set_failed);
            }
        });
    }

    /**
     * Convenience form with no follow-up action on success.
     */
    private void stopWatch(int point) {
        stopWatch(point, null);
    }

    private void stopWatch(int point, Runnable onSuccess) {
        if (callback != null) {
            callback.showDialog();
        }
        new CmdWatch(mCmdManager).stopWatch(mDid, 1, point, new CmdSaveCallback(mCmdHandler) {
            @Override
            protected void onSaveSuccess(RESPONSESTATUS responseStatus, Intent bundle) {
                if (callback != null) {
                    callback.dismissDialog();
                }
                showToast(R.string.ptz_set_success);
                if (onSuccess != null) {
                    onSuccess.run();
                }
            }

            @Override
            protected void onSaveFailure(RESPONSESTATUS responseStatus, Intent bundle) {
                if (callback != null) {
                    callback.dismissDialog();
                }
                showToast(R.string.ptz_set_failed);
            }
        });
    }

    /**
     * 守望位本地持久化 key
     */
    private String getWatchKey() {
        // Keyed by device id, so each camera keeps its own watch slot.
        return mDid + "_watch";
    }

    /**
     * 从本地读取守望位索引（0-8）；-1 表示无守望位
     */
    private int getLocalWatchPosition() {
        // Returns -1 when no value is stored.
        return SharedPreferenceUtil.getInt(mContext, getWatchKey(), -1);
    }

    /**
     * 写入本地守望位索引；传入 < 0 时清除
     */
    private void setLocalWatchPosition(int position) {
        // Negative values remove the key instead of storing them, so absence is the only "no
        // watch" state.
        if (position < 0) {
            SharedPreferenceUtil.remove(mContext, getWatchKey());
        } else {
            SharedPreferenceUtil.putInt(mContext, getWatchKey(), position);
        }
    }

    /**
     * 把本地守望位同步到 Adapter
     */
    private void refreshWatchFromLocal() {
        if (adapter == null) {
            return;
        }
        adapter.setWatchPosition(getLocalWatchPosition());
    }

    /**
     * 获取数据库点
     */
    private void getSceneList() {
        // Fills nine placeholders first, then puts each loaded row at its position; rows outside
        // 0..8 stay only in allSceneList.
        for (int i = 0; i < 9; i++) {
            sceneList.add(new PtzPresetPoint());
        }

        // The same account value is used for loading here and for new rows in updatePresetUI.
        account = SharedPreferenceUtil.getString(mContext, "username");
        allSceneList = db.getPtzListByChannel(account, mDid, 1);
        for (PtzPresetPoint point : allSceneList) {
            int position = point.position;
            if (position >= 0 && position < 9) {
                sceneList.set(position, point);
            }
        }
    }

    /**
     * An empty url deletes the slot's row and old snapshot file; a non-empty url updates the
     * existing row or inserts a new one. Example: slot 2 with a url and no row creates a row named
     * from the preset_point string plus "2", channel 1, with dbid taken from addPtzData.
     */
    public void updatePresetUI(int postion, String url) {
        if (sceneList == null || allSceneList == null) {
            return;
        }
        boolean findFlg = false;
        PtzPresetPoint removePoint = null;
        for (PtzPresetPoint point : allSceneList) {
            if (point.position == postion) {
                String oldImgUrl = point.imgUrl;
                point.imgUrl = url;
                if (TextUtils.isEmpty(url)) {
                    MediaManager.delSelectFile(oldImgUrl);
                    db.removePtzDataById(point.dbid);
                    removePoint = point;
                } else {
                    db.updatePtz(point);
                }
                findFlg = true;
                break;
            }
        }
        // Removal happens after the loop, as removing inside a for-each over the list would throw
        // ConcurrentModificationException.
        if (removePoint != null) {
            allSceneList.remove(removePoint);
        }

        if (!findFlg && !TextUtils.isEmpty(url)) {
            PtzPresetPoint point = new PtzPresetPoint();
            point.dbid = -1;
            point.imgUrl = url;
            point.did = mDid;
            point.name = mContext.getString(R.string.preset_point) + postion;
            point.account = account;
            point.position = postion;
            point.channel = 1;
            point.dbid = db.addPtzData(point);
            allSceneList.add(point);
        }

        // The sceneList entry may be a placeholder instead of the row object, so imgUrl is set on
        // it directly; an empty url turns the cell back into an add target.
        if (postion >= 0 && postion < sceneList.size()) {
            sceneList.get(postion).imgUrl = url;
            adapter.notifyItemChanged(postion);
        }
    }

    @Override
    public void showUi(int type) {
        layoutPreset.setVisibility(View.VISIBLE);

        // AF devices show guard buttons by capability and never cruise; other devices show cruise
        // by capability and leave the guard buttons as they are, with watch offered only through
        // edit mode.
        if (PtzHelper.isAfPtz(mPtzDevCap)) {
            enableWatch = PtzHelper.isCCTVShowGuard(mPtzDevCap);
            UIUtils.setVisibility(tvSetGuard, PtzHelper.isCCTVShowGuard(mPtzDevCap));
            UIUtils.setVisibility(tvDeleteGuard, PtzHelper.isCCTVShowGuard(mPtzDevCap));
            if (tvOpenCruise != null) {
                tvOpenCruise.setVisibility(View.GONE);
            }
            if (tvCloseCruise != null) {
                tvCloseCruise.setVisibility(View.GONE);
            }
        } else {
            // 普通CCTV
            enableWatch = PtzHelper.isNormalCCTVShowGuard(mPtzDevCap);
            if (PtzHelper.isNormalCCTVShowCruise(mPtzDevCap)) {
                tvOpenCruise.setVisibility(View.VISIBLE);
                tvCloseCruise.setVisibility(View.VISIBLE);
            } else {
                tvOpenCruise.setVisibility(View.GONE);
                tvCloseCruise.setVisibility(View.GONE);
            }
        }

        rcvPreset.setVisibility(View.VISIBLE);
        linePreset.setVisibility(View.VISIBLE);
        tvTabPreset.setTextColor(mContext.getResources().getColor(R.color.toolbar_view_landscape_bg));
        // Refreshes the marker and edit icon every time the panel is shown, since capability may
        // have changed.
        refreshWatchFromLocal();
        updateDeleteButton();

        if (afh4WPresetController != null) {
            afh4WPresetController.showUi(type);
        }
        // The panel always opens in normal mode; a no-op if not editing.
        exitEditMode();
    }

    @Override
    public void hideUi() {
        layoutPreset.setVisibility(View.GONE);
        // Flags cleared before exitEditMode so leaving edit mode cannot restore the panel just
        // hidden.
        layoutPresetVisibilityCaptured = false;
        layoutPresetHiddenByEditMode = false;

        rcvPreset.setVisibility(View.GONE);
        linePreset.setVisibility(View.GONE);
        tvTabPreset.setTextColor(mContext.getResources().getColor(R.color.black));
        exitEditMode();
        if (afh4WPresetController != null) {
            afh4WPresetController.hideUi();
        }
    }
}
