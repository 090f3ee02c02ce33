/*
 * Shows a six-slot PTZ preset grid for the device mDid and lets the user save, call and delete
 * presets, and set the device's watch-care preset and stay time. Slots are read from the local
 * database by stored username and device id. Saving a slot sends a preset-set command, then
 * snapshots the live frame to disk and stores a record. The adapter is built before capabilities
 * are fetched because the watch-care reply updates it. nursingPosition is shared state: the device
 * reply, the single-selection check and the watch-preset delete all write it, and
 * putWatchCarePreset sends whatever it holds.
 */
package com.velleno.p6slite.live.aiot.controller.ptz;

import android.content.Intent;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.welteren.gcd10000.core.device.custom.Monitor;
import com.velleno.p6slite.R;
import com.velleno.p6slite.adapter.AiotPtzSceneListAdapter;
import com.velleno.p6slite.cmd.callback.CmdSaveCallback;
import com.velleno.p6slite.cmd.pictures.CmdPeopleDetect;
import com.velleno.p6slite.cmd.ptz.CmdPreset;
import com.velleno.p6slite.database.DatabaseManager;
import com.velleno.p6slite.dialog.BottomEditDialog;
import com.velleno.p6slite.helper.PtzCapManager;
import com.velleno.p6slite.interfaces.PtzCapCallback;
import com.velleno.p6slite.lib.cmd.callback.CmdSerialCallback;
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

public class AiotLiveSceneMemory extends BaseAiotLivePtzController {
    private View view;
    private AiotPtzSceneListAdapter mAdapter;
    private PTZDevCap ptzCap;
    private View rlTitle;
    private View rlEdit;
    private boolean isEditStatus;
    private List<PtzPresetPoint> mList;
    private RecyclerView rvSceneList;
    private TextView btnBottom;
    /**
     * Holds the rocker view passed to the constructor, not the content given to the base class;
     * every lookup in initView and initListener searches this view.
     */
    private View mContent;
    private BasePopupWindow mPopup;
    private View ptzNursingSet;
    private View ptzNursingDel;
    private View mDownView;
    private WATCH_CARE_PRESET preset;
    /**
     * Slot index of the watch-care preset. It starts at 0, is clamped to at most 5 when read from
     * the device, is set to -1 before a delete is sent, and is overwritten with the selected slot
     * by isSceneSelectedSingle.
     */
    private int nursingPosition;
    /**
     * Last stay time read from the device; while it is null the stay-time dialog cannot open.
     */
    private PEOPLE_DETECT_STAY_TIME detectStayTime;
    private DatabaseManager db;

    public AiotLiveSceneMemory(View content, View rocker, BasePopupWindow popup) {
        super(content);
        mContent = rocker;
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
        mDownView = mContent.findViewById(R.id.down_line);
    }

    @Override
    protected void initData() {
        // Listeners touch mAdapter only when clicked, so they may be wired first. getPtzCap must
        // follow initSceneRecyclerView because the watch-care reply it triggers calls
        // mAdapter.updateNursing.
        initListener();
        initSceneRecyclerView();
        getPtzCap();
    }

    private void initSceneRecyclerView() {
        // Three columns, so the six slots fill two rows.
        rvSceneList.setLayoutManager(new GridLayoutManager(mContext, 3));
        mList = getSceneList();
        mAdapter = new AiotPtzSceneListAdapter(mContext, mList);
        rvSceneList.setAdapter(mAdapter);
        mAdapter.setOnItemClickListener(new AiotPtzSceneListAdapter.OnSceneClickListener() {
            @Override
            public void onAddScene(View view, List<PtzPresetPoint> dataList, int position) {
                addScene(position);
            }

            @Override
            public void onSceneClick(View view, List<PtzPresetPoint> dataList, int position) {
                goToScene(position);
                // On devices with a zoom scale bar, the digital multiple is requested again right
                // after the preset call is sent, without waiting for its reply.
                if (mDeviceInfo.ZoomScalebar) {
                    mLiveActivity.getDigitalMultiple(false);
                }
            }

            @Override
            public void onDeleteScene(View view, List<PtzPresetPoint> dataList, int position) {
            }
        });
    }

