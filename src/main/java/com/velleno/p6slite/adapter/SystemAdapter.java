/*
 * Shows a menu of items, each with an icon and a label, reports taps by the item's tag, and
 * records analytics events for taps and for rows becoming visible. The list is held by reference,
 * so the constructor and setList share the caller's list, and getItemCount treats a null list as
 * empty. Each bind sets the click handler and registers the row view for exposure tracking under
 * the same label.
 */
package com.velleno.p6slite.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.quick.qt.analytics.exposure.QTExposureConfig;
import com.velleno.p6slite.R;
import com.velleno.p6slite.model.SystemItemInfo;
import com.velleno.p6slite.umeng.qtconfig.MeEventUtil;
import com.velleno.p6slite.utils.LocalManageUtil;

import java.util.List;

public class SystemAdapter extends RecyclerView.Adapter<SystemAdapter.MyViewHolder> {

    private Context mContext;
    private List<SystemItemInfo> list;


    public SystemAdapter(Context context, List<SystemItemInfo> systemItemInfos) {
        mContext = context;
        list = systemItemInfos;

    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(mContext).inflate(R.layout.system_item_recyclerview_layout, parent, false);
        return new MyViewHolder(itemView);
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onBindViewHolder(@NonNull MyViewHolder holder, @SuppressLint("RecyclerView") final int position) {
        SystemItemInfo item = list.get(position);
        // A null entry returns early, leaving the recycled row showing whatever it held before.
        if (item == null) {
            return;
        }

        holder.iv.setBackground(mContext.getDrawable(item.icon));

        String mLabel;
        // A nonzero resource id wins and is read through the context returned by
        // LocalManageUtil.setLocal; otherwise the item's plain name string is shown. The chosen
        // text is also the event name.
        if (item.nameResId != 0) {
            mLabel = LocalManageUtil.setLocal(mContext).getString(item.nameResId);
            holder.tv.setText(mLabel);
        } else {
            holder.tv.setText(item.name);
            mLabel = item.name;
        }
        final String text = mLabel;
        holder.ll_layout.setOnClickListener(v -> {
            // The click event is logged only when a listener is set, so taps without a listener
            // leave no record.
            if (mListener != null) {
                mListener.onItemClick(item.tag);
                MeEventUtil.myButtonClkEvent(text);
            }
        });
        initQtEvent(holder.ll_layout, text);
    }

    private void initQtEvent(View exposureView, final String buttonName) {
        if (exposureView != null) {
            // Repeated reporting is turned off, and the callback sends a second, custom event with
            // the same button name when the exposure fires.
            MeEventUtil.myButtonExpEvent(
                    buttonName,
                    exposureView,
                    new QTExposureConfig.Builder().setRepeated(false).
                            setCallback(exposureView1 -> MeEventUtil.customMyButtonExpEvent(buttonName)).build()
            );
        }
    }

    @Override
    public int getItemCount() {
        if (list == null) {
            return 0;
        }
        return list.size();
    }

    class MyViewHolder extends RecyclerView.ViewHolder {

        private TextView tv;
        private ImageView iv;
        private LinearLayout ll_layout;

        public MyViewHolder(@NonNull View itemView) {
            super(itemView);
            tv = itemView.findViewById(R.id.tv);
            iv = itemView.findViewById(R.id.iv);
            ll_layout = itemView.findViewById(R.id.ll_layout);
        }
    }

    private OnItemClickListener mListener;

    public interface OnItemClickListener {
        public void onItemClick(String tag);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        mListener = listener;
    }

    public void setList(List<SystemItemInfo> items) {
        this.list = items;
    }
}
