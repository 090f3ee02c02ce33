/*
 * Drives the preset tab of a PTZ control panel. It shows a three-column grid of nine preset slots,
 * filled from preset points stored locally for this account, device and channel 1. Tapping a slot
 * that has a saved image recalls that preset; tapping an empty slot saves the current view as a
 * preset. CCTVLivePresetController runs edit mode, where the user can delete selected slots one
 * after another or mark one slot as the watch position, which is kept in shared preferences per
 * device. Device commands show the host callback's progress dialog first and dismiss it in the
 * result callback. initData relies on the views, database and controller that initView creates.
 */
package com.velleno.p6slite.live.cctv.controller.ptz;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.velleno.p6slite.R;
import com.velleno.p6slite.cmd.callback.CmdSaveCallback;
import com.velleno.p6slite.cmd.ptz.CmdCruise;
import com.velleno.p6slite.cmd.ptz.CmdPreset;
import com.velleno.p6slite.cmd.ptz.CmdWatch;
import com.velleno.p6slite.database.DatabaseManager;
import com.velleno.p6slite.live.helper.PtzHelper;
import com.velleno.p6slite.model.ptz.PtzPresetPoint;
import com.velleno.p6slite.model.xmlconfig.RESPONSESTATUS;
import com.velleno.p6slite.utils.MediaManager;
import com.velleno.p6slite.utils.SharedPreferenceUtil;
import com.velleno.p6slite.view.WifiCustomDialog;

import java.util.ArrayList;
import java.util.List;

public class CCTVLivePreset extends BaseCCTVLivePtz{
    private TextView tvSetGuard;
    private TextView tvDeleteGuard;
    public DatabaseManager db;
    private List<PtzPresetPoint> allSceneList = new ArrayList<>(); //数据库中该通道的全部预置点
    /**
     * Always holds nine entries, where the index is the grid position; empty slots hold blank
     * PtzPresetPoint placeholders that getSceneList creates.
     */
    private List<PtzPresetPoint> sceneList = new ArrayList<>();
    private String account;
    private CCTVPtzSceneListAdapter adapter;

    private View layoutPreset;
    private View linePreset;
    private TextView tvOpenCruise, tvCloseCruise;
    private EditText edtPreset;
    private TextView tvTabPreset;
    private RecyclerView rcvPreset;
    private CCTVLivePresetController presetController;
    /**
     * These three fields remember the bottom layout's visibility from before edit mode, so leaving
     * edit mode restores it only when edit mode was what hid it.
     */
    private int layoutPresetVisibility = View.GONE;
    private boolean layoutPresetVisibilityCaptured;
    private boolean layoutPresetHiddenByEditMode;

    public CCTVLivePresetController getAfh4WPresetController() {
        return presetController;
    }

    public void setAfh4WPresetController(CCTVLivePresetController presetController){
        this.presetController = presetController;
    }

    public CCTVLivePreset(View rootView) {
        super(rootView);
    }


    @Override
    protected void initView() {
        super.initView();
        db = new DatabaseManager(mContext);
        layoutPreset = findViewById(R.id.layout_preset_bottom);
        tvSetGuard = (TextView) findViewById(R.id.tv_set_gruad);
        tvDeleteGuard = (TextView) findViewById(R.id.tv_delete_gruad);
        tvOpenCruise = (TextView) findViewById(R.id.tv_open_cruise_not_af);
        tvCloseCruise = (TextView) findViewById(R.id.tv_close_cruise_not_af);
        tvTabPreset = (TextView) findViewById(R.id.tv_tab_preset);
        linePreset = findViewById(R.id.line_preset);
        rcvPreset = (RecyclerView) findViewById(R.id.rc_cruise);
        edtPreset = (EditText) findViewById(R.id.et_ptz_point);
        presetController = new CCTVLivePresetController(mRootView);
        presetController.setCallback(callback);
        presetController.init();

        if(tvSetGuard!=null){
            tvSetGuard.setVisibility(View.GONE);
        }

        if(tvDeleteGuard!=null){
            tvDeleteGuard.setVisibility(View.GONE);
        }
    }


