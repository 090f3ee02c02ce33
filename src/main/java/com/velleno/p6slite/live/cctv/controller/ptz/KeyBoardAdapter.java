/*
 * Binds the key strings from keys() to grid cells and sends each tap to the listener as a digit, a
 * delete or a back. Each cell's click handler captures the key it was bound with. Subclasses can
 * change the keys by overriding keys(), and initList must run again to show them.
 */
package com.velleno.p6slite.live.cctv.controller.ptz;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.velleno.p6slite.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Preset number pad for a 3-column grid laid out like a phone: 1-9, then back, 0 and delete. Keys
 * report to the OnKeyBoardListener; nothing shows until initList() fills the keys.
 */
public class KeyBoardAdapter extends RecyclerView.Adapter<KeyBoardAdapter.KeyViewHolder> {
    /**
     * Marker strings compared with equals in both binding and clicks; they are protected so an
     * overriding keys() can place them.
     */
    protected static final String KEY_DELETE = "delete";
    protected static final String KEY_BACK = "back";

    private final Context mContext;
    private final List<String> mKeys = new ArrayList<>();
    private OnKeyBoardListener mListener;

    public KeyBoardAdapter(Context context) {
        mContext = context;
    }

    public void setOnKeyBoardListener(OnKeyBoardListener listener) {
        mListener = listener;
    }

    public void initList() {
        // Clearing first means a second call replaces the keys instead of appending more.
        mKeys.clear();
        mKeys.addAll(keys());
        notifyDataSetChanged();
    }

    /**
     * Key order, row by row.
     */
    protected List<String> keys() {
        List<String> keys = new ArrayList<>();
        for (int i = 1; i <= 9; i++) {
            keys.add(String.valueOf(i));
        }
        keys.add(KEY_BACK);
        keys.add("0");
        keys.add(KEY_DELETE);
        return keys;
    }

    @NonNull
    @Override
    public KeyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new KeyViewHolder(LayoutInflater.from(mContext).inflate(R.layout.grid_item_virtual_keyboard, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull KeyViewHolder holder, int position) {
        final String key = mKeys.get(position);
        if (KEY_DELETE.equals(key)) {
            // INVISIBLE rather than GONE keeps the text view's space in the cell.
            holder.btnKey.setVisibility(View.INVISIBLE);
            holder.imgDelete.setVisibility(View.VISIBLE);
        } else {
            // Both visibilities are set on every bind because a recycled holder may come from the
            // delete cell.
            holder.imgDelete.setVisibility(View.INVISIBLE);
            holder.btnKey.setVisibility(View.VISIBLE);
            // The back key shows the cancel label but still reports onBack.
            holder.btnKey.setText(KEY_BACK.equals(key) ? mContext.getString(R.string.cancel) : key);
        }
        holder.itemView.setOnClickListener(v -> {
            // The listener is read at click time, so a listener set after binding still receives
            // taps.
            if (mListener == null) return;
            if (KEY_DELETE.equals(key)) {
                mListener.onDelete();
            } else if (KEY_BACK.equals(key)) {
                mListener.onBack();
            } else {
                mListener.onKeyBoardListener(key);
            }
        });
    }

    @Override
    public int getItemCount() {
        return mKeys.size();
    }

    public interface OnKeyBoardListener {
        void onKeyBoardListener(String str);

        void onDelete();

        void onBack();
    }

    static class KeyViewHolder extends RecyclerView.ViewHolder {
        TextView btnKey;
        View imgDelete;

        KeyViewHolder(View itemView) {
            super(itemView);
            btnKey = itemView.findViewById(R.id.btn_keys);
            imgDelete = itemView.findViewById(R.id.imgDelete);
        }
    }
}
