/*
 * Holds the display data of one live-view function entry; entries sort ascending by order, for
 * example order 1 before order 3.
 */
package com.velleno.p6slite.live.model;

import android.view.View;

public class LiveFuncInfo implements Comparable<LiveFuncInfo>{

    public int nameId,imgId;
    public int selectedNameId;
    public int videoQualityIndex;
    public String tag;
    public boolean isSel;
    public int viewType;
    public int order;
    public View.OnTouchListener onTouchListener;

    @Override
    public int compareTo(LiveFuncInfo another) {
        if (this.order < another.order) {
            return -1;
        }else if (this.order > another.order){
            return 1;
        } else {
            return 0 ;
        }
    }
}
