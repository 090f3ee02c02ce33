/*
 * Shows audio type rows backed by SelectBean items, where isShow marks the selected row. Tapping a
 * row makes it the only selected one, refreshes the list and then notifies the listener. The play
 * icon notifies without touching the selection. getItemSelect reads back the selected key, so the
 * owner's exit path depends on this selection state.
 */
package com.velleno.p6slite.cctv.alarm.activity.voice;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.velleno.p6slite.R;
import com.velleno.p6slite.adapter.select.SelectBean;

import java.util.ArrayList;
import java.util.List;

public class CCTVVoiceTypeAdapter extends RecyclerView.Adapter<CCTVVoiceTypeAdapter.ViewHolder> {

    private Context mContext;
    private LayoutInflater mInflater;
    private List<SelectBean> mList;
    private OnItemClickListener mListener;

    public CCTVVoiceTypeAdapter(Context context) {
        mList = new ArrayList<>();
        mContext = context;
        mInflater = LayoutInflater.from(mContext);
    }

    /**
     * The list itself is copied, but the beans are shared. Selection changes made here therefore
     * write into the caller's SelectBean objects.
     */
    public void setList(List<SelectBean> list) {
        mList.clear();
        mList.addAll(list);
        notifyDataSetChanged();
    }

    public void clearSelect() {
        for (SelectBean bean : mList) {
            bean.isShow = false;
        }
        notifyDataSetChanged();
    }

    /**
     * Returns the key of the first selected row, or "" when none is selected or the list is empty.
     */
    public String getItemSelect() {
        for (int i = 0; i < mList.size(); i++) {
            if (mList.get(i).isShow) {
                return mList.get(i).param;
            }
        }
        return "";
    }

    public void setListener(OnItemClickListener mListener) {
        this.mListener = mListener;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = mInflater.inflate(R.layout.item_cctv_alarm_audio_type, parent, false);
        return new ViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        final SelectBean bean = mList.get(position);
        // INVISIBLE rather than GONE keeps the row layout the same whether selected or not.
        holder.imgSelect.setVisibility(bean.isShow ? View.VISIBLE : View.INVISIBLE);
        holder.tvType.setText(bean.value);
        holder.imgPlay.setOnClickListener(view -> {
            if (mListener != null) {
                mListener.onItemPlayClick(bean);
            }
        });
        // Uses the position captured at bind time. notifyDataSetChanged rebinds every row, so the
        // captured positions stay current after each tap.
        holder.itemView.setOnClickListener(view -> {
            for (int i = 0; i < mList.size(); i++) {
                if (i == position) {
                    mList.get(i).isShow = true;
                } else {
                    mList.get(i).isShow = false;
                }
            }

            notifyDataSetChanged();
            if (mListener != null) {
                mListener.onItemClick(bean);
            }
        });
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        private ImageView imgSelect;

        private ImageView imgPlay;

        private TextView tvType;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            imgSelect = itemView.findViewById(R.id.img_select);
            imgPlay = itemView.findViewById(R.id.img_play);
            tvType = itemView.findViewById(R.id.tv_type);
        }
    }

    public interface OnItemClickListener {
        void onItemClick(SelectBean bean);

        void onItemPlayClick(SelectBean bean);
    }
}
