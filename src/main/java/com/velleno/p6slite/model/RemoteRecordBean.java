/*
 * Carries one remote video recording's location, size, time strings and display values, with
 * equality judged by path, file name and start and stop times.
 */
package com.velleno.p6slite.model;

import java.io.Serializable;

public class RemoteRecordBean implements Serializable {
    public String pathName;
    public String fileName;
    public String fileSize;
    public String recordTime;
    public String startTime;
    public String stopTime;
    public String showfileSize;
    public String totalTime;

    @Override
    public boolean equals(Object object) {
        if (this == object) {
            return true;
        }
        if (!(object instanceof RemoteRecordBean)) {
            return false;
        }
        // fileSize, recordTime, showfileSize and totalTime do not affect equality, so two beans
        // with the same path, name and time range are equal even if their sizes differ. A null in
        // any of the four compared fields on this object throws NullPointerException.
        RemoteRecordBean bean2 = (RemoteRecordBean) object;
        if (pathName.equals(bean2.pathName) && fileName.equals(bean2.fileName)
                && startTime.equals(bean2.startTime) && stopTime.equals(bean2.stopTime)) {
            return true;
        }
        return false;
    }
}
