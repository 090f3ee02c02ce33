/*
 * Progress updates while faces are processed, then the finished list of faces.
 */
package com.velleno.p6slite.view.viewinterface;

import com.velleno.p6slite.model.FaceBean;

import java.util.ArrayList;

public interface OnFaceUpdateListener {

    void onFinished(ArrayList<FaceBean> listFaces);

    void onProgress(int progress);

}
