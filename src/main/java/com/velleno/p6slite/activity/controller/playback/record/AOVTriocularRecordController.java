/*
 * Triocular AOV record controller that reuses the dual flow but builds the triocular SD card
 * controller and leaves reverse monitor binding empty.
 */
package com.velleno.p6slite.activity.controller.playback.record;

public class AOVTriocularRecordController extends DualRecordController {
    @Override
    public void initReverseMonitor() {

    }

    @Override
    protected void initSdCardController() {
        sdCardRecordController = new AOVTriocularSdCardRecordController();
        sdCardRecordController.setPlaybackParam(playbackParam);
        sdCardRecordController.build();
    }
}
