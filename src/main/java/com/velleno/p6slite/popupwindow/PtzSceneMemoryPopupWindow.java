/*
 * Shows six preset scene slots in a three-column grid, with a title mode and an edit mode. In edit
 * mode the user can select all saved scenes, delete the selection, and, when the device capability
 * reports watch points, set or clear one "nursing" preset with an optional stay time. Every actual
 * change is handed to OnSceneClickListener; this class only keeps the selection state, validates
 * it and shows toasts or confirm dialogs. Device presets are merged into the fixed slots by
 * setList. updatePTZCap decides which buttons appear. initView must run before initListener,
 * because the listeners use the views it assigns.
 */
package com.velleno.p6slite.popupwindow;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.velleno.p6slite.MyApplication;
import com.velleno.p6slite.R;
import com.velleno.p6slite.adapter.PtzSceneListAdapter;
import com.velleno.p6slite.dialog.BottomEditDialog;
import com.velleno.p6slite.model.ptz.PtzPresetPoint;
import com.velleno.p6slite.model.xmlconfig.PTZDevCap;
import com.velleno.p6slite.utils.ToastUtil;
import com.velleno.p6slite.view.WifiCustomDialog;

import java.util.ArrayList;
import java.util.List;

public class PtzSceneMemoryPopupWindow extends BasePTZPopupWindow<PtzPresetPoint> {

    /**
     * Always holds six entries; setList replaces the entry at index i with the incoming point
     * whose position is i.
     */
    private List<PtzPresetPoint> mList;
    private RecyclerView rvSceneList;
    private PtzSceneListAdapter mAdapter;
    /**
     * Chooses what the bottom button does: delete the selection in edit mode, otherwise close and
     * broadcast.
     */
    private boolean isEditStatus;
    private View rlTitle, rlEdit;
    private TextView tvBottomBtn;
    private View ptzNursingSet, ptzNursingDel, mLineView;
    private View mView;
    private PTZDevCap ptzDevCap;
    /**
     * Starts at -1; set by isSceneSelectedSingle or updateNursingPosition and sent to the listener
     * as the nursing slot.
     */
    private int nursingPosition=-1;
    /**
     * Pre-fills the stay-time dialog; stays empty until updateNursingPosition supplies a value.
     */
    private String stayTime = "";
    private LinearLayout linear_edit;

    public PtzSceneMemoryPopupWindow(Context context, View parent) {
        super(context, parent);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.popwindow_scene_memory;
    }

    @Override
    protected void initView(View view) {
        mView = view;
        rlTitle = view.findViewById(R.id.scene_memory_title_layout);
        rlEdit = view.findViewById(R.id.scene_memory_edit_layout);
        tvBottomBtn = view.findViewById(R.id.ptz_bottom_btn);
        ptzNursingSet = view.findViewById(R.id.ptz_nursing_set);
        ptzNursingDel = view.findViewById(R.id.ptz_nursing_del);
        mLineView = view.findViewById(R.id.view_nursing);
        initSceneRecyclerView();
    }

    private void initSceneRecyclerView(){
        rvSceneList = mView.findViewById(R.id.ptz_scene_list);
        // Three columns for six slots gives two rows.
        rvSceneList.setLayoutManager(new GridLayoutManager(mContext, 3, RecyclerView.VERTICAL, false));
        mList = new ArrayList<>();
        initData();
        mAdapter = new PtzSceneListAdapter(mContext, mList);
        rvSceneList.setAdapter(mAdapter);
    }

    private void initData(){
        for (int i = 0; i < 6; i++){
            PtzPresetPoint point = new PtzPresetPoint(i);
            mList.add(point);
        }
    }

