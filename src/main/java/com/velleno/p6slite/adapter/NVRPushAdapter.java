/*
 * Shows NVR channels as selectable rows. updateList copies the given items into an adapter-owned
 * list, which the update and select methods then edit by channel index. Tapping a row toggles its
 * selection, redraws just that row and reports the new state to the optional listener. getList
 * hands out the live list, so callers see and affect the same selection state.
 */
package com.velleno.p6slite.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.velleno.p6slite.R;
import com.velleno.p6slite.model.NVRPushInfo;

import java.util.ArrayList;
import java.util.List;

public class NVRPushAdapter extends RecyclerView.Adapter<NVRPushAdapter.ViewHolder> {
    private List<NVRPushInfo> mList = new ArrayList<>();
    private LayoutInflater inflater;
    private Context mContext;
    private OnPushItemChangedListener mListener;

    public NVRPushAdapter(Context context){
        mContext = context;
        inflater = LayoutInflater.from(context);
    }

    public void updateList(List<NVRPushInfo> list){
        // Clear then addAll keeps the same list instance, so a list obtained earlier from getList
        // stays in sync.
        mList.clear();
        mList.addAll(list);
        notifyDataSetChanged();
    }

    public void updateName(String name, int curChannel){
        if (mList != null && mList.size() > curChannel){
            // The channel index is 0-based but the label is 1-based, e.g. curChannel 0 and name
            // "Gate" become "[D1] Gate". Indexes at or past the list size are ignored.
            mList.get(curChannel).setName("[D"+(curChannel+1)+"] "+name);
            notifyDataSetChanged();
        }
    }

    public void updateSelect(boolean isSelect, int curChannel){
        if (mList != null && mList.size() > curChannel){
            mList.get(curChannel).setSelect(isSelect);
            notifyDataSetChanged();
        }
    }

    /**
     * Sets every row to the same state and redraws once after the loop.
     */
    public void selectAll(boolean isSelect){
        if (mList != null){
            for (int i=0; i<mList.size(); i++){
                mList.get(i).setSelect(isSelect);
            }
            notifyDataSetChanged();
        }
    }

    public List<NVRPushInfo> getList() {
        return mList;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(inflater.inflate(R.layout.item_n_v_r_push,parent,false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int pos) {
        NVRPushInfo info = mList.get(pos);
        if (info.isSelect()){
            holder.imgSelect.setVisibility(View.VISIBLE);
        } else {
            holder.imgSelect.setVisibility(View.GONE);
        }
        holder.image.setImageDrawable(info.getImage());
        holder.tvName.setText(info.getName());

        holder.rlPush.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Mutates the item before notifying so the rebind reads the new state. The
                // listener then gets the bind-time pos and the toggled value.
                info.setSelect(!info.isSelect());
                notifyItemChanged(pos);
                if (mListener != null){
                    mListener.onItemChanged(pos, info.isSelect());
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder{

        private ImageView image;
        private ImageView imgSelect;
        private TextView tvName;
        private RelativeLayout rlPush;

        public ViewHolder(View itemView){
            super(itemView);
            rlPush = itemView.findViewById(R.id.rlPush);
            image = itemView.findViewById(R.id.image);
            imgSelect = itemView.findViewById(R.id.imgSelect);
            tvName = itemView.findViewById(R.id.tvName);
        }
    }

    public void setOnPushItemChanged(OnPushItemChangedListener listener){
        this.mListener = listener;
    }

    public interface OnPushItemChangedListener{
        void onItemChanged(int pos, boolean isSelect);
    }
}
