/*
 * A single callback that hands a face inbound group result to its listener.
 */
package com.velleno.p6slite.view.viewinterface;

import com.velleno.p6slite.model.face.FaceInboundGroupBean;

public interface OnFaceInboundCallback {

    void onFaceInboundResponse(FaceInboundGroupBean groupBean);

}