    @Override
    protected void initData() {
        super.initData();
        initListener();
        // The list must be filled before the adapter is built, because the adapter receives this
        // same sceneList instance.
        getSceneList();

        rcvPreset.setLayoutManager(new GridLayoutManager(mContext, 3));
        adapter = new CCTVPtzSceneListAdapter(mContext, sceneList);
        // The edit text shows the slot number counted from one, so tapping position 2 writes "3".
        // A non-empty image URL chooses recall; otherwise the current view is saved into that
        // slot.
        adapter.setListener((view, point, position) -> {
            edtPreset.setText(String.valueOf(position + 1));
            if(point!=null && !TextUtils.isEmpty(point.imgUrl)){
                goToScene(position);
            }else{
                addScene(position);
            }
        });
        rcvPreset.setAdapter(adapter);
        // Reads the stored watch slot, or -1 when none is stored, so the marker shows before any
        // device round trip.
        adapter.setWatchPosition(getLocalWatchPosition());
        presetController.setOnEditActionListener(new CCTVLivePresetController.OnEditActionListener() {
            @Override
            public void onEditModeChanged(boolean editMode) {
                if(adapter!=null){
                    adapter.setEditMode(editMode);
                    if (editMode) {
                        refreshWatchFromLocal();
                    }
                }

                if(layoutPreset==null){
                    return;
                }
                // Example: if the layout is VISIBLE when edit mode starts, it is hidden and
                // flagged, then set back to VISIBLE on exit. If it was already GONE, the flag
                // stays false and exit leaves it alone.
                if (editMode) {
                    layoutPresetVisibility = layoutPreset.getVisibility();
                    layoutPresetVisibilityCaptured = true;
                    if (layoutPresetVisibility != View.GONE) {
                        layoutPreset.setVisibility(View.GONE);
                        layoutPresetHiddenByEditMode = true;
                    } else {
                        layoutPresetHiddenByEditMode = false;
                    }
                } else {
                    // hideUi clears both flags, so leaving edit mode after the panel was hidden
                    // never shows the layout again.
                    if (layoutPresetHiddenByEditMode && layoutPresetVisibilityCaptured) {
                        layoutPreset.setVisibility(layoutPresetVisibility);
                    }
                    layoutPresetHiddenByEditMode = false;
                }
            }

            @Override
            public void onSelectAll() {
                if(adapter!=null){
                    adapter.toggleSelectAll();
                }
            }

            @Override
            public void onDeleteSelected() {
                if(adapter==null){
                    return;
                }
                List<Integer> selectedPositions = adapter.getSelectedPositions();
                if(selectedPositions==null || selectedPositions.isEmpty()){
                    showToast(R.string.error_nursing_1);

                }else{
                    showDeleteSelectedDialog(selectedPositions);
                }
            }

            @Override
            public void onWatchSet() {
                if(adapter==null) {
                    return;
                }
                List<Integer> selectedPositions = adapter.getSelectedPositions();
                if(selectedPositions==null || selectedPositions.isEmpty()){
                    return;
                }
                // Exactly one selection is required: none does nothing silently, and two or more
                // show an error toast.
                if(selectedPositions.size() > 1){
                    showToast(R.string.error_nursing_2);
                    return;
                }
                int position = selectedPositions.get(0);
                edtPreset.setText(String.valueOf(position + 1));
                // Watch points on the device count from one, so selected position 4 sends point 5.
                // The local marker moves only after the device confirms.
                startWatch(position + 1, () -> {
                    setLocalWatchPosition(position);
                    if(adapter!=null){
                        adapter.setWatchPosition(position);
                    }
                });
            }

            @Override
            public void onWatchCancel() {
                // The slot to cancel comes from the local preference, not from the device; -1
                // means no watch is set, so no command is sent.
                int watchPosition = getLocalWatchPosition();
                if(watchPosition<0){
                    return;
                }
                stopWatch(watchPosition + 1, () -> {
                    setLocalWatchPosition(-1);
                    if(adapter!=null){
                        adapter.setWatchPosition(-1);
                    }
                });
            }
        });
    }

