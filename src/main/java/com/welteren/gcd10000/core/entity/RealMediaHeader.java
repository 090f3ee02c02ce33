/*
 * Parses and builds the header that precedes each media frame. setData and setEncodeData read a
 * 32-byte layout that differs only in what offset 24 holds, while setDataProtocol reads a 28-byte
 * layout. Each parser writes straight into this object, so an instance reused across frames keeps
 * any field the chosen layout does not set. The constructors build headers with a fixed sync code
 * and stream id 0.
 */
package com.welteren.gcd10000.core.entity;

import android.util.Log;

import com.welteren.core.utils.PublicFunction;

import java.util.Arrays;

public class RealMediaHeader {

    /**
     * Size of the layout read by setData and setEncodeData: eight 4-byte slots, ending with
     * media_length at offset 28.
     */
    public static final int LEN_HEAD = 32;

    /**
     * Size of the layout read by setDataProtocol, ending with media_length at offset 24;
     * VideoNodeByProtocol skips this many bytes to reach the payload.
     */
    public static final int LENGTH_HEAD = 28;

    /**
     * 同步头
     */
    public int sync_code;
    /**
     * 帧类型
     */
    public int frametype;
    /**
     * 帧计数
     */
    public int frameno;
    /***
     * 通道
     * */
    public int channel;
    /**
     * 流id
     */
    public byte stream_id;
    /**
     * 视频编码类型
     */
    public int codec_id;
    /**
     * 时间戳   秒
     */
    public int tv_sec;
    /***
     * 时间戳  毫秒
     */
    public int tv_msec;

    public byte[] resevered = new byte[4];

    public int media_length;

    public boolean frameTypeSmartP = false;

    public boolean frameTypeIgnore = false;

    public int showTime;

    /**
     * Reads four bytes, most significant first; masking with 0xff stops sign extension. Example:
     * bytes 12 34 56 78 give 0x12345678.
     */
    private int byteToIntBig(byte[] sb, int index) {
        int i0 = (sb[index] & 0xff) << 24;
        int i1 = (sb[index + 1] & 0xff) << 16;
        int i2 = (sb[index + 2] & 0xff) << 8;
        int i3 = sb[index + 3] & 0xff;
        int i4 = i0 | i1 | i2 | i3;
        return i4;
    }

    public int getFrameno() {
        return frameno;
    }

    public int getMedia_length() {
        return media_length;
    }

    public byte[] getResevered() {
        return resevered;
    }

    public int getTv_msec() {
        return tv_msec;
    }

    public int getTv_sec() {
        return tv_sec;
    }

    /**
     * Null input leaves every field unchanged. Layout: ints at 0, 4 and 8, channel from bytes 12
     * to 13, stream id at 14, codec at 15, times at 16 and 20, four reserved bytes at 24, and
     * media length at 28.
     */
    public void setData(byte[] sb) {

        if (null != sb) {
            sync_code = PublicFunction.byteToInt(sb, 0);
            frametype = PublicFunction.byteToInt(sb, 4);
            frameno = PublicFunction.byteToInt(sb, 8);
            channel = (int) PublicFunction.getLong(sb, 12, 13);
            stream_id = (byte) sb[14];
            // 编码类型按无符号字节读取
            int nTemp = (int) sb[15];
            // Treats the byte as unsigned: byte 0xF0 reads as -16 and becomes 240.
            if (nTemp < 0) {
                nTemp += 256;
                codec_id = nTemp;
            } else {
                codec_id = nTemp;
            }
            tv_sec = PublicFunction.byteToInt(sb, 16);
            tv_msec = PublicFunction.byteToInt(sb, 20);

            System.arraycopy(sb, 24, resevered, 0, 4);

            media_length = PublicFunction.byteToInt(sb, 28);
        }
    }

