/*
 * PTZ panel for the real three-lens live screen. It supplies a zoom controller bound to monitor2,
 * relabels the relocation button, asks for confirmation before ptzRelocation runs, and turns the
 * parent's panel-height adjustment into a no-op.
 */
package com.velleno.p6slite.live.three.controller.ptz;

import android.view.View;
import android.widget.TextView;

import com.velleno.p6slite.R;
import com.velleno.p6slite.dialog.CustomDialog;
import com.velleno.p6slite.live.controller.ptz.TriocularElectronicZoom;
import com.velleno.p6slite.live.dual.controller.ptz.TriocularLivePtz;

public class RealTriocularLivePtz extends TriocularLivePtz {

    private TextView tvPtzRelocation;

    public RealTriocularLivePtz(View controlBar) {
        super(controlBar);
    }

    @Override
    public TriocularElectronicZoom getElectronicZoom(View landEleZoomAdd,
                                                     View landEleZoomSub,
                                                     TextView landEleZoomTxt) {
        // mRootView is passed in so the zoom controller can find monitor2 in the same view tree.
        return new RealTriocularElectronicZoom(mRootView, landEleZoomAdd, landEleZoomSub, landEleZoomTxt);
    }

    @Override
    protected void initView() {
        super.initView();
        // The parent's views are set up first, then the relocation button text is replaced.
        tvPtzRelocation = (TextView) findViewById(R.id.tv_ptz_relocation);
        tvPtzRelocation.setText(mContext.getString(R.string.ptz_calibration_1));
    }

    @Override
    protected void showRelocationDialog() {
        CustomDialog dialog = new CustomDialog(mContext);
        // Content is hidden, so the dialog shows only the calibration title and its two buttons.
        dialog.setShowContent(false);
        dialog.setTitle(mContext.getString(R.string.ptz_calibration_2));
        dialog.setListener(new CustomDialog.OnCustomDialogListener() {
            @Override
            public void onConfirm(CustomDialog _dialog) {
                // On confirm the dialog is dismissed and then relocation starts; cancel only
                // dismisses it.
                _dialog.dismiss();
                ptzRelocation();
            }

            @Override
            public void onCancel(CustomDialog _dialog) {
                _dialog.dismiss();
            }
        });
        dialog.show();
    }

    @Override
    protected void resetPtzHeight() {

    }
}