    /**
     * On confirm, the watch marker is cleared before any delete is sent if the watched slot is
     * among those selected. This happens whatever the delete results turn out to be.
     */
    private void showDeleteSelectedDialog(List<Integer> positions){
        WifiCustomDialog.Builder builder = new WifiCustomDialog.Builder(mContext);
        builder.setTitle(mContext.getString(R.string.delete_preset_point));
        builder.hideEdit();
        builder.setPositiveButton(R.string.ok, (dialog, which) -> {
            dialog.dismiss();
            if (callback != null) {
                callback.showDialog();
            }
            int watchPos = getLocalWatchPosition();
            if (watchPos >= 0 && positions.contains(watchPos)) {
                setLocalWatchPosition(-1);
                if (adapter != null) {
                    adapter.setWatchPosition(-1);
                }
            }
            // A one-element array works as a mutable flag that the chain of anonymous callbacks
            // can set.
            boolean[] anySuccess = new boolean[]{false};
            // The chain runs on its own copy of the selected positions, starting at index 0.
            deletePresetByPositions(new ArrayList<>(positions), 0, anySuccess);
        });
        builder.setNegativeButton(R.string.cancel, (dialog, which) -> {
            dialog.dismiss();
        });
        builder.create().show();
    }

    /**
     * Deletes one preset per call and recurses from the result callback, so each command is sent
     * only after the previous one answers. A failure still moves on to the next index. Example:
     * for [0, 4], if 0 fails and 4 succeeds, slot 4 is cleared, index 2 ends the chain, and the
     * success toast shows. An empty list goes straight to the failure toast. Either way the dialog
     * closes and edit mode ends.
     */
    private void deletePresetByPositions(List<Integer> positions, int index, boolean[] anySuccess){
        if(positions==null || positions.isEmpty() || index>=positions.size()){
            if (callback != null) {
                callback.dismissDialog();
            }
            if (anySuccess != null && anySuccess.length > 0 && anySuccess[0]) {
                showToast(R.string.share_delete_success);
            } else {
                showToast(R.string.delete_failed);
            }
            if(presetController!=null){
                presetController.exitEditMode();
            }
            return;
        }
        final int pos = positions.get(index);
        CmdPreset cmd = new CmdPreset(mCmdManager);
        cmd.putPresetDelete(mDid, 1, pos, new CmdSaveCallback() {
            @Override
            protected void onSaveSuccess(RESPONSESTATUS statusResponse, Intent intent) {
                if (anySuccess != null && anySuccess.length > 0) {
                    anySuccess[0] = true;
                }
                // An empty URL makes updatePresetUI delete the slot's image file and database row,
                // then blank the grid cell.
                updatePresetUI(pos, "");
                deletePresetByPositions(positions, index + 1, anySuccess);
            }

            @Override
            protected void onSaveFailure(RESPONSESTATUS statusResponse, Intent intent) {
                deletePresetByPositions(positions, index + 1, anySuccess);
            }
        });
    }

    /**
     * Sends the zero-based grid position as the preset number, with results delivered through
     * mCmdHandler.
     */
    private void goToScene(int preset){
        if(callback!=null){
            callback.showDialog();
        }
        CmdPreset cmd = new CmdPreset(mCmdManager);
        cmd.putPresetUse(mDid, 1, preset, new CmdSaveCallback(mCmdHandler) {
            @Override
            protected void onSaveSuccess(RESPONSESTATUS statusResponse, Intent intent) {
                showToast(R.string.ptz_call_success);
                if(callback!=null){
                    callback.dismissDialog();
                }
            }

            @Override
            protected void onSaveFailure(RESPONSESTATUS statusResponse, Intent intent) {
                // Two specific status codes select the low-battery message. Any other code, or a
                // null response, shows the generic recall failure.
                if(statusResponse!=null && ("-1859583998".equals(statusResponse.statusCode) || "-1859583997".equals(statusResponse.statusCode))){
                    showToast(R.string.device_battery_level_is_too_low_ptz);
                }else {
                    showToast(R.string.ptz_call_failed);
                }
                if(callback!=null){
                    callback.dismissDialog();
                }
            }
        });
    }

