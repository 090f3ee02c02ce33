/*
 * Drives the preset tab of a PTZ control panel. It shows a 3x3 grid of snapshot slots for channel
 * 1 of one device, guard set and clear buttons, and an embedded AFH4WPresetController that handles
 * typed preset numbers. initView builds the database helper and the controller, which shares this
 * panel's root view and callback. initData then loads the stored points, fills the grid and wires
 * the clicks. allSceneList holds every stored point, while sceneList holds nine grid slots, some
 * of them empty placeholders; updatePresetUI keeps both lists, the database and the adapter in
 * step when a slot's image changes.
 */
package com.velleno.p6slite.popupwindow.afptz;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.velleno.p6slite.R;
import com.velleno.p6slite.adapter.AFPtzSceneListAdapter;
import com.velleno.p6slite.cmd.callback.CmdSaveCallback;
import com.velleno.p6slite.cmd.ptz.CmdPreset;
import com.velleno.p6slite.cmd.ptz.CmdWatch;
import com.velleno.p6slite.database.DatabaseManager;
import com.velleno.p6slite.lib.cmd.CmdManager;
import com.velleno.p6slite.live.helper.PtzHelper;
import com.velleno.p6slite.model.ptz.PtzPresetPoint;
import com.velleno.p6slite.model.xmlconfig.RESPONSESTATUS;
import com.velleno.p6slite.utils.MediaManager;
import com.velleno.p6slite.utils.SharedPreferenceUtil;

import java.util.ArrayList;
import java.util.List;

public class AFH4WPreset extends BaseAfPtz {

    public DatabaseManager db;

    private View layoutPreset;
    private TextView tvSetGuard;
    private TextView tvDeleteGuard;
    private TextView tvTabPreset;
    private View linePreset;
    private RecyclerView rcvPreset;
    private EditText edtPreset;
    /**
     * Every stored point for this account, device and channel 1, including positions outside the
     * grid; updatePresetUI adds points to it and removes them.
     */
    private List<PtzPresetPoint> allSceneList = new ArrayList<>();
    /**
     * Nine grid slots indexed by 0-based position; empty slots are fresh PtzPresetPoint
     * placeholders with no image.
     */
    private List<PtzPresetPoint> sceneList = new ArrayList<>();
    private AFPtzSceneListAdapter adapter;
    private String account;

    private AFH4WPresetController afh4WPresetController;

    public AFH4WPreset(Context mContext, String mDid, CmdManager mCmdManager, Handler mHandler, View view) {
        super(mContext, mDid, mCmdManager, mHandler, view);
    }

    @Override
    protected void initView() {
        super.initView();
        db = new DatabaseManager(mContext);
        layoutPreset = findViewById(R.id.layout_preset_bottom);
        tvSetGuard = findViewById(R.id.tv_set_gruad);
        tvDeleteGuard = findViewById(R.id.tv_delete_gruad);
        tvTabPreset = findViewById(R.id.tv_tab_preset);
        linePreset = findViewById(R.id.line_preset);
        rcvPreset = findViewById(R.id.rc_cruise);
        edtPreset = findViewById(R.id.et_ptz_point);

        // The controller gets the same root view and callback, so its add, delete and recall
        // results reach the same listener as this panel's own.
        afh4WPresetController = new AFH4WPresetController(mContext, mDid, mCmdManager, mHandler, mRootView);
        afh4WPresetController.setCallback(callback);
        afh4WPresetController.init();
    }

    @Override
    protected void initData() {
        super.initData();
        initListener();
        // The slot list is filled before the adapter below is built from it.
        getSceneList();

        // Three columns over nine slots lays the grid out as 3x3.
        rcvPreset.setLayoutManager(new GridLayoutManager(mContext, 3));
        adapter = new AFPtzSceneListAdapter(mContext, sceneList);
        adapter.setListener((view, point, position) -> {
            // Placeholder slots have no image, so tapping them does nothing; only a slot with a
            // saved snapshot recalls a preset.
            if (point == null || TextUtils.isEmpty(point.imgUrl)) {
                return;
            }
            goToScene(position);
        });
        rcvPreset.setAdapter(adapter);
    }

