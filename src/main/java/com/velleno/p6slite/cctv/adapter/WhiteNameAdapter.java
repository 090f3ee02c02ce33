/*
 * Lists SonInfo entries as name rows, each with an optional count taken from numMap by the entry's
 * id. The owner fills it through setList and setNumMap and toggles the public isEdit flag, which
 * switches each row between a checkbox and a go-to arrow. The checkbox mirrors the entry's
 * isSelect flag. Taps on a row go to the OnItemClickListener as a position in either mode.
 */
package com.velleno.p6slite.cctv.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.velleno.p6slite.R;
import com.velleno.p6slite.model.SonInfo;

import java.util.ArrayList;
import java.util.HashMap;

public class WhiteNameAdapter extends RecyclerView.Adapter<WhiteNameAdapter.MyViewHolder> {

    private Context context;
    public boolean isEdit = false;
    private OnItemClickListener mListener;
    public ArrayList<SonInfo> list;
    /**
     * Maps a SonInfo id to a count. A null map, or an id with no entry, leaves the count text as
     * it was.
     */
    private HashMap<String, Integer> numMap;

    public WhiteNameAdapter(Context mContext) {
        this.context = mContext;
    }

    public void setmOnItemClickListener(OnItemClickListener mOnItemClickListener) {
        mListener = mOnItemClickListener;
    }

    public void setList(ArrayList<SonInfo> list) {
        this.list = list;
    }

    public void setNumMap(HashMap<String, Integer> numMap) {
        this.numMap = numMap;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.white_name_item_recyclerview_layout, parent, false);
        MyViewHolder myViewHolder = new MyViewHolder(view);
        return myViewHolder;
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, final int position) {
        SonInfo nameInfo = list.get(position);
        if (nameInfo == null) {
            return;
        }

        if (!TextUtils.isEmpty(nameInfo.name)) {
            holder.tvName.setText(nameInfo.name);
        }

        // The listener must be set before the first tap, because the tap is forwarded
        // unconditionally.
        holder.view.setOnClickListener(view -> mListener.onClick(position));
        holder.cbSelect.setChecked(nameInfo.isSelect);

        if (isEdit) {
            holder.cbSelect.setVisibility(View.VISIBLE);
            holder.ivGoTo.setVisibility(View.GONE);
        } else {
            holder.cbSelect.setVisibility(View.GONE);
            holder.ivGoTo.setVisibility(View.VISIBLE);
        }

        // For example, a map entry of 5 for this row's id is shown as "（5）" with full-width
        // parentheses.
        if (numMap != null && numMap.containsKey(nameInfo.id)) {
            int num = 0;
            if (numMap.containsKey(nameInfo.id)) {
                num = numMap.get(nameInfo.id);
            }
            holder.tvNum.setText("（" + num + "）");
        }
    }

    @Override
    public int getItemCount() {
        // Returns zero until setList supplies a list.
        return list == null ? 0 : list.size();
    }

    /**
     * Holds the view references of one name row, found once per inflated layout.
     */
    class MyViewHolder extends RecyclerView.ViewHolder {

        private View view;
        private CheckBox cbSelect;
        private TextView tvName;
        private ImageView ivGoTo;
        private TextView tvNum;

        public MyViewHolder(View itemView) {
            super(itemView);
            view = itemView.findViewById(R.id.view);
            cbSelect = itemView.findViewById(R.id.cb_select);
            tvName = itemView.findViewById(R.id.tv_name);
            ivGoTo = itemView.findViewById(R.id.iv_go_to);
            tvNum = itemView.findViewById(R.id.tv_num);
        }
    }

    public SonInfo getItem(int position) {
        return list.get(position);
    }
    /**
     * onClick receives the tapped row's adapter position, which getItem maps back to its SonInfo.
     */
    public interface OnItemClickListener {
        void onClick(int position);
    }
}
