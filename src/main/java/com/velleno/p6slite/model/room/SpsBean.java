/*
 * Holds one record of SPS strings keyed by a did prefix, with a generic and a realtime value.
 */
package com.velleno.p6slite.model.room;

public class SpsBean {
    /**
     * id
     */
    public long _id;
    /**
     * did prefix
     */
    public String _didPrefix;
    public String _genericSps;

    public String _realtimeSps;

    public SpsBean(long _id, String _didPrefix, String _genericSps, String _realtimeSps) {
        this._id = _id;
        this._didPrefix = _didPrefix;
        this._genericSps = _genericSps;
        this._realtimeSps = _realtimeSps;
    }

    /**
     * Leaves _id at its default of 0; only the four-argument constructor sets it.
     */
    public SpsBean(String _didPrefix, String _genericSps, String _realtimeSps) {
        this._didPrefix = _didPrefix;
        this._genericSps = _genericSps;
        this._realtimeSps = _realtimeSps;
    }

    @Override
    public String toString() {
        // Quotes the string fields but not _id, e.g. SpsBean{_id=0, _didPrefix='x', ...}.
        return "SpsBean{" +
                "_id=" + _id +
                ", _didPrefix='" + _didPrefix + '\'' +
                ", _genericSps='" + _genericSps + '\'' +
                ", _realtimeSps='" + _realtimeSps + '\'' +
                '}';
    }
}
