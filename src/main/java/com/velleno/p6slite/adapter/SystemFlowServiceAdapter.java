/*
 * Shows a list of devices in a RecyclerView, one row per DeviceInfo with its nickname and DID, and
 * reports row taps to a registered listener. setList copies the given devices into the adapter's
 * own list, MyViewHolder caches each inflated row's views, and onBindViewHolder fills a row and
 * wires both the row and its view button to one click handler.
 */
package com.velleno.p6slite.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.velleno.p6slite.R;
import com.velleno.p6slite.model.DeviceInfo;

import java.util.ArrayList;
import java.util.List;

public class SystemFlowServiceAdapter extends RecyclerView.Adapter<SystemFlowServiceAdapter.MyViewHolder> {

    private List<DeviceInfo> list = new ArrayList<>();
    private Context mContext;



    public SystemFlowServiceAdapter(Context context) {
        mContext = context;
    }
    private OnItemClickListener mListener;
    public void setOnItemClickListener(OnItemClickListener listener) {
        mListener = listener;
    }
    /**
     * Replaces the contents rather than the list reference, so the adapter always keeps its own
     * copy, and a null argument leaves it empty. No change notification is sent here, so the
     * caller must notify the adapter afterwards for rows to update.
     */
    public void setList(List<DeviceInfo> mList) {
        list.clear();
        if (mList != null) {
            list.addAll(mList);
        }
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.system_flow_service_item, parent, false);
        MyViewHolder myViewHolder = new MyViewHolder(view);
        return myViewHolder;
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onBindViewHolder(@NonNull MyViewHolder holder, final int position) {
        final DeviceInfo bean = list.get(position);
        if (bean == null)
            return;
        holder.tvName.setText(bean.getNickName());

        holder.tvDid.setText(mContext.getString(R.string.txtDID) + ": " + bean.getDid());
        // One handler serves both the view button and the whole row, so either tap delivers the
        // same bean; mListener is read at tap time, so a listener set after binding still receives
        // it.
        View.OnClickListener o = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    mListener.onClick(bean);
                }
            }
        };
        holder.tvView.setOnClickListener(o);
        holder.root.setOnClickListener(o);
    }

    @Override
    public int getItemCount() {
        return list == null ? 0 : list.size();
    }

    class MyViewHolder extends RecyclerView.ViewHolder {
        private LinearLayout root;
        private TextView tvName,tvDid,tvView;

        public MyViewHolder(@NonNull View itemView) {
            super(itemView);
            // The cast requires the item layout's root view to be a LinearLayout.
            root = (LinearLayout) itemView;
            tvName = itemView.findViewById(R.id.device_nickname);
            tvDid = itemView.findViewById(R.id.tv_did);
            tvView = itemView.findViewById(R.id.tv_view);
        }
    }

    public interface OnItemClickListener {
        void onClick(DeviceInfo device);
    }
}
