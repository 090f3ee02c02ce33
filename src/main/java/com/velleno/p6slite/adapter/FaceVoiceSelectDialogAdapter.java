/*
 * Lists selectable options for a popup in one of two looks. One is a box showing only the value,
 * coloured by selection; the other is a text row with the value and an optional secondary
 * parameter. setList chooses the look and swaps the data. Tapping any row makes it the only
 * selected entry, rebinds the list and reports the tapped index to the popup's callback. Selection
 * lives in each SelectBean's isShow flag, so the beans passed in are changed directly.
 */
package com.velleno.p6slite.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.velleno.p6slite.R;
import com.velleno.p6slite.adapter.select.SelectBean;
import com.velleno.p6slite.popupwindow.FaceVoiceSelectPopupWindow;

import java.util.ArrayList;
import java.util.List;

public class FaceVoiceSelectDialogAdapter extends RecyclerView.Adapter<FaceVoiceSelectDialogAdapter.ViewHolder> {
    private Context mContext;
    private LayoutInflater inflater;
    private List<SelectBean> list = new ArrayList<>();
    private boolean isShowSelectBox = false;//true显示选择框，flase显示文本框
    private boolean isTextSelMode;//文本框模式是否支持选中状态
    private FaceVoiceSelectPopupWindow.OnSelectCallback callback;

    public FaceVoiceSelectDialogAdapter(Context mContext) {
        this.mContext = mContext;
        inflater = LayoutInflater.from(mContext);
    }

    public void setList(boolean isShowSelectBox, List<SelectBean> list) {
        this.isShowSelectBox = isShowSelectBox;
        this.list = list;
        notifyDataSetChanged();
    }

    /**
     * This setter does not refresh the list, so it takes effect on the next bind, for example from
     * a following setList.
     */
    public void setTextSelMode(boolean textSelMode) {
        isTextSelMode = textSelMode;
    }

    public void setCallback(FaceVoiceSelectPopupWindow.OnSelectCallback callback) {
        this.callback = callback;
    }

    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(inflater.inflate(R.layout.item_face_voice_select_box, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        SelectBean bean = list.get(position);
        if (isShowSelectBox) {
            holder.rlBox.setVisibility(View.VISIBLE);
            holder.lineText.setVisibility(View.GONE);
            holder.tvBoxValue.setText(bean.value);
            // The selected box uses the get_code colour and every other box the passenger-flow
            // text colour.
            holder.tvBoxValue.setTextColor(bean.isShow ? mContext.getResources().getColor(R.color.get_code)
                    : mContext.getResources().getColor(R.color.color_passenger_flow_tv));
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
            // Without text selection mode the value view's selected state is not touched, so the
            // text look shows no selection change.
            if (isTextSelMode) {
                holder.tvValue.setSelected(bean.isShow);
            }
        }
        // The divider is hidden under the last row and set visible on every other row, because a
        // recycled holder may have been the last row before.
        if (position == list.size() - 1) {
            holder.divideLine.setVisibility(View.GONE);
        } else {
            holder.divideLine.setVisibility(View.VISIBLE);
        }

        holder.lineItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Single selection: with three options and a tap on index 1, the flags become
                // false, true, false before the whole list is rebound and the callback gets 1. The
                // captured position stays correct because every change goes through
                // notifyDataSetChanged, which rebinds all rows.
                for (int i = 0; i < list.size(); i++) {
                    list.get(i).isShow = position == i;
                }
                notifyDataSetChanged();
                if (callback != null) {
                    callback.onSelect(position);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        private LinearLayout lineItem;
        private RelativeLayout rlBox;
        private TextView tvBoxValue;
        private LinearLayout lineText;
        private TextView tvValue;
        private TextView tvParam;
        private View divideLine;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            lineItem = itemView.findViewById(R.id.line_item);
            rlBox = itemView.findViewById(R.id.rl_box);
            tvBoxValue = itemView.findViewById(R.id.tv_box_value);
            lineText = itemView.findViewById(R.id.line_text);
            tvValue = itemView.findViewById(R.id.tv_value);
            tvParam = itemView.findViewById(R.id.tv_param);
            divideLine = itemView.findViewById(R.id.view);
        }
    }
}
