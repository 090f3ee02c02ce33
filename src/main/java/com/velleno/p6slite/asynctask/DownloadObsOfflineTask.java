/*
 * Saves the package given by the first argument to obs.zip in the app's files directory, then
 * checks the file's MD5 against the expected hash passed as the second argument. Only on a match
 * does it record the hash under the "md5" preference and unpack the archive into the Html folder.
 */
package com.velleno.p6slite.asynctask;

import android.content.Context;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.velleno.p6slite.utils.FileOperation;
import com.velleno.p6slite.utils.MD5Util;
import com.velleno.p6slite.utils.ZipUtils;

public class DownloadObsOfflineTask extends AsyncTask<String, String, String> {
    public final static String obsOfflineZipName = "obs.zip";

    private Context context;

    public DownloadObsOfflineTask(Context context) {
        this.context = context;
    }

    @Override
    protected String doInBackground(String... strings) {
        try {
            String zipPath = context.getFilesDir().getPath() + "/" + obsOfflineZipName;
            String finialPath = context.getFilesDir().getPath() + "/Html";
            FileOperation.saveObsOfflinePackage(zipPath, strings[0]);
            String md5 = MD5Util.getFileMD5String(zipPath);
            // An empty hash or a mismatch skips both the preference write and the extraction,
            // leaving the zip on disk unused.
            if ((!TextUtils.isEmpty(md5)) && (md5.equals(strings[1]))) {
                // The hash is stored before unzipping, so it is kept even if extraction then
                // throws.
                PreferenceManager.getDefaultSharedPreferences(context).edit()
                        .putString("md5", md5).apply();
                ZipUtils.UnZipFolder(zipPath, finialPath);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    protected void onPostExecute(String s) {
        super.onPostExecute(s);
    }
}
