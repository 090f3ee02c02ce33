/*
 * Deletes captured images and videos from MediaStore. On Android 11 and above, one system delete
 * request covers the given URI list and needs the user's confirmation. Below that, each image and
 * video ID is deleted on a fixed thread pool. Each finished deletion records its ID under a
 * class-level lock. Once the counts of finished images and videos match the requested lists, the
 * callback runs once on the UI thread with the overall result. On the system-request path the
 * result goes to the activity with request code 71, and this class does not call the callback.
 */
package com.velleno.p6slite.utils;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ContentResolver;
import android.content.Context;
import android.content.IntentSender;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class CaptureDelete {

    /**
     * Used for the content resolver, for runOnUiThread, and as the host of the system delete
     * request.
     */
    private Activity             mActivity;
    private List<String>         mImageIdList;
    private List<String>         mVideoIdList;
    /**
     * Holds IDs whose deletion has finished, whether it succeeded or not, filled from pool threads
     * under the class lock. Completion is judged by comparing these sizes with the requested
     * lists.
     */
    private List<String>         mDelImageIdList = new ArrayList<>();
    private List<String>         mDelVideoIdList = new ArrayList<>();
    /**
     * Starts true and becomes false if any single delete removes a row count other than 1.
     */
    private boolean              isDelSuccess    = true;
    private FileDeleteCallback   mCallback;
    /**
     * Used only for the Android 11+ system request.
     */
    private List<Uri>            deleteAllList   = new ArrayList<>();
    private ExecutorService      mExecutor;


    /**
     * The thread pool is created here, so delete can be called right after construction.
     */
    public CaptureDelete(Activity activity, List<String> imageIdList, List<String> videoIdList, List<Uri> deleteAllList) {
        mActivity = activity;
        mImageIdList = imageIdList;
        mVideoIdList = videoIdList;
        this.deleteAllList = deleteAllList;

        initThreadPool();
    }

    private void initThreadPool() {
        int CORES = Runtime.getRuntime().availableProcessors();
        // The pool has one more thread than the processor count.
        mExecutor = Executors.newFixedThreadPool(CORES + 1);
    }

    public void delete(FileDeleteCallback callback) {
        mCallback = callback;

        // Null ID lists become empty lists, so the size checks in handleDeleteResult work.
        if (mImageIdList == null) {
            mImageIdList = new ArrayList<>();
        }
        if (mVideoIdList == null) {
            mVideoIdList = new ArrayList<>();
        }
        // Android 11 及以上需要通过系统请求删除
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            // The system shows its own confirmation dialog; the outcome arrives through the
            // activity's result callback with request code 71.
            PendingIntent pi = MediaStore.createDeleteRequest(mActivity.getContentResolver(), deleteAllList);
            try {
                mActivity.startIntentSenderForResult(pi.getIntentSender(), 71,
                        null, 0, 0, 0, null);
            } catch (IntentSender.SendIntentException e) {
                e.printStackTrace();
            }
        } else {
            // If both lists are empty, no task is queued, so handleDeleteResult never runs and the
            // callback is not called.
            deleteImg();
            deleteVideo();
        }
    }

    private void deleteImg() {
        if (!mImageIdList.isEmpty()) {
            for (String imgId : mImageIdList) {
                deleteImgByUri(mActivity, imgId, new FileItemDeleteCallback() {

                    @Override
                    public void onDeleteResult(String id, int ret) {
                        // The return value is the number of rows deleted; a missing ID gives 0 and
                        // marks the batch as failed.
                        if (ret != 1) {
                            isDelSuccess = false;
                        }
                        // Adding the ID and checking completion together under one lock lets only
                        // the thread that completes the last ID see the counts match.
                        synchronized (CaptureDelete.class) {
                            mDelImageIdList.add(id);
                            handleDeleteResult();
                        }
                    }
                });
            }
        }
    }

    private void deleteVideo() {
        if (!mVideoIdList.isEmpty()) {
            for (String videoId : mVideoIdList) {
                deleteVideoByUri(mActivity, videoId, new FileItemDeleteCallback() {

                    @Override
                    public void onDeleteResult(String id, int ret) {
                        if (ret != 1) {
                            isDelSuccess = false;
                        }
                        synchronized (CaptureDelete.class) {
                            mDelVideoIdList.add(id);
                            handleDeleteResult();
                        }
                    }
                });
            }
        }
    }

    private void handleDeleteResult() {
        // The callback fires once every requested image and video ID has reported, whatever each
        // result was.
        if (   mImageIdList.size() == mDelImageIdList.size()
                && mVideoIdList.size() == mDelVideoIdList.size())  {
            // Deletions finish on pool threads, so the callback is posted to the UI thread.
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (mCallback != null) {
                        mCallback.onDeleteSuccess(isDelSuccess);
                    }
                }
            });
        }
    }

    private void deleteImgByUri(Context context, String id, FileItemDeleteCallback callback) {
        if (mExecutor == null) return;
        mExecutor.execute(new Runnable() {
            @Override
            public void run() {
                ContentResolver contentResolver = context.getContentResolver();
                Uri uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                // Matches by MediaStore _ID, passed as a selection argument.
                int ret = contentResolver.delete(uri,
                        MediaStore.Images.Media._ID + "=?",
                        new String[]{id});
                LogUtils.e("uri delete_", "ret:" + ret + " img id:" + id);
                if (callback != null) {
                    callback.onDeleteResult(id, ret);
                }
            }
        });
    }

    private void deleteVideoByUri(Context context, String id, FileItemDeleteCallback callback) {
        if (mExecutor == null) return;
        mExecutor.execute(new Runnable() {
            @Override
            public void run() {
                ContentResolver contentResolver = context.getContentResolver();
                Uri uri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
                int ret = contentResolver.delete(uri,
                        MediaStore.Video.Media._ID + "=?",
                        new String[]{id});
                LogUtils.e("uri delete_", "ret:" + ret + " video id:" + id);
                if (callback != null) {
                    callback.onDeleteResult(id, ret);
                }
            }
        });
    }



    /**
     * Reports one ID with the row count its delete returned.
     */
    public interface FileItemDeleteCallback {

        void onDeleteResult(String id, int ret);
    }

    /**
     * Gets true only if every individual delete removed exactly one row.
     */
    public interface FileDeleteCallback {

        void onDeleteSuccess (boolean isSuccess);
    }
}