    /**
     * On success the host is told through onAddPreset. No image URL is stored here, so the slot
     * stays empty in the grid until updatePresetUI is called with a URL for it.
     */
    private void addScene(int preset){
        if(callback!=null){
            callback.showDialog();
        }
        CmdPreset cmd = new CmdPreset(mCmdManager);
        cmd.putPresetSet(mDid, 1, preset, new CmdSaveCallback() {
            @Override
            protected void onSaveSuccess(RESPONSESTATUS statusResponse, Intent intent) {
                showToast(R.string.ptz_set_success);
                if(callback!=null){
                    callback.dismissDialog();
                    callback.onAddPreset(preset);
                }
            }

            @Override
            protected void onSaveFailure(RESPONSESTATUS statusResponse, Intent intent) {
                if("-1859583998".equals(statusResponse.statusCode) || "-1859583997".equals(statusResponse.statusCode)){
                    showToast(R.string.device_battery_level_is_too_low_ptz);
                }else {
                    showToast(R.string.ptz_set_failed);
                }
                if(callback!=null){
                    callback.dismissDialog();
                }
            }
        });
    }

    private void initListener() {
        // Asks the host to switch the PTZ tab.
        tvTabPreset.setOnClickListener(v->{
            if (callback != null) {
                callback.onAfPtzChange(3);
            }
        });
        tvSetGuard.setOnClickListener(v -> {
            String pointStr = edtPreset.getText().toString();
            if (TextUtils.isEmpty(pointStr)) {
                showToast(R.string.ptz_point_tips);
                return;
            }
            // The typed point counts from one. Only 1 to 9 map onto a grid slot, so typing 10
            // still sends watch point 10 but leaves the local marker unchanged.
            int point = Integer.parseInt(pointStr);
            startWatch(point, () -> {
                if (point >= 1 && point <= 9) {
                    int position = point - 1;
                    setLocalWatchPosition(position);
                    if (adapter != null) {
                        adapter.setWatchPosition(position);
                    }
                }
            });
        });
        tvDeleteGuard.setOnClickListener(v -> {
            String pointStr = edtPreset.getText().toString();
            if (TextUtils.isEmpty(pointStr)) {
                showToast(R.string.ptz_point_tips);
                return;
            }
            int point = Integer.parseInt(pointStr);
            // After a confirmed stop, the local marker is cleared whatever point was typed.
            stopWatch(point, () -> {
                setLocalWatchPosition(-1);
                if (adapter != null) {
                    adapter.setWatchPosition(-1);
                }
            });
        });
        tvOpenCruise.setOnClickListener(v -> {
            openCruise();
        });
        tvCloseCruise.setOnClickListener(v -> {
            closeCruise();
        });
    }


    private void openCruise(){
        if(callback!=null){
            callback.showDialog();
        }
        // Starts cruising on channel 1. Both outcomes close the progress dialog and show a set
        // result toast.
        new CmdCruise(mCmdManager).startCruise(mDid, 1, new CmdSaveCallback() {
            @Override
            protected void onSaveSuccess(RESPONSESTATUS statusResponse, Intent intent) {
                if(callback!=null){
                    callback.dismissDialog();
                }
                showToast(R.string.ptz_set_success);
            }

            @Override
            protected void onSaveFailure(RESPONSESTATUS statusResponse, Intent intent) {
                super.onSaveFailure(statusResponse, intent);
                if(callback!=null){
                    callback.dismissDialog();
                }
                showToast(R.string.ptz_set_failed);
            }
        });
    }

    private void closeCruise(){
        if(callback!=null){
            callback.showDialog();
        }
        // Mirrors openCruise, but stops cruising.
        new CmdCruise(mCmdManager).stopCruise(mDid,1, new CmdSaveCallback() {
            @Override
            protected void onSaveSuccess(RESPONSESTATUS statusResponse, Intent intent) {
                if(callback!=null){
                    callback.dismissDialog();
                }
                showToast(R.string.ptz_set_success);
            }

            @Override
            protected void onSaveFailure(RESPONSESTATUS statusResponse, Intent intent) {
                super.onSaveFailure(statusResponse, intent);
                if(callback!=null){
                    callback.dismissDialog();
                }
                showToast(R.string.ptz_set_failed);
            }
        });
    }