    private void getPtzCap() {
        PtzCapManager.INSTANCE.getPtzCap(mDid, mCmdManager, mCmdHandler, new PtzCapCallback() {
            @Override
            public void onSuccess(PTZDevCap value) {
                // Stored before the null checks, so later reads of ptzCap must still test it and
                // its Guard for null.
                ptzCap = value;
                if (value == null || value.Guard == null) {
                    return;
                }
                if (value.Guard.WatchPoint) {//是否支持看护点设置
                    getWatchCarePreset();
                }
                // Stay time is fetched only when the device reports KeepWatchTime; otherwise
                // detectStayTime stays null.
                if (value.Guard.KeepWatchTime) {
                    getNursingTime();
                }
            }
        });
    }

    //获取看护时间
    private void getNursingTime() {
        CmdPeopleDetect cmdPeopleDetect = new CmdPeopleDetect(mCmdManager);
        cmdPeopleDetect.getPeopleDetectStayTime(mDid, 1, new CmdSerialCallback(mCmdHandler) {
            @Override
            protected boolean onResult(String xml, Intent intent) {
                // The parsed stay time is only cached here; showNursingTimeDialog uses it to
                // prefill the input field.
                detectStayTime = XmlUtils.parsePeopleDetectStayTime(xml);
                return true;
            }
        });
    }

    //设置看护时间
    private void puttNursingTime(String stayTime) {
        // The progress dialog opened here is closed by putWatchCarePreset's callbacks on the
        // success path, or by onSaveFailure below.
        showCommonDialog();
        String xml = PutXMLString.getPeopleDetectStayTime(stayTime);
        CmdPeopleDetect cmdPeopleDetect = new CmdPeopleDetect(mCmdManager);
        cmdPeopleDetect.putStayTime(mDid, 1, xml, new CmdSaveCallback() {
            @Override
            protected void onSaveSuccess(RESPONSESTATUS status, Intent intent) {
                putWatchCarePreset();//先设置时间再设置看护点
            }

            @Override
            protected void onSaveFailure(RESPONSESTATUS status, Intent intent) {
                super.onSaveFailure(status, intent);
                dismissCommonDialog();
                showToast(R.string.ptz_set_failed);
            }
        });
    }

