/*
 * Builds intercom audio packets: a 76-byte header followed by the payload. The first twelve header
 * bytes hold the sync code, codec id and payload length as little-endian ints. The constructor
 * sets a fixed sync code and a default codec, and the setters can change both before getData is
 * called.
 */
package com.welteren.gcd10000.core.entity;

import java.util.Arrays;

/**
 * 功能：对讲头部信息
 */
public class TalkHeader {

    private int sync_code;

    private int codec_id;

    private int length;

    private String reseved;

    public TalkHeader() {
        sync_code = 0xFF0001A7;
        codec_id = 0x89;
    }

    /**
     * Lowest byte first: 0x12345678 becomes {0x78, 0x56, 0x34, 0x12}.
     */
    private static final byte[] intToByteArray_Little(int value) {
        return new byte[] { (byte) value, (byte) (value >>> 8),
                (byte) (value >>> 16), (byte) (value >>> 24) };
    }

    public int getCodec_id() {
        return codec_id;
    }

    /**
     * Uses the length argument, not the length field. Bytes 12 to 75 stay zero. With null data the
     * length slot stays zero too, but the buffer is still 76 + length bytes.
     */
    public byte[] getData(byte[] data, int length) {
        byte[] buf = new byte[76 + length];
        Arrays.fill(buf, (byte) 0);
        System.arraycopy(intToByteArray_Little(getSync_code()), 0, buf, 0, 4);
        System.arraycopy(intToByteArray_Little(getCodec_id()), 0, buf, 4, 4);
        if (null != data) {
            System.arraycopy(intToByteArray_Little(length), 0, buf, 8, 4);
            System.arraycopy(data, 0, buf, 76, length);
        }
        return buf;
    }

    public int getLength() {
        return length;
    }

    public String getReseved() {
        return reseved;
    }

    public int getSync_code() {
        return sync_code;
    }

    public void setCodec_id(int codec_id) {
        this.codec_id = codec_id;
    }

    public void setLength(int legth) {
        this.length = legth;
    }

    public void setReseved(String reseved) {
        this.reseved = reseved;
    }

    public void setSync_code(int sync_code) {
        this.sync_code = sync_code;
    }

}
