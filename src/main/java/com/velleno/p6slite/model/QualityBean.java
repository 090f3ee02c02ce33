/*
 * Holds one quality value for a device, channel and account.
 */
package com.velleno.p6slite.model;

public class QualityBean {
    public long _id;
    public String _did;
    public String _account;
    public int _channel;
    public int _quality;

    public QualityBean(long _id, String _did, String account, int _channel, int _quality) {
        this._id = _id;
        this._did = _did;
        this._account = account;
        this._channel = _channel;
        this._quality = _quality;
    }

    /**
     * The argument order differs from the other constructor, with channel before account, and _id
     * stays 0 here.
     */
    public QualityBean(String _did, int _channel, String account, int _quality) {
        this._did = _did;
        this._channel = _channel;
        this._account = account;
        this._quality = _quality;
    }
}
