/*
 * Records microphone audio as 16-bit mono at 8000 Hz and saves each session to two files under the
 * app's p6slite folder: raw PCM and G.711 µ-law output from AdpcmCodec. startCapture deletes and
 * recreates both files, then loops on the calling thread reading, encoding and writing until
 * another thread calls stopCapture, so it blocks its caller for the whole recording. After the
 * loop ends it stops the recorder and closes both streams. The OnAudioFrameCapturedListener
 * interface delivers frames as 16-bit sample arrays.
 */
package com.velleno.p6slite.utils.audiocontrol;

import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.SystemClock;
import android.util.Log;

import com.welteren.core.AdpcmCodec;
import com.velleno.p6slite.utils.LogUtils;

import java.io.BufferedOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class AudioRecorderManager {


    private static final String TAG = "AudioCapturer";

    private static final int DEFAULT_SOURCE = MediaRecorder.AudioSource.MIC;

    private static final int DEFAULT_SAMPLE_RATE = 8000;

    private static final int DEFAULT_CHANNEL_CONFIG = AudioFormat.CHANNEL_IN_MONO;
    private static final int DEFAULT_AUDIO_FORMAT = AudioFormat.ENCODING_PCM_16BIT;

    private int mMinBufferSize = 0;
    private AudioRecord mAudioRecord;

    private Thread mCaptureThread;
    private boolean mIsCaptureStarted = false;
    private volatile boolean mIsLoopExit = false;

    private AudioRecorderManager.OnAudioFrameCapturedListener mAudioFrameCapturedListener;
    /**
     * Loop condition for startCapture; stopCapture clears it from another thread to end the
     * recording.
     */
    private boolean isRecording = false;

    public boolean isCaptureStarted() {
        return mIsCaptureStarted;
    }

    public void setOnAudioFrameCapturedListener(AudioRecorderManager.OnAudioFrameCapturedListener listener) {
        mAudioFrameCapturedListener = listener;
    }

    public byte[] g711u = {};
    private File file;
    private File fileTry;

    public void startCapture(Context context) {
        //初始化
        g711u = new byte[0];
        Log.i("AudioCapturer", "开始录音");
        // µ-law output, one byte per sample.
        file = new File(context.getExternalFilesDir(null).getAbsolutePath() + "/p6slite/reverseme.g711u");
        // Raw PCM, the file AudioPlayer.PlayRecord(Context) plays back.
        fileTry = new File(context.getExternalFilesDir(null).getAbsolutePath() + "/p6slite/reverseme.pcm");
        Log.i("AudioCapturer", "生成文件");
        // Old files are deleted so each session starts with empty files instead of appending to
        // the last one.
        if (file.exists()) {
            file.delete();
        }
        if (fileTry.exists()) {
            fileTry.delete();
        }
        Log.i("AudioCapturer", "删除文件");
        //创建.pcm文件
        try {
            // mkdir creates only the last folder level; the external files directory above it
            // already exists.
            File file1 = new File(context.getExternalFilesDir(null).getAbsolutePath() + "/p6slite");
            if (!file1.exists()) {
                file1.mkdir();
            }
            file.createNewFile();
            fileTry.createNewFile();
            Log.i("AudioCapturer", "创建文件");
        } catch (IOException e) {
            Log.i("AudioCapturer", "未能创建");
            // A file creation failure is thrown to the caller, while errors inside the recording
            // loop below are only logged.
            throw new IllegalStateException("未能创建" + file.toString());
        }
        //开始采集和编码
        try {
            OutputStream fos = new FileOutputStream(file);
            OutputStream bos = new BufferedOutputStream(fos);
            DataOutputStream dos = new DataOutputStream(bos);
            OutputStream fos1 = new FileOutputStream(fileTry);
            OutputStream bos1 = new BufferedOutputStream(fos1);
            DataOutputStream dos1 = new DataOutputStream(bos1);

            //根据采样率、采样精度、单双声道来得到frame的大小。
            int minBufferSize = AudioRecord.getMinBufferSize(DEFAULT_SAMPLE_RATE, AudioFormat.CHANNEL_CONFIGURATION_MONO, DEFAULT_AUDIO_FORMAT);

            //创建录音对象
            AudioRecord audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, DEFAULT_SAMPLE_RATE, AudioFormat.CHANNEL_CONFIGURATION_MONO,
                    DEFAULT_AUDIO_FORMAT, minBufferSize);
            //开始录音
            audioRecord.startRecording();
            Log.i("AudioCapturer", "开始录音");
            isRecording = true;
            //循环录音
            while (isRecording) {
                // A fresh chunk each pass, so data from an earlier read is never encoded twice.
                byte[] arr = new byte[minBufferSize];
                // Blocks until audio is available; length can be less than the chunk, or negative
                // on error, and then the PCM loop below writes nothing.
                int length = audioRecord.read(arr, 0, minBufferSize);
                //从麦克风采集的数据为arr ,指定了长度minBufferSize
                //开始采集和编码
                //声明输出g711u数据的长度
                int[] out_pOutLen = new int[1];
                //声明输出g711u的数据
                byte[] out_pBuf = new byte[minBufferSize];
                // Encodes the whole chunk, whatever length was actually read.
                AdpcmCodec.G711U_AudioEncode(out_pBuf, out_pOutLen, arr, out_pBuf.length);
                LogUtils.e("dev_",minBufferSize+"/"+"out_pOutLen"+out_pOutLen[0]);
                // Keeps the first half of the output buffer, matching G.711's one byte per 16-bit
                // sample; e.g. a 640-byte PCM chunk yields 320 µ-law bytes.
                byte[] decodeData = new byte[out_pBuf.length / 2];
                System.arraycopy(out_pBuf, 0, decodeData, 0, out_pBuf.length / 2);
                for (int i = 0; i < decodeData.length; i++) {
                    dos.write(decodeData[i]);
                }
                // Only the bytes actually read go to the PCM file, so its size matches the audio
                // captured.
                for (int i = 0; i < length; i++) {
                    dos1.write(arr[i]);
                }
            }
            //录音关闭
            audioRecord.stop();
            dos.close();
            dos1.close();
        } catch (Throwable a) {
            // Any failure after setup ends the recording silently, and the streams opened above
            // are not closed on this path.
            Log.e(TAG, "录音失败");
        }
    }


    public void stopCapture() {
        // Does not interrupt a read in progress; the loop ends after its current chunk is written.
        isRecording = false;
    }


    private class AudioCaptureRunnable implements Runnable {
        private AudioCaptureRunnable() {
        }

        public void run() {
            while (!AudioRecorderManager.this.mIsLoopExit) {
                short[] buffer = new short[320];
                int readSize = AudioRecorderManager.this.mAudioRecord.read(buffer, 0, buffer.length);
                if (readSize == -3) {
                    Log.e("AudioCapturer", "Error ERROR_INVALID_OPERATION");
                } else if (readSize == -2) {
                    Log.e("AudioCapturer", "Error ERROR_BAD_VALUE");
                } else {
                    if (AudioRecorderManager.this.mAudioFrameCapturedListener != null) {
                        AudioRecorderManager.this.mAudioFrameCapturedListener.onAudioFrameCaptured(buffer);
                    }

                    Log.d("AudioCapturer", "OK, Captured " + readSize + " bytes !");
                }

                SystemClock.sleep(10L);
            }

        }
    }

    /**
     * Callback for each captured frame of 16-bit samples.
     */
    public interface OnAudioFrameCapturedListener {
        void onAudioFrameCaptured(short[] frame);
    }
}
