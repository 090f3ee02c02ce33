// Stand-in for PhotoView (not served): a tap on the picture, at x/y as fractions (0..1) of the picture.
package com.github.chrisbanes.photoview;

import android.widget.ImageView;

public interface OnPhotoTapListener {
    void onPhotoTap(ImageView view, float x, float y);
}
