/*
 * Every method is an empty no-op, so a subclass overrides only the record-query and playback
 * events it handles. T is the record item type delivered by onRecordList.
 */
package com.velleno.p6slite.playback.callback;

import java.util.List;

public class OnRecordCallback<T> {

    public void updateCalendar(int year, int month, List<Integer> days) {

    }

    public void onRecordList(List<T> records) {

    }

    public void onFailed(int error) {

    }

    public void onQuerySDListOver() {

    }


    public void updateMoreDataAVInfoDate(String did, int channel, int in_iMsec, byte cPositionId) {

    }

    public void init4gLimit(int speed) {

    }

    public void onPlaybackStart(int error, boolean isObs) {

    }

    public void onPlaybackSeek(boolean success) {

    }


    public void onMultiObsToOne(boolean success) {

    }
}
