/*
 * Opens, appends to and closes record files through BufferedOutputStream. The order of calls is
 * open, then any number of write calls, then closeRecordFile. Open returns null on failure, and
 * the write and close methods ignore a null stream, so the open result can be passed along without
 * a check.
 */
package com.welteren.gcd10000.core.utils;

import com.welteren.gcd10000.core.global.ConstantsCore;

import java.io.BufferedOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class RecordFileWriter {
    /**
     * A fair lock shared by every stream. Only writeRecord takes it, so it keeps concurrent
     * writeRecord calls from interleaving across all files.
     */
    private static final Lock LOCK = new ReentrantLock(true);

    // 打开文件
    public static BufferedOutputStream openRecordFileWithHeader(String fileName) {
        try {
            LogUtils2.logError("core_","EasyCamRecordUtil easyCamRecordPrepare:"+fileName);
            BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(fileName, true));
            // The file is opened in append mode, so the header is written at the current end even
            // if the file already has content.
            bos.write(ConstantsCore.LOCAL_FILE_HEAD);
            bos.flush();
            return bos;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
    // 打开文件
    public static BufferedOutputStream openRecordFile(String fileName) {
        try {
            LogUtils2.logError("core_","EasyCamRecordUtil easyCamRecordPrepare");
            // Nothing is written. The flush on a fresh buffered stream only confirms the stream is
            // usable before it is returned.
            BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(fileName, true));
            bos.flush();
            return bos;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public static void writeRecord(BufferedOutputStream bos, byte[] buffer, byte[] blocks)
    {

        if (null != bos)
        {

            // Holding the lock across both writes keeps each buffer and its blocks next to each
            // other in the file. The flush pushes them to disk before the lock is released.
            LOCK.lock();
            try
            {
                bos.write(buffer);
                bos.write(blocks);
                bos.flush();
            }
            catch (IOException e)
            {
                e.printStackTrace();
            }
            LOCK.unlock();
        }
    }

    /**
     * Writes readLength bytes starting at beginIndex without taking LOCK. IOExceptions are printed
     * and swallowed.
     */
    public static void writeRecordRange(BufferedOutputStream bos, byte[] blocks,int beginIndex,int readLength)
    {

        if (null != bos)
        {
            try
            {
                bos.write(blocks, beginIndex, readLength);
                bos.flush();
            }
            catch (IOException e)
            {
                e.printStackTrace();
            }
        }
    }

    /**
     * Closing flushes any remaining buffered bytes. An IOException is only printed, so callers
     * cannot tell a failed close.
     */
    public static void closeRecordFile(BufferedOutputStream bos)
    {

        if(null!=bos){
            try
            {
                LogUtils2.logError("core_","easyCamStopRecord");
                bos .close();

            }
            catch (IOException e)
            {
                e.printStackTrace();
            }
        }
    }

}