    private void startWatch(int point){
        startWatch(point, null);
    }

    /**
     * onSuccess runs only after the device confirms, so a failed command never changes the stored
     * watch position or the adapter marker.
     */
    private void startWatch(int point, Runnable onSuccess){
        if(callback!=null){
            callback.showDialog();
        }
        new CmdWatch(mCmdManager).startWatch(mDid, 1, point, new CmdSaveCallback(mCmdHandler) {
            @Override
            protected void onSaveSuccess(RESPONSESTATUS statusResponse, Intent intent) {
                if(callback!=null){
                    callback.dismissDialog();
                }
                showToast(R.string.ptz_set_success);
                if(onSuccess!=null){
                    onSuccess.run();
                }
            }

            @Override
            protected void onSaveFailure(RESPONSESTATUS statusResponse, Intent intent) {
                if(callback!=null){
                    callback.dismissDialog();
                }
                showToast(R.string.ptz_set_failed);

            }
        });
    }

    private void stopWatch(int point){
        stopWatch(point, null);
    }

    /**
     * Same flow as startWatch, but cancels the watch on the given one-based point.
     */
    private void stopWatch(int point, Runnable onSuccess){
        if(callback!=null){
            callback.showDialog();
        }
        new CmdWatch(mCmdManager).stopWatch(mDid, 1, point, new CmdSaveCallback(mCmdHandler) {
            @Override
            protected void onSaveSuccess(RESPONSESTATUS statusResponse, Intent intent) {
                if(callback!=null){
                    callback.dismissDialog();
                }
                showToast(R.string.ptz_set_success);
                if(onSuccess!=null){
                    onSuccess.run();
                }
            }

            @Override
            protected void onSaveFailure(RESPONSESTATUS statusResponse, Intent intent) {
                if(callback!=null){
                    callback.dismissDialog();
                }
                showToast(R.string.ptz_set_failed);
            }
        });
    }

    /**
     * The key is built from the device ID alone, so each device keeps one watch slot, shared
     * across accounts on this phone.
     */
    private String getWatchKey(){
        return mDid + "_watch";
    }

    private int getLocalWatchPosition(){
        return SharedPreferenceUtil.getInt(mContext, getWatchKey(), -1);
    }

    /**
     * A negative position removes the key instead of storing it, so later reads fall back to the
     * -1 default.
     */
    private void setLocalWatchPosition(int position){
        if (position < 0) {
            SharedPreferenceUtil.remove(mContext, getWatchKey());
            return;
        }
        SharedPreferenceUtil.putInt(mContext, getWatchKey(), position);
    }

    private void refreshWatchFromLocal(){
        if(adapter==null){
            return;
        }
        adapter.setWatchPosition(getLocalWatchPosition());
    }

    /**
     * Appends nine placeholders, then overlays database points by their position. Example: a
     * stored point with position 4 replaces slot 4, while one with position 12 stays only in
     * allSceneList.
     */
    private void getSceneList() {
        for(int i=0;i<9;i++){
            sceneList.add(new PtzPresetPoint());
        }
        // The database lookup is keyed by the stored "username" preference, the device ID and
        // channel 1.
        account = SharedPreferenceUtil.getString(mContext, "username");
        this.allSceneList = db.getPtzListByChannel(account, mDid, 1);
        for(PtzPresetPoint p: allSceneList){
            if(p.position>=0 && p.position<9){
                sceneList.set(p.position, p);
            }
        }
    }