    //获取看护点
    private void getWatchCarePreset() {
        CmdPeopleDetect cmdPeopleDetect = new CmdPeopleDetect(mCmdManager);
        cmdPeopleDetect.getWatchCarePreset(mDid, 1, new CmdSerialCallback(mCmdHandler) {
            @Override
            protected boolean onResult(String xml, Intent intent) {
                preset = XmlUtils.parseWatchCarePreset(xml);
                if (preset != null && !TextUtils.isEmpty(preset.Preset)) {
                    // Preset is parsed as a slot index and clamped to 5, the last slot; e.g. "7"
                    // becomes 5. A negative value such as "-1" leaves the adapter untouched but is
                    // still kept in nursingPosition.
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

            @Override
            protected void onTimeOut() {
                super.onTimeOut();
            }
        });
    }

    //获取记忆列表
    private List<PtzPresetPoint> getSceneList() {
        // Six empty placeholders for slots 0 to 5 come first, so the grid always has six cells
        // even with no saved scenes.
        List<PtzPresetPoint> list = new ArrayList<>();
        for (int i = 0; i < 6; i++) {
            list.add(new PtzPresetPoint(i));
        }
        String user = SharedPreferenceUtil.getString(mContext, "username");
        List<PtzPresetPoint> listPtzDatas = db.getPtzList(user, mDid);

        // Each saved record replaces the placeholder at its own position. Records outside 0 to 5
        // are ignored, and if two records share a position the later one in the database list
        // wins. E.g. records at positions 1 and 4 fill slots 1 and 4, and the rest stay empty.
        for (int j = 0; j < 6; j++) {
            for (int c = 0; c < listPtzDatas.size(); c++) {
                PtzPresetPoint data = listPtzDatas.get(c);
                if (data.position == j) {
                    list.set(j, data);
                }
            }
        }
        return list;
    }


    //设置看护点
    private void putWatchCarePreset() {
        // The slot index is sent as a decimal string, which is "-1" after a watch-preset delete.
        String xml = PutXMLString.getWatchCarePreset(nursingPosition + "");
        CmdPeopleDetect cmdPeopleDetect = new CmdPeopleDetect(mCmdManager);
        cmdPeopleDetect.putWatchCarePreset(mDid, 1, xml, new CmdSaveCallback(mCmdHandler) {
            @Override
            protected void onSaveSuccess(RESPONSESTATUS status, Intent intent) {
                dismissCommonDialog();
                showToast(R.string.modify_suc);
                // The adapter marker moves only after the device confirms, so a failed save leaves
                // the grid as it was.
                mAdapter.updateNursing(nursingPosition);
            }

            @Override
            protected void onSaveFailure(RESPONSESTATUS status, Intent intent) {
                dismissCommonDialog();
                showToast(R.string.modify_fail);
            }
        });
    }

    private void initListener() {
        //记忆编辑
        mContent.findViewById(R.id.img_edit_scene).setOnClickListener(v -> {
            showEdit();//显示编辑栏
            // Edit mode shows the red delete button. The watch-preset set and delete buttons
            // appear only when capabilities were loaded and WatchPoint is true.
            mAdapter.setEdit(true);
            isEditStatus = true;
            mDownView.setVisibility(View.VISIBLE);//底部更多中出现分割线
            btnBottom.setVisibility(View.VISIBLE);//显示底部更多按钮
            btnBottom.setText(mContext.getString(R.string.delete));
            btnBottom.setTextColor(mContext.getResources().getColor(R.color.color_red_btn));
            //看护点设置
            if (ptzCap != null && ptzCap.Guard != null) {//如果支持看护点设置
                if (ptzCap.Guard.WatchPoint) {
                    ptzNursingSet.setVisibility(View.VISIBLE);
                    ptzNursingDel.setVisibility(View.VISIBLE);
                    view.setVisibility(View.VISIBLE);
                }
            }
        });

        //取消
        mContent.findViewById(R.id.ptz_cancel_btn).setOnClickListener(v -> {
            showTitle();//回到标题栏
            mAdapter.setEdit(false);//退出可编辑状态
            isEditStatus = false;
            btnBottom.setText(mContext.getString(R.string.sign_out));//底部更多变成退出
            btnBottom.setTextColor(mContext.getResources().getColor(R.color.color_passenger_flow_tv));
            //底部设置去掉
            ptzNursingSet.setVisibility(View.GONE);
            ptzNursingDel.setVisibility(View.GONE);
            view.setVisibility(View.GONE);
            mDownView.setVisibility(View.GONE);
            btnBottom.setVisibility(View.GONE);
            // Leaving edit mode clears every selection, so a later delete or watch-preset action
            // starts with nothing selected.
            for (PtzPresetPoint ptzPresetPoint : mList) {
                ptzPresetPoint.select = false;
            }
            mAdapter.notifyDataSetChanged();
        });

        //全选
        mContent.findViewById(R.id.ptz_select_all_btn).setOnClickListener(v -> {
            for (PtzPresetPoint ptzPresetPoint : mList) {
                if (!TextUtils.isEmpty(ptzPresetPoint.imgUrl)) {//删除只允许选有链接的
                    ptzPresetPoint.select = true;
                }
            }
            mAdapter.notifyDataSetChanged();
        });

        //更多-退出/移除
        btnBottom.setOnClickListener(v -> {
            // isSceneSelected shows its own toast when it refuses, so nothing else is needed here.
            if (isSceneSelected()) {
                showDeleteDialog();
            }
        });

        //看护点设置
        ptzNursingSet.setOnClickListener(v -> {
            // Exactly one selected slot is required; the check also copies that slot into
            // nursingPosition, which the save then sends.
            if (isSceneSelectedSingle()) {
                if (ptzCap != null && ptzCap.Guard != null) {
                    if (ptzCap.Guard.KeepWatchTime) {//如果支持看护时间设置
                        // With stay-time support, the time is saved first and the preset follows
                        // from its success callback. If the stay time was never read, the dialog
                        // does not open and nothing is sent.
                        showNursingTimeDialog();
                        return;
                    }
                }
                // Without stay-time support, the preset is sent straight away.
                putWatchCarePreset();
            }
        });

        //看护点删除
        ptzNursingDel.setOnClickListener(v -> {
            if (isSceneSelectedSingle()) {
                // nursingPosition now holds the selected slot, so the delete is refused unless the
                // selected slot is the current watch-care preset.
                if (!mList.get(nursingPosition).isNursing) {
                    showToast(R.string.error_del_nursing);
                    return;
                }
                showDeleteNursingDialog();
            }
        });

        //返回
        mContent.findViewById(R.id.dual_live_ptz_back_btn).setOnClickListener(v -> {
            mPopup.dismissPopupWindow();
        });
    }

    private void showDeleteNursingDialog() {
        WifiCustomDialog.Builder builder = new WifiCustomDialog.Builder(mContext);
        builder.setTitle(R.string.delete_watch_preset);
        builder.hideEdit();
        builder.setPositiveButton(R.string.ok, (dialog, which) -> {
            dialog.dismiss();
            // Sending -1 clears the watch-care preset on the device, and nursingPosition keeps -1
            // afterwards.
            nursingPosition = -1;
            putWatchCarePreset();//删除就是设置空
        });

        builder.setNegativeButton(R.string.cancel, (dialog, which) ->
                dialog.dismiss()
        );

        WifiCustomDialog wifiCustomDialog = builder.create();
        wifiCustomDialog.show();

    }

    private void showNursingTimeDialog() {
        // The dialog opens only once the stay time has been read and is non-empty; the current
        // value prefills the field.
        if (detectStayTime != null) {
            if (!TextUtils.isEmpty(detectStayTime.StayTime)) {
                int time = Integer.parseInt(detectStayTime.StayTime);
                BottomEditDialog dialog = new BottomEditDialog(mContext);
                dialog.setTitle(mContext.getString(R.string.set_nursing_time));
                dialog.setTips(mContext.getString(R.string.nursing_time_range));
                dialog.setTvString("s");
                dialog.setEditText(time + "");
                dialog.setEditHint(mContext.getString(R.string.hint_please_input));
                dialog.setConfirm(mContext.getString(R.string.btn_sure));
                dialog.setCallback((dialog2, contents) -> {
                    if (TextUtils.isEmpty(contents)) {
                        showToast(mContext.getString(R.string.nursing_time_range));
                        return;
                    }
                    int timeCount = Integer.parseInt(contents);
                    // Accepts 0 to 600 seconds inclusive. E.g. 30 closes the dialog and saves,
                    // while 601 only repeats the range toast and keeps the dialog open.
                    if (timeCount >= 0 && timeCount <= 600) {
                        dialog2.dismiss();
                        puttNursingTime(contents);
                    } else {
                        showToast(mContext.getString(R.string.nursing_time_range));
                    }
                });
                dialog.show();
            }
        }
    }

    //显示编辑
    private void showEdit() {
        rlTitle.setVisibility(View.INVISIBLE);
        rlEdit.setVisibility(View.VISIBLE);
    }

    //显示标题
    private void showTitle() {
        rlTitle.setVisibility(View.VISIBLE);
        rlEdit.setVisibility(View.INVISIBLE);
    }

    //判断是否选中场景
    private boolean isSceneSelected() {
        // Any selected slot that is the watch-care preset blocks the whole delete at once, before
        // the rest are counted. With nothing selected, the no-data toast is shown.
        int count = 0;
        for (PtzPresetPoint ptzPresetPoint : mList) {
            if (ptzPresetPoint.select) {
                //选了看护点的不能删除
                if (ptzPresetPoint.isNursing) {
                    showToast(R.string.error_nursing_3);
                    return false;
                }
                count++;
            }
        }
        if (count > 0) {
            return true;
        }
        showToast(R.string.no_data_delete);
        return false;
    }

    //只能选中一个场景
    private boolean isSceneSelectedSingle() {
        // Counts selected slots and remembers the last one's position. Only when exactly one is
        // selected is it copied into nursingPosition; two or more and none each give their own
        // toast.
        int count = 0;
        int position = -1;
        for (PtzPresetPoint ptzPresetPoint : mList) {
            if (ptzPresetPoint.select) {
                count++;
                position = ptzPresetPoint.position;
            }
        }
        if (count == 1) {
            nursingPosition = position;
            return true;
        }
        if (count > 1) {
            showToast(R.string.error_nursing_2);
        } else {
            showToast(R.string.error_nursing_1);
        }
        return false;
    }

    private void showDeleteDialog() {
        WifiCustomDialog.Builder builder = new WifiCustomDialog.Builder(mContext);
        builder.setTitle(R.string.delete_scene_title1);
        builder.hideEdit();
        builder.setPositiveButton(R.string.ok, (dialog, which) -> {
            dialog.dismiss();
            // Deletion runs only after the user confirms.
            deleteScenes();
        });

        builder.setNegativeButton(R.string.cancel, (dialog, which) ->
                dialog.dismiss()
        );

        WifiCustomDialog wifiCustomDialog = builder.create();
        wifiCustomDialog.show();
    }

    //添加场景
    private void addScene(int position) {
        CmdPreset cmdPreset = new CmdPreset(mCmdManager);
        cmdPreset.putPresetSet(mDid, 1, position, new CmdSaveCallback() {
            @Override
            protected void onSaveSuccess(RESPONSESTATUS status, Intent intent) {
                showToast(R.string.ptz_set_success);
                //转换位图保存本地
                Monitor monitor = mMonitorView.getBaseMonitor();
                Bitmap bitmap = Monitor.convertBitmap(monitor.m_yuvDatas, monitor.m_width, monitor.m_height);
                String path = MediaManager.saveScreenPresetPoint(mContext, mDid, 1, position, bitmap);
                PtzPresetPoint point = mList.get(position);
                point.imgUrl = path;
                point.did = mDid;
                // The display name is the scene label plus the slot index; e.g. slot 2 gets the
                // label followed by "2".
                point.name = mContext.getString(R.string.item_scene) + position;
                point.account = SharedPreferenceUtil.getString(mContext, "username");
                point.position = position;
                point.channel = 1;
                // The id returned by the insert is kept in dbid; deleteScenes uses it to remove
                // this record.
                point.dbid = db.addPtzData(point);
                mAdapter.notifyDataSetChanged();
            }

            @Override
            protected void onSaveFailure(RESPONSESTATUS status, Intent intent) {
                // Two specific status codes get the low-battery message; any other failure gets
                // the generic set-failed message.
                if ("-1859583998".equals(status.statusCode) || "-1859583997".equals(status.statusCode)) {
                    showToast(R.string.device_battery_level_is_too_low_ptz);
                } else {
                    showToast(R.string.ptz_set_failed);
                }
            }
        });
    }

    //删除场景
    private void deleteScenes() {
        // Walks every slot and handles each selected one on its own; unselected slots are
        // untouched.
        for (int i = 0; i < mList.size(); i++) {
            PtzPresetPoint point = mList.get(i);
            if (point.select) {
                //删除本地文件和数据库里的记录
                MediaManager.delSelectFile(point.imgUrl);
                db.removePtzDataById(point.dbid);

                CmdPreset cmdPreset = new CmdPreset(mCmdManager);
                cmdPreset.putPresetDelete(mDid, 1, point.position, new CmdSaveCallback() {
                    @Override
                    protected void onSaveSuccess(RESPONSESTATUS status, Intent intent) {
                        showToast(R.string.share_delete_success);
                    }

                    @Override
                    protected void onSaveFailure(RESPONSESTATUS status, Intent intent) {
                        if ("-1859583998".equals(status.statusCode) || "-1859583997".equals(status.statusCode)) {
                            showToast(R.string.device_battery_level_is_too_low_ptz);
                        } else {
                            showToast(R.string.delete_failed);
                        }
                    }
                });
                // A fresh placeholder replaces the slot and keeps only its isNursing flag, so the
                // watch-care marker stays on that cell.
                PtzPresetPoint newPoint = new PtzPresetPoint(i);
                newPoint.isNursing = point.isNursing;
                mList.set(i, newPoint);
            }
        }
        mAdapter.notifyDataSetChanged();
    }

    //转到场景
    private void goToScene(int position) {
        // The slot index is passed as the device preset number here, as it is in addScene and
        // deleteScenes.
        CmdPreset cmdPreset = new CmdPreset(mCmdManager);
        cmdPreset.putPresetUse(mDid, 1, position, new CmdSaveCallback() {
            @Override
            protected void onSaveSuccess(RESPONSESTATUS status, Intent intent) {
                showToast(R.string.ptz_call_success);
            }

            @Override
            protected void onSaveFailure(RESPONSESTATUS status, Intent intent) {
                if ("-1859583998".equals(status.statusCode) || "-1859583997".equals(status.statusCode)) {
                    showToast(R.string.device_battery_level_is_too_low_ptz);
                } else {
                    showToast(R.string.ptz_call_failed);
                }
            }
        });
    }
}
