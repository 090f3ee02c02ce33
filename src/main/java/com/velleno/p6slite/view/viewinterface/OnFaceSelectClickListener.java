/*
 * Callbacks that deliver the current list of selected faces, or a request to add one.
 */
package com.velleno.p6slite.view.viewinterface;

import com.velleno.p6slite.model.FaceBean;

import java.util.List;

public interface OnFaceSelectClickListener {

    void selectedFace(List<FaceBean> listSelectedFace);

    void onAddClicked();
}
