/*
 * Presents a single-choice list of servers from ServerItem objects, each carrying an icon, a name,
 * a selected flag, an enabled flag and a type. Disabled rows are shown with greyed-out icons and a
 * prompt and get no click listener. Tapping an enabled row that is not yet selected clears the
 * earlier selection, selects this row and reports its position and type. The selected flags live
 * in the ServerItem objects themselves, so the caller's list always reflects the current choice.
 */
package com.velleno.p6slite.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.velleno.p6slite.R;

import java.util.List;

public class MigrationServerListAdapter extends RecyclerView.Adapter<MigrationServerListAdapter.ServerHolder> {
    private List<ServerItem> mList;
    private OnCheckItemClickListener mListener;

    public MigrationServerListAdapter(List<MigrationServerListAdapter.ServerItem> list) {
        mList = list;
    }

    /**
     * Replaces the list reference and redraws every row. getItemCount treats a null list as empty.
     */
    public void setData(List<ServerItem> list) {
        mList = list;
        notifyDataSetChanged();
    }

    @Override
    public ServerHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_migrtion_server_view, parent, false);
        ServerHolder holder = new ServerHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(ServerHolder holder, int position) {
        final int pos = position;
        final ServerItem bean = mList.get(position);
        // The item's icon is set first and is then overridden by the disabled icon below when
        // enable is false.
        holder.serverIcon.setImageResource(bean.iconResId);
        holder.serverName.setText(bean.name);
        holder.checkIcon.setSelected(bean.isSelected);

        // A disabled row gets no click listener, so tapping can never select it. It still shows as
        // selected if it was created with isSelected true.
        if (!bean.enable) {
            holder.layout.setEnabled(false);
            holder.serverIcon.setImageResource(R.drawable.ic_server_unable);
            holder.serverName.setEnabled(false);
            holder.checkIcon.setImageResource(R.drawable.ic_check_unable);
            holder.unablePrompt.setVisibility(View.VISIBLE);
        } else {
            holder.layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Tapping the row that is already selected does nothing and sends no callback.
                    // The loop clears only the first selected row it finds, so it relies on at
                    // most one row being selected. For example, tapping row 2 while row 0 is
                    // selected clears and redraws row 0, then marks and redraws row 2. The
                    // listener then receives 2 and row 2's type.
                    if (!bean.isSelected) {
                        for (int i = 0; i < mList.size(); i++) {
                            ServerItem o = mList.get(i);
                            if (o.isSelected) {
                                o.isSelected = false;
                                notifyItemChanged(i);
                                break;
                            }
                        }
                        bean.isSelected = true;
                        notifyItemChanged(pos);

                        if (mListener != null) {
                            // The type is read from the list at the position captured when this
                            // row was bound.
                            int type = mList.get(pos).type;
                            mListener.onItemClick(pos, type);
                        }
                    }
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        if (mList != null) {
            return mList.size();
        }
        return 0;
    }

    public void setOnCheckItemClickListener(OnCheckItemClickListener listener) {
        mListener = listener;
    }

    class ServerHolder extends RecyclerView.ViewHolder {
        ImageView serverIcon;
        TextView serverName;
        ImageView checkIcon;
        View unablePrompt;
        View layout;
        View serverLayout;

        public ServerHolder(View itemView) {
            super(itemView);
            layout = itemView.findViewById(R.id.migrate_server_item_layout);
            serverLayout = itemView.findViewById(R.id.server_item_layout);
            serverIcon = (ImageView) itemView.findViewById(R.id.server_icon);
            serverName = (TextView) itemView.findViewById(R.id.server_name);
            checkIcon = (ImageView) itemView.findViewById(R.id.server_check_icon);
            unablePrompt = itemView.findViewById(R.id.server_unable_prompt);
        }
    }

    /**
     * Plain mutable holder for one row. The adapter writes isSelected in place when the user picks
     * a server.
     */
    public static class ServerItem {
        public int iconResId;
        public String name;
        public boolean isSelected;//是否被选中
        public boolean enable;//是否可用，不可用时，不可选择且图标变灰色
        public int type;

        public ServerItem(int iconResId, String name, boolean isSelected, boolean enable, int type) {
            this.iconResId = iconResId;
            this.name = name;
            this.isSelected = isSelected;
            this.enable = enable;
            this.type = type;
        }
    }

    /**
     * Receives the chosen row's position together with its type.
     */
    public interface OnCheckItemClickListener {
        void onItemClick(int position, int type);
    }
}
