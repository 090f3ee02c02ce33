/*
 * Lists custom reminder voices and works in two modes that share one row layout. In normal mode,
 * one row at a time can be picked as the ring (selectedIndex), and only that row shows a listen
 * button. In delete mode, any number of rows can be ticked, and the ticked rows are kept as
 * positions in deleteSelectedPositions. Every change to the ticks is reported to the
 * delete-selection listener as a count plus an all-selected flag. getSelectedAudioInfoIds turns
 * the ticked positions into ids. setList clears the ticks, because a new list makes old positions
 * meaningless.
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
import com.velleno.p6slite.model.TimeRemindCustomVoice;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * 播放铃声：自定义铃声列表
 */
public class TimedReminderCustomRingAdapter extends RecyclerView.Adapter<TimedReminderCustomRingAdapter.ViewHolder> {

    public interface OnRingSelectListener {
        void onRingSelected(int voiceType, String name);
    }

    public interface OnListenClickListener {
        void onListenClick(int voiceType);
    }

    public interface OnDeleteSelectionChangeListener {
        void onDeleteSelectionChanged(int selectedCount, boolean allSelected);
    }

    /**
     * Owned copy of the voices. Both selection states store indexes into this list.
     */
    private final List<TimeRemindCustomVoice> list = new ArrayList<>();
    /**
     * Positions, not ids, of the rows ticked for deletion. A set keeps each position at most once.
     */
    private final Set<Integer> deleteSelectedPositions = new HashSet<>();

    private OnRingSelectListener listener;
    private OnListenClickListener listenListener;
    private OnDeleteSelectionChangeListener deleteSelectionListener;
    private final Context context;
    /**
     * Index of the chosen ring in normal mode, or -1 for none.
     */
    private int selectedIndex = -1;
    private boolean deleteMode;

    public TimedReminderCustomRingAdapter(Context ctx) {
        this.context = ctx;
    }

    public void setOnRingSelectListener(OnRingSelectListener l) {
        this.listener = l;
    }

    public void setOnListenClickListener(OnListenClickListener l) {
        this.listenListener = l;
    }

    public void setOnDeleteSelectionChangeListener(OnDeleteSelectionChangeListener l) {
        this.deleteSelectionListener = l;
    }

    /**
     * Leaving delete mode drops all ticks. Entering it keeps the current ticks. Either way every
     * row is redrawn so the radio icons and listen buttons switch style, and the listener gets the
     * new count.
     */
    public void setDeleteMode(boolean enabled) {
        this.deleteMode = enabled;
        if (!enabled) {
            deleteSelectedPositions.clear();
        }
        notifyDataSetChanged();
        notifyDeleteSelectionChanged();
    }

    public boolean isDeleteMode() {
        return deleteMode;
    }

    public void setList(List<TimeRemindCustomVoice> data) {
        list.clear();
        if (data != null) {
            list.addAll(data);
        }
        // The chosen index survives a new list if it is still in range. It then points at whatever
        // item now sits at that index. If it is out of range, it falls back to -1.
        if (selectedIndex >= list.size()) {
            selectedIndex = -1;
        }
        deleteSelectedPositions.clear();
        notifyDataSetChanged();
        notifyDeleteSelectionChanged();
    }

