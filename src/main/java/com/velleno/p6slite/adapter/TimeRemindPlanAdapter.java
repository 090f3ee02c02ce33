/*
 * Shows timed reminder plans as a list, one row per plan with its time, name, repeat and
 * broadcast-count text and an on/off switch. setList copies plans into the adapter's own list and
 * redraws every row, and onBindViewHolder reads that list by position. The adapter does not change
 * any plan itself. A row tap passes the plan to the item listener, and a tap on the cover over the
 * switch passes the row position to the switch listener. The switch's checked state comes only
 * from plan.Enable when a row is bound.
 */
package com.velleno.p6slite.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Switch;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.velleno.p6slite.R;
import com.velleno.p6slite.model.TimeRemindPlan;
import com.velleno.p6slite.utils.TimeRemindPlanDisplayUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 定时提醒计划列表适配器
 */
public class TimeRemindPlanAdapter extends RecyclerView.Adapter<TimeRemindPlanAdapter.ViewHolder> {

    public interface OnItemClickListener {
        void onItemClick(TimeRemindPlan plan);
    }

    public interface OnSwitchListener {
        void onSwitch(int position);
    }

    /**
     * Owned copy of the plans. Row positions index into it, so the switch listener's position
     * refers to this list.
     */
    private final List<TimeRemindPlan> list = new ArrayList<>();
    private final Context context;
    private OnItemClickListener listener;
    private OnSwitchListener onSwitchListener;

    public TimeRemindPlanAdapter(Context ctx) {
        this.context = ctx;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    public void setOnSwitchListener(OnSwitchListener listener) {
        this.onSwitchListener = listener;
    }

    /**
     * Copies the entries instead of keeping the caller's list, so later edits to that list appear
     * only after another setList call. A null argument leaves the list empty.
     */
    public void setList(List<TimeRemindPlan> data) {
        list.clear();
        if (data != null) {
            list.addAll(data);
        }
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_time_remind_plan, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        // Listeners are attached on every bind, so a recycled row always reports the plan and
        // position it currently shows.
        TimeRemindPlan plan = list.get(position);

        // 时间
        holder.tvRemindTime.setText(TimeRemindPlanDisplayUtils.formatRemindTime(plan.RemindTime));

        // 提醒名称
        holder.tvRemindName.setText(plan.RemindName != null ? plan.RemindName : "");

        // 重复+播放次数
        holder.tvRemindDetail.setText(TimeRemindPlanDisplayUtils.formatDetailText(context, plan.Period, plan.BroadcastCount));

        // 开关状态
        holder.switchEnable.setChecked(plan.Enable);

        // 点击编辑
        holder.itemView.setOnClickListener(v -> {
            // With no item listener set, a row tap does nothing.
            if (listener != null) {
                listener.onItemClick(plan);
            }
        });

        // 开关切换
        holder.switchCover.setOnClickListener(v -> {
            // Sends the position captured when the row was bound. The receiver is expected to
            // change the plan and push new data so the switch redraws.
            onSwitchListener.onSwitch(position);
        });
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    /**
     * Holds the row's views, found once by id when the row is created, so that binding does not
     * search the layout again.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {
        final TextView tvRemindTime;
        final TextView tvRemindName;
        final TextView tvRemindDetail;
        final Switch switchEnable;
        final View switchCover;

        ViewHolder(@NonNull View itemView) {
            super(itemView);
            tvRemindTime = itemView.findViewById(R.id.tv_remind_time);
            tvRemindName = itemView.findViewById(R.id.tv_remind_name);
            tvRemindDetail = itemView.findViewById(R.id.tv_remind_detail);
            switchEnable = itemView.findViewById(R.id.switch_enable);
            switchCover = itemView.findViewById(R.id.time_remind_switch_cover);
        }
    }
}