    /**
     * Keeps one slot's image URL in step across the database, allSceneList and the grid, updating
     * only the first point whose position matches. A non-empty URL updates that row, or inserts a
     * new one when none matches. An empty URL deletes the old file and row.
     */
    public void updatePresetUI(int position, String successUrl){
        if(sceneList==null || allSceneList==null){
            return;
        }
        PtzPresetPoint targetP = null;
        boolean find = false;
        for(PtzPresetPoint p: allSceneList){
            if(p.position==position){
                String oldUrl = p.imgUrl;
                p.imgUrl = successUrl;
                if(TextUtils.isEmpty(p.imgUrl)){
                    MediaManager.delSelectFile(oldUrl);
                    db.removePtzDataById(p.dbid);
                    targetP =  p;
                }else{
                    db.updatePtz(p);
                }
                find = true;
                break;
            }
        }
        // The matched point leaves allSceneList only after the search loop has ended.
        if(targetP!=null){
            allSceneList.remove(targetP);
        }
        // When nothing matches and the URL is empty, the database is not touched, but the grid
        // cell below is still blanked.
        if(!find && !TextUtils.isEmpty(successUrl)){
            PtzPresetPoint p = new PtzPresetPoint();
            p.dbid = -1;
            p.imgUrl = successUrl;
            p.did = mDid;
            // The name appends the zero-based position, so slot 0 gets the preset_point string
            // followed by "0".
            p.name = mContext.getString(R.string.preset_point) + position;
            p.account = account;
            p.position = position;
            p.channel = 1;
            // The dbid of -1 is only a placeholder until addPtzData returns the row id.
            long id = db.addPtzData(p);
            p.dbid = id;
            allSceneList.add(p);
        }
        // Only positions 0 to 8 reach the grid; any other position changes only the database and
        // allSceneList.
        if(position>=0 && position<sceneList.size()){
            sceneList.get(position).imgUrl = successUrl;
            adapter.notifyItemChanged(position);
        }
    }

    @Override
    public void showUi(int isAfPtz) {
        layoutPreset.setVisibility(View.VISIBLE);
        // For AF devices only the watch toggle is decided here and the cruise buttons are left as
        // they are. Other devices use the normal capability checks for both watch and cruise.
        if(PtzHelper.isAfPtz(mPtzDevCap)){
            if(PtzHelper.isCCTVShowGuard(mPtzDevCap)) {
                presetController.setEnableWatch(true);
            } else {
                presetController.setEnableWatch(false);
            }
        }else {
            if(PtzHelper.isNormalCCTVShowGuard(mPtzDevCap)) {
                presetController.setEnableWatch(true);
            } else {
                presetController.setEnableWatch(false);
            }
            if(PtzHelper.isNormalCCTVShowCruise(mPtzDevCap)) {
                tvOpenCruise.setVisibility(View.VISIBLE);
                tvCloseCruise.setVisibility(View.VISIBLE);
            } else {
                tvOpenCruise.setVisibility(View.GONE);
                tvCloseCruise.setVisibility(View.GONE);
            }
        }

        if(tvSetGuard!=null){
            tvSetGuard.setVisibility(View.GONE); //隐藏守望按钮，守望由presetController处理
        }

        if(tvDeleteGuard!=null){
            tvDeleteGuard.setVisibility(View.GONE);
        }

        rcvPreset.setVisibility(View.VISIBLE);
        linePreset.setVisibility(View.VISIBLE);
        // The tab title color marks this tab as active; hideUi sets it back to black.
        tvTabPreset.setTextColor(mContext.getResources().getColor(R.color.toolbar_view_landscape_bg));
        // The watch marker is re-read from preferences each time the panel is shown, so a change
        // saved while the panel was hidden appears.
        refreshWatchFromLocal();
        if(presetController!=null) {
            presetController.showUi(isAfPtz);
        }
    }

    @Override
    public void hideUi() {
        // Resetting the edit-mode flags here stops a later exit from edit mode from showing the
        // layout again.
        layoutPreset.setVisibility(View.GONE);
        layoutPresetVisibilityCaptured = false;
        layoutPresetHiddenByEditMode = false;
        rcvPreset.setVisibility(View.GONE);
        linePreset.setVisibility(View.GONE);
        tvTabPreset.setTextColor(mContext.getResources().getColor(R.color.black));
        if(presetController!=null){
            presetController.hideUi();
        }
    }
}
