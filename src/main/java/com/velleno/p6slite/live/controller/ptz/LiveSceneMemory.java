/*
 * Shows six preset scene slots for the camera's pan-tilt head in a three-column grid and keeps
 * them in step with the device and a local database. The slot list is built from stored presets
 * for the logged-in account and device. Taps on a slot save, recall or edit a preset through
 * CmdPreset commands, and saving also stores a snapshot of the current frame. When the device
 * reports guard capabilities, one slot can be marked as the watch-care point and given a stay
 * time. Both are read at start-up and written back through CmdPeopleDetect, with the stay time
 * written before the preset.
 */
package com.velleno.p6slite.live.controller.ptz;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.welteren.gcd10000.core.device.custom.Monitor;
import com.velleno.p6slite.MyApplication;
import com.velleno.p6slite.R;
import com.velleno.p6slite.adapter.PtzSceneListAdapter;
import com.velleno.p6slite.cmd.callback.CmdSaveCallback;
import com.velleno.p6slite.cmd.pictures.CmdPeopleDetect;
import com.velleno.p6slite.cmd.ptz.CmdPreset;
import com.velleno.p6slite.database.DatabaseManager;
import com.velleno.p6slite.dialog.BottomEditDialog;
import com.velleno.p6slite.helper.PtzCapManager;
import com.velleno.p6slite.interfaces.PtzCapCallback;
import com.velleno.p6slite.lib.cmd.callback.CmdSerialCallback;
import com.velleno.p6slite.live.controller.BaseLiveController;
import com.velleno.p6slite.live.dual.DualLiveNewActivity;
import com.velleno.p6slite.live.dual.TriocularLiveActivity;
import com.velleno.p6slite.model.ptz.PtzPresetPoint;
import com.velleno.p6slite.model.xmlconfig.PEOPLE_DETECT_STAY_TIME;
import com.velleno.p6slite.model.xmlconfig.PTZDevCap;
import com.velleno.p6slite.model.xmlconfig.PutXMLString;
import com.velleno.p6slite.model.xmlconfig.RESPONSESTATUS;
import com.velleno.p6slite.model.xmlconfig.WATCH_CARE_PRESET;
import com.velleno.p6slite.popupwindow.BasePopupWindow;
import com.velleno.p6slite.utils.MediaManager;
import com.velleno.p6slite.utils.SharedPreferenceUtil;
import com.velleno.p6slite.utils.XmlUtils;
import com.velleno.p6slite.view.WifiCustomDialog;

import java.util.ArrayList;
import java.util.List;

public class LiveSceneMemory extends BaseLiveController {

    /**
     * Divider shown next to the watch-care buttons; it is shown and hidden together with them.
     */
    private View view;

    private View mContent;
    private View rlTitle, rlEdit;
    private RecyclerView rvSceneList;//场景列表
    private TextView btnBottom;//删除/退出

    private View ptzNursingSet, ptzNursingDel;
    private LinearLayout linear_edit;
    /**
     * Always six entries, and slot i holds the point whose position is i, so a preset position can
     * be used directly as a list index.
     */
    private List<PtzPresetPoint> mList;//点位信息表
    private PtzSceneListAdapter mAdapter;
    private BasePopupWindow mPopup;
    private DatabaseManager db;//数据库
    /**
     * Decides what the bottom button does: delete the selected scenes while editing, otherwise
     * close the popup.
     */
    private boolean isEditStatus;//是否编辑状态
    /**
     * Slot index shared by the selection check, the delete dialog and putWatchCarePreset, which
     * sends it to the device; -1 is sent to clear the watch-care point.
     */
    private int nursingPosition;
    private WATCH_CARE_PRESET preset;
    private PTZDevCap ptzCap;
    private PEOPLE_DETECT_STAY_TIME detectStayTime;

    public LiveSceneMemory(View rootView, View content, BasePopupWindow popup) {
        super(rootView);
        mContent = content;
        mPopup = popup;
        db = new DatabaseManager(mContext);
    }

    @Override
    protected void initView() {
        rlTitle = mContent.findViewById(R.id.scene_memory_title_layout);
        rlEdit = mContent.findViewById(R.id.scene_memory_edit_layout);
        btnBottom = mContent.findViewById(R.id.ptz_bottom_btn);
        rvSceneList = mContent.findViewById(R.id.ptz_scene_list);
        ptzNursingSet = mContent.findViewById(R.id.ptz_nursing_set);
        ptzNursingDel = mContent.findViewById(R.id.ptz_nursing_del);
        view = mContent.findViewById(R.id.view_nursing);
    }

