/*
 * Copies logcat output into a file under the app's private files directory and keeps that file
 * from growing without limit. start runs on a two-thread pool. The first task creates the file and
 * hands WriteTask to the second thread. It then clears the logcat buffer and pushes lines from
 * `logcat -v threadtime` into a bounded queue. WriteTask drains the queue into the file, flushing
 * every 50 lines; once its running size estimate passes 20MB, it rewrites the file to its last
 * 15MB. Both loops watch isRunning, which stop clears before it kills the logcat process and shuts
 * the pool down.
 */
package com.velleno.p6slite.utils;

import android.content.Context;
import android.util.Log;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.channels.FileChannel;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

public class LogcatHelper {
    private static final String TAG = "LogcatHelper";
    private static final String DEFAULT_SUB_PATH = "/p6sliteDebugLog/";
    private static final String DEFAULT_FILE_NAME = "(Android).log";

    // 最大文件大小：20MB 触发截取
    private static final long MAX_FILE_SIZE = 20 * 1024 * 1024;
    // 截取保留大小：15MB
    private static final long TRIM_TARGET_SIZE = 15 * 1024 * 1024;
    /**
     * The reader uses offer, so once this many lines wait unwritten, new lines are dropped rather
     * than blocking the reader.
     */
    private static final int QUEUE_CAPACITY = 20000;

    /**
     * Volatile so the double-checked locking in getInstance never hands out a half-built instance.
     */
    private static volatile LogcatHelper instance;
    /**
     * Shared by the reader loop, the writer loop and stop; clearing it is what ends a session.
     */
    private final AtomicBoolean isRunning = new AtomicBoolean(false);

    private ExecutorService execService;
    private BlockingQueue<String> logQueue;
    private Process logcatProcess;
    private int myPid = android.os.Process.myPid();

    private File currentLogFile;

    public static LogcatHelper getInstance() {
        if (instance == null) {
            synchronized (LogcatHelper.class) {
                if (instance == null) instance = new LogcatHelper();
            }
        }
        return instance;
    }

    private LogcatHelper() {
    }

    public void start(final Context context) {
        // Returns at once while a session is running; the flag itself is only set inside the
        // submitted task below.
        if (isRunning.get()) return;

        logQueue = new LinkedBlockingQueue<>(QUEUE_CAPACITY);
        // 核心线程池：1个用于Logcat读取，1个用于文件IO写入
        execService = Executors.newFixedThreadPool(2);

        execService.submit(() -> {
            // Only one task wins this compare-and-set, so only one file setup and one pair of
            // loops run per session.
            if (isRunning.compareAndSet(false, true)) {
                // 初始化文件
                currentLogFile = createLogFile(context, DEFAULT_SUB_PATH, DEFAULT_FILE_NAME);
                if (currentLogFile == null) {
                    Log.e(TAG, "Create log file failed.");
                    isRunning.set(false);
                    return;
                }

                // 启动写文件任务
                execService.submit(new WriteTask());
                // 开始读取Logcat
                startLogcatReader();
            }
        });
    }

