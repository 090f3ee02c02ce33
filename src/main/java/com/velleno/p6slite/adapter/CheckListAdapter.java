/*
 * Shows a single-choice list in a RecyclerView, where each CheckItem holds a name and a checked
 * flag that the adapter changes in place. Tapping an unchecked row clears the first checked row,
 * checks the tapped one, rebinds both rows and then tells the optional listener. Tapping the row
 * that is already checked does nothing.
 */
package com.velleno.p6slite.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.velleno.p6slite.R;
import com.velleno.p6slite.utils.UIUtils;

import java.util.List;

/**
 * ClassName : CheckListAdapter
 * Description : 单选列表适配器
 */
public class CheckListAdapter extends RecyclerView.Adapter<CheckListAdapter.ChannelsHolder> {
    /**
     * Holds the caller's CheckItem objects, so flags changed here also change in the caller's
     * list.
     */
    private List<CheckItem> mList;
    private OnCheckItemClickListener mListener;

    public CheckListAdapter(List<CheckItem> list) {
        mList = list;
    }

    /**
     * 外部调用设置数据
     * @param list
     */
    public void setData(List<CheckItem> list){
        mList = list;
        this.notifyDataSetChanged();
    }

    @NonNull
    @Override
    public ChannelsHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_check_view, parent, false);
            return new ChannelsHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ChannelsHolder holder, final int position) {

        final CheckItem item = (mList.get(position));
        holder.name.setText(item.name);
        // The check mark's visibility follows the flag on every bind, which is how
        // notifyItemChanged makes a change appear.
        UIUtils.setVisibility(holder.checkImage,item.isChecked);
        holder.layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Example: with A checked, tapping C at position 2 unchecks A and rebinds row 0,
                // then checks C and rebinds row 2, and finally reports (2, C).
                if (!item.isChecked){
                    // The loop stops at the first checked item, so only one item stays checked
                    // only if the list starts with at most one checked item.
                    for (int i = 0; i < mList.size(); i++) {
                        CheckItem it = mList.get(i);
                        if (it.isChecked){
                            it.isChecked = false;
                            notifyItemChanged(i);
                            break;//确保不会超过一个被选中
                        }
                    }

                    item.isChecked = true;
                    notifyItemChanged(position);
                    if (mListener != null) {
                        mListener.onItemClick(position, mList.get(position).name);
                    }
                }

            }
        });
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    class ChannelsHolder extends RecyclerView.ViewHolder{
        TextView name;
        ImageView checkImage;
        View divideLine;
        View layout;

        public ChannelsHolder(@NonNull View itemView) {
            super(itemView);
            layout = itemView.findViewById(R.id.check_item_layout);
            name = (TextView) itemView.findViewById(R.id.param_name);
            checkImage = (ImageView) itemView.findViewById(R.id.check_image);
            divideLine = itemView.findViewById(R.id.check_view_divide_line);
        }
    }

    public void setOnCheckItemClickListener(OnCheckItemClickListener listener) {
        mListener = listener;
    }

    public interface OnCheckItemClickListener {
        public void onItemClick(int position, String name);
    }

    /**
     * Both fields are public and mutable, and the adapter flips isChecked on them directly.
     */
    public static class CheckItem{

        public CheckItem(String itemName, boolean isCheck){
            name = itemName;
            isChecked = isCheck;
        }

        public String name;
        public boolean isChecked;
    }
}
