/*
 * Shows a list of SelectBean rows for a selection popup, either as a box layout with a check image
 * and prompt or as a text layout with a param line. setList swaps in the data and the mode
 * together. A tap marks only that row as selected, redraws all rows and reports its index to the
 * SelectPopupWindow callback. Subclasses reuse this binding with other row layouts or override it.
 */
package com.velleno.p6slite.adapter.select;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.velleno.p6slite.R;
import com.velleno.p6slite.popupwindow.SelectPopupWindow;

import java.util.ArrayList;
import java.util.List;

public class SelectDialogAdapter extends RecyclerView.Adapter<SelectDialogAdapter.ViewHolder> {
    public Context mContext;
    /**
     * setList replaces this by reference, so the selection flags written on a tap land in the
     * caller's own SelectBean objects.
     */
    public List<SelectBean> list = new ArrayList<>();
    protected SelectPopupWindow.OnSelectCallback callback;
    /**
     * At bind time, chooses the box views (true) or the text views (false) for every row.
     */
    private boolean isShowSelectBox = false;
    /**
     * When true, the row's main text also takes its selected state from isShow, for selector-based
     * styling. Setting it does not rebind; it applies on the next bind.
     */
    protected boolean isTextSelMode;
    protected LayoutInflater inflater;

    public SelectDialogAdapter(Context context) {
        this.mContext = context;
        inflater = LayoutInflater.from(context);
    }

    public void setList(boolean isShowSelectBox, List<SelectBean> list) {
        this.isShowSelectBox = isShowSelectBox;
        this.list = list;
        notifyDataSetChanged();
    }

    public void setTextSelMode(boolean isMode) {
        isTextSelMode = isMode;
    }

    public void setCallback(SelectPopupWindow.OnSelectCallback callback) {
        this.callback = callback;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(inflater.inflate(R.layout.item_select_box, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        final int p = position;
        SelectBean bean = list.get(position);

        if (isShowSelectBox) {
            holder.rlBox.setVisibility(View.VISIBLE);
            holder.lineText.setVisibility(View.GONE);
            holder.tvBoxValue.setText(bean.value);
            // findViewById yields null when the inflated layout has no tv_box_prompt, so layouts
            // without that view still bind.
            if (holder.tvBoxPrompt != null) {
                if (!TextUtils.isEmpty(bean.prompt)) {
                    holder.tvBoxPrompt.setVisibility(View.VISIBLE);
                    holder.tvBoxPrompt.setText(bean.prompt);
                } else {
                    holder.tvBoxPrompt.setVisibility(View.GONE);
                }
            }

            if (isTextSelMode) {
                holder.tvBoxValue.setSelected(bean.isShow);
            }

            // INVISIBLE rather than GONE keeps the image's space in the layout on unselected rows.
            holder.imgBox.setVisibility(bean.isShow ? View.VISIBLE : View.INVISIBLE);
        } else {
            holder.rlBox.setVisibility(View.GONE);
            holder.lineText.setVisibility(View.VISIBLE);
            holder.tvValue.setText(bean.value);

            if (!TextUtils.isEmpty(bean.param)) {
                holder.tvParam.setVisibility(View.VISIBLE);
                holder.tvParam.setText(bean.param);
            } else {
                holder.tvParam.setVisibility(View.GONE);
            }

            if (isTextSelMode) {
                holder.tvValue.setSelected(bean.isShow);
            }
        }

        // The last row hides its divider line.
        if (position == list.size() - 1) {
            holder.divideLine.setVisibility(View.GONE);
        }

        // p is captured at bind time. For example, tapping row 2 of 4 sets isShow to false, false,
        // true, false, redraws every row, then calls onSelect(2).
        holder.lineItem.setOnClickListener(v -> {
            for (int i = 0; i < list.size(); i++) {
                list.get(i).isShow= p == i;
            }
            notifyDataSetChanged();
            if (callback != null) {
                callback.onSelect(p);
            }
        });
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    /**
     * Holds both the box group and the text group of views; binding shows one group and hides the
     * other.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        public View lineItem;
        public View rlBox;
        public TextView tvBoxValue,tvBoxPrompt;
        public ImageView imgBox;
        public View lineText;
        public TextView tvValue, tvParam;
        public View divideLine;

        public ViewHolder(View itemView) {
            super(itemView);

            lineItem = itemView.findViewById(R.id.line_item);
            rlBox = itemView.findViewById(R.id.rl_box);
            tvBoxValue = itemView.findViewById(R.id.tv_box_value);
            tvBoxPrompt = itemView.findViewById(R.id.tv_box_prompt);
            imgBox = itemView.findViewById(R.id.img_box);
            lineText = itemView.findViewById(R.id.line_text);
            tvValue = itemView.findViewById(R.id.tv_value);
            tvParam = itemView.findViewById(R.id.tv_param);
            divideLine = itemView.findViewById(R.id.view);
        }
    }
}
