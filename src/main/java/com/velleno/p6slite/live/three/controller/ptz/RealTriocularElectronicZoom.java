/*
 * Points the electronic zoom at the monitor held inside the monitor2 view, so the zoom buttons act
 * on that smaller picture.
 */
package com.velleno.p6slite.live.three.controller.ptz;

import android.view.View;
import android.widget.TextView;

import com.velleno.p6slite.R;
import com.velleno.p6slite.live.controller.ptz.TriocularElectronicZoom;
import com.velleno.p6slite.live.view.EasyMonitorView;

public class RealTriocularElectronicZoom extends TriocularElectronicZoom {

    public RealTriocularElectronicZoom(View _view, View _btnAdd, View _btnSub, TextView _zoomTxt) {
        super(_view, _btnAdd, _btnSub, _zoomTxt);
    }

    @Override
    protected void initView() {
        // super.initView is not called here; the only setup is taking mSmallMonitor from monitor2,
        // which must exist in the layout.
        EasyMonitorView easyMonitorView = (EasyMonitorView) findViewById(R.id.monitor2);
        mSmallMonitor = easyMonitorView.getMonitor();
    }
}
