/*
 * Lists the visitors a device is shared with, showing each one's account, update time and remark.
 * A tap on a row opens LinkVisitorSettingsActivity with that visitor and the PTZ-support flag
 * given to the constructor. The update time arrives as a string, either already formatted or as
 * epoch milliseconds, which getDateToString formats.
 */
package com.velleno.p6slite.linkwill.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.velleno.p6slite.R;
import com.velleno.p6slite.linkwill.activity.LinkVisitorSettingsActivity;
import com.velleno.p6slite.model.VisitorInfo;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class LinkShareListAdapter extends RecyclerView.Adapter<LinkShareListAdapter.MyViewHolder> {
    private List<VisitorInfo> ShareList;
    private Context mContext;
    /**
     * Passed unchanged to the visitor settings screen as "isSupportPtz".
     */
    private boolean mIsSupportPtz;

    public LinkShareListAdapter(Context context,List<VisitorInfo> list,boolean isSupportPtz) {
        this.mContext = context;
        this.ShareList = list;
        this.mIsSupportPtz = isSupportPtz;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_link_share_list, parent, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, final int position) {

        // Only the last row hides its divider; the other branch restores it on reused holders.
        if(position==ShareList.size()-1){
            holder.divider.setVisibility(View.GONE);
        }else{
            holder.divider.setVisibility(View.VISIBLE);
        }
        VisitorInfo visitorInfo = ShareList.get(position);

        // A null or empty account is shown as an empty string.
        holder.mTxLinkAccount.setText(TextUtils.isEmpty(visitorInfo.account) ? "" : visitorInfo.account);

        // An empty update time leaves the text unset, so a reused holder can show the previous
        // row's time.
        if (!TextUtils.isEmpty(visitorInfo.update_time)) {
            String updateTime = visitorInfo.update_time;
            // A value containing "-" is taken as already formatted. Any other value is parsed as
            // epoch milliseconds, and a non-numeric value throws NumberFormatException.
            if (visitorInfo.update_time.contains("-")) {
                updateTime = visitorInfo.update_time;
            } else {
                updateTime = getDateToString(Long.parseLong(visitorInfo.update_time), "yyyy-MM-dd HH:mm:ss");
            }
            holder.mTxLinkTime.setText(mContext.getString(R.string.share_visitor_time) + ":" + updateTime);
        }

        String remark = visitorInfo.remark;
        // The literal text "null" counts as no remark, and the remark view is hidden.
        if (TextUtils.isEmpty(remark) || "null".equals(remark)) {
            holder.mTxLinkRemark.setVisibility(View.GONE);
        } else {
            holder.mTxLinkRemark.setVisibility(View.VISIBLE);
            holder.mTxLinkRemark.setText(holder.mTxLinkRemark.getContext().getString(R.string.txtName) + ":" + remark);
        }
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.e("tanyi","点击item " + position);
                // Reads the visitor again at click time using the position captured when the row
                // was bound.
                VisitorInfo visitorInfo = ShareList.get(position);
                Intent intent = new Intent(mContext, LinkVisitorSettingsActivity.class);
                // Intent extras require VisitorInfo to be Serializable or Parcelable.
                intent.putExtra("info", visitorInfo);
                intent.putExtra("isSupportPtz",mIsSupportPtz);
                mContext.startActivity(intent);
            }
        });

    }
    /**
     * Formats milliseconds since the epoch with a new SimpleDateFormat on each call, so the
     * pattern is applied in the device's default locale and time zone.
     */
    public static String getDateToString(long milSecond, String pattern) {
        Date date = new Date(milSecond);
        SimpleDateFormat format = new SimpleDateFormat(pattern);
        return format.format(date);
    }
    @Override
    public int getItemCount() {
       // A null list counts as zero rows.
       if(ShareList!=null){
          return ShareList.size();
       }else {
           return 0;
       }
    }
    class MyViewHolder extends RecyclerView.ViewHolder {
        private final View divider;
        private final TextView mTxLinkAccount;
        private final TextView mTxLinkRemark;
        private final TextView mTxLinkTime;

        public MyViewHolder(View itemView) {
            super(itemView);
            divider = itemView.findViewById(R.id.view_divider);
            mTxLinkAccount = itemView.findViewById(R.id.tx_link_account);
            mTxLinkRemark = itemView.findViewById(R.id.tx_link_remark);
            mTxLinkTime = itemView.findViewById(R.id.tx_link_time);
        }
    }
}
