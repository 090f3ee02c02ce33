package com.velleno.p6slite.view;

import android.content.Context;
import android.widget.AdapterView;

import java.util.List;

/**
 * The drop-down list of the file manager's title (sort/group choices).
 */
public class SpinerPopWindowByFile<T> extends SpinerPopWindow<T> {

    public SpinerPopWindowByFile(Context context, List<T> list, AdapterView.OnItemClickListener clickListener) {
        super(context, list, clickListener);
    }
}
