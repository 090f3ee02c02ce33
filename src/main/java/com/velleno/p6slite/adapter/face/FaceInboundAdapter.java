/*
 * Supplies a two-level list to the expandable base adapter: the base asks for the group count and
 * group items, and this class creates and binds the group header rows and the child rows. Group
 * rows show a name and, for expandable groups only, an arrow whose image follows the expand state.
 * Child rows show a name and a count. The groups live in mList, which setList replaces by
 * reference and addGroup appends to.
 */
package com.velleno.p6slite.adapter.face;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.velleno.p6slite.R;
import com.velleno.p6slite.model.face.FaceInboundChildBean;
import com.velleno.p6slite.model.face.FaceInboundGroupBean;
import com.velleno.p6slite.view.viewinterface.OnFaceInboundSelectListener;

import java.util.ArrayList;
import java.util.List;

public class FaceInboundAdapter extends BaseExpandableRecyclerViewAdapter<FaceInboundGroupBean, FaceInboundChildBean,
        FaceInboundAdapter.GroupVH, FaceInboundAdapter.ChildVH> {
    private List<FaceInboundGroupBean> mList = new ArrayList<>();
    private Context context;
    private LayoutInflater inflater;
    private OnFaceInboundSelectListener listener;

    public FaceInboundAdapter(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(context);
    }

    public List<FaceInboundGroupBean> getList() {
        return mList;
    }

    /**
     * Stores the caller's list itself rather than a copy, and sends no change notification, so the
     * caller must refresh the view afterwards.
     */
    public void setList(List<FaceInboundGroupBean> mList) {
        this.mList = mList;
    }

    /**
     * A null group adds nothing, but the notification below still runs in that case.
     */
    public void addGroup(FaceInboundGroupBean faceInboundGroupBean) {
        if (faceInboundGroupBean != null) {
            mList.add(faceInboundGroupBean);
        }
        notifyItemChanged(mList.size());
    }
    public void setListener(OnFaceInboundSelectListener listener){
        this.listener=listener;
    }

    @Override
    public int getGroupCount() {
        return mList.size();
    }

    @Override
    public FaceInboundGroupBean getGroupItem(int groupIndex) {
        return mList.get(groupIndex);
    }

    @Override
    public GroupVH onCreateGroupViewHolder(ViewGroup parent, int groupViewType) {
        return new GroupVH(inflater.inflate(R.layout.item_face_group, parent, false));
    }

    @Override
    public void onBindGroupViewHolder(GroupVH holder, FaceInboundGroupBean groupBean, boolean isExpand) {
        holder.nameTv.setText(groupBean.getName());
        // Non-expandable groups hide the arrow with INVISIBLE rather than GONE, so the arrow keeps
        // its space in the row layout.
        if (groupBean.isExpandable()) {
            holder.foldIv.setVisibility(View.VISIBLE);
            // An expanded group shows the down arrow and a collapsed group shows the up arrow;
            // onExpandStatusChanged uses the same mapping, so the two must be changed together.
            holder.foldIv.setImageResource(isExpand ? R.drawable.arrow_face_down : R.drawable.arrow_face_up);
        } else {
            holder.foldIv.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public ChildVH onCreateChildViewHolder(ViewGroup parent, int childViewType) {
        return new ChildVH(inflater.inflate(R.layout.item_face_child, parent, false));
    }

    @Override
    public void onBindChildViewHolder(ChildVH holder, FaceInboundGroupBean groupBean, final
    FaceInboundChildBean faceInboundChildBean) {
        holder.tv_name.setText(faceInboundChildBean.getGroupName());
        // Wraps the count in parentheses with the 张 suffix; for example, a count of 5 displays as
        // "(5张)".
        holder.tv_face_count.setText("("+faceInboundChildBean.getPersonInfoCount()+"张)");
    }

    class GroupVH extends BaseGroupViewHolder {
        ImageView foldIv;
        TextView nameTv;

        GroupVH(View itemView) {
            super(itemView);
            foldIv = (ImageView) itemView.findViewById(R.id.group_item_indicator);
            nameTv = (TextView) itemView.findViewById(R.id.group_item_name);
        }

        /**
         * Swaps the arrow in place when the group is toggled, so the row does not need a full
         * rebind.
         */
        @Override
        protected void onExpandStatusChanged(RecyclerView.Adapter relatedAdapter, boolean isExpanding) {
            foldIv.setImageResource(isExpanding ? R.drawable.arrow_face_down : R.drawable.arrow_face_up);
        }
    }

    class ChildVH extends RecyclerView.ViewHolder {
        TextView tv_name;
        TextView tv_face_count;
        LinearLayout layout_select;

        ChildVH(View itemView) {
            super(itemView);
            tv_name = (TextView) itemView.findViewById(R.id.item_child_name);
            tv_face_count = (TextView) itemView.findViewById(R.id.tv_face_count);
            layout_select = (LinearLayout) itemView.findViewById(R.id.layout_inbound_select);
        }
    }

}