    @Override
    protected void initListener() {
        // Entering edit mode switches the header, the adapter and the bottom button label
        // together.
        mView.findViewById(R.id.linear_edit).setOnClickListener(view ->{
            showEdit();
            mAdapter.setEdit(true);
            isEditStatus = true;
            tvBottomBtn.setText(mContext.getString(R.string.delete));
            // The nursing buttons appear only if a capability was given and reports WatchPoint;
            // without updatePTZCap they stay hidden.
            if (ptzDevCap != null && ptzDevCap.Guard != null && ptzDevCap.Guard.WatchPoint) {
                ptzNursingSet.setVisibility(View.VISIBLE);
                ptzNursingDel.setVisibility(View.VISIBLE);
                mLineView.setVisibility(View.VISIBLE);
            }
        });

        // Leaving edit mode clears every select flag so the next edit session starts with nothing
        // chosen.
        mView.findViewById(R.id.ptz_cancel_btn).setOnClickListener(view -> {
            showTitle();
            mAdapter.setEdit(false);
            isEditStatus = false;
            tvBottomBtn.setText(mContext.getString(R.string.sign_out));
            ptzNursingSet.setVisibility(View.GONE);
            ptzNursingDel.setVisibility(View.GONE);
            mLineView.setVisibility(View.GONE);
            for (PtzPresetPoint point:mList){
                point.select = false;
            }
            mAdapter.notifyDataSetChanged();
        });

        mView.findViewById(R.id.ptz_select_all_btn).setOnClickListener(view -> {
            for (PtzPresetPoint point:mList){
                // Only slots with an image URL are selected; e.g. if only slots 0 and 3 have
                // images, only those two become selected.
                if (!TextUtils.isEmpty(point.imgUrl)) {
                    point.select = true;
                }
            }
            mAdapter.notifyDataSetChanged();
        });

        // Outside edit mode the button closes the window and sends an Intent with action
        // "PEOPLE_TRACK" through the application context.
        tvBottomBtn.setOnClickListener(view -> {
            if (isEditStatus){
                if (isSceneSelected()) {
                    showDeleteDialog();
                }
            }else {
                dismiss();
                Intent intent = new Intent();
                intent.setAction("PEOPLE_TRACK");
                MyApplication.app.sendBroadcast(intent);
            }
        });

        // Requires exactly one selected slot; with the KeepWatchTime capability the time dialog is
        // shown first, otherwise the slot is reported at once.
        ptzNursingSet.setOnClickListener(view -> {
            if (isSceneSelectedSingle()) {
                if (ptzDevCap != null && ptzDevCap.Guard != null && ptzDevCap.Guard.KeepWatchTime) {
                    showNursingTimeDialog();
                } else if (listener != null) {
                    listener.updateNursing(mList, nursingPosition);
                }
            }
        });

        ptzNursingDel.setOnClickListener(view -> {
            if (isSceneSelectedSingle()) {
                // Only a slot already marked as nursing can be cleared; otherwise a toast explains
                // why.
                if (mList.get(nursingPosition).isNursing){
                    showDeleteNursingDialog();
                }else {
                    ToastUtil.showToast(mContext.getString(R.string.error_del_nursing));
                }
            }
        });
    }

    /**
     * Confirming sends -1 as the position, which asks the listener to clear the nursing preset.
     */
    private void showDeleteNursingDialog() {
        WifiCustomDialog.Builder builder = new WifiCustomDialog.Builder(mContext);
        builder.setTitle(R.string.delete_watch_preset);
        builder.hideEdit();
        builder.setPositiveButton(R.string.ok, (di, i) -> {
            di.dismiss();
            if (listener != null){
                listener.updateNursing(mList, -1);
            }
        });
        builder.setNegativeButton(R.string.cancel, (di, i) -> di.dismiss());
        builder.create().show();
    }

    /**
     * Fails as soon as any selected slot is a nursing preset, otherwise counts the selection. E.g.
     * selecting slots 1 and 2 with slot 2 nursing gives a toast and false; selecting none gives
     * the no-data toast.
     */
    private boolean isSceneSelected() {
        int select = 0;
        for (PtzPresetPoint pointSet : mList) {
            if (pointSet.select) {
                if (pointSet.isNursing) {
                    ToastUtil.showToast(mContext, mContext.getString(R.string.error_nursing_3));
                    return false;
                } else {
                    select++;
                }
            }
        }
        if (select > 0) {
            return true;
        } else {
            ToastUtil.showToast(mContext, mContext.getString(R.string.no_data_delete));
            return false;
        }
    }

    private void showDeleteDialog() {
        WifiCustomDialog.Builder builder = new WifiCustomDialog.Builder(mContext);
        builder.setTitle(R.string.delete_scene_title);
        builder.hideEdit();
        builder.setPositiveButton(R.string.ok, (di, i) -> {
            di.dismiss();
            deleteScenes();
        });
        builder.setNegativeButton(R.string.cancel, (di, i) -> di.dismiss());
        builder.create().show();
    }

    /**
     * Hands the whole list, select flags included, to the listener, with null and 0 as the item
     * and position arguments.
     */
    private void deleteScenes(){
        if (listener != null) {
            listener.onDeleteScene(null, mList, 0);
        }
    }