    private void startLogcatReader() {
        BufferedReader reader = null;
        try {
            // 执行 logcat 命令
            String cmd = "logcat -v threadtime";
            // Cleared before exec so the file only receives lines logged after start, not the old
            // buffer contents.
            clearLogcatBuffer();

            logcatProcess = Runtime.getRuntime().exec(cmd);
            reader = new BufferedReader(new InputStreamReader(logcatProcess.getInputStream()));

            String line;
            // readLine blocks until logcat prints a line or its stream ends, for example when stop
            // destroys the process.
            while (isRunning.get() && (line = reader.readLine()) != null) {
                if (line.length() == 0) continue;
                // 放入队列，如果队列满了(20000条)，offer不会阻塞，直接丢弃该行
                logQueue.offer(line);
            }
        } catch (IOException e) {
            Log.e(TAG, "Logcat reader error", e);
        } finally {
            try {
                if (reader != null) reader.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            // Ending the logcat stream or hitting an IOException therefore stops the whole
            // session, including the writer.
            stop();
        }
    }

    private void clearLogcatBuffer() {
        try {
            Process clearCmd = Runtime.getRuntime().exec("logcat -c");
            // Waiting ensures the buffer is cleared before the long-running logcat reader is
            // launched.
            clearCmd.waitFor();
            Log.d(TAG, "Logcat buffer cleared.");
        } catch (Exception e) {
            Log.e(TAG, "Failed to clear logcat buffer", e);
        }
    }

    /**
     * 写入任务：负责从队列取数据并写入文件，以及检查文件大小进行截取
     */
    private class WriteTask implements Runnable {
        private BufferedWriter writer;
        /**
         * Counts characters plus one per newline; it is reset from File.length() whenever the
         * writer is opened.
         */
        private long currentFileSize = 0;
        private int writeCounter = 0;

        @Override
        public void run() {
            try {
                if (currentLogFile == null) return;

                // 初始化Writer
                // 【重要】每次打开Writer后需要记录初始大小
                writer = new BufferedWriter(new FileWriter(currentLogFile, true));
                // The file is opened for append and may hold lines from earlier sessions, so
                // counting starts from its length on disk.
                currentFileSize = currentLogFile.length();

                // Also left when shutdownNow interrupts poll; the InterruptedException is caught
                // below and the writer closed.
                while (isRunning.get()) {
                    // poll 最多等待 2 秒。
                    // 只要有新日志进来，立刻处理。只有超过2秒没日志才会循环一次去检查 isRunning
                    String logLine = logQueue.poll(2, TimeUnit.SECONDS);

                    if (logLine == null) {
                        // 超时未获取到数据，继续循环
                        continue;
                    }

                    // 写入单行
                    writeLine(logLine);
                }

            } catch (Exception e) {
                Log.e(TAG, "Writer thread error", e);
            } finally {
                closeWriter();
            }
        }

        private void writeLine(String line) throws IOException {
            if (writer == null) return;

            // 1. 写入
            writer.write(line);
            writer.newLine();
            // For example, a 100-character line adds 101.
            currentFileSize += (line.length() + 1); // +1是因为换行符

            writeCounter++;

            // 2. 定期刷新：每写50条 flush 一次
            // 注意：写入文件需要刷盘，否则数据全在内存缓冲区里，APP崩了会丢
            // 但频繁刷盘耗IO
            if (writeCounter >= 50) {
                writer.flush();
                writeCounter = 0;

                // 3. 检查文件大小 (每次flush后检查一次即可，不要每条都 check)
                if (currentFileSize > MAX_FILE_SIZE) {
                    performTrim();
                }
            }
        }

        /**
         * 执行截取逻辑
         */
        private void performTrim() {
            Log.i(TAG, "File size " + currentFileSize + " > " + MAX_FILE_SIZE + ", performing trim...");

            // 1. 关闭 Writer 以释放文件句柄，准备操作文件
            closeWriter();

            // 2. 执行截取
            // 注意：这里会阻塞一点时间，但写线程是独立的，不会阻塞 logcat 读取线程，只会让队列稍微积压
            trimFileNIO(currentLogFile, TRIM_TARGET_SIZE);

            // 3. 重新打开 Writer 追加模式
            try {
                writer = new BufferedWriter(new FileWriter(currentLogFile, true));
                // 更新一下当前大小，确保准确
                currentFileSize = currentLogFile.length();
            } catch (IOException e) {
                Log.e(TAG, "Reopen writer failed", e);
            }
        }

        private void closeWriter() {
            try {
                if (writer != null) {
                    writer.flush();
                    writer.close();
                    // Nulling the field makes a second call, such as the one in run's finally
                    // block, do nothing.
                    writer = null;
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 文件截取 (NIO)：只保留文件末尾 trimSize 字节
     */
    private static boolean trimFileNIO(File file, long trimSize) {
        if (!file.exists()) return false;

        // 创建临时文件
        File tempFile = new File(file.getParent(), file.getName() + ".tmp");
        // For a 22MB file and a 15MB target, the offset is 7MB and the last 15MB are kept, even if
        // the cut falls mid-line.
        long startOffset = file.length() - trimSize;
        if (startOffset <= 0) return true; // 不需要截取

        FileChannel inChannel = null;
        FileChannel outChannel = null;
        FileInputStream fis = null;
        FileOutputStream fos = null;

        try {
            fis = new FileInputStream(file);
            fos = new FileOutputStream(tempFile);

            inChannel = fis.getChannel();
            outChannel = fos.getChannel();

            // 设置输入通道的读取位置
            inChannel.position(startOffset);

            // 从 inChannel 读取数据写入 outChannel
            long size = inChannel.size();
            // transferTo with an explicit position ignores the channel position, and since that
            // position equals startOffset, the count is size minus startOffset.
            inChannel.transferTo(startOffset, size - inChannel.position(), outChannel);

            // 强制刷盘，确保写入完成
            outChannel.force(true);
        } catch (IOException e) {
            Log.e(TAG, "Trim NIO failed", e);
            tempFile.delete(); // 删除损坏的临时文件
            return false;
        } finally {
            // 关闭流
            try { if (inChannel != null) inChannel.close(); } catch (IOException ignored) {}
            try { if (outChannel != null) outChannel.close(); } catch (IOException ignored) {}
            try { if (fis != null) fis.close(); } catch (IOException ignored) {}
            try { if (fos != null) fos.close(); } catch (IOException ignored) {}
        }

        // 替换原文件
        if (file.delete()) {
            return tempFile.renameTo(file);
        } else {
            tempFile.delete();
            return false;
        }
    }

    public void stop() {
        // Can be reached both from callers and from the reader's finally block; the flag check
        // makes later calls return early.
        if (!isRunning.get()) return;
        isRunning.set(false);

        if (logcatProcess != null) {
            logcatProcess.destroy();
            logcatProcess = null;
        }

        // 停止线程池
        if (execService != null) {
            // Interrupts the writer blocked in poll, while destroying the process above ends the
            // reader's readLine.
            execService.shutdownNow(); // 强制中断阻塞的 poll 操作
            execService = null;
        }
        // A later start builds a fresh queue and pool.
        logQueue = null;
        Log.d(TAG, "LogcatHelper stopped");
    }

    // -------------------------------------------------------------------------
    // 辅助方法：创建文件
    // -------------------------------------------------------------------------
    private static File createLogFile(Context context, String subPath, String fileName) {
        File rootDir = context.getFilesDir();
        if (rootDir == null) return null;

        // 拼接子目录路径
        File targetDir = new File(rootDir.getAbsolutePath() + subPath);
        // subPath starts and ends with a slash, so plain string concatenation gives a folder
        // inside the files directory.
        if (!targetDir.exists()) targetDir.mkdirs();

        File logFile = new File(targetDir, fileName);
        // An existing file is reused as is, so each session appends to the same log.
        if (!logFile.exists()) {
            try {
                logFile.createNewFile();
            } catch (IOException e) {
                return null;
            }
        }
        return logFile;
    }
}
