/*
 * Lists infrared-cut modes as single-choice rows, each showing a name, a prompt and a check mark
 * driven by the item's isChecked flag. Tapping an unchecked row moves the check to it: the
 * previously checked item is cleared, both rows are refreshed, and the row's position and
 * irCutMode string go to the registered listener. The adapter changes the IrCutItem objects inside
 * the list it was given, so the caller's list holds the current selection.
 */
package com.velleno.p6slite.adapter;

import android.annotation.SuppressLint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.velleno.p6slite.R;
import com.velleno.p6slite.model.IrCutItem;
import com.velleno.p6slite.utils.UIUtils;

import java.util.List;

/**
 * AIOT 红外切换模式 Adapter
 */
public class AIOTIrCutModeAdapter extends RecyclerView.Adapter<AIOTIrCutModeAdapter.ChannelsHolder> {

    /**
     * May be null, in which case getItemCount reports zero rows.
     */
    private List<IrCutItem> mList;
    private OnItemClickListener mListener;

    public AIOTIrCutModeAdapter(List<IrCutItem> mList) {
        this.mList = mList;
    }

    public void setData(List<IrCutItem> list) {
        this.mList = list;
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public ChannelsHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_ircut_mode_view, parent, false);
        return new ChannelsHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ChannelsHolder holder, @SuppressLint("RecyclerView") final int position) {
        final IrCutItem item = mList.get(position);
        holder.name.setText(item.name);
        holder.prompt.setText(item.prompt);

        UIUtils.setVisible(holder.checkImage, item.isChecked);

        holder.layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the row that is already checked does nothing and fires no callback.
                if (!item.isChecked) {
                    // Only the first checked item found is cleared, which relies on at most one
                    // being checked. Example: with row 1 checked and row 2 tapped, row 1 is
                    // cleared and redrawn. Then row 2 is checked, redrawn, and reported as (2, its
                    // irCutMode).
                    for (int i = 0; i < mList.size(); i++) {
                        IrCutItem nowChecked = mList.get(i);
                        if (nowChecked.isChecked) {
                            nowChecked.isChecked = false;
                            notifyItemChanged(i);
                            break;
                        }
                    }
                    item.isChecked = true;
                    notifyItemChanged(position);
                    // The listener runs after the flags have changed, so it already sees the new
                    // selection.
                    if (mListener != null) {
                        mListener.onItemClick(position, item.irCutMode);
                    }
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return mList == null ? 0 : mList.size();
    }

    class ChannelsHolder extends RecyclerView.ViewHolder {
        View layout;
        TextView name, prompt;
        ImageView checkImage;

        public ChannelsHolder(@NonNull View itemView) {
            super(itemView);
            layout = itemView.findViewById(R.id.ircut_item_layout);
            name = itemView.findViewById(R.id.param_name);
            prompt = itemView.findViewById(R.id.param_prompt);
            checkImage = itemView.findViewById(R.id.check_image);
        }
    }

    public void setOnItemClickListener(OnItemClickListener mListener) {
        this.mListener = mListener;
    }

    public interface OnItemClickListener {
        void onItemClick(int position, String mode);
    }
}