    /**
     * Listeners and the list are set up before the capability request, because its reply can call
     * getWatchCarePreset, which updates mAdapter.
     */
    @Override
    protected void initData() {
        initListener();
        initSceneRecyclerView();
        getPtzCap();
    }

    private void initSceneRecyclerView() {
        rvSceneList.setLayoutManager(new GridLayoutManager(mContext, 3));
        mList = getSceneList();
        mAdapter = new PtzSceneListAdapter(mContext, mList);
        rvSceneList.setAdapter(mAdapter);
        // Slot callbacks: a tap on an empty slot saves a new preset there, a tap on a filled one
        // recalls it; the delete callback does nothing because deletion goes through the bottom
        // button.
        mAdapter.setOnItemClickListener(new PtzSceneListAdapter.OnSceneClickListener() {
            @Override
            public void onAddScene(View view, List<PtzPresetPoint> list, int pos) {
                addScene(pos);
            }

            @Override
            public void onDeleteScene(View view, List<PtzPresetPoint> list, int pos) {


            }

            @Override
            public void onSceneClick(View view, List<PtzPresetPoint> list, int pos) {
                goToScene(pos);
                // After a recall, live activities that show a zoom scale bar ask for the current
                // digital zoom; the return stops the second check once the first activity type has
                // matched.
                if (mContext instanceof DualLiveNewActivity
                        && ((DualLiveNewActivity) mContext).mDeviceInfo.ZoomScalebar) {
                    ((DualLiveNewActivity) mContext).getDigitalMultiple();
                    return;
                }
                if (mContext instanceof TriocularLiveActivity
                        && ((TriocularLiveActivity) mContext).mDeviceInfo.ZoomScalebar) {
                    ((TriocularLiveActivity) mContext).getDigitalMultiple();
                }
            }
        });
    }

    /**
     * Stores the capability reply in ptzCap and then, depending on the Guard flags, loads the
     * watch-care point, the stay time, or both.
     */
    private void getPtzCap() {
        PtzCapManager.INSTANCE.getPtzCap(mDid, mCmdManager, mCmdHandler, new PtzCapCallback() {
            @Override
            public void onSuccess(PTZDevCap cap) {
                ptzCap = cap;
                if (ptzCap != null && ptzCap.Guard != null) {
                    if (cap.Guard.WatchPoint) {
                        getWatchCarePreset();
                    }

                    if (cap.Guard.KeepWatchTime) {
                        getNursingTime();
                    }
                }
            }
        });
    }

    /**
     * Caches the stay time so showNursingTimeDialog can prefill it; until this reply is parsed
     * that dialog does not open.
     */
    private void getNursingTime() {
        CmdPeopleDetect peopleDetect = new CmdPeopleDetect(mCmdManager);
        peopleDetect.getPeopleDetectStayTime(mDid, 1, new CmdSerialCallback(mCmdHandler) {

            @Override
            protected boolean onResult(String strResult, Intent intent) {
                detectStayTime = XmlUtils.parsePeopleDetectStayTime(strResult);

                return true;
            }
        });
    }

    /**
     * Writes the stay time first and only on success goes on to putWatchCarePreset, so the
     * progress dialog stays up through both requests and is dismissed by whichever step ends the
     * chain.
     */
    private void puttNursingTime(String stayTime) {
        showCommonDialog();
        String requestBody = PutXMLString.getPeopleDetectStayTime(stayTime);
        CmdPeopleDetect peopleDetect = new CmdPeopleDetect(mCmdManager);
        peopleDetect.putStayTime(mDid, 1, requestBody, new CmdSaveCallback() {

            @Override
            protected void onSaveSuccess(RESPONSESTATUS responseStatus, Intent intent) {
                putWatchCarePreset();
            }

            @Override
            protected void onSaveFailure(RESPONSESTATUS responseStatus, Intent intent) {
                super.onSaveFailure(responseStatus, intent);
                dismissCommonDialog();
                showToast(R.string.ptz_set_failed);
            }
        });
    }

    private void getWatchCarePreset() {
        CmdPeopleDetect peopleDetect = new CmdPeopleDetect(mCmdManager);
        peopleDetect.getWatchCarePreset(mDid, 1, new CmdSerialCallback(mCmdHandler) {
            @Override
            protected void onTimeOut() {
                super.onTimeOut();
            }

            @Override
            protected boolean onResult(String strResult, Intent intent) {
                // The reported slot is capped at 5, the last grid index; for example "9" marks
                // slot 5. A negative value leaves the adapter unchanged.
                preset = XmlUtils.parseWatchCarePreset(strResult);
                if (preset != null && !TextUtils.isEmpty(preset.Preset)) {
                    nursingPosition = Integer.parseInt(preset.Preset);
                    if (nursingPosition > 5) {
                        nursingPosition = 5;
                    }
                    if (nursingPosition >= 0) {
                        mAdapter.updateNursing(nursingPosition);
                    }
                }
                return true;
            }
        });
    }

