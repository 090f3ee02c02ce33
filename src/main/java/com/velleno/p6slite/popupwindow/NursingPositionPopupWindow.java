/*
 * Shows six nursing position slots for a PTZ camera as a three-column grid, each slot backed by a
 * PtzPresetPoint. initView fills the grid with placeholder points for positions 0 to 5 and creates
 * the adapter, so setList and setOnSceneClickListener need it to have run first. setList swaps
 * matching points into the fixed slot list and gives that list to the adapter.
 */
package com.velleno.p6slite.popupwindow;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.velleno.p6slite.R;
import com.velleno.p6slite.adapter.NursingPositionListAdapter;
import com.velleno.p6slite.model.ptz.PtzPresetPoint;
import com.velleno.p6slite.view.WifiCustomDialog;

import java.util.ArrayList;
import java.util.List;

public class NursingPositionPopupWindow extends BasePTZPopupWindow<PtzPresetPoint> {
    private View mView;
    private RecyclerView rvSceneList;
    private NursingPositionListAdapter mAdapter;
    private List<PtzPresetPoint> mList;
    private NursingPositionListAdapter.OnSceneClickListener listener;

    public NursingPositionPopupWindow(Context context, View parentView) {
        super(context, parentView);
    }

    @Override
    protected void initView(View view) {
        mView = view;
        initSceneRecyclerView();
    }

    private void initSceneRecyclerView() {
        rvSceneList = (RecyclerView) mView.findViewById(R.id.ptz_scene_list);
        // Three columns over six slots gives two rows.
        rvSceneList.setLayoutManager(new GridLayoutManager(mContext, 3, RecyclerView.VERTICAL, false));
        mList = new ArrayList<>();
        initData();
        mAdapter = new NursingPositionListAdapter(mContext, mList);
        rvSceneList.setAdapter(mAdapter);
    }

    /**
     * Adds one placeholder per slot so that setList can replace slots by index without changing
     * the list size.
     */
    private void initData() {
        for (int i = 0; i < 6; i++) {
            mList.add(new PtzPresetPoint(i));
        }
    }

    @Override
    protected void initListener() {
        mView.findViewById(R.id.tv_sign_out).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
    }

    /**
     * The positive button closes the dialog before it calls deleteScenes, and the negative button
     * only closes it.
     */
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

        }).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int i) {
                dialog.dismiss();
            }
        });
        builder.create().show();
    }

    public void setList(List<PtzPresetPoint> list) {
        // A null list returns before the adapter is touched.
        if (null == list) return;
        // For each index from 0 to 5, every incoming point is checked, and a point whose position
        // matches replaces that slot. If two points share a position, the later one wins.
        // Positions outside 0 to 5 are ignored, and a slot with no match keeps its current point.
        // For example, points at positions 1 and 4 replace only slots 1 and 4.
        for (int i = 0; i < 6; i++) {
            for (PtzPresetPoint point : list) {
                if (point.position == i) {
                    mList.set(i, point);
                }
            }
        }
        mAdapter.setList(mList);
    }

    public void setOnSceneClickListener(NursingPositionListAdapter.OnSceneClickListener listener) {
        this.listener = listener;
        // The adapter is what delivers the slot taps to this listener.
        mAdapter.setOnItemClickListener(listener);
    }

    private void deleteScenes() {

    }

    @Override
    protected int getLayoutId() {
        return R.layout.popwindow_nursing_position;
    }

    @Override
    public void setData(PtzPresetPoint bean) {

    }
}
