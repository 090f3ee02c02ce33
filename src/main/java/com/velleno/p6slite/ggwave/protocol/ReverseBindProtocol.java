/*
 * Turns provisioning data into 16-byte frames. Version 1 packs a URL; version 2 packs domain,
 * binary port, path, rn and a 4-byte user id. Both append a zero byte and the first four lowercase
 * hex characters of an MD5 over the preceding bytes, then split the result into frames of a 2-byte
 * header and 14 payload bytes. encodeFrames throws when more than 15 frames are needed, while
 * splitFrames only logs it.
 */
package com.velleno.p6slite.ggwave.protocol;

import com.velleno.p6slite.utils.LogUtils;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;

public class ReverseBindProtocol {

    private static final String TAG = "ReverseBind";

    /**
     * Each frame is a 2-byte header (count/index byte, client id) followed by PAYLOAD_SIZE bytes
     * of data.
     */
    private static final int FRAME_SIZE = 16;
    private static final int PAYLOAD_SIZE = 14;


    /**
     * 构造 reverse bind raw 数据
     *
     * @param url 例如: https://api.example/device/reverseBindUrl?flowId=100&token=TOKEN_PLACEHOLDER
     * @return raw 数据 (url + 0x00 + 4字节md5前半段)
     */
    public static byte[] buildRawData(String url) {

        try {

            // The checked encoding exception, and the NullPointerException from a null url, both
            // leave as RuntimeException through the catch below.
            byte[] urlBytes = url.getBytes("UTF-8");

            // step1 MD5
            String md5 = md5String(urlBytes);

            // step2 取前4位
            String md5_4 = md5.substring(0, 4);
            // The four hex digits are ASCII, one byte each, so raw is always the URL length plus
            // 5.
            byte[] md5Bytes = md5_4.getBytes(StandardCharsets.US_ASCII);

            // 格式: URL + 1字节0x00 + md5的前四位
            int totalLen = urlBytes.length + 1 + md5Bytes.length;

            byte[] raw = new byte[totalLen];

            int index = 0;

            System.arraycopy(urlBytes, 0, raw, index, urlBytes.length);
            index += urlBytes.length;

            // 增加0x00
            raw[index] = 0x00;
            index += 1;

            // 增加md5 前4位
            System.arraycopy(md5Bytes, 0, raw, index, md5Bytes.length);

            // 打印日志
            LogUtils.d(TAG, "url=" + url);
            LogUtils.d(TAG, "md5=" + md5);
            LogUtils.d(TAG, "md5_4=" + md5_4);
            LogUtils.d(TAG, "raw length=" + raw.length);
            LogUtils.d(TAG, "raw=" + bytesToHex(raw));

            return raw;

        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }


    /**
     * 构建音频帧
     *
     * @param url 配网URL
     * @param id  ClientId
     * @return 音频帧列表
     */
    public static List<byte[]> buildPacket(String url, byte id) {
        // Delegates unchanged to encodeFrames.
        return encodeFrames(url, id);
    }

    /**
     * 把 URL 数据切分成音频帧，超过15帧时抛出异常。
     *
     * @param url      配网URL
     * @param clientId ClientId
     * @return 音频帧列表
     */
    public static List<byte[]> encodeFrames(String url, byte clientId) {

        byte[] raw = buildRawData(url);

        // Ceiling division: a 65-byte raw gives (65 + 13) / 14 = 5 frames, since four frames carry
        // only 56 bytes.
        int frames = (raw.length + PAYLOAD_SIZE - 1) / PAYLOAD_SIZE;

        // The header holds the frame count in four bits, so 15 frames (210 bytes, a URL of at most
        // 205 bytes) is the limit.
        if (frames > 15) {
            throw new RuntimeException("Reverse bind data too long");
        }

        List<byte[]> result = new ArrayList<>();

        int offset = 0;

        for (int fid = 0; fid < frames; fid++) {

            // New arrays are zero-filled, so the last frame's unused payload bytes stay 0.
            byte[] frame = new byte[FRAME_SIZE];

            // High nibble is the frame count, low nibble the index: 5 frames, index 2 gives 0x52.
            int fidInfo = (frames << 4) | fid;

            frame[0] = (byte) fidInfo;
            frame[1] = clientId;

            // Only the final frame copies less: for 65 bytes it gets 65 - 56 = 9 bytes.
            int copy = Math.min(PAYLOAD_SIZE, raw.length - offset);

            System.arraycopy(raw, offset, frame, 2, copy);

            result.add(frame);

            offset += copy;
        }

        return result;
    }


    private static String md5String(byte[] data) {
        try {

            MessageDigest md5 = MessageDigest.getInstance("MD5");

            byte[] digest = md5.digest(data);

            StringBuilder sb = new StringBuilder();

            for (byte b : digest) {
                // %02x formats a negative byte as its unsigned value, so each byte yields exactly
                // two lowercase digits and the result has 32 characters.
                sb.append(String.format("%02x", b));
            }

            return sb.toString();

        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * 转成十六进制字符串，用于日志打印。
     *
     * @param bytes 数据
     * @return 以空格分隔的大写十六进制字符串
     */
    private static String bytesToHex(byte[] bytes) {

        StringBuilder sb = new StringBuilder();

        for (byte b : bytes) {
            // Uppercase pairs each followed by a space, so the string ends with a trailing space.
            sb.append(String.format("%02X ", b));
        }

        return sb.toString();
    }


    /**
     * 构建 V2 格式的数据帧
     *
     * @param domain   域名
     * @param port     端口
     * @param path     路径
     * @param rn       rn
     * @param userId   用户id (4字节)
     * @param clientId ClientId
     * @return 数据帧列表，构建失败时为空列表
     */
    public static List<byte[]> encodeFramesV2(
            String domain,
            int port,
            String path,
            String rn,
            long userId,
            byte clientId) {

        byte[] raw = buildRawDataV2(
                domain,
                port,
                path,
                rn,
                userId);

        // Null means buildRawDataV2 caught an exception, for example from a null string argument;
        // callers then get an empty list instead of an exception.
        if (raw == null) {
            LogUtils.e(TAG, "buildRawDataV2 failed");
            return new ArrayList<>();
        }

        LogUtils.d(TAG, "V2 raw length=" + raw.length);
        LogUtils.d(TAG, "V2 raw=" + bytesToHex(raw));

        return splitFrames(raw, clientId);
    }


    private static byte[] buildRawDataV2(
            String domain,
            int port,
            String path,
            String rn,
            long userId
    ) {

        try {

            ByteArrayOutputStream baos =
                    new ByteArrayOutputStream();

            // ---------- URL ----------
            baos.write(domain.getBytes(StandardCharsets.UTF_8));

            baos.write(':');

            // The port is written as two big-endian bytes, not as decimal text: 8080 (0x1F90)
            // becomes 0x1F 0x90, and only its low 16 bits survive.
            baos.write((port >> 8) & 0xFF);
            baos.write(port & 0xFF);

            // path
            baos.write(path.getBytes(StandardCharsets.UTF_8));
            // 增加 0x00
            baos.write(0x00);
            //rn
            baos.write(rn.getBytes(StandardCharsets.UTF_8));
            // 增加 0x00
            baos.write(0x00);

            // ---------- uid ----------
            // 4字节 uid
            baos.write((int) (userId >> 24) & 0xFF);
            // Only the low 32 bits of userId are kept, most significant byte first.
            baos.write((int) (userId >> 16) & 0xFF);
            baos.write((int) (userId >> 8) & 0xFF);
            baos.write((int) userId & 0xFF);

            // The MD5 covers everything written so far, domain through uid, before the separator
            // and check digits are added.
            byte[] data = baos.toByteArray();

            LogUtils.d(TAG, "md5 data=" + bytesToHex(data));

            String md5 = md5String(data);

            String md5_4 = md5.substring(0, 4);

            LogUtils.d(TAG, "V2 md5=" + md5);
            LogUtils.d(TAG, "V2 md5_4=" + md5_4);

            // =========================
            // MD5 (URL + uid)
            // =========================

            // 1 byte = 0
            baos.write(0x00);

            // 2 ~ 5 MD5前4位
            baos.write(
                    md5_4.getBytes(StandardCharsets.US_ASCII)
            );

            // The result is the hashed bytes plus 0x00 and four ASCII hex digits, so its length is
            // the domain, path and rn byte lengths plus 14.
            return baos.toByteArray();

        } catch (Exception e) {

            LogUtils.e(TAG,
                    "buildRawDataV2 failed: " + e);

            return null;
        }
    }


    /**
     * 按每帧14字节负载切分数据
     *
     * @param raw      原始数据
     * @param clientId ClientId
     * @return 数据帧列表
     */
    public static List<byte[]> splitFrames(byte[] raw, byte clientId) {

        List<byte[]> frames = new ArrayList<>();

        // Same ceiling division as encodeFrames with the 14-byte payload written out; an empty raw
        // gives zero frames.
        int total = (raw.length + 13) / 14;

        // Unlike encodeFrames this only logs, and frames are still built for every chunk.
        if (total > 15) {
            LogUtils.d(TAG, "data too long");
        }

        for (int fid = 0; fid < total; fid++) {

            byte[] frame = new byte[16];

            int fidInfo = (total << 4) | fid;

            frame[0] = (byte) fidInfo;

            frame[1] = clientId;

            // Offsets come from the index, not a running total: frame 3 starts at byte 42.
            int offset = fid * 14;

            // The last frame copies the remainder; the rest of its 16 bytes stay zero.
            int len = Math.min(14, raw.length - offset);

            System.arraycopy(
                    raw,
                    offset,
                    frame,
                    2,
                    len
            );

            frames.add(frame);
        }

        return frames;
    }

}
