/*
 * Downloads a list of recorded files from object storage in ranged chunks and feeds the bytes to a
 * stream parser chosen by parseIndex. The constructor picks the start file and byte offset, either
 * from a seek time or from a given file. run() loops while running: it idles while not active,
 * waits for a storage client, then requests the next byte range and moves curIndex on after a
 * file's last chunk. When parsing is false, each chunk goes straight to ObsStreamParse. When it is
 * true, chunks are gathered in buffer until the file ends, and the thread waits for a notify
 * before feeding them. Files answered with 403 or 404 are skipped, and the parser is reset through
 * ObsPlayManager.
 */
package playback;

import com.welteren.core.ObsStreamParse;
import com.welteren.gcd10000.core.device.ObsPlayManager;
import com.welteren.gcd10000.core.entity.OBS_FILE;
import com.welteren.gcd10000.core.entity.ObsOkhttpManager;
import com.welteren.gcd10000.core.utils.LogUtils2;
import com.obs.services.exception.ObsException;
import com.obs.services.model.GetObjectRequest;
import com.obs.services.model.ObsObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.List;

public class ObsDownloadThread extends Thread {
    /**
     * Range ends are inclusive, so each request covers readChunkSize + 1 bytes: 0xc7ff is 51199,
     * which gives 51200 bytes per request.
     */
    private final int readChunkSize = 0xc7ff;

    /**
     * The loop ends once this is false; it is only checked at the top of each pass and in the
     * retry loop.
     */
    public boolean running = true;

    private List<OBS_FILE> files;
    /**
     * Set to -1 when the constructor finds no file, and run then returns at once.
     */
    public int curIndex = 0;

    private OBS_FILE currentFile;

    /**
     * Inclusive offset of the current file's last byte (size - 1), set whenever needsInit is true.
     */
    private long fileLastByteIndex = 0;

    /**
     * Offset of the next byte to request within the current file.
     */
    private long readIndex = 0;
    /**
     * Set after a file's last range is requested; the handling code then treats the chunk just
     * read as the end of that file.
     */
    private boolean needsInit = true;
    /**
     * Sized for the bytes from readIndex to the end of the file, but only filled while parsing is
     * true.
     */
    private byte[] buffer;
    private boolean closed = false;

    /**
     * Set after a 403/404 skip; nothing in this class clears it.
     */
    public boolean fileSkipped = false;
    /**
     * While false, the loop checks again every 500 ms and downloads nothing.
     */
    public boolean active = true;

    public ObsDownloadThread(List<OBS_FILE> files, int obsStreamParseIndex, OBS_FILE desFile, long seekLong) {
        parseIndex = -1;
        this.files = files;
        if (desFile == null) {
            curIndex = findIndexByTime(seekLong);
            // When the list is null or empty, the constructor returns here and parseIndex stays
            // -1, so parseInput ignores all input.
            if (curIndex == -1) return;
            currentFile = this.files.get(curIndex);
            readIndex = this.files.get(curIndex).pos;
            LogUtils2.logError("core_", "download thread IFrameFile null begin: curIndex:" + curIndex + " pos::" + readIndex);
        } else {
            currentFile = desFile;
            curIndex = findIndexOfFile(currentFile);
            readIndex = currentFile.pos;
        }
        parseIndex = obsStreamParseIndex;
        LogUtils2.logError("core_", "download thread begin: curIndex:" + curIndex + " readIndex:" + readIndex);
    }

    /**
     * Returns the file whose beginTime..endtime covers the time. Failing that, it returns the
     * first file that starts after the time, and then 0. For example, with files 10-20 and 30-40,
     * time 25 gives 1 and time 50 gives 0. It returns -1 only for a null or empty list.
     */
    private int findIndexByTime(long desValue) {
        if (files == null || files.size() <= 0) return -1;
        int ret = -1;
        for (int i = 0; i < files.size(); i++) {
            OBS_FILE obsFile = files.get(i);
            if (obsFile.beginTime >= desValue && ret == -1) {
                ret = i;
            }
            if (obsFile.beginTime <= desValue && obsFile.endtime >= desValue) {
                return i;
            }
        }
        if (ret == -1) ret = 0;
        return ret;
    }

