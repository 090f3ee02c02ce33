/*
 * Lays out groups and their children as one flat run of adapter positions and maps each position
 * back to a group and child index. Expansion state lives only in mExpandGroupSet. Counting, view
 * types and binding all recompute the layout from that set and the subclass's group list, and
 * every change to the set is followed by notifyDataSetChanged. Subclasses supply the groups and
 * holders, and click listeners attached at bind time call the optional listener.
 */
package com.velleno.p6slite.adapter.face;

import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.HashSet;
import java.util.Set;

/**
 * Two-level list on one RecyclerView: group rows, each followed by its child rows while the group
 * is expanded. Tapping an expandable group toggles it (unless the listener intercepts), and the
 * group's view holder is told through onExpandStatusChanged.
 */
public abstract class BaseExpandableRecyclerViewAdapter<GroupBean extends BaseExpandableRecyclerViewAdapter.BaseGroupBean<ChildBean>,
        ChildBean,
        GroupVH extends BaseExpandableRecyclerViewAdapter.BaseGroupViewHolder,
        ChildVH extends RecyclerView.ViewHolder>
        extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * The two view types handed to RecyclerView and passed on to the subclass's create methods: a
     * group row is TYPE_GROUP and every child row is TYPE_CHILD.
     */
    private static final int TYPE_GROUP = 0x10000000;
    private static final int TYPE_CHILD = 0x08000000;

    /**
     * Expanded groups, matched by the beans' equals and hashCode; a group bean replaced by one not
     * equal to it shows as folded.
     */
    private final Set<GroupBean> mExpandGroupSet = new HashSet<>();
    private ExpandableRecyclerViewOnClickListener<GroupBean, ChildBean> mListener;

    public abstract int getGroupCount();

    public abstract GroupBean getGroupItem(int groupIndex);

    public abstract GroupVH onCreateGroupViewHolder(ViewGroup parent, int groupViewType);

    public abstract void onBindGroupViewHolder(GroupVH holder, GroupBean groupBean, boolean isExpand);

    public abstract ChildVH onCreateChildViewHolder(ViewGroup parent, int childViewType);

    public abstract void onBindChildViewHolder(ChildVH holder, GroupBean groupBean, ChildBean childBean);

    public void setListener(ExpandableRecyclerViewOnClickListener<GroupBean, ChildBean> listener) {
        mListener = listener;
    }

    public boolean isGroupExpanding(GroupBean groupBean) {
        return mExpandGroupSet.contains(groupBean);
    }

    public boolean expandGroup(GroupBean groupBean) {
        // Returns false and does nothing when the group cannot expand or is already open, so a
        // refresh happens only on a real change.
        if (groupBean.isExpandable() && mExpandGroupSet.add(groupBean)) {
            notifyDataSetChanged();
            return true;
        }
        return false;
    }

    public boolean foldGroup(GroupBean groupBean) {
        // Returns false without a refresh when the group was not open.
        if (mExpandGroupSet.remove(groupBean)) {
            notifyDataSetChanged();
            return true;
        }
        return false;
    }

    @Override
    public int getItemCount() {
        // One row per group plus the children of open groups; for example, group A open with 3
        // children and group B folded with 2 give 1 + 3 + 1 = 5.
        int count = 0;
        for (int i = 0; i < getGroupCount(); i++) {
            count++;
            GroupBean group = getGroupItem(i);
            if (mExpandGroupSet.contains(group)) {
                count += group.getChildCount();
            }
        }
        return count;
    }

    @Override
    public int getItemViewType(int position) {
        // Walks the groups on every call, as positionOf does, so the cost grows with the group
        // count.
        return positionOf(position)[1] < 0 ? TYPE_GROUP : TYPE_CHILD;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return viewType == TYPE_GROUP ? onCreateGroupViewHolder(parent, viewType) : onCreateChildViewHolder(parent, viewType);
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        int[] pos = positionOf(position);
        final GroupBean group = getGroupItem(pos[0]);
        if (pos[1] < 0) {
            final GroupVH groupVH = (GroupVH) holder;
            onBindGroupViewHolder(groupVH, group, mExpandGroupSet.contains(group));
            // Click order: onGroupClicked always fires first, even for a group that cannot expand.
            // Only then is an expandable group offered to the intercept, and a true result leaves
            // its state unchanged.
            groupVH.itemView.setOnClickListener(v -> {
                if (mListener != null) {
                    mListener.onGroupClicked(group);
                }
                if (!group.isExpandable()) {
                    return;
                }
                boolean expanding = !mExpandGroupSet.contains(group);
                if (mListener != null && mListener.onInterceptGroupExpandEvent(group, expanding)) {
                    return;
                }
                if (expanding) {
                    mExpandGroupSet.add(group);
                } else {
                    mExpandGroupSet.remove(group);
                }
                // The holder learns the new state before the list refreshes and binds again.
                groupVH.onExpandStatusChanged(BaseExpandableRecyclerViewAdapter.this, expanding);
                notifyDataSetChanged();
            });
            // The long click is consumed only when a listener exists and returns true.
            groupVH.itemView.setOnLongClickListener(v -> mListener != null && mListener.onGroupLongClicked(group));
        } else {
            final ChildBean child = group.getChildAt(pos[1]);
            onBindChildViewHolder((ChildVH) holder, group, child);
            // Child taps only report to the listener; they never change expansion.
            holder.itemView.setOnClickListener(v -> {
                if (mListener != null) {
                    mListener.onChildClicked(group, child);
                }
            });
        }
    }

    /**
     * Adapter position → {group index, child index (-1 for the group row)}.
     */
    private int[] positionOf(int position) {
        // Trace with A open holding 3 children and B folded. Position 0 meets cursor 0 and gives
        // {0, -1}. Position 2 finds cursor 1 after A's row, and 2 < 1 + 3 gives {0, 1}. Position 4
        // reaches B with cursor 4 and gives {1, -1}.
        int cursor = 0;
        for (int i = 0; i < getGroupCount(); i++) {
            if (cursor == position) {
                return new int[]{i, -1};
            }
            cursor++;
            GroupBean group = getGroupItem(i);
            if (mExpandGroupSet.contains(group)) {
                int children = group.getChildCount();
                if (position < cursor + children) {
                    return new int[]{i, position - cursor};
                }
                cursor += children;
            }
        }
        // Any position at or beyond the row count ends here, for example 5 in the trace above.
        throw new IndexOutOfBoundsException("position " + position + " of " + cursor);
    }

    /**
     * Gives a group's children by index; isExpandable decides whether taps and expandGroup may
     * open the group.
     */
    public interface BaseGroupBean<ChildBean> {
        int getChildCount();

        ChildBean getChildAt(int childIndex);

        boolean isExpandable();
    }

    /**
     * Group row holder that is told when its own tap toggled the group.
     */
    public static abstract class BaseGroupViewHolder extends RecyclerView.ViewHolder {

        public BaseGroupViewHolder(View itemView) {
            super(itemView);
        }

        /**
         * The row was toggled without being bound again.
         */
        protected abstract void onExpandStatusChanged(RecyclerView.Adapter relatedAdapter, boolean isExpanding);
    }

    public interface ExpandableRecyclerViewOnClickListener<GroupBean extends BaseGroupBean, ChildBean> {

        /**
         * @return true when handled
         */
        boolean onGroupLongClicked(GroupBean groupItem);

        /**
         * @return true to stop the group from expanding or folding
         */
        boolean onInterceptGroupExpandEvent(GroupBean groupItem, boolean isExpand);

        void onGroupClicked(GroupBean groupItem);

        void onChildClicked(GroupBean groupItem, ChildBean childItem);
    }
}
