/*
 * Lists the built-in reminder rings, which come from two fixed arrays in
 * TimeRemindPlanDisplayUtils instead of a data list. The item count is the length of
 * LOCAL_RING_VOICE_TYPES, and each row's name comes from LOCAL_RING_NAME_RES_IDS at the same
 * position, so the two arrays are read in parallel by index. One row at a time can be chosen. Only
 * the chosen row shows a listen button, and choosing a row reports its voice type and name to the
 * select listener.
 */
package com.velleno.p6slite.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.velleno.p6slite.R;
import com.velleno.p6slite.utils.TimeRemindPlanDisplayUtils;

/**
 * 播放铃声：本地铃声列表
 */
public class TimedReminderLocalRingAdapter extends RecyclerView.Adapter<TimedReminderLocalRingAdapter.ViewHolder> {

    public interface OnRingSelectListener {
        void onRingSelected(int voiceType, String name);
    }

    public interface OnListenClickListener {
        void onListenClick(int voiceType);
    }

    private OnRingSelectListener listener;
    private OnListenClickListener listenListener;
    private final Context context;
    /**
     * Position of the chosen ring in the fixed arrays, or -1 for none.
     */
    private int selectedIndex = -1;

    public TimedReminderLocalRingAdapter(Context ctx) {
        this.context = ctx;
    }

    public void setOnRingSelectListener(OnRingSelectListener l) {
        this.listener = l;
    }

    public void setOnListenClickListener(OnListenClickListener l) {
        this.listenListener = l;
    }

    /**
     * Stores the index as given, with no range check. getSelectedVoiceType returns -1 if the index
     * falls outside the array.
     */
    public void setSelectedIndex(int index) {
        this.selectedIndex = index;
        notifyDataSetChanged();
    }

    public void clearSelection() {
        this.selectedIndex = -1;
        notifyDataSetChanged();
    }

    /**
     * Turns the chosen position into its voice type. For example, index 2 returns
     * LOCAL_RING_VOICE_TYPES[2]. Out-of-range and -1 both return -1.
     */
    public int getSelectedVoiceType() {
        if (selectedIndex >= 0 && selectedIndex < TimeRemindPlanDisplayUtils.LOCAL_RING_VOICE_TYPES.length) {
            return TimeRemindPlanDisplayUtils.LOCAL_RING_VOICE_TYPES[selectedIndex];
        }
        return -1;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_timed_reminder_local_ring, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder h, int pos) {
        // The name array is indexed by the same position as the voice-type array, so it must have
        // at least as many entries.
        h.tvRingName.setText(context.getString(TimeRemindPlanDisplayUtils.LOCAL_RING_NAME_RES_IDS[pos]));

        boolean isSelected = (pos == selectedIndex);
        h.ivRadio.setImageResource(isSelected ? R.drawable.alarm_audio_select
                : R.drawable.shape_timed_remind_radio_unsel);
        h.ivListen.setVisibility(isSelected ? View.VISIBLE : View.GONE);

        // 最后一项隐藏底部线
        h.lineBottom.setVisibility(pos == getItemCount() - 1 ? View.GONE : View.VISIBLE);

        h.itemLayout.setOnClickListener(v -> {
            // A tap on the already chosen row is ignored. Otherwise all rows are redrawn to move
            // the radio icon and listen button, then the listener is told. The voice type is read
            // after selectedIndex is updated, so it matches the tapped row.
            if (selectedIndex != pos) {
                selectedIndex = pos;
                notifyDataSetChanged();
                if (listener != null) {
                    int voiceType = getSelectedVoiceType();
                    String name = context.getString(TimeRemindPlanDisplayUtils.LOCAL_RING_NAME_RES_IDS[pos]);
                    listener.onRingSelected(voiceType, name);
                }
            }
        });

        h.ivListen.setOnClickListener(v -> {
            if (listenListener != null) {
                // Plays the voice type of this row's position directly, without going through
                // selectedIndex.
                listenListener.onListenClick(TimeRemindPlanDisplayUtils.LOCAL_RING_VOICE_TYPES[pos]);
            }
        });
    }

    @Override
    public int getItemCount() {
        return TimeRemindPlanDisplayUtils.LOCAL_RING_VOICE_TYPES.length;
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final View itemLayout;
        final ImageView ivRadio;
        final TextView tvRingName;
        final ImageView ivListen;
        final View lineBottom;

        ViewHolder(@NonNull View itemView) {
            super(itemView);
            itemLayout = itemView.findViewById(R.id.ll_ring_item);
            ivRadio = itemView.findViewById(R.id.iv_radio);
            tvRingName = itemView.findViewById(R.id.tv_ring_name);
            ivListen = itemView.findViewById(R.id.iv_listen);
            lineBottom = itemView.findViewById(R.id.line_bottom);
        }
    }
}
