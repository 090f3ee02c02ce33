/*
 * Wraps a list of FaceInboundChildBean entries with a name and a did so an expandable RecyclerView
 * adapter can show them as one group with children. The constructor stores the list reference
 * itself, so later changes to that list change the child count.
 */
package com.velleno.p6slite.model.face;

import com.velleno.p6slite.adapter.face.BaseExpandableRecyclerViewAdapter;

import java.util.List;

public class FaceInboundGroupBean implements BaseExpandableRecyclerViewAdapter.BaseGroupBean<FaceInboundChildBean> {
    List<FaceInboundChildBean> mList;
    private String name;
    private String did;

    public FaceInboundGroupBean(List<FaceInboundChildBean> list, String name, String did) {
        this.mList = list;
        this.name = name;
        this.did = did;
    }

    @Override
    public int getChildCount() {
        return mList.size();
    }

    @Override
    public FaceInboundChildBean getChildAt(int index) {
        // An index at or past the end gives null instead of an exception, e.g. index 3 on a
        // three-item list; negative indexes are not checked here.
        if (mList.size() <= index) {
            return null;
        }
        return mList.get(index);
    }

    @Override
    public boolean isExpandable() {
        // A group with zero children is reported as not expandable.
        return getChildCount() > 0;
    }

    public String getName() {
        return name;
    }

    public String getDid() {
        return did;
    }
}
