/*
 * Carries one remote snapshot image's path, file name and time, and compares images by value
 * rather than by identity.
 */
package com.velleno.p6slite.model;

import java.io.Serializable;

public class RemoteImageBean implements Serializable {
    public String pathName;
    public String fileName;
    public String snapshotTime;
    public long mSnapshotTime;

    @Override
    public boolean equals(Object object) {
        if (this == object) {
            return true;
        }
        if (!(object instanceof RemoteImageBean)) {
            return false;
        }
        // Equality uses only pathName, fileName and snapshotTime; mSnapshotTime is ignored. A null
        // in any of those three fields on this object throws NullPointerException.
        RemoteImageBean bean2 = (RemoteImageBean) object;
        if (pathName.equals(bean2.pathName) && fileName.equals(bean2.fileName) && snapshotTime.equals(bean2.snapshotTime)) {
            return true;
        }
        return false;
    }
}
