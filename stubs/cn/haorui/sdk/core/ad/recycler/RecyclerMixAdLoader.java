// Stand-in for the Haorui ad SDK (not served): a feed loader; loads report no fill.
package cn.haorui.sdk.core.ad.recycler;

import android.app.Activity;

import cn.haorui.sdk.core.ad.AdLoadListener;
import cn.haorui.sdk.core.ad.HRAdLoader;

public class RecyclerMixAdLoader extends HRAdLoader {
    private int width;
    private int height;

    public RecyclerMixAdLoader(Activity activity, String posId, int count, AdLoadListener listener) {
        super(activity, posId, listener);
    }

    public void setAdSize(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