    /**
     * Starts with six empty placeholders and swaps in each stored point whose position is 0 to 5.
     * Points with any other position are ignored, and if two points share a position the later one
     * in pointList wins.
     */
    private List<PtzPresetPoint> getSceneList() {
        List<PtzPresetPoint> list = new ArrayList<>();
        for (int i = 0; i < 6; i++) {
            list.add(new PtzPresetPoint(i));
        }

        String username = SharedPreferenceUtil.getString(mContext, "username");
        List<PtzPresetPoint> pointList = db.getPtzList(username, mDid);
        for (int i = 0; i < 6; i++) {
            for (PtzPresetPoint point : pointList) {
                if (point.position == i) {//找到目标位置
                    list.set(i, point);
                }
            }
        }
        return list;
    }

    private void putWatchCarePreset() {
        // nursingPosition is sent as its decimal text; for example -1 after the delete dialog
        // becomes "-1".
        String strPreset = PutXMLString.getWatchCarePreset(nursingPosition + "");
        CmdPeopleDetect peopleDetect = new CmdPeopleDetect(mCmdManager);
        peopleDetect.putWatchCarePreset(mDid, 1, strPreset, new CmdSaveCallback(mCmdHandler) {
            @Override
            protected void onSaveSuccess(RESPONSESTATUS responseStatus, Intent intent) {
                dismissCommonDialog();
                showToast(R.string.modify_suc);
                mAdapter.updateNursing(nursingPosition);
            }

            @Override
            protected void onSaveFailure(RESPONSESTATUS responseStatus, Intent intent) {
                dismissCommonDialog();
                showToast(R.string.modify_fail);
            }
        });
    }

    /**
     * Toggles between browse mode and edit mode and wires the edit-mode actions, which all work on
     * the select flags of mList.
     */
    private void initListener() {
        mContent.findViewById(R.id.linear_edit).setOnClickListener(view -> {//编辑
            showEdit();
            mAdapter.setEdit(true);//设置成编辑状态
            isEditStatus = true;
            btnBottom.setText(mContext.getString(R.string.delete));
            btnBottom.setTextColor(mContext.getResources().getColor(R.color.color_red_btn));
            // The watch-care buttons appear only if the capability reply has already arrived with
            // WatchPoint set; ptzCap is null before that.
            if (ptzCap != null && ptzCap.Guard != null && ptzCap.Guard.WatchPoint) {
                ptzNursingSet.setVisibility(View.VISIBLE);
                ptzNursingDel.setVisibility(View.VISIBLE);
                this.view.setVisibility(View.VISIBLE);
            }
        });

        mContent.findViewById(R.id.ptz_cancel_btn).setOnClickListener(view -> {//取消
            showTitle();
            mAdapter.setEdit(false);//设置成非编辑状态
            isEditStatus = false;
            btnBottom.setText(mContext.getString(R.string.sign_out));
            btnBottom.setTextColor(mContext.getResources().getColor(R.color.color_passenger_flow_tv));
            ptzNursingSet.setVisibility(View.GONE);
            ptzNursingDel.setVisibility(View.GONE);
            this.view.setVisibility(View.GONE);

            // Leaving edit mode clears every selection so the next edit session starts empty.
            for (PtzPresetPoint point : mList) {//恢复未选择状态
                point.select = false;
            }
            mAdapter.notifyDataSetChanged();
        });

        mContent.findViewById(R.id.ptz_select_all_btn).setOnClickListener(view -> {//全选
            for (PtzPresetPoint point : mList) {
                // Empty slots have no image and are skipped, so "select all" only picks saved
                // scenes.
                if (!TextUtils.isEmpty(point.imgUrl)) {//如果有数据
                    point.select = true;
                }
            }
            mAdapter.notifyDataSetChanged();
        });

        btnBottom.setOnClickListener(view -> {//底部按钮
            if (isEditStatus) {//如果是编辑状态
                if (isSceneSelected()) {
                    showDeleteDialog();
                }
            } else {//退出
                // Outside edit mode the button closes the popup and sends a "PEOPLE_TRACK"
                // broadcast through the application context.
                mPopup.dismissPopupWindow();
                Intent intent = new Intent();
                intent.setAction("PEOPLE_TRACK");
                MyApplication.app.sendBroadcast(intent);
            }
        });

        // Needs exactly one selected slot, which isSceneSelectedSingle puts in nursingPosition; a
        // stay time is asked for first only when the device supports it.
        ptzNursingSet.setOnClickListener(view -> {
            if (isSceneSelectedSingle()) {
                if (ptzCap != null && ptzCap.Guard != null && ptzCap.Guard.KeepWatchTime) {
                    showNursingTimeDialog();
                } else {
                    putWatchCarePreset();
                }
            }
        });

        ptzNursingDel.setOnClickListener(view -> {//取消重点场景
            if (isSceneSelectedSingle()) {//选择的不可空，只可有一个，并获取选择的position
                // Uses the nursingPosition just set by isSceneSelectedSingle as the list index,
                // which works because slot i holds position i.
                if (mList.get(nursingPosition).isNursing) {
                    showDeleteNursingDialog();
                } else {
                    showToast(R.string.error_del_nursing);
                }
            }
        });

    }

