/*
 * Callbacks from a face gallery: the add action, or a tapped face entry.
 */
package com.velleno.p6slite.view.viewinterface;

import com.velleno.p6slite.model.FaceBean;

public interface OnFaceGalleryClickListener {

    void onAddClicked();

    void onImageClicked(FaceBean info);

}
