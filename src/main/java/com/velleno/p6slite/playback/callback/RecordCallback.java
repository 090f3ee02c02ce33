/*
 * Interface form of the record callbacks, so every implementer must handle all five methods.
 */
package com.velleno.p6slite.playback.callback;

import java.util.List;

public interface RecordCallback<T> {
    int ERROR_NULL = 0xA1;

    void updateCalendar(int year, int month, List<Integer> days);

    void onRecordList(List<T> records);

    void onQuerySDListOver();

    void init4gLimit(int speed);

    void startPlaying(boolean success);
}
