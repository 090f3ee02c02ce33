// Stand-in for PhotoView (not served): a tap on the view, at x/y in pixels of the view.
package com.github.chrisbanes.photoview;

import android.view.View;

public interface OnViewTapListener {
    void onViewTap(View view, float x, float y);
}