    public int parseIndex = -1;
    /**
     * When true, a whole file is buffered and the thread blocks in wait() at its end until another
     * thread notifies this object.
     */
    public boolean parsing = false;
    private int bufferOffset = 0;

    @Override
    public void run() {
        if (curIndex == -1) return;
        while (running) {
            if (!active) {
                try {
                    Thread.sleep(500);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                continue;
            }
            // With no client yet, auth is requested and the pass is retried after 200 ms without
            // moving readIndex.
            if (ObsOkhttpManager.obsClient == null) {
                ObsOkhttpManager.obs_auth();
                try {
                    Thread.sleep(200);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                continue;
            }
            OBS_FILE tmpFile = files.get(curIndex);
            if (needsInit) {
                long fileLenth = tmpFile.size;
                fileLastByteIndex = fileLenth - 1;
                needsInit = false;
                // For example, size 200000 read from pos 50000 gives a 150000-byte buffer.
                buffer = new byte[((int) (fileLenth - readIndex))];
            }
            GetObjectRequest getObjectRequest = new GetObjectRequest(ObsOkhttpManager.OBS_bucket, tmpFile.fileUrl);
            getObjectRequest.setRangeStart(readIndex);
            LogUtils2.logWarn("download_1", "parseIndex" + this.parseIndex + " curIndex:" + curIndex + " obs readIndex:" + readIndex + " curFileLastByteIndex:" + fileLastByteIndex + " size:" + files.size() + " len:" + tmpFile.size);
            // The last chunk of a file ends at its last byte and moves on to the next file
            if ((readIndex + readChunkSize) >= fileLastByteIndex) {
                readIndex = fileLastByteIndex;
                getObjectRequest.setRangeEnd(readIndex);
                // The request was already built for tmpFile, so moving curIndex here only affects
                // the next pass. It may now run past the list, which is checked after the data is
                // handled.
                curIndex++;
                readIndex = 0;
                needsInit = true;
            } else {
                getObjectRequest.setRangeEnd(readIndex + readChunkSize);
                // The next start follows the inclusive end: from 0 the range is 0..51199 and
                // readIndex becomes 51200.
                readIndex += (readChunkSize + 1);
            }
            ObsObject obsObject = null;
            try {
                obsObject = ObsOkhttpManager.obsClient.getObject(getObjectRequest);
            } catch (ObsException obsException) {
                LogUtils2.logWarn("core_", "obs download error. index:" + curIndex + "responsecode:" + obsException.getResponseCode() + "e:" + obsException.toString());
                // A 403 error code, or a 403 or 404 response, skips to the next file and stops
                // when none remain. The new parser index is element 1 of resetStreamParse's
                // result. Any other storage error ends the thread.
                if ("403".equals(obsException.getErrorCode()) || 404 == obsException.getResponseCode() || 403 == obsException.getResponseCode()) {
                    curIndex++;
                    readIndex = 0;
                    needsInit = true;
                    if (curIndex > files.size() - 1) {
                        LogUtils2.logWarn("core_", "obs download break curIndex:" + curIndex);
                        break;
                    }
                    fileSkipped = true;
                    parseIndex = queryFileIndex(parseIndex);

                    continue;
                }
                LogUtils2.logError("core_", "obs download break curIndex:" + curIndex);
                break;
            }
            try {
                InputStream objectContent = obsObject.getObjectContent();
                ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
                byte[] data = new byte[1024];
                int len;
                while ((len = objectContent.read(data)) != -1) {
                    byteArrayOutputStream.write(data, 0, len);
                }
                byte[] byteArray = byteArrayOutputStream.toByteArray();
                byteArrayOutputStream.close();
                objectContent.close();
                int parseRet = -1;
                if (parsing) {
                    System.arraycopy(byteArray, 0, this.buffer, bufferOffset, byteArray.length);
                    bufferOffset += byteArray.length;
                    // At the end of a file in parsing mode, the channel is removed and the thread
                    // waits on its own monitor; the buffered file is fed only after it is woken.
                    if (needsInit) {
                        ObsPlayManager.getInstance().removeActiveChannel(parseIndex);
                        try {
                            if (parsing) {
                                LogUtils2.logWarn("download_3", "obsStreamParseIndex" + parseIndex + " download fist");
                                synchronized (this) {
                                    wait();
                                }
                            } else {
                                LogUtils2.logWarn("download_3", "obsStreamParseIndex" + parseIndex + " download last");
                            }
                        } catch (InterruptedException e) {
                            throw new RuntimeException(e);
                        }
                        // Parsing is switched off before feeding, so chunks of later files go
                        // straight to the parser.
                        parsing = false;
                        LogUtils2.logWarn("download_3", "obsStreamParseIndex" + parseIndex + " download end before parse size:");
                        // Buffers of 512000 bytes or more are fed in slices of that size; for
                        // example 1100000 bytes gives 512000, 512000 and 76000. Only the last
                        // slice's result stays in parseRet.
                        if (this.buffer.length >= 128 * 4000) {
                            int i = 0;
                            int len1 = 0;
                            while (i < this.buffer.length) {
                                len1 = Math.min(128 * 4000, this.buffer.length - i);
                                byte[] tmpBuf = new byte[len1];
                                System.arraycopy(this.buffer, i, tmpBuf, 0, len1);
                                i += len1;
                                LogUtils2.logError("core_", "obs download copy and input :" + len1);

                                parseRet = parseInput(tmpBuf, len1);
                            }
                        } else {
                            parseRet = parseInput(this.buffer, this.buffer.length);
                        }
                        Arrays.fill(this.buffer, (byte) 0);
                        this.buffer = null;
                    }
                } else {
                    LogUtils2.logError("download_4", "before input:" + parseIndex);

                    parseRet = parseInput(byteArray, byteArray.length);
                    LogUtils2.logError("download_4", "end input:" + parseIndex + " parseRet:" + parseRet);
                }
                // A result of 6 makes the chunk just downloaded be sent again every second, until
                // the parser returns 0 or running becomes false.
                if (parseRet == 6) {
                    boolean parseFailed = true;
                    while (parseFailed && running) {
                        try {
                            Thread.sleep(1000);
                        } catch (InterruptedException e) {
                            throw new RuntimeException(e);
                        }
                        LogUtils2.logError("download_4", "obs download: while parse: before input:" + parseIndex);
                        int retryRet = parseInput(byteArray, byteArray.length);
                        LogUtils2.logError("download_4", "obs download: while parse: end input:" + parseIndex + " parseRet:" + retryRet);
                        if (retryRet == 0) {
                            parseFailed = false;
                        }
                    }
                }
                LogUtils2.logWarn("download_2", "parseIndex" + parseIndex + "curIndex:" + curIndex + " file:" + tmpFile.fileUrl + " download:" + byteArray.length + " parseRet:" + parseRet);
                // Stops once the file just finished was the last in the list.
                if (curIndex > (files.size() - 1)) {
                    LogUtils2.logError("core_", "obs download break curIndex:" + curIndex);
                    break;
                }
                // After a file finishes, updateMainChannel gets that file's endtime plus 1000.
                if (needsInit) {
                    ObsPlayManager.getInstance().updateMainChannel(parseIndex, tmpFile.endtime + 1000);
                }
                try {
                    sleep(10);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            } catch (IOException e) {
                LogUtils2.logError("core_", "obs download error. index:" + curIndex + " readIndex:" + readIndex);
            }
        }
    }

    /**
     * Matches by beginTime only. A null file gives 0, no match gives the last index, and in both
     * cases currentFile is set to the chosen file.
     */
    private int findIndexOfFile(OBS_FILE desFile) {
        if (desFile == null) {
            currentFile = files.get(0);
            return 0;
        }
        for (int i = 0; i < files.size(); i++) {
            OBS_FILE tmp = files.get(i);
            if (tmp.beginTime == desFile.beginTime) {
                return i;
            }
        }
        LogUtils2.logError("core_", "desFile not match");
        currentFile = files.get(files.size() - 1);
        return files.size() - 1;
    }

    private int queryFileIndex(int parseIndex) {
        int[] fileInfo = ObsPlayManager.getInstance().resetStreamParse(parseIndex);
        return fileInfo[1];
    }

    /**
     * Returns -1 without calling the parser while parseIndex is negative; otherwise it returns
     * syncInput's code, and run reacts to 0 and 6.
     */
    public int parseInput(byte[] tmpBuf, int len) {
        if (parseIndex < 0) return -1;
        return ObsStreamParse.getInstance().syncInput(parseIndex, tmpBuf, len);
    }

}
