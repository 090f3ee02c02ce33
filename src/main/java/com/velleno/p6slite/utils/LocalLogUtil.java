/*
 * Appends timestamped lines to a text log kept in a subfolder of the app's external files
 * directory, with file writes serialized through one shared lock. writeLog locates or creates the
 * file with createLogFile, deletes it once it exceeds 10 MB, and otherwise appends one line;
 * check5000Line separately trims the oldest lines using getFileLine and readFromFile.
 * writeDebugLog has an empty body.
 */
package com.velleno.p6slite.utils;

import android.content.Context;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.LineNumberReader;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class LocalLogUtil {
    public static final String StoreFileName = "log.txt";
    private static final String path = "/p6slite/";

    /**
     * Fair lock shared by writeLog and the rewrite in check5000Line, so their file writes take
     * turns.
     */
    private static final Lock _mutex = new ReentrantLock(true);
    private static final int LOG_LINE_MAX = 1000;

    //创建日志文件
    public static File createLogFile(Context context, String path, String name) {
        // Returns null when the app's external files directory is unavailable; the path parameter
        // shadows the static field and is appended directly to the root, so it must start with a
        // separator, as "/p6slite/" does.
        File root = context.getExternalFilesDir(null);
        if (root == null || !root.exists()) {
            return null;
        }
        String filePath = root.getAbsolutePath() + path;
        File logPath = new File(filePath);
        if (!logPath.exists()) {
            // mkdir creates only the final directory level; if that fails, createNewFile below
            // throws IOException and the method returns null.
            logPath.mkdir();
        }
        File file = new File(logPath.getAbsolutePath() + File.separator + name);
        if (file.exists()) {
            return file;
        }
        try {
            file.createNewFile();
            return file;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    //超过5000行时删除最前面的2000行
    public static void check5000Line(File file) {
        if (getFileLine(file) >= LOG_LINE_MAX * 5) {
            int num = LOG_LINE_MAX * 2;
            String info = readFromFile(file);
            String temp[] = info.split("\n");
            int alen = temp.length - num;
            String tempnew[] = new String[alen];
            for (int i = 0; i < alen; i++) {
                tempnew[i] = temp[i + num];
            }
            _mutex.lock();
            file.delete();
            try {
                FileWriter fwriter = new FileWriter(new File(file.getAbsolutePath()), true);
                for (int i = 0; i < tempnew.length; i++) {
                    // Empty entries write nothing, so blank lines are dropped from the rewritten
                    // file.
                    if (tempnew[i].length() == 0) {
                        fwriter.write("");
                        fwriter.flush();
                    } else {
                        fwriter.write(tempnew[i] + "\n");
                        fwriter.flush();
                    }
                }
                fwriter.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            _mutex.unlock();
        }
    }

    public static void writeLog(Context context, String data) {
        File file = createLogFile(context, path, StoreFileName);
        if (file == null || !file.exists()) {
            return;
        }

        // Above 10 MB the whole file is deleted and this entry is not written; the next call
        // recreates an empty file.
        if (file.length() > 10 * 1024 * 1024) {//10M
            file.delete();
            return;
        }

        // A new SimpleDateFormat is built per call, so no formatter instance is shared between
        // threads; Locale.ENGLISH keeps the digits ASCII.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
        Date date = new Date();
        String strTime = format.format(date);
        String info = strTime + ":" + data + "\n";

        _mutex.lock();
        try {
            FileWriter fwriter = new FileWriter(file, true);
            fwriter.write(info);
            fwriter.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        _mutex.unlock();
    }

    public static void writeDebugLog(Context context, String data) {
    }

    //获取文件行数
    public static int getFileLine(File file) {
        int line = 0;
        try {
            if (file.exists()) {
                long fileLength = file.length();
                LineNumberReader lineNumberReader = new LineNumberReader(new FileReader(file));

                // Skipping by the file's length reads to the end, and getLineNumber then gives the
                // number of line terminators passed, so a last line without a newline is not
                // counted.
                lineNumberReader.skip(fileLength);
                line = lineNumberReader.getLineNumber();
                lineNumberReader.close();
            } else {
                return 0;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return line;
    }

    //读取文件内容
    public static String readFromFile(File file) {
        try {
            FileReader fileReader = new FileReader(file);
            BufferedReader br = new BufferedReader(fileReader);
            StringBuilder sb = new StringBuilder();
            String line;
            // Each line is re-terminated with '\n', including the last; on an IOException the
            // method returns an empty string instead.
            while ((line = br.readLine()) != null) {
                sb.append(line);
                sb.append('\n');
            }
            return sb.toString();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return "";
    }
}
