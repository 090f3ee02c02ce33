/*
 * Displays a flat list of PersonInfo as face rows with a thumbnail and a name. The owner sets the
 * public isEdit and isControl flags directly to pick which controls appear. Edit mode shows
 * checkboxes. Otherwise the go-to arrow shows, and when isControl is true a send button and a
 * distribution status also appear, plus a refresh icon for flagged entries. Taps on the row, the
 * send button and the refresh icon go to the OnItemClickListener as positions, and the adapter
 * changes no selection itself. Glide requests are cleared as rows are recycled.
 */
package com.velleno.p6slite.cctv.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.velleno.p6slite.R;
import com.velleno.p6slite.model.PersonInfo;

import java.util.ArrayList;
import java.util.HashMap;

public class FaceListAdapter extends RecyclerView.Adapter<FaceListAdapter.MyViewHolder> {

    private Context context;
    public boolean isEdit = false;
    /**
     * Enables the send button, status text and refresh icon, but only while isEdit is false.
     */
    public boolean isControl = false;
    private OnItemClickListener mListener;
    public ArrayList<PersonInfo> list;
    private HashMap<String, Integer> numMap;

    public FaceListAdapter(Context mContext) {
        this.context = mContext;
    }

    public void setmOnItemClickListener(OnItemClickListener mOnItemClickListener) {
        mListener = mOnItemClickListener;
    }

    public void setList(ArrayList<PersonInfo> list) {
        this.list = list;
    }

    public void setNumMap(HashMap<String, Integer> numMap) {
        this.numMap = numMap;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.face_list_item_recyclerview_layout, parent, false);
        MyViewHolder myViewHolder = new MyViewHolder(view);
        return myViewHolder;
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, final int position) {
        PersonInfo personInfo = list.get(position);
        if (personInfo == null) {
            return;
        }
        if (!TextUtils.isEmpty(personInfo.pictureUrl)) {
            // The load started here is cancelled in onViewRecycled. That keeps a late image from
            // landing in a holder reused for another person.
            Glide.with(context).load(personInfo.pictureUrl).into(holder.ivFace);
        }
        if (!TextUtils.isEmpty(personInfo.userName)) {
            holder.tvName.setText(personInfo.userName);
        }

        // Row taps are forwarded in every mode, so the listener decides what a tap means in edit
        // mode.
        holder.view.setOnClickListener(view -> mListener.onClick(position));
        holder.cbSelect.setChecked(personInfo.isSelect);

        // Edit mode hides the send and status controls so that only the checkbox and name remain
        // actionable.
        if (isEdit) {
            holder.cbSelect.setVisibility(View.VISIBLE);

            holder.ivGoTo.setVisibility(View.GONE);

            holder.tvSend.setVisibility(View.GONE);
            holder.llStatus.setVisibility(View.GONE);
        } else {
            holder.cbSelect.setVisibility(View.GONE);

            holder.ivGoTo.setVisibility(View.VISIBLE);

            if (isControl) {
                holder.tvSend.setVisibility(View.VISIBLE);
                holder.llStatus.setVisibility(View.VISIBLE);

                // isDistribute picks both labels. A distributed person shows a cancel button and
                // the success status in one colour; otherwise the row offers distribute and shows
                // the undistributed status in another colour.
                if (personInfo.isDistribute) {
                    holder.tvSend.setText(context.getResources().getString(R.string.cancel));
                    holder.tvStatus.setText(context.getResources().getString(R.string.cctv_distribution_success));
                    holder.tvStatus.setTextColor(context.getResources().getColor(R.color.get_code));
                } else {
                    holder.tvSend.setText(context.getResources().getString(R.string.cctv_distribute));
                    holder.tvStatus.setText(context.getResources().getString(R.string.cctv_undistribute));
                    holder.tvStatus.setTextColor(context.getResources().getColor(R.color.dev_setting_tv_color_new));
                }
                // The refresh icon shows only for entries whose isRefresh is set, and only in
                // control mode.
                if (personInfo.isRefresh) {
                    holder.ivRefresh.setVisibility(View.VISIBLE);
                } else {
                    holder.ivRefresh.setVisibility(View.GONE);
                }
            }
        }

        // These listeners are attached on every bind, but they can only fire while their views are
        // visible.
        holder.tvSend.setOnClickListener(view -> mListener.onSend(position));

        holder.ivRefresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mListener.onRefresh(position);
            }
        });
    }

    @Override
    public void onViewRecycled(MyViewHolder holder) {
        if (holder != null) {
            Glide.with(context).clear(holder.ivFace);
        }
        super.onViewRecycled(holder);
    }

    @Override
    public int getItemCount() {
        // A list that has not been set counts as empty.
        return list == null ? 0 : list.size();
    }

    /**
     * Holds the view references of one face row, found once per inflated layout.
     */
    class MyViewHolder extends RecyclerView.ViewHolder {

        private View view;
        private CheckBox cbSelect;
        private TextView tvSend;
        private TextView tvStatus;
        private ImageView ivFace;
        private TextView tvName;
        private ImageView ivGoTo;
        private LinearLayout llStatus;
        private ImageView ivRefresh;

        public MyViewHolder(View itemView) {
            super(itemView);
            view = itemView.findViewById(R.id.view);
            cbSelect = itemView.findViewById(R.id.cb_select);
            tvSend = itemView.findViewById(R.id.tv_send);
            tvStatus = itemView.findViewById(R.id.tv_status);
            ivFace = itemView.findViewById(R.id.iv_face);
            tvName = itemView.findViewById(R.id.tv_name);
            ivGoTo = itemView.findViewById(R.id.iv_go_to);
            llStatus = itemView.findViewById(R.id.ll_status);
            ivRefresh = itemView.findViewById(R.id.iv_refresh);
        }
    }

    public PersonInfo getItem(int position) {
        return list.get(position);
    }
    /**
     * Each callback receives the adapter position of the row whose control was tapped.
     */
    public interface OnItemClickListener {
        void onClick(int position);
        void onSend(int position);
        void onRefresh(int position);
    }
}
