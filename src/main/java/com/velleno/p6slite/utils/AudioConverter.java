/*
 * Encodes 16-bit little-endian PCM bytes into an AMR byte array using an Android MediaCodec
 * encoder of MIME type "audio/3gpp", configured for 8000 Hz mono at 12200 bps.
 * pcmToAmrByMediaCodec stages the PCM in a temp file and writes the AMR output to a second temp
 * file, while pcmToAmrSimple works from the array and collects output in memory. Both first call
 * isAmrEncoderSupported and isValidPcmData, then write the "#!AMR\n" header. Each then runs a loop
 * that queues input chunks of up to 1024 bytes and drains output buffers until input ends or the
 * end-of-stream flag appears. The encoder must be configured and started before its buffer arrays
 * are fetched, and it is stopped and released in a finally block.
 */
package com.velleno.p6slite.utils;

import android.content.Context;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaCodecList;
import android.media.MediaFormat;
import android.os.Environment;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;

public class AudioConverter {
    private static final String TAG = "AudioConverter";

    /**
     * 使用 MediaCodec 将 PCM 数据转换为 AMR 格式
     *
     * @param pcmData PCM音频数据
     * @return AMR格式的音频数据
     * @throws IOException 如果转换过程中发生错误
     */
public static byte[] pcmToAmrByMediaCodec(Context context, byte[] pcmData) throws IOException {
    // Kept null until created, so the finally block closes, releases or deletes only what this
    // call actually made.
    MediaCodec encoder = null;
    BufferedInputStream pcmStream = null;
    FileOutputStream amrStream = null;
    File pcmFile = null;
    File amrFile = null;

    try {
        // 获取适当的目录
        File outputDir;
        // Temp files go under p6slite/audio inside the app's external files dir when external
        // storage is mounted, otherwise in the internal cache dir; mkdirs creates the nested path
        // if it is absent.
        if (android.os.Environment.getExternalStorageState().equals(android.os.Environment.MEDIA_MOUNTED)) {
            outputDir = new File(context.getExternalFilesDir(null).getAbsolutePath() + "/p6slite/audio/");
            outputDir.mkdirs();
        } else {
            outputDir = context.getCacheDir();
        }

        // These checks sit inside the outer try, so their UnsupportedOperationException or
        // IllegalArgumentException reaches callers wrapped in an IOException by the catch below.
        if (!isAmrEncoderSupported()) {
            String error = "设备不支持 AMR 编码";
            Log.e(TAG, error);
            throw new UnsupportedOperationException(error);
        }

        if (pcmData == null || pcmData.length == 0) {
            String error = "PCM 数据为空";
            Log.e(TAG, error);
            throw new IllegalArgumentException(error);
        }

        // 记录 PCM 数据大小
        Log.d(TAG, "PCM 数据大小: " + pcmData.length + " 字节");

        // 验证 PCM 数据格式
        if (!isValidPcmData(pcmData)) {
            String error = "PCM 数据格式不正确";
            Log.e(TAG, error);
            throw new IllegalArgumentException(error);
        }
        Log.d(TAG, "PCM 数据格式检查通过");

        // The PCM is written out in full and then read back in chunks through pcmStream;
        // createTempFile gives each call its own file names.
        pcmFile = File.createTempFile("temp_pcm", ".pcm", outputDir);
        FileOutputStream fos = new FileOutputStream(pcmFile);
        fos.write(pcmData);
        fos.close();
        Log.d(TAG, "PCM 文件保存成功: " + pcmFile.getAbsolutePath());

        amrFile = File.createTempFile("temp_amr", ".amr", outputDir);
        amrStream = new FileOutputStream(amrFile);
        Log.d(TAG, "AMR 文件创建成功: " + amrFile.getAbsolutePath());

        try {
            encoder = MediaCodec.createEncoderByType("audio/3gpp");
            Log.d(TAG, "成功创建 AMR 编码器");
        } catch (IOException e) {
            Log.e(TAG, "创建 AMR 编码器失败: " + e.getMessage());
            throw e;
        }

        // The 1024-byte max input size matches chunkSize, so each chunk read below fits one input
        // buffer.
        MediaFormat format = MediaFormat.createAudioFormat("audio/3gpp", 8000, 1);
        format.setInteger(MediaFormat.KEY_BIT_RATE, 12200);
        format.setInteger(MediaFormat.KEY_MAX_INPUT_SIZE, 1024);

        try {
            encoder.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
            Log.d(TAG, "成功配置 AMR 编码器");
        } catch (Exception e) {
            Log.e(TAG, "配置 AMR 编码器失败: " + e.getMessage());
            throw e;
        }
        encoder.start();
        Log.d(TAG, "编码器启动成功");

        // "#!AMR\n" is the magic header of the single-channel AMR file format, and it must come
        // before any encoded frame bytes.
        String amrHeader = "#!AMR\n";
        amrStream.write(amrHeader.getBytes());
        Log.d(TAG, "写入 AMR 文件头成功");

        pcmStream = new BufferedInputStream(new FileInputStream(pcmFile));

        // Indices returned by dequeueInputBuffer and dequeueOutputBuffer index into these arrays;
        // the output array is refetched when the codec reports INFO_OUTPUT_BUFFERS_CHANGED.
        ByteBuffer[] inputBuffers = encoder.getInputBuffers();
        ByteBuffer[] outputBuffers = encoder.getOutputBuffers();
        MediaCodec.BufferInfo bufferInfo = new MediaCodec.BufferInfo();
        boolean end = false;
        // At 2 bytes per sample, a 1024-byte chunk is 512 samples, which is 64 ms at 8000 Hz.
        int chunkSize = 1024;
        byte[] pcmBuffer = new byte[chunkSize];
        int totalPcmBytesRead = 0;
        int totalAmrBytesWritten = 0;

        try {
            while (!end) {
                // The 10000 µs (10 ms) timeout returns a negative index when no buffer is free,
                // and that pass then skips input.
                int inputBufferIndex = encoder.dequeueInputBuffer(10000);
                Log.d(TAG, "获取输入缓冲区: " + inputBufferIndex);
                if (inputBufferIndex >= 0) {
                    ByteBuffer inputBuffer = inputBuffers[inputBufferIndex];
                    if (inputBuffer == null) {
                        throw new IOException("输入缓冲区为空");
                    }
                    inputBuffer.clear();

                    int bytesRead = pcmStream.read(pcmBuffer);
                    Log.d(TAG, "读取 PCM 数据长度: " + bytesRead);
                    // At end of file an empty buffer carrying BUFFER_FLAG_END_OF_STREAM is queued;
                    // setting end stops the while loop after this pass unless the EOS check below
                    // breaks first.
                    if (bytesRead < 0) {
                        Log.d(TAG, "PCM 文件读取完成");
                        encoder.queueInputBuffer(inputBufferIndex, 0, 0, 0, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                        end = true;
                    } else {
                        inputBuffer.put(pcmBuffer, 0, bytesRead);
                        totalPcmBytesRead += bytesRead;
                        Log.d(TAG, "读取 PCM 数据: " + bytesRead + " 字节，累计: " + totalPcmBytesRead);
                        // Every buffer is queued with presentation time 0 and no flags.
                        encoder.queueInputBuffer(inputBufferIndex, 0, bytesRead, 0, 0);
                    }
                }

                int outputBufferIndex = encoder.dequeueOutputBuffer(bufferInfo, 10000);
                Log.d(TAG, "获取输出缓冲区: " + outputBufferIndex);
                if (outputBufferIndex >= 0) {
                    ByteBuffer outputBuffer = outputBuffers[outputBufferIndex];
                    if (outputBuffer == null) {
                        throw new IOException("输出缓冲区为空");
                    }
                    // Zero-size output buffers are skipped but still released.
                    if (bufferInfo.size > 0) {
                        byte[] amrData = new byte[bufferInfo.size];
                        outputBuffer.get(amrData);
                        amrStream.write(amrData);
                        totalAmrBytesWritten += bufferInfo.size;
                        Log.d(TAG, "写入 AMR 数据: " + bufferInfo.size + " 字节，累计: " + totalAmrBytesWritten);
                    }
                    // Releasing returns the buffer to the codec; without it the codec would run
                    // out of output buffers. false means nothing is rendered.
                    encoder.releaseOutputBuffer(outputBufferIndex, false);
                } else if (outputBufferIndex == MediaCodec.INFO_TRY_AGAIN_LATER) {
                    Log.d(TAG, "暂时没有可用的输出缓冲区");
                } else if (outputBufferIndex == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                    Log.d(TAG, "输出格式已更改");
                } else if (outputBufferIndex == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED) {
                    Log.d(TAG, "输出缓冲区已更改");
                    outputBuffers = encoder.getOutputBuffers();
                }

                // bufferInfo is reused across passes, so this reads the flags of the most recent
                // output buffer returned.
                if ((bufferInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                    Log.d(TAG, "编码完成");
                    break;
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "编码过程出错: " + e.getMessage());
            e.printStackTrace();
            throw new IOException("编码过程出错: " + e.getMessage(), e);
        }

        // The whole AMR file, header included, is read into an array sized to its length; this
        // happens before the finally block deletes the file.
        byte[] amrData = null;
        if (amrFile != null && amrFile.exists()) {
            amrData = new byte[(int) amrFile.length()];
            FileInputStream fis = new FileInputStream(amrFile);
            int bytesRead = fis.read(amrData);
            fis.close();
            Log.d(TAG, "读取 AMR 文件完成，大小: " + bytesRead + " 字节");
        }

        return amrData;
    } catch (Exception e) {
        Log.e(TAG, "PCM 转 AMR 失败: " + e.getMessage());
        e.printStackTrace();
        throw new IOException("音频转换失败: " + e.getMessage(), e);
    } finally {
        // All cleanup steps share one try, so the first exception is logged and the steps after it
        // are skipped.
        try {
            if (pcmStream != null) {
                pcmStream.close();
            }
            if (amrStream != null) {
                amrStream.close();
            }
            if (encoder != null) {
                encoder.stop();
                encoder.release();
            }
            if (pcmFile != null && pcmFile.exists()) {
                pcmFile.delete();
            }
            if (amrFile != null && amrFile.exists()) {
                amrFile.delete();
            }
        } catch (Exception e) {
            Log.e(TAG, "清理资源失败: " + e.getMessage());
        }
    }
}
    /**
     * 检查设备是否支持 AMR 编码
     *
     * @return 是否支持 AMR 编码
     */
    public static boolean isAmrEncoderSupported() {
        // REGULAR_CODECS lists codecs usable on this device; the scan returns true at the first
        // encoder whose supported types include "audio/3gpp", and false if none does.
        MediaCodecList mediaCodecList = new MediaCodecList(MediaCodecList.REGULAR_CODECS);
        MediaCodecInfo[] codecInfos = mediaCodecList.getCodecInfos();
        
        for (MediaCodecInfo codecInfo : codecInfos) {
            if (codecInfo.isEncoder()) {
                String[] types = codecInfo.getSupportedTypes();
                for (String type : types) {
                    if ("audio/3gpp".equals(type)) {
                        Log.d(TAG, "找到支持的 AMR 编码器: " + codecInfo.getName());
                        return true;
                    }
                }
            }
        }
        
        Log.e(TAG, "未找到支持的 AMR 编码器");
        return false;
    }

    /**
     * 验证 PCM 数据是否有效
     *
     * @param pcmData PCM音频数据
     * @return 是否有效
     */
    public static boolean isValidPcmData(byte[] pcmData) {
        if (pcmData == null || pcmData.length == 0) {
            Log.e(TAG, "PCM 数据为空");
            return false;
        }

        // 检查 PCM 数据格式
        // 假设是 16 位 PCM 格式，每个采样点 2 字节
        if (pcmData.length % 2 != 0) {
            Log.e(TAG, "PCM 数据长度不是偶数");
            return false;
        }

        // 检查采样值是否在有效范围内
        for (int i = 0; i < pcmData.length; i += 2) {
            // Little-endian assembly: the low byte is masked to unsigned and the high byte is
            // shifted; bytes 0x34, 0x12 give 0x1234 = 4660.
            short sample = (short) ((pcmData[i] & 0xFF) | (pcmData[i + 1] << 8));
            if (sample < -32768 || sample > 32767) {
                Log.e(TAG, "PCM 数据包含无效的采样值");
                return false;
            }
        }

        Log.d(TAG, "PCM 数据格式检查通过，采样点数: " + (pcmData.length / 2));
        return true;
    }

    /**
     * 使用 MediaCodec 将 PCM 数据转换为 AMR 格式
     *
     * @param context 上下文
     * @param pcmData PCM音频数据
     * @return AMR格式的音频数据
     * @throws IOException 如果转换过程中发生错误
     */
    public static byte[] pcmToAmrSimple(Context context, byte[] pcmData) throws IOException {
        // These checks run before any try, so callers get UnsupportedOperationException or
        // IllegalArgumentException directly; a null array fails isValidPcmData and leads to the
        // latter.
        if (!isAmrEncoderSupported()) {
            throw new UnsupportedOperationException("设备不支持 AMR 编码");
        }

        if (!isValidPcmData(pcmData)) {
            throw new IllegalArgumentException("PCM 数据格式不正确");
        }

        MediaCodec encoder = null;
        try {
            // 创建输出缓冲区
            ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
            encoder = MediaCodec.createEncoderByType("audio/3gpp");

            // 配置音频格式
            MediaFormat format = MediaFormat.createAudioFormat(
                "audio/3gpp",
                8000,  // 采样率
                1      // 单声道
            );
            format.setInteger(MediaFormat.KEY_BIT_RATE, 12200);
            format.setInteger(MediaFormat.KEY_MAX_INPUT_SIZE, 1024);

            // 配置编码器
            encoder.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
            encoder.start();

            // 写入 AMR 文件头
            String amrHeader = "#!AMR\n";
            outputStream.write(amrHeader.getBytes());

            // 获取输入输出缓冲区
            ByteBuffer[] inputBuffers = encoder.getInputBuffers();
            ByteBuffer[] outputBuffers = encoder.getOutputBuffers();
            MediaCodec.BufferInfo bufferInfo = new MediaCodec.BufferInfo();
            boolean end = false;
            // pcmOffset is the next unread byte of pcmData, and it advances by each queued chunk.
            int pcmOffset = 0;

            while (!end) {
                // 编码输入缓冲区
                int inputBufferId = encoder.dequeueInputBuffer(10000);
                if (inputBufferId >= 0) {
                    ByteBuffer inputBuffer = inputBuffers[inputBufferId];
                    inputBuffer.clear();

                    int remainingBytes = pcmData.length - pcmOffset;
                    if (remainingBytes <= 0) {
                        encoder.queueInputBuffer(inputBufferId, 0, 0, 0, 
                            MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                        end = true;
                    } else {
                        // For 2500 bytes the chunks are 1024, 1024 and 452, and the next free
                        // input buffer then gets the end-of-stream flag.
                        int bytesToRead = Math.min(1024, remainingBytes);
                        inputBuffer.put(pcmData, pcmOffset, bytesToRead);
                        encoder.queueInputBuffer(inputBufferId, 0, bytesToRead, 0, 0);
                        pcmOffset += bytesToRead;
                    }
                }

                // 处理输出缓冲区
                int outputBufferId = encoder.dequeueOutputBuffer(bufferInfo, 10000);
                if (outputBufferId >= 0) {
                    ByteBuffer outputBuffer = outputBuffers[outputBufferId];
                    if (bufferInfo.size > 0) {
                        byte[] outData = new byte[bufferInfo.size];
                        outputBuffer.get(outData);
                        outputStream.write(outData);
                    }
                    encoder.releaseOutputBuffer(outputBufferId, false);
                } else if (outputBufferId == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED) {
                    outputBuffers = encoder.getOutputBuffers();
                }

                if ((bufferInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                    break;
                }
            }

            // 获取最终的 AMR 数据
            byte[] amrData = outputStream.toByteArray();
            return amrData;

        } finally {
            // encoder stays null if createEncoderByType threw, so stop and release run only for a
            // created codec.
            if (encoder != null) {
                encoder.stop();
                encoder.release();
            }
        }
    }
}