    /**
     * There is no null check here, and the array needs at least 28 bytes. Unlike setData, it reads
     * the sync code with byteToIntBig, reads the frame number before the frame type, takes the
     * frame type as one signed byte at 8 and the codec at 9, and skips bytes 10 to 13. channel and
     * stream_id are not set.
     */
    public void setDataProtocol(byte[] sb) {

        sync_code = byteToIntBig(sb, 0);
        frameno = PublicFunction.byteToInt(sb, 4);
        frametype = (int) sb[8];
        int nTemp = (int) sb[9];
        if (nTemp < 0) {
            nTemp += 256;
            codec_id = nTemp;
        } else {
            codec_id = nTemp;
        }
        tv_sec = PublicFunction.byteToInt(sb, 14);
        tv_msec = PublicFunction.byteToInt(sb, 18);
        // The value read at offset 18 is divided by 1000 before it is kept, so 250000 becomes 250.
        tv_msec = tv_msec / 1000;
        // Only two bytes are copied, into the first two reserved slots; the last two keep their
        // earlier contents.
        System.arraycopy(sb, 22, resevered, 0, 2);

        media_length = PublicFunction.byteToInt(sb, 24);
    }

    /**
     * 从录像文件头中获取数据
     */
    public void setEncodeData(byte[] bt) {
        // Same layout as setData, except that offset 24 fills showTime and resevered is left as it
        // is.
        if (null != bt) {
            sync_code = PublicFunction.byteToInt(bt, 0);
            frametype = PublicFunction.byteToInt(bt, 4);
            frameno = PublicFunction.byteToInt(bt, 8);
            channel = (int) PublicFunction.getLong(bt, 12, 13);
            stream_id = (byte) bt[14];
            // 编码类型按无符号字节读取
            int nTemp = (int) bt[15];
            if (nTemp < 0) {
                nTemp += 256;
                codec_id = nTemp;
            } else {
                codec_id = nTemp;
            }
            tv_sec = PublicFunction.byteToInt(bt, 16);
            tv_msec = PublicFunction.byteToInt(bt, 20);
            showTime = PublicFunction.byteToInt(bt, 24);
            media_length = PublicFunction.byteToInt(bt, 28);
            // rx_timestamp is used only for the log line below and is not stored.
            long rx_timestamp = (long) tv_sec * 1000 + (long) tv_msec / 1000;
            Log.e("test_fileDownload", "" + (sync_code == 0xFF0001A8 ? true : false) + "  " + frametype + "  " + frameno + "  " + channel + "  " + stream_id
                    + " " + codec_id + "  " + rx_timestamp + " " + showTime + " " + media_length);
        }
    }

    @Override
    public String toString() {
        return "RealMediaHeader{" +
                "sync_code=" + sync_code +
                ", frametype=" + frametype +
                ", frameno=" + frameno +
                ", channel=" + channel +
                ", stream_id=" + stream_id +
                ", codec_id=" + codec_id +
                ", tv_sec=" + tv_sec +
                ", tv_msec=" + tv_msec +
                ", resevered=" + Arrays.toString(resevered) +
                ", media_length=" + media_length +
                '}';
    }

    public RealMediaHeader() {
    }

    /**
     * Builds a header for an outgoing frame; resevered is left as zeros.
     */
    public RealMediaHeader(int frame_type, int frame_no, int channel_id, int codec_id, int t_sec, int t_msec,
                           int m_length) {
        sync_code = 0xFF0001A5;
        stream_id = 0x0;
        frametype = frame_type;
        frameno = frame_no;
        channel = channel_id;
        this.codec_id = codec_id;
        tv_sec = t_sec;
        tv_msec = t_msec;
        media_length = m_length;
    }

    public RealMediaHeader(int frame_type, int frame_no, int codec_idd, int t_sec, int t_msec,
                           int m_length) {
        sync_code = 0xFF0001A5;
        stream_id = 0x0;
        frametype = frame_type;
        frameno = frame_no;
        channel = 0;
        // Codec id 2 is stored as 1 and any other value unchanged; channel is always 0 here.
        if (2 == codec_idd) {
            this.codec_id = 1;
        } else {
            this.codec_id = codec_idd;
        }
        tv_sec = t_sec;
        tv_msec = t_msec;
        media_length = m_length;
    }

}
