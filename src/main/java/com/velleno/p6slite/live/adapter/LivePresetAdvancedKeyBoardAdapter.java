/*
 * Shows one key for each entry in a list of string maps, labelled with the entry's "name" value,
 * and reports taps by position. The list passed to the constructor is kept by reference and never
 * replaced. Callers therefore change that list themselves and notify the adapter.
 */
package com.velleno.p6slite.live.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.velleno.p6slite.R;

import java.util.ArrayList;
import java.util.Map;

public class LivePresetAdvancedKeyBoardAdapter extends RecyclerView.Adapter<LivePresetAdvancedKeyBoardAdapter.KeyViewHolder> {
    private ArrayList<Map<String, String>> valueList;
    private OnItemClickListener listener;
    private Context mContext;

    public LivePresetAdvancedKeyBoardAdapter(Context context, ArrayList<Map<String, String>> presetList) {
        this.mContext = context;
        this.valueList = presetList;
    }

    @Override
    public KeyViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_live_preset_advanced_keyboard, viewGroup, false);
        KeyViewHolder holder = new KeyViewHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(KeyViewHolder viewHolder, final int pos) {
        // A map with no "name" key yields null, which TextView shows as empty text.
        String value = valueList.get(pos).get("name");
        viewHolder.item.setText(value);
        viewHolder.item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    // Reports the position captured at bind time, which the caller maps back to
                    // the same valueList.
                    listener.onItemClick(pos);
                }
            }
        });
    }

    public void setListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return valueList.size();
    }

    /**
     * The id is just the position. RecyclerView uses it only when stable ids are enabled, and this
     * adapter does not enable them itself.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    public interface OnItemClickListener {
        void onItemClick(int pos);
    }

    /**
     * Holds the single TextView that serves as both the key label and its tap target.
     */
    public class KeyViewHolder extends RecyclerView.ViewHolder {
        public TextView item;

        public KeyViewHolder(View itemView) {
            super(itemView);
            item = itemView.findViewById(R.id.live_preset_advanced_keyboard_item);
        }
    }
}
