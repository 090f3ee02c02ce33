/*
 * Shows the permissions a shared device grants, one row per permission code string. Each code from
 * "1" to "7" is mapped to an icon and a label in onBindViewHolder. A null list is shown as empty.
 */
package com.velleno.p6slite.linkwill.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.velleno.p6slite.R;

import java.util.ArrayList;

public class LinkBeShareListAdapter extends RecyclerView.Adapter<LinkBeShareListAdapter.MyViewHolder> {
    private ArrayList<String> mList;
    private Context mContext;
    public LinkBeShareListAdapter(Context context,ArrayList<String> list) {
        this.mContext = context;
        this.mList = list;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_link_beshare_list, parent, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        String item = mList.get(position);
        // By resource name, the codes are 1 live view, 2 playback, 3 PTZ, 4 intercom, 5 sound
        // output, 6 push messages and 7 device management. Any other value sets nothing, so a
        // reused holder shows the previous row's icon and text.
        if ("1".equals(item)) {
            holder.mIvBeShare.setImageResource(R.drawable.permission_live);
            holder.mTxBeShare.setText(R.string.permission_live);
        } else if ("2".equals(item)) {//回放
            holder.mTxBeShare.setText(R.string.permission_playback);
            holder.mIvBeShare.setImageResource(R.drawable.permission_playback);
        } else if ("3".equals(item)) {
            holder.mTxBeShare.setText(R.string.permission_ptz);
            holder.mIvBeShare.setImageResource(R.drawable.permission_ptz);
        } else if ("4".equals(item)) {//对讲
            holder.mTxBeShare.setText(R.string.permission_intercom);
            holder.mIvBeShare.setImageResource(R.drawable.permission_speak);
        } else if ("5".equals(item)) {//声音输出
            holder.mTxBeShare.setText(R.string.permission_sound);
            holder.mIvBeShare.setImageResource(R.drawable.permission_sound);
        } else if ("6".equals(item)) {//消息推送
            holder.mTxBeShare.setText(R.string.permission_push);
            holder.mIvBeShare.setImageResource(R.drawable.permission_push);
        } else if ("7".equals(item)) {//设备管理
            holder.mTxBeShare.setText(R.string.permission_device_management);
            holder.mIvBeShare.setImageResource(R.drawable.permission_set);
        }
    }

    @Override
    public int getItemCount() {
        // A null list counts as zero rows, so the adapter can be created before the data arrives.
        if (mList != null) {
            return mList.size();
        } else {
            return 0;
        }
    }

    /**
     * Holds the icon and label views, looked up once per inflated row.
     */
    class MyViewHolder extends RecyclerView.ViewHolder {
        public final ImageView mIvBeShare;
        public final TextView mTxBeShare;

        public MyViewHolder(View itemView) {
            super(itemView);
            mIvBeShare = itemView.findViewById(R.id.iv_item_BeShare);
            mTxBeShare = itemView.findViewById(R.id.tx_item_BeShare);

        }
    }
}
