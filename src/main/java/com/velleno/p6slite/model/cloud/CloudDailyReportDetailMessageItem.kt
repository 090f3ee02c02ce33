/*
 * Models one message under an event and implements Parcelable by hand. writeToParcel and the
 * private Parcel constructor must handle the same fields in the same order, or reading a Parcel
 * back will misalign.
 */
package com.velleno.p6slite.model.cloud

import android.os.Parcel
import android.os.Parcelable

data class CloudDailyReportDetailMessageItem(
    val eventTime: Long? = null,
    val des: String? = null,
    val imageUrl: String? = null
) : Parcelable {
    /**
     * An int flag comes first: 1 means a long follows for eventTime, and any other value gives
     * null with no long read.
     */
    private constructor(source: Parcel) : this(
        eventTime = if (source.readInt() == 1) source.readLong() else null,
        des = source.readString(),
        imageUrl = source.readString()
    )

    override fun describeContents(): Int = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        // Writes 0 for null, or 1 followed by the long, so the nullable time survives the round
        // trip.
        if (eventTime == null) {
            dest.writeInt(0)
        } else {
            dest.writeInt(1)
            dest.writeLong(eventTime)
        }
        dest.writeString(des)
        dest.writeString(imageUrl)
    }

    /**
     * Named CREATOR because the Parcelable contract requires that field to rebuild instances.
     */
    companion object CREATOR : Parcelable.Creator<CloudDailyReportDetailMessageItem> {
        override fun createFromParcel(source: Parcel): CloudDailyReportDetailMessageItem {
            return CloudDailyReportDetailMessageItem(source)
        }

        override fun newArray(size: Int): Array<CloudDailyReportDetailMessageItem?> {
            return arrayOfNulls(size)
        }
    }
}
