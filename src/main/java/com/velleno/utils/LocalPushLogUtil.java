/*
 * Appends timestamped lines to a text log under the external storage directory and trims the file
 * when it grows long. writeLog2File makes sure the directory and file exist, calls check5000Line,
 * then appends "time:content" while holding a shared fair lock. check5000Line counts lines with
 * getFileLine. At 5000 or more lines it rebuilds the file from readFromFile's text without the
 * oldest 2000 lines. Every I/O error is printed and then ignored.
 */
package com.velleno.utils;

import android.os.Environment;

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

public class LocalPushLogUtil {
    /**
     * 存放日志的文件地址
     */
    private static final String path = Environment.getExternalStorageDirectory().getAbsolutePath()+"/p6slite/";

    /**
     * 日志文件名称
     */
    public static  final String StoreFileName = "sub_log.txt";

    /**
     * Trimming starts at five times this value and removes twice this value from the top.
     */
    private static final int LOG_LINE_MAX = 1000;

    public static void writeLog(String log) {
    }

    /**
     * 获取文件的行数
     */
    public static int getFileLine(File targetFile) {
        int lines = 0;
        try {
            if(!targetFile.exists())
                return 0;
            long fileSize = targetFile.length();

            FileReader fileReader = new FileReader(targetFile);
            LineNumberReader lineNumberReader = new LineNumberReader(fileReader);
            // Skipping the whole file makes LineNumberReader count each line terminator it passes,
            // so a final line with no trailing newline is not counted.
            lineNumberReader.skip(fileSize);
            lines = lineNumberReader.getLineNumber();
            lineNumberReader.close();

        } catch (IOException e) {
            e.printStackTrace();
        }

        return lines;
    }

    public static void check5000Line(File file) {
        if (getFileLine(file) >= LOG_LINE_MAX * 5) {
            String contentStr = readFromFile(file);
            String[] lineContent = contentStr.split("\n");
            // Example: a 5200-line file gives overNum 2000, so finalContent gets 3200 entries
            // copied from index 2000 onward, which are the newest lines.
            int overNum = 2*LOG_LINE_MAX;
            String[] finalContent = new String[lineContent.length - overNum];
            System.arraycopy(lineContent, overNum, finalContent, 0, finalContent.length);

            _mutex.lock();

            // Deleting first means the append-mode writer below starts a new file that holds only
            // the kept lines.
            file.delete();

            try {
                FileWriter fileWriter = new FileWriter(new File(file.getAbsolutePath()), true);

                for (int i = 0; i < finalContent.length; i++) {
                    // Empty entries are written as nothing, so blank lines are dropped during the
                    // rewrite.
                    if (finalContent[i].length() == 0){
                        fileWriter.write("");
                    } else {
                        String writeLog = finalContent[i] + "\n";
                        fileWriter.write(writeLog);
                    }

                    fileWriter.flush();
                }
                fileWriter.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            _mutex.unlock();
        }
    }

    /**
     * Fair lock shared by trimming and appending, so waiting threads acquire it in arrival order.
     */
    private static final Lock _mutex = new ReentrantLock(true);


    /**
     * 将日志写入文件
     */
    public  static  void writeLog2File(String content, String fileName) {
        createLogFile(path, fileName);
        File file = new File(path + fileName);
        if(!file.exists()){
            return;
        }
        check5000Line(file);
        // The English locale keeps the timestamp digits in ASCII regardless of the device locale.
        String currentTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss",Locale.ENGLISH).format(new Date());
        final String writeLog = currentTime + ":" + content + "\n";
        //加锁，多线程同步
        _mutex.lock();
        try {
            FileWriter fileWriter = new FileWriter(file, true);
            fileWriter.write(writeLog);
            fileWriter.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        _mutex.unlock();
    }

    public static void createLogFile(String path,String fileName){
        File file = new File(path);
        if(!file.exists()){
            // mkdir creates only the last path level; if the file cannot be created, writeLog2File
            // finds no file and returns.
            file.mkdir();
        }
        File  logFile = new File(path+ File.separator + fileName);
        if(logFile.exists()){
            return ;
        }
        try {
            logFile.createNewFile();
        }catch (IOException e){
            e.printStackTrace();
        }
    }

    public static String readFromFile(File file){
        String result = "";
        try {
            FileReader fileReader = new FileReader(file);
            BufferedReader bufReader = new BufferedReader(fileReader);
            String line="";
            StringBuilder sb=new StringBuilder();
            // readLine strips terminators, so each line gets '\n' back, the separator
            // check5000Line splits on; after an I/O error the empty string is returned.
            while((line=bufReader.readLine())!=null){
                sb.append(line);
                sb.append('\n');
            }
            result = sb.toString();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return result;
    }
}