    /**
     * Finds the first row with a matching voiceType. With no match, or an empty list, the
     * selection becomes -1.
     */
    public void setSelectedVoiceType(int voiceType) {
        selectedIndex = -1;
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).voiceType == voiceType) {
                selectedIndex = i;
                break;
            }
        }
        notifyDataSetChanged();
    }

    public void clearSelection() {
        selectedIndex = -1;
        notifyDataSetChanged();
    }

    /**
     * Returns -1 when nothing is chosen or the index is past the end, for example after the list
     * shrank.
     */
    public int getSelectedVoiceType() {
        if (selectedIndex >= 0 && selectedIndex < list.size()) {
            return list.get(selectedIndex).voiceType;
        }
        return -1;
    }

    public String getSelectedVoiceTypeName() {
        if (selectedIndex >= 0 && selectedIndex < list.size()) {
            return list.get(selectedIndex).name;
        }
        return "";
    }

    public int getDeleteSelectedCount() {
        return deleteSelectedPositions.size();
    }

    /**
     * False for an empty list, so an empty list never counts as "all ticked". Example: 3 items and
     * ticks {0,1,2} gives true, ticks {0,2} gives false.
     */
    public boolean isAllDeleteSelected() {
        return !list.isEmpty() && deleteSelectedPositions.size() == list.size();
    }

    /**
     * Works as a toggle. If every row is ticked, all ticks are cleared. Otherwise every position
     * from 0 to size-1 is ticked. On an empty list the set stays empty.
     */
    public void toggleSelectAllForDelete() {
        if (isAllDeleteSelected()) {
            deleteSelectedPositions.clear();
        } else {
            deleteSelectedPositions.clear();
            for (int i = 0; i < list.size(); i++) {
                deleteSelectedPositions.add(i);
            }
        }
        notifyDataSetChanged();
        notifyDeleteSelectionChanged();
    }

    /**
     * Maps each ticked position to its item's audioInfoId and skips positions outside the list.
     * The result follows the set's iteration order, not row order.
     */
    public List<Integer> getSelectedAudioInfoIds() {
        List<Integer> ids = new ArrayList<>();
        for (Integer pos : deleteSelectedPositions) {
            if (pos >= 0 && pos < list.size()) {
                ids.add(list.get(pos).audioInfoId);
            }
        }
        return ids;
    }

    /**
     * Every change to the delete ticks ends here, so the listener always sees the current count
     * and flag.
     */
    private void notifyDeleteSelectionChanged() {
        if (deleteSelectionListener != null) {
            deleteSelectionListener.onDeleteSelectionChanged(deleteSelectedPositions.size(), isAllDeleteSelected());
        }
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
        TimeRemindCustomVoice item = list.get(pos);
        h.tvRingName.setText(item.name);

        // Delete mode hides the listen button and removes its click handler. This way a recycled
        // row cannot trigger playback.
        if (deleteMode) {
            boolean selected = deleteSelectedPositions.contains(pos);
            h.ivRadio.setImageResource(selected ? R.drawable.alarm_audio_select : R.drawable.shape_timed_remind_radio_unsel);
            h.ivListen.setVisibility(View.GONE);
            h.itemLayout.setOnClickListener(v -> {
                // Toggles this row's tick. Only this row needs redrawing, but the count and flag
                // are reported again.
                if (deleteSelectedPositions.contains(pos)) {
                    deleteSelectedPositions.remove(pos);
                } else {
                    deleteSelectedPositions.add(pos);
                }
                notifyItemChanged(pos);
                notifyDeleteSelectionChanged();
            });
            h.ivListen.setOnClickListener(null);
        } else {
            // In normal mode, the radio icon and the listen button both follow selectedIndex.
            boolean isSelected = pos == selectedIndex;
            h.ivRadio.setImageResource(isSelected ? R.drawable.alarm_audio_select : R.drawable.shape_timed_remind_radio_unsel);
            h.ivListen.setVisibility(isSelected ? View.VISIBLE : View.GONE);
            h.itemLayout.setOnClickListener(v -> {
                // Tapping the row that is already chosen does nothing. Any other row becomes the
                // chosen one, all rows are redrawn so the old radio icon clears, and the listener
                // gets the new voiceType and name.
                if (selectedIndex != pos) {
                    selectedIndex = pos;
                    notifyDataSetChanged();
                    if (listener != null) {
                        listener.onRingSelected(item.voiceType, item.name);
                    }
                }
            });
            h.ivListen.setOnClickListener(v -> {
                if (listenListener != null) {
                    listenListener.onListenClick(item.voiceType);
                }
            });
        }
        // The divider is hidden only under the last row. Example: with 4 items, position 3 hides
        // it.
        h.lineBottom.setVisibility(pos == getItemCount() - 1 ? View.GONE : View.VISIBLE);
    }

    @Override
    public int getItemCount() {
        return list.size();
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
