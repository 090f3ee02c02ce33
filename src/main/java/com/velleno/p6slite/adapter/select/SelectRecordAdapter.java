/*
 * Turns a flat list of TimeValue recordings into RecyclerView rows, with an hour header row before
 * the recordings of that hour. setList builds mList and marks each header with a null TimeValue;
 * getItemViewType, onCreateViewHolder and onBindViewHolder all branch on that marker. A tapped
 * recording is passed to OnSelectRecordCallback, and its color or type picks a badge icon.
 */
package com.velleno.p6slite.adapter.select;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.velleno.p6slite.R;
import com.velleno.p6slite.adapter.face.BaseExpandableRecyclerViewAdapter;
import com.velleno.p6slite.model.SelectRecordGroupBean;
import com.velleno.p6slite.utils.TimeUtils;
import com.velleno.p6slite.view.timelineview.TimeValue;

import java.util.ArrayList;
import java.util.List;

public class SelectRecordAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Mixed rows: a header is a SelectRecordGroupBean with a null TimeValue, and a recording row
     * carries one TimeValue; both kinds hold the formatted hour text.
     */
    private List<SelectRecordGroupBean> mList = new ArrayList<>();
    private Context mContext;
    private LayoutInflater inflater;
    private OnSelectRecordCallback callback;
    /**
     * Badge colors are matched by exact int equality with timeValue.getColor(), so any other shade
     * gets no color badge.
     */
    private final String COLOR_PET = "#9FA8FC";
    private final String COLOR_FALL = "#57EEAF";
    private final String COLOR_STRANGER = "#c4c7d4";
    private final String COLOR_FACE_KNOW = "#EBADFF";

    public SelectRecordAdapter(Context context) {
        mContext = context;
        inflater = LayoutInflater.from(context);
    }

    public void setCallback(OnSelectRecordCallback callback) {
        this.callback = callback;
    }

    public void setList(List<TimeValue> list) {
        // A null or empty input returns early, leaving the current rows and headers on screen.
        if (list == null || list.isEmpty()) {
            return;
        }

        mList.clear();

        // Starts at 0, so the first value opens a header unless its hour start is below 1000.
        long lastTime = 0;
        for (TimeValue timeValue : list) {
            long hourTime = TimeUtils.getRecordStartHourTime(timeValue.getStartTime());

            // Hour starts are compared after dividing by 1000, so values that differ by less than
            // 1000 count as equal. Only consecutive values are compared: hour starts H, H, H2, H
            // give header H, child, child, header H2, child, header H, child.
            if (hourTime / 1000 == lastTime / 1000) {
                mList.add(new SelectRecordGroupBean(timeValue, TimeUtils.getRecordHourTime(hourTime)));
            } else {
                mList.add(new SelectRecordGroupBean(null, TimeUtils.getRecordHourTime(hourTime)));
                mList.add(new SelectRecordGroupBean(timeValue, TimeUtils.getRecordHourTime(hourTime)));
                lastTime = hourTime;
            }
        }

        notifyDataSetChanged();
    }

    /**
     * Only headers are built with a null TimeValue, so that null is the sole marker of a header.
     */
    public boolean isGroupView(int position) {
        return mList.get(position).getList() == null;
    }

    @Override
    public int getItemViewType(int position) {
        // These two view-type values must stay in step with the comparison in onCreateViewHolder.
        return isGroupView(position) ? 0x10000000 : 0x08000000;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return viewType == 0x10000000 ? new GroupVH(inflater.inflate(R.layout.item_select_record_time, parent, false))
                : new ChildVH(inflater.inflate(R.layout.item_select_record, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        SelectRecordGroupBean bean = mList.get(position);

        // Header rows show only the hour text.
        if (bean.getList() == null) {
            GroupVH groupVH = (GroupVH) holder;
            groupVH.nameTv.setText(bean.getTime());
            return;
        }

        final TimeValue timeValue = bean.getList();
        ChildVH childVH = (ChildVH) holder;

        childVH.tv_time.setText(TimeUtils.formatP6SToStringTime(timeValue.getStartTime()));
        // The end minus start difference is divided by 1000 before formatting; for example, start
        // 5000 and end 65000 give 60.
        childVH.tv_duration.setText(TimeUtils.getStringRecordDuration((timeValue.getEndTime() - timeValue.getStartTime()) / 1000));

        // The listener is set again on each bind, so the callback gets the TimeValue this holder
        // currently shows.
        childVH.ll_record.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (callback != null) {
                    callback.onSelectRecord(timeValue);
                }

            }
        });

        // The first match wins: the four colors are checked in order, then the type string
        // "10117", and a row that matches none hides both badge views. Every branch sets
        // visibility explicitly, so a recycled holder does not keep an earlier badge.
        if (timeValue.getColor() == Color.parseColor(COLOR_PET)) {
            childVH.rl_type.setVisibility(View.VISIBLE);
            childVH.iv_type.setVisibility(View.VISIBLE);
            childVH.iv_type.setBackground(mContext.getResources().getDrawable(R.mipmap.record_pet_identification));
        } else if (timeValue.getColor() == Color.parseColor(COLOR_FALL)) {
            childVH.rl_type.setVisibility(View.VISIBLE);
            childVH.iv_type.setVisibility(View.VISIBLE);
            childVH.iv_type.setBackground(mContext.getResources().getDrawable(R.mipmap.record_fall_detection));
        } else if (timeValue.getColor() == Color.parseColor(COLOR_STRANGER)) {
            childVH.rl_type.setVisibility(View.VISIBLE);
            childVH.iv_type.setVisibility(View.VISIBLE);
            childVH.iv_type.setBackground(mContext.getResources().getDrawable(R.mipmap.record_face_stranger));
        } else if (timeValue.getColor() == Color.parseColor(COLOR_FACE_KNOW)) {
            childVH.rl_type.setVisibility(View.VISIBLE);
            childVH.iv_type.setVisibility(View.VISIBLE);
            childVH.iv_type.setBackground(mContext.getResources().getDrawable(R.mipmap.record_face_follow));
        } else if ("10117".equals(timeValue.getType())) {
            childVH.rl_type.setVisibility(View.VISIBLE);
            childVH.iv_type.setVisibility(View.VISIBLE);
            childVH.iv_type.setBackground(mContext.getResources().getDrawable(R.drawable.record_fire_detection));
        } else {
            childVH.rl_type.setVisibility(View.GONE);
            childVH.iv_type.setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    /**
     * Its onExpandStatusChanged does nothing, so the inherited expand hook has no effect on these
     * header rows.
     */
    class GroupVH extends BaseExpandableRecyclerViewAdapter.BaseGroupViewHolder {
        TextView nameTv;

        GroupVH(View itemView) {
            super(itemView);
            nameTv = (TextView) itemView.findViewById(R.id.group_item_name);
        }

        @Override
        protected void onExpandStatusChanged(RecyclerView.Adapter relatedAdapter, boolean isExpanding) {

        }
    }

    class ChildVH extends RecyclerView.ViewHolder {
        TextView tv_time, tv_duration;
        LinearLayout ll_record;
        ImageView iv_type;
        RelativeLayout rl_type;

        ChildVH(View itemView) {
            super(itemView);
            tv_time = (TextView) itemView.findViewById(R.id.tv_time);
            tv_duration = (TextView) itemView.findViewById(R.id.tv_duration);
            ll_record = (LinearLayout) itemView.findViewById(R.id.ll_record);
            iv_type = (ImageView) itemView.findViewById(R.id.iv_type);
            rl_type = (RelativeLayout) itemView.findViewById(R.id.rl_type);
        }
    }

    /**
     * Receives the TimeValue of the tapped recording row; headers have no listener, so it is not
     * called for them.
     */
    public interface OnSelectRecordCallback {
        void onSelectRecord(TimeValue timeValue);
    }
}