    /**
     * INVISIBLE keeps the hidden bar's space, so swapping the two bars does not shift the layout.
     */
    private void showEdit(){
        rlTitle.setVisibility(View.INVISIBLE);
        rlEdit.setVisibility(View.VISIBLE);
    }

    private void showTitle(){
        rlTitle.setVisibility(View.VISIBLE);
        rlEdit.setVisibility(View.INVISIBLE);
    }

    /**
     * 加载场景列表的数据
     * @param list
     */
    public void setList(List<PtzPresetPoint> list){
        // A null list is ignored. For each slot 0 to 5 the incoming list is scanned; if two points
        // share a position the later one wins, and positions outside 0 to 5 are dropped. E.g.
        // points at positions 1 and 4 replace mList[1] and mList[4] and leave the rest.
        if (list != null) {
            for (int i=0;i<6;i++){
                for (PtzPresetPoint point:list){
                    if (point.position == i){
                        mList.set(i, point);
                    }
                }
            }

            mAdapter.setList(mList);
        }
    }

    public void updatePTZCap(PTZDevCap ptzDevCap){
        this.ptzDevCap = ptzDevCap;
    }

    @Override
    public void setData(PtzPresetPoint bean) {

    }

    /**
     * Stores the slot and its time for later dialogs and lets the adapter mark that slot.
     */
    public void updateNursingPosition(int position, String stayTime){
        nursingPosition = position;
        this.stayTime = stayTime;
        mAdapter.updateNursing(position);
    }

    private OnSceneClickListener listener;

    /**
     * Must be called after construction, since mAdapter is created during initView; the same
     * listener also handles item clicks in the adapter.
     */
    public void setOnSceneClickListener(OnSceneClickListener listener){
        this.listener = listener;
        mAdapter.setOnItemClickListener(listener);
    }

    /**
     * Counts selected slots and remembers the position of the last one. E.g. slots 2 and 5
     * selected gives a count of 2, the "more than one" toast, and nursingPosition unchanged.
     */
    private boolean isSceneSelectedSingle(){
        int select = 0;
        int position = -1;
        for (PtzPresetPoint point:mList){
            if (point.select){
                select++;
                position = point.position;
            }
        }
        if (select == 1){
            nursingPosition = position;
            return true;
        }else if (select > 1){
            ToastUtil.showToast(mContext.getString(R.string.error_nursing_2));
        }else {
            ToastUtil.showToast(mContext.getString(R.string.error_nursing_1));
        }

        return false;
    }

    private void showNursingTimeDialog(){
        BottomEditDialog dialog = new BottomEditDialog(mContext);
        dialog.setTitle(mContext.getString(R.string.set_nursing_time));
        dialog.setTips(mContext.getString(R.string.nursing_time_range));
        dialog.setTvString("s");
        dialog.setEditText(stayTime+"");
        dialog.setEditHint(mContext.getString(R.string.hint_please_input));
        dialog.setConfirm(mContext.getString(R.string.btn_sure));
        dialog.setCallback((dialog1, text) -> {
            // Empty input is rejected with the range toast and the dialog stays open.
            if (TextUtils.isEmpty(text)){
                ToastUtil.showToast(mContext.getString(R.string.nursing_time_range));
                return;
            }
            int stayTime;
            try {
                stayTime = Integer.parseInt(text);
            } catch (NumberFormatException e) {
                // out-of-range or non-numeric input falls through to the range toast
                stayTime = -1;
            }
            // Accepts 0 to 600 inclusive: "600" passes, "601" or "abc" (parsed as -1) show the
            // toast and keep the dialog open. The listener receives the raw text, so "007" is
            // passed as typed.
            if (stayTime >=0 && stayTime <=600){
                dialog1.dismiss();
                if (listener != null){
                    listener.updateNursingTime(text, nursingPosition);
                }
            }else {
                ToastUtil.showToast(mContext.getString(R.string.nursing_time_range));
            }
        });
        dialog.show();
    }

    /**
     * 场景列表的点击监听
     */
    public interface OnSceneClickListener extends PtzSceneListAdapter.OnSceneClickListener {
        /**
         * A position of -1 means the nursing preset is to be cleared.
         */
        void updateNursing(List<PtzPresetPoint> list, int position);
        /**
         * stayTime is the raw text from the dialog, already checked to parse to 0 through 600.
         */
        void updateNursingTime(String stayTime, int position);
    }
}