    private void showDeleteNursingDialog() {
        WifiCustomDialog.Builder builder = new WifiCustomDialog.Builder(mContext);
        builder.setTitle(R.string.delete_watch_preset);
        builder.hideEdit();
        builder.setPositiveButton(R.string.ok, (dialog, which) -> {
            dialog.dismiss();
            // Setting -1 before the write is what clears the mark; on success the adapter is
            // updated with -1 as well.
            nursingPosition = -1;
            putWatchCarePreset();
        });
        builder.setNegativeButton(R.string.cancel, (dialog, which) -> {
            dialog.dismiss();
        });
        builder.create().show();
    }

    private void showNursingTimeDialog() {
        if (detectStayTime == null || TextUtils.isEmpty(detectStayTime.StayTime)) {
            return;
        }
        // The current stay time prefills the edit box; the raw input string, not the parsed
        // number, is sent to the device.
        int timeInt = Integer.parseInt(detectStayTime.StayTime);
        BottomEditDialog dialog = new BottomEditDialog(mContext);
        dialog.setTitle(mContext.getString(R.string.set_nursing_time));
        dialog.setTips(mContext.getString(R.string.nursing_time_range));
        dialog.setTvString("s");
        dialog.setEditText(timeInt + "");
        dialog.setEditHint(mContext.getString(R.string.hint_please_input));
        dialog.setConfirm(mContext.getString(R.string.btn_sure));
        dialog.setCallback((dialog1, value) -> {
            if (TextUtils.isEmpty(value)) {
                showToast(mContext.getString(R.string.nursing_time_range));
                return;
            }
            int inputTime = Integer.parseInt(value);
            // Accepts 0 to 600 seconds inclusive: 600 passes, 601 or -1 shows the range hint and
            // keeps the dialog open.
            if (inputTime < 0 || inputTime > 600) {
                showToast(mContext.getString(R.string.nursing_time_range));
                return;
            }
            dialog1.dismiss();
            puttNursingTime(value);
        });
        dialog.show();
    }

    private void showEdit() {
        rlTitle.setVisibility(View.INVISIBLE);
        rlEdit.setVisibility(View.VISIBLE);
    }

    private void showTitle() {
        rlTitle.setVisibility(View.VISIBLE);
        rlEdit.setVisibility(View.INVISIBLE);
    }

    /**
     * Rejects the whole deletion with a toast as soon as any selected slot is the watch-care
     * point. Otherwise it reports whether at least one slot is selected, showing a toast when none
     * is.
     */
    private boolean isSceneSelected() {
        int selectCount = 0;
        for (PtzPresetPoint info : mList) {
            if (info.select) {
                if (info.isNursing) {//选中的里面包含重点监控的不可删除
                    showToast(R.string.error_nursing_3);
                    return false;
                }
                selectCount++;
            }
        }
        if (selectCount > 0) {
            return true;
        } else {
            showToast(R.string.no_data_delete);
            return false;
        }
    }

    /**
     * Counts the selected slots and remembers the position of the last one. Exactly one selection
     * is stored in nursingPosition; zero or several show different toasts and return false.
     */
    private boolean isSceneSelectedSingle() {
        int selectCount = 0;
        int position = -1;
        for (PtzPresetPoint info : mList) {
            if (info.select) {//选中的
                selectCount++;
                position = info.position;
            }
        }
        if (selectCount == 1) {
            nursingPosition = position;
            return true;
        } else if (selectCount > 1) {
            showToast(R.string.error_nursing_2);
        } else {
            showToast(R.string.error_nursing_1);
        }
        return false;
    }

