/*
 * Keeps line-based text records in the app's internal files directory and saves streamed or
 * downloaded data to disk. readFromFile is the shared reader: readAndDelFile forwards its result
 * and delete2File2 splits it into lines, filters them and writes the rest back. Write paths open
 * files with append off, so old content is replaced. I/O errors in the record and image helpers
 * are only logged, while the package download reports failure by throwing IOException.
 */
package com.velleno.p6slite.utils;

import android.content.Context;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * 文件读写。
 * 文本记录文件（Alarm.txt、SUB.txt 等）存放在应用私有目录 getFilesDir() 下，每条记录一行。
 */
public class FileOperation {
    private static final String TAG = "FileOperation";
    private static final String IMG_DIR = "/p6slite/img/";

    /**
     * 在目录 dir 下创建（或取得）文件 name，目录不存在时先创建
     */
    public static File createFileByDir(String dir, String name) {
        // The result of mkdirs is not checked; if the directory cannot be made, createNewFile
        // below fails, the error is only logged, and the File is still returned even though it may
        // not exist on disk.
        File dirFile = new File(dir);
        if (!dirFile.exists()) {
            dirFile.mkdirs();
        }
        File file = new File(dirFile, name);
        try {
            if (!file.exists()) {
                file.createNewFile();
            }
        } catch (IOException e) {
            LogUtils.e(TAG, "createFileByDir " + file + ": " + e.getMessage());
        }
        return file;
    }

    /**
     * 读取私有目录下的文本文件，文件不存在时返回空字符串
     */
    public static String readFromFile(Context context, String fileName) {
        // A missing file yields an empty string; a read error part way through is logged and the
        // lines read so far are returned.
        File file = new File(context.getFilesDir(), fileName);
        if (!file.exists()) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(file), StandardCharsets.UTF_8))) {
            String line;
            while ((line = reader.readLine()) != null) {
                // Every line, including the last, gets a '\n', so a file holding the lines "a" and
                // "b" comes back as "a\nb\n" whatever its original line endings were.
                sb.append(line).append('\n');
            }
        } catch (IOException e) {
            LogUtils.e(TAG, "readFromFile " + fileName + ": " + e.getMessage());
        }
        return sb.toString();
    }

    /**
     * 读取私有目录下的文本文件后删除该文件
     */
    public static String readAndDelFile(Context context, String fileName) {
        String content = readFromFile(context, fileName);
        File file = new File(context.getFilesDir(), fileName);
        if (file.exists()) {
            // The file is deleted whenever it exists, even if the read before it failed and
            // returned partial or empty content.
            file.delete();
        }
        return content;
    }

    /**
     * 删除文本文件中以 prefix 开头的记录行
     */
    public static void delete2File2(Context context, String fileName, String prefix) {
        String content = readFromFile(context, fileName);
        // An absent or empty file is left as it is, with no rewrite.
        if (content.length() == 0) return;
        StringBuilder sb = new StringBuilder();
        for (String line : content.split("\n")) {
            // Blank lines are dropped along with matching ones: with prefix "A1", the lines "A1,x"
            // and "B2,y" leave only "B2,y". An empty prefix matches every line and empties the
            // file.
            if (line.length() == 0 || line.startsWith(prefix)) {
                continue;
            }
            sb.append(line).append('\n');
        }
        File file = new File(context.getFilesDir(), fileName);
        // Opening with append false truncates the file before the kept lines are written back.
        try (OutputStream os = new FileOutputStream(file, false)) {
            os.write(sb.toString().getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            LogUtils.e(TAG, "delete2File2 " + fileName + ": " + e.getMessage());
        }
    }

    /**
     * 把输入流保存为 外部私有目录/p6slite/img/fileName（如用户头像）
     */
    public static void saveInputStream(Context context, InputStream is, String fileName) {
        File base = context.getExternalFilesDir(null);
        // getExternalFilesDir returns null when shared storage is unavailable, so the image then
        // goes under the internal files directory instead.
        if (base == null) {
            base = context.getFilesDir();
        }
        // IMG_DIR begins and ends with '/', which lets it be appended directly to the absolute
        // base path.
        File file = createFileByDir(base.getAbsolutePath() + IMG_DIR, fileName);
        IOUtils.is2File(file, is);
    }

    /**
     * 下载云存储离线页面包到 zipPath（在子线程调用）
     */
    public static void saveObsOfflinePackage(String zipPath, String url) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        conn.setRequestMethod("GET");
        // Connect timeout is 10 seconds and read timeout 30 seconds, both in milliseconds.
        conn.setConnectTimeout(10000);
        conn.setReadTimeout(30000);
        try {
            // Any status other than 200, including other 2xx codes, throws with the code in the
            // message, and no file is created in that case.
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException("download failed, code " + conn.getResponseCode());
            }
            File file = new File(zipPath);
            File parent = file.getParentFile();
            if (parent != null && !parent.exists()) {
                parent.mkdirs();
            }
            // The target is overwritten rather than appended; both streams are closed before
            // disconnect runs in the finally block.
            try (InputStream in = conn.getInputStream(); OutputStream out = new FileOutputStream(file, false)) {
                byte[] buffer = new byte[8192];
                int len;
                while ((len = in.read(buffer)) != -1) {
                    out.write(buffer, 0, len);
                }
            }
        } finally {
            conn.disconnect();
        }
    }
}
