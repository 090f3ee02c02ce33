/*
 * Drives a keypad grid from a list of maps and shows each cell's "name" value in a view inflated
 * from grid_item_virtual_keyboard. Position 9 is a text key on a transparent background. Position
 * 11 hides the text and shows the delete area instead. Every other position is a plain text key. A
 * tap anywhere on a cell is forwarded as its position to the listener given through setListener.
 */
package com.velleno.p6slite.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.velleno.p6slite.R;

import java.util.ArrayList;
import java.util.Map;

public class KeyBoardAdapter extends RecyclerView.Adapter<KeyBoardAdapter.KeyViewHolder>{
    /**
     * The list size sets the item count, so it needs at least 12 entries for positions 9 and 11 to
     * appear.
     */
    private ArrayList<Map<String, String>> valueList;
    private Context mContext;
    private OnItemClickListener listener;

    public KeyBoardAdapter(Context context, ArrayList<Map<String, String>> data) {
        this.mContext = context;
        this.valueList = data;
    }

    @Override
    public KeyViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.grid_item_virtual_keyboard, viewGroup, false);
        return new KeyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(KeyViewHolder viewHolder, final int pos) {
        // Each branch sets both visibilities explicitly because holders are recycled. Without
        // this, a holder reused after position 11 would keep its text hidden and its delete area
        // shown.
        if(pos == 9){
            viewHolder.imgDelete.setVisibility(View.INVISIBLE);
            viewHolder.btnKey.setVisibility(View.VISIBLE);
            viewHolder.btnKey.setBackgroundResource(R.color.transparent);
            viewHolder.btnKey.setText(valueList.get(pos).get("name"));
        }else if(pos == 11){
            viewHolder.btnKey.setBackgroundResource(R.drawable.keyboard_delete_img);
            viewHolder.imgDelete.setVisibility(View.VISIBLE);
            viewHolder.btnKey.setVisibility(View.INVISIBLE);
        }
        else{
            viewHolder.imgDelete.setVisibility(View.INVISIBLE);
            viewHolder.btnKey.setVisibility(View.VISIBLE);
            viewHolder.btnKey.setText(valueList.get(pos).get("name"));
        }
        //点击事件
        viewHolder.rlItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onItemClick(pos);
                }
            }
        });
    }

    public void setListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return valueList.size();
    }

    /**
     * The id is simply the position, so ids follow positions and are not tied to a key's content.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    public interface OnItemClickListener {
        void onItemClick(int position);
    }

    public class KeyViewHolder extends RecyclerView.ViewHolder {

        public RelativeLayout rlItem;
        public TextView btnKey;
        public RelativeLayout imgDelete;

        public KeyViewHolder(View convertView) {
            super(convertView);
            rlItem = (RelativeLayout)convertView.findViewById(R.id.rl_item);
            btnKey = (TextView) convertView.findViewById(R.id.btn_keys);
            imgDelete = (RelativeLayout) convertView.findViewById(R.id.imgDelete);
        }
    }

}
