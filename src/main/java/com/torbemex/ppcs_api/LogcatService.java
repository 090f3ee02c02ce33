/*
 * Copies the device's logcat output into one file under the app's files directory for as long as
 * the service lives. onCreate creates or reopens the file, starts "logcat -v threadtime" and
 * launches a reader thread that appends and flushes each line. After every 100 lines the thread
 * checks the file size, and above 20 MB it rewrites the file so that only the newest part,
 * starting at a line boundary, is kept. onDestroy closes the writer, kills the logcat process and
 * interrupts the thread.
 */
package com.torbemex.ppcs_api;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.velleno.p6slite.MyApplication;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.RandomAccessFile;
import java.text.SimpleDateFormat;
import java.util.Date;

public class LogcatService extends Service {

    private static final int CHECK_INTERVAL = 100;//写入X条数据后检查文件
    private BufferedWriter writer;
    private Process logcatProcess;
    private File currentLogFile;
    private Thread readerThread;
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
    private static final long MAX_FILE_SIZE = 20 * 1024 * 1024; // 20MB
    /**
     * Only changed by the reader thread while it holds the lock; reset to 0 after each size check.
     */
    private int lineCount = 0;
    @Override
    public void onCreate() {
        super.onCreate();
        //创建文件并开始捕获日志
        startLogging();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return START_STICKY; // 系统会尝试重建服务如果它被终止
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        stopLogging();
    }

    /**
     * Relative folder that createLogFile appends to the app's private files directory.
     */
    private static final String path = "/p6sliteDebugLog/";
    private void startLogging() {
        try {
            long currentTimeMillis = System.currentTimeMillis();
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
            simpleDateFormat.format(new Date(currentTimeMillis));
            // The file name is fixed, so every run appends to the same "(Android).log" file
            // instead of starting a new one.
            currentLogFile = createLogFile(MyApplication.app, path, "(Android)" + ".log");
            // Without a usable file, logcat is never started and writer stays null.
            if (currentLogFile == null || !currentLogFile.exists()) return;
                // 启动logcat命令
                logcatProcess = Runtime.getRuntime().exec("logcat -v threadtime");

                // 初始化写入器
                writer = new BufferedWriter(new FileWriter(currentLogFile, true));

                // 启动线程读取logcat输出
                readerThread = new Thread(() -> {
                    BufferedReader reader = new BufferedReader(new InputStreamReader(logcatProcess.getInputStream()));
                    String line;
                    try {
                        while ((line = reader.readLine()) != null) {
                            // Inside the lambda, this refers to the service instance, and the size
                            // check and trim run under the same lock, so writes wait while the
                            // file is rewritten.
                            synchronized (this) { // 避免同时操作writer
                                writer.write(line + "\n");
                                writer.flush();

                                // 定期检查文件大小
                                if (++lineCount >= CHECK_INTERVAL) {
                                    checkAndTrimFile();
                                    lineCount = 0;
                                }
                            }
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }finally {
                        try {
                            reader.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                });
                readerThread.start();

        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private void stopLogging() {
        if (writer != null) {
            try {
                writer.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        if (logcatProcess != null) {
            // Destroying the logcat process ends its output stream, which lets the reader loop
            // leave readLine and close its reader.
            logcatProcess.destroy();
        }
        if (readerThread != null) {
            readerThread.interrupt();
        }
    }

    private void checkAndTrimFile() {
        if (currentLogFile != null && currentLogFile.exists()) {
            if (currentLogFile.length() > MAX_FILE_SIZE) {
                // 保留最后MAX_FILE_SIZE大小的日志
                trimFileToSize(currentLogFile, MAX_FILE_SIZE);
            }
        }
    }

    /**
     * Worked case: with a file of 21,000,000 bytes and a limit of 20,971,520, skipBytes is 28,480.
     * The loop scans back to byte 27,456 for a newline. If it finds one at 28,000, the kept part
     * starts at 28,001, so 20,971,999 bytes are kept and the first line stays whole.
     */
    private void trimFileToSize(File file, long maxSize) {
        try {
            long fileSize = file.length();
            if (fileSize <= maxSize) return;

            // 计算要保留的起始位置
            long skipBytes = fileSize - maxSize;

            // 使用RandomAccessFile处理大文件
            try (RandomAccessFile raf = new RandomAccessFile(file, "rw")) {
                // 跳到要保留的起始位置
                raf.seek(skipBytes);

                // 向前最多1024字节查找行首（保证日志完整性）
                long startPos = skipBytes;
                boolean foundNewLine = false;
                for (long i = skipBytes; i >= Math.max(0, skipBytes - 1024); i--) {
                    raf.seek(i);
                    if (raf.read() == '\n') {
                        startPos = i + 1;
                        raf.seek(startPos);
                        foundNewLine = true;
                        break;
                    }
                }

                // When no newline is found within the 1,024-byte window, the cut falls at
                // skipBytes, even if that is mid-line.
                if (!foundNewLine) {
                    raf.seek(skipBytes);
                }

                // 读取剩余内容
                byte[] buffer = new byte[8192];
                // The entire kept tail, up to about 20 MB, is held in memory before the file is
                // truncated and rewritten.
                ByteArrayOutputStream remaining = new ByteArrayOutputStream();
                int bytesRead;
                while ((bytesRead = raf.read(buffer)) != -1) {
                    remaining.write(buffer, 0, bytesRead);
                }

                // 清空文件并写入保留的内容
                raf.setLength(0);
                // After setLength(0) the write position is moved back to the start so the kept
                // bytes land at offset 0.
                raf.seek(0);
                raf.write(remaining.toByteArray());
            }
        } catch (IOException e) {
            e.printStackTrace();
            // 出错时重新创建文件
            try {
                if (file.exists()) {
                    file.delete();
                    // The file is recreated empty under the same name, and the writer is replaced
                    // so the reader thread continues on the new file.
                    currentLogFile = createLogFile(MyApplication.app, path, file.getName());
                    if (currentLogFile != null) {
                        writer = new BufferedWriter(new FileWriter(currentLogFile, true));
                    }
                }
            } catch (IOException ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Returns the existing file or a newly created empty one, and null only if creation throws;
     * mkdir makes only the last folder level, under the files directory.
     */
    public static File createLogFile(Context context, String path, String logFileName) {
        String filepath = context.getFilesDir().getAbsolutePath() + path;
        File dir = new File(filepath);
        File txt = null;
        if (!dir.exists()) {
            dir.mkdir();
        }
        String textFile = dir.getAbsolutePath() + File.separator + logFileName;
        txt = new File(textFile);
        if (txt.exists()) {
            return txt;
        } else {
            try {
                txt.createNewFile();
                return txt;
            } catch (IOException e) {
                e.printStackTrace();
                return null;
            }
        }
    }
}