    /**
     * Recalls a preset on channel 1 using the grid position as the index, unchanged. The
     * controller sends its typed number minus one, so tapping slot 0 recalls the same index as
     * typing 1. On failure, two device status codes select the low-battery message and every other
     * failure shows the recall-failed message; the dialog is dismissed in either case.
     */
    private void goToScene(int preset) {
        if (callback != null) {
            callback.showDialog();
        }
        new CmdPreset(mCmdManager).putPresetUse(mDid, 1, preset, new CmdSaveCallback(mHandler) {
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

    private void initListener(){
        // Tapping the tab header passes 3 to onAfPtzChange, where the PTZ tab's header passes 1.
        tvTabPreset.setOnClickListener(v -> {
            if (callback != null) {
                callback.onAfPtzChange(3);
            }
        });

        tvSetGuard.setOnClickListener(v -> startWatch());

        tvDeleteGuard.setOnClickListener(v -> stopWatch());
    }

    /**
     * Sends startWatch for channel 1; unlike the preset commands, failures are not split by status
     * code, so every failure shows the same message.
     */
    private void startWatch() {
        if (callback != null) {
            callback.showDialog();
        }
        new CmdWatch(mCmdManager).startWatch(mDid, 1, new CmdSaveCallback(mHandler) {
            @Override
            protected void onSaveSuccess(RESPONSESTATUS xml, Intent intent) {
                if (callback != null) {
                    callback.dismissDialog();
                }
                showToast(R.string.ptz_set_success);
            }

            @Override
            protected void onSaveFailure(RESPONSESTATUS xml, Intent intent) {
                if (callback != null) {
                    callback.dismissDialog();
                }
                showToast(R.string.ptz_set_failed);
            }
        });
    }

    /**
     * Counterpart of startWatch that sends stopWatch for channel 1, with the same dialog and toast
     * handling.
     */
    private void stopWatch() {
        if (callback != null) {
            callback.showDialog();
        }
        new CmdWatch(mCmdManager).stopWatch(mDid, 1, new CmdSaveCallback(mHandler) {
            @Override
            protected void onSaveSuccess(RESPONSESTATUS xml, Intent intent) {
                if (callback != null) {
                    callback.dismissDialog();
                }
                showToast(R.string.ptz_set_success);
            }

            @Override
            protected void onSaveFailure(RESPONSESTATUS xml, Intent intent) {
                if (callback != null) {
                    callback.dismissDialog();
                }
                showToast(R.string.ptz_set_failed);
            }
        });
    }

    /**
     * Builds nine empty slots first so that sceneList.set can place stored points by index, then
     * overlays the points read for the saved username, this device and channel 1. Only positions 0
     * to 8 land in the grid: a stored point at position 4 replaces slot 4, while one at position
     * 12 stays in allSceneList only. initData calls this once; each call would append nine more
     * slots.
     */
    private void getSceneList() {
        for (int i = 0; i < 9; i++) {
            sceneList.add(new PtzPresetPoint());
        }
        account = SharedPreferenceUtil.getString(mContext, "username");
        allSceneList = db.getPtzListByChannel(account, mDid, 1);
        for(PtzPresetPoint point : allSceneList) {
            if (point.position >= 0 && point.position <= 8) {
                sceneList.set(point.position, point);
            }
        }
    }

    /**
     * Applies a new snapshot url, or a removal when url is empty, for a 0-based position to the
     * stored list, the database and the grid. The first stored point at that position gets the
     * url: an empty url deletes its old image file and its database row, and a non-empty one
     * updates the row. If no point matches and url is non-empty, a new row is inserted; for
     * example, position 2 gives a point named with the preset_point text followed by 2.
     */
    public void updatePresetUI(int position, String url) {
        if (sceneList != null) {
            if (allSceneList != null) {
                boolean isExist = false;
                PtzPresetPoint removePoint = null;
                for(PtzPresetPoint point : allSceneList) {
                    if(point.position == position) {
                        isExist = true;
                        String oldUrl = point.imgUrl;
                        point.imgUrl = url;
                        if(TextUtils.isEmpty(url)) {
                            removePoint = point;
                            MediaManager.delSelectFile(oldUrl);
                            db.removePtzDataById(removePoint.dbid);
                        } else{
                            db.updatePtz(point);
                        }
                        break;
                    }
                }

                // The point is removed after the loop, so the list is not changed while it is
                // being iterated.
                if(removePoint != null) {
                    allSceneList.remove(removePoint);
                }

                if(!isExist && !TextUtils.isEmpty(url)) {
                    PtzPresetPoint add = new PtzPresetPoint();
                    // -1 only holds the place until addPtzData returns the id that
                    // removePtzDataById later uses.
                    add.dbid = -1;
                    add.imgUrl = url;
                    add.did = mDid;
                    add.name =  mContext.getString(R.string.preset_point) + position;
                    add.account = account;
                    add.position = position;
                    add.channel = 1;
                    add.dbid = db.addPtzData(add);
                    allSceneList.add(add);
                }

                // Positions outside 0 to 8 still update the database and allSceneList but have no
                // grid slot; position 20, for instance, stops here without touching the adapter.
                if(position >= 0 && position < sceneList.size()) {
                    sceneList.get(position).imgUrl = url;
                    adapter.notifyItemChanged(position);
                }
            }
        }
    }

    @Override
    public void showUi(int screenType) {
        layoutPreset.setVisibility(View.VISIBLE);
        // The guard buttons appear only when PtzHelper's capability check on mPtzDevCap passes;
        // otherwise GONE removes them from the layout.
        if(PtzHelper.isShowGuard(mPtzDevCap)){
            tvSetGuard.setVisibility(View.VISIBLE);
            tvDeleteGuard.setVisibility(View.VISIBLE);
        }else{
            tvSetGuard.setVisibility(View.GONE);
            tvDeleteGuard.setVisibility(View.GONE);
        }
        rcvPreset.setVisibility(View.VISIBLE);
        linePreset.setVisibility(View.VISIBLE);
        // Highlights the tab header; hideUi turns it back to black.
        tvTabPreset.setTextColor(mContext.getResources().getColor(R.color.toolbar_view_landscape_bg));
        // The controller's entry area is shown and hidden together with this panel.
        if(afh4WPresetController != null){
            afh4WPresetController.showUi(screenType);
        }
    }

    @Override
    public void hideUi() {
        layoutPreset.setVisibility(View.GONE);
        rcvPreset.setVisibility(View.GONE);
        linePreset.setVisibility(View.GONE);
        tvTabPreset.setTextColor(mContext.getResources().getColor(R.color.black));
        if(afh4WPresetController != null){
            afh4WPresetController.hideUi();
        }
    }

}
