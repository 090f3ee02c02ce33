package com.velleno.p6slite.view.loopview;

/**
 * The row a LoopView settled on.
 */
public interface OnItemSelectedListener {
    void onItemSelected(int index);
}
