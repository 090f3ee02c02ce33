/*
 * Lists devices from LoseDeviceInfo entries, showing each entry's alias and its did prefixed by
 * the R.string.DID text. Rows have no click handling. setData swaps in a new list and redraws
 * every row.
 */
package com.velleno.p6slite.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.velleno.p6slite.R;
import com.velleno.p6slite.model.LoseDeviceInfo;

import java.util.List;

public class MigrationShareListAdapter extends RecyclerView.Adapter<MigrationShareListAdapter.ShareHolder> {
    /**
     * Must not be null, because getItemCount calls size() on it directly.
     */
    private List<LoseDeviceInfo.Entry> mList;
    private Context context;



    /**
     * Keeps the caller's list reference. The Context is needed only to read the DID label string
     * during binding.
     */
    public MigrationShareListAdapter(Context context, List<LoseDeviceInfo.Entry> list) {
        mList = list;
        this.context=context;
    }

    public void setData(List<LoseDeviceInfo.Entry> list) {
        mList = list;
        notifyDataSetChanged();
    }

    @Override
    public ShareHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_migrtion_share_info, parent, false);
        ShareHolder holder = new ShareHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(ShareHolder holder, int position) {
        final LoseDeviceInfo.Entry bean = mList.get(position);
        holder.tvName.setText(bean.alias);
        // The label and did are joined with no separator other than whatever the string resource
        // itself ends with.
        holder.tvDid.setText(context.getString(R.string.DID)+bean.did);

    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    /**
     * Looks up the row views once per holder so binding only sets text.
     */
    class ShareHolder extends RecyclerView.ViewHolder {
        TextView tvName;
        TextView tvDid;
        View shareLayout;
        public ShareHolder(View itemView) {
            super(itemView);
            tvName = (TextView) itemView.findViewById(R.id.migration_share_device_name);
            tvDid = (TextView) itemView.findViewById(R.id.migration_share_did);
            shareLayout=itemView.findViewById(R.id.migrate_share_item_layout);
        }
    }


}
