/*
 * Lists IR-cut modes as single-choice rows, each with a name, a prompt and a check mark. Tapping a
 * row makes it the only checked entry, redraws every row and then reports the position and that
 * row's irCutMode to the listener. setList keeps the caller's list itself rather than a copy, so
 * the check flags are written into the caller's IrCutItem objects.
 */
package com.velleno.p6slite.live.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.velleno.p6slite.R;
import com.velleno.p6slite.model.IrCutItem;

import java.util.ArrayList;
import java.util.List;

public class LiveIrCutAdapter extends RecyclerView.Adapter<LiveIrCutAdapter.ViewHolder> {
    private List<IrCutItem> list = new ArrayList<>();
    private Context mContext;
    private LayoutInflater inflater;
    private OnItemSelectListener mListener;

    public LiveIrCutAdapter(Context context) {
        this.mContext = context;
        inflater = LayoutInflater.from(mContext);
    }


    public void setList(List<IrCutItem> list) {
        // The reference is stored as given. A null list would make getItemCount throw.
        this.list = list;
        notifyDataSetChanged();
    }

    public void setOnItemSelectListener(OnItemSelectListener listener) {
        this.mListener = listener;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.item_live_ircut, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, final int position) {
        final IrCutItem bean = list.get(position);
        holder.tvValue.setText(bean.name);
        holder.tvParam.setText(bean.prompt);
        holder.ivCheck.setSelected(bean.isChecked);
        // The last row hides its divider. Visibility is set in both branches because holders are
        // recycled between rows.
        if (position == list.size() - 1) {
            holder.divideLine.setVisibility(View.GONE);
        } else {
            holder.divideLine.setVisibility(View.VISIBLE);
        }
        holder.layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checks the tapped row and unchecks all the others. Tapping position 1 of three
                // rows, for example, leaves the flags false, true, false.
                for (int i = 0; i < list.size(); i++) {
                    list.get(i).isChecked = position == i;
                }
                // All rows are redrawn before the callback, so the new choice is already displayed
                // when the listener runs.
                notifyDataSetChanged();
                if (mListener != null) {
                    mListener.onItemSelect(position, bean.irCutMode);
                }
            }
        });

    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        private LinearLayout layout;
        private TextView tvValue;
        private TextView tvParam;
        private ImageView ivCheck;
        private View divideLine;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            layout = (LinearLayout) itemView.findViewById(R.id.ircut_item_layout);
            tvValue = (TextView) itemView.findViewById(R.id.param_name);
            tvParam = (TextView) itemView.findViewById(R.id.param_prompt);
            ivCheck = (ImageView) itemView.findViewById(R.id.check_image);
            divideLine = (View) itemView.findViewById(R.id.ircut_item_divide_line);
        }
    }


    /**
     * Receives the chosen row's position and its irCutMode value.
     */
    public interface OnItemSelectListener {
        void onItemSelect(int position, String irCutMode);
    }
}
