/*
 * Reports a chosen face inbound child together with the ID of its group.
 */
package com.velleno.p6slite.view.viewinterface;

import com.velleno.p6slite.model.face.FaceInboundChildBean;

public interface OnFaceInboundSelectListener {

    void onSelected(String groupId, FaceInboundChildBean childBean);

}