    private void showDeleteDialog() {
        WifiCustomDialog.Builder builder = new WifiCustomDialog.Builder(mContext);
        builder.setTitle(R.string.delete_scene_title);
        builder.hideEdit();
        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();

                deleteScenes();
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
     * 添加场景
     */
    private void addScene(int pos) {
        // pos is used both as the device preset index and as the list slot, and the slot is filled
        // only after the device accepts the preset.
        CmdPreset preset = new CmdPreset(mCmdManager);
        preset.putPresetSet(mDid, 1, pos, new CmdSaveCallback() {

            @Override
            protected void onSaveSuccess(RESPONSESTATUS responseStatus, Intent intent) {
                showToast(R.string.ptz_set_success);
                // The snapshot is taken from the monitor's latest YUV frame when the reply
                // arrives, not when the slot was tapped.
                Bitmap bitmap = Monitor.convertBitmap(mMonitor.m_yuvDatas, mMonitor.m_width, mMonitor.m_height);
                String imgUrl = MediaManager.saveScreenPresetPoint(mContext, mDid, 1, pos, bitmap);
                PtzPresetPoint pointInfo = mList.get(pos);
                pointInfo.imgUrl = imgUrl;
                pointInfo.did = mDid;
                // For example pos 2 gives the scene label followed by "2".
                pointInfo.name = mContext.getString(R.string.item_scene) + pos;
                pointInfo.account = SharedPreferenceUtil.getString(mContext, "username");
                pointInfo.position = pos;
                pointInfo.channel = 1;

                // Keeps the database row id so deleteScenes can remove the row later.
                pointInfo.dbid = db.addPtzData(pointInfo);
                mAdapter.notifyDataSetChanged();
            }

            @Override
            protected void onSaveFailure(RESPONSESTATUS responseStatus, Intent intent) {
                // Either of these two device status codes is shown as the low-battery message; any
                // other failure shows the generic one.
                if ("-1859583998".equals(responseStatus.statusCode) || "-1859583997".equals(responseStatus.statusCode)) {
                    showToast(R.string.device_battery_level_is_too_low_ptz);
                } else {
                    showToast(R.string.ptz_set_failed);
                }
            }
        });
    }

    /**
     * 删除选中的场景
     */
    private void deleteScenes() {
        // For each selected slot the image file and database row are removed at once, without
        // waiting for the device reply, and a delete request is sent per slot. The slot then
        // becomes an empty placeholder that keeps its isNursing flag.
        for (int i = 0; i < mList.size(); i++) {
            PtzPresetPoint item = mList.get(i);
            if (item.select) {
                MediaManager.delSelectFile(item.imgUrl);
                db.removePtzDataById(item.dbid);
                CmdPreset preset = new CmdPreset(mCmdManager);
                preset.putPresetDelete(mDid, 1, item.position, new CmdSaveCallback() {

                    @Override
                    protected void onSaveSuccess(RESPONSESTATUS responseStatus, Intent intent) {
                        showToast(R.string.share_delete_success);
                    }

                    @Override
                    protected void onSaveFailure(RESPONSESTATUS responseStatus, Intent intent) {
                        if ("-1859583998".equals(responseStatus.statusCode) || "-1859583997".equals(responseStatus.statusCode)) {
                            showToast(R.string.device_battery_level_is_too_low_ptz);
                        } else {
                            showToast(R.string.delete_failed);
                        }
                    }
                });
                PtzPresetPoint temp = new PtzPresetPoint(i);
                temp.isNursing = item.isNursing;
                mList.set(i, temp);
            }
        }
        mAdapter.notifyDataSetChanged();
    }

    /**
     * Recalls the preset stored at the given position; the two status codes below are handled the
     * same way as in addScene.
     */
    private void goToScene(int position) {
        CmdPreset preset = new CmdPreset(mCmdManager);
        preset.putPresetUse(mDid, 1, position, new CmdSaveCallback() {

            @Override
            protected void onSaveSuccess(RESPONSESTATUS responseStatus, Intent intent) {
                showToast(R.string.ptz_call_success);
            }

            @Override
            protected void onSaveFailure(RESPONSESTATUS responseStatus, Intent intent) {
                if ("-1859583998".equals(responseStatus.statusCode) || "-1859583997".equals(responseStatus.statusCode)) {
                    //电量过低时。
                    showToast(R.string.device_battery_level_is_too_low_ptz);
                } else {
                    showToast(R.string.ptz_call_failed);
                }
            }
        });
    }


}
