/*
 * Shows the phone's saved photos and videos as a grouped list and lets the user select, share or
 * delete them. Groups are loaded on a pooled worker thread into the shared mPhotos list, and
 * uiHandler then refreshes the views on the main thread. Each group holds ImageStateBean entries
 * whose isSelected flags drive the select-all icon, sharing and deletion. Edit mode is turned on
 * and off by app-wide broadcasts that the registered receiver handles. Results are sent back out
 * as broadcasts carrying the current group count.
 */
package com.velleno.p6slite.fragment;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.core.content.FileProvider;

import com.welteren.gcd10000.core.global.DevicesManage;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.velleno.p6slite.MyApplication;
import com.velleno.p6slite.R;
import com.velleno.p6slite.activity.ProtocolPlayActivity;
import com.velleno.p6slite.adapter.FileAdapter;
import com.velleno.p6slite.helper.GetMediaInfo;
import com.velleno.p6slite.model.ComparatorImageBean;
import com.velleno.p6slite.model.ImageBean;
import com.velleno.p6slite.model.ImageStateBean;
import com.velleno.p6slite.utils.CaptureDelete;
import com.velleno.p6slite.utils.DoubleClickAble;
import com.velleno.p6slite.utils.FileImageUtils;
import com.velleno.p6slite.utils.LogUtils;
import com.velleno.p6slite.utils.NetworkUtils;
import com.velleno.p6slite.utils.PermissionUtils;
import com.velleno.p6slite.utils.TimeUtils;
import com.velleno.p6slite.utils.ToastUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FileManagerByTimesFragment extends MyBaseFragment implements View.OnClickListener {
    /**
     * Message code posted by checkImages once mPhotos has been refilled; uiHandler reacts to no
     * other code.
     */
    private static final int UPDATE_IMG = 10;

    private ListView mGroupListView;
    private LinearLayout noImageLayout;
    private ArrayList<Uri> uriList;
    private ArrayList<String> videoList;
    private boolean isAllImage;
    private String wifiName;
    private Map<String, Uri> photoUriMap = new HashMap<>();
    private Map<String, Uri> photoVideoUriMap = new HashMap<>();

    private FileAdapter fileAdapter;
    /**
     * The same list instance is handed to FileAdapter in initData, so refilling it or changing an
     * entry's isSelected flag only needs notifyDataSetChanged to appear on screen. Each element is
     * a group whose imageStateBeanLists holds the individual files.
     */
    private List<ImageBean> mPhotos = new ArrayList<>();
    /**
     * Turned on or off by the SET_IMAFE_CHECKED_SUCCESS broadcast. It is reset to false when a
     * delete empties the list and when the fragment is shown again.
     */
    private boolean isEditPhoto = false;

    private LinearLayout bottomFrame;
    private LinearLayout ll_share_photo;
    private LinearLayout ll_del_photo;
    private LinearLayout ll_multi_photo;
    private ImageView iv_multi_photo;
    /**
     * Set in regFilter so that onDestroy unregisters the receiver only if it was registered, and
     * only once.
     */
    private boolean isRegFilter = false;

    /**
     * Sent by setImageSize with the group count in the "mPhotosSize" extra.
     */
    public static final String GET_IMAFE_TOTAL_SUCCESS = "FileManagerByTimesFragment_GET_IMAFE_TOTAL_SUCCESS";

    /**
     * Received by this fragment; its "isEditPhoto" extra switches edit mode on or off.
     */
    public static final String SET_IMAFE_CHECKED_SUCCESS = "FileManagerByTimesFragment_SET_IMAFE_CHECKED_SUCCESS";

    /**
     * Sent only when a delete leaves mPhotos empty, with "mPhotosSize" equal to 0.
     */
    public static final String SET_IMAFE_DELETED_SUCCESS = "FileManagerByTimesFragment_SET_IMAFE_DELETED_SUCCESS";

    public static final String OS_11_DELETE_SUCCESS = "FileManagerByTimesFragment_OS_11_DELETE_SUCCESS";
    public static final int OS_11_REQUEST_DELETE = 0X47;

    private List<String> times = new ArrayList<String>();
    /**
     * Mirrors the last onHiddenChanged value; the receiver drops every broadcast while this is
     * true.
     */
    private boolean isHide = false;
    private boolean isPause = false;

    @Override
    protected View initView(LayoutInflater inflater, ViewGroup container, Bundle bundle) {
        // attachToRoot is false because the base fragment attaches the returned view itself.
        View view = inflater.inflate(R.layout.fragment_file_manager_by_times, container, false);
        mGroupListView = (ListView) view.findViewById(R.id.datalist);
        noImageLayout = (LinearLayout) view.findViewById(R.id.no_photo_layout);

        bottomFrame = (LinearLayout) view.findViewById(R.id.fl_bottom);
        ll_share_photo = (LinearLayout) view.findViewById(R.id.ll_share_photo);
        ll_del_photo = (LinearLayout) view.findViewById(R.id.ll_del_photo);
        ll_multi_photo = (LinearLayout) view.findViewById(R.id.ll_multi_photo);
        iv_multi_photo = (ImageView) view.findViewById(R.id.iv_multi_photo);

        return view;
    }

    @Override
    protected void initData() {
        // The adapter keeps a reference to mPhotos rather than a snapshot. This is why the later
        // in-place clear and refill followed by notifyDataSetChanged is enough.
        fileAdapter = new FileAdapter(getActivity(), mPhotos,false);
        mGroupListView.setAdapter(fileAdapter);
        fileAdapter.setOnEditItemClickListener(new FileAdapter.OnEditItemClickListener() {
            @Override
            public void onEditItemClick(int currPos,int pos, boolean isSelected) {
                // After each single-item toggle, the helper re-examines all groups to set the
                // select-all icon to pressed or unpressed.
                FileImageUtils.checkAllImageSelected(mPhotos,iv_multi_photo);
            }
        });

        // Registered here and kept until onDestroy. Hiding the fragment only mutes the receiver
        // through isHide.
        regFilter();

        ll_share_photo.setOnClickListener(this);
        ll_del_photo.setOnClickListener(this);
        ll_multi_photo.setOnClickListener(this);
    }


    @Override
    public void onClick(View v) {
        // Taps that come too soon after the previous one are dropped, so a double tap cannot run a
        // share or delete twice.
        if (DoubleClickAble.isFastDoubleClick()) {
            return;
        }
        boolean isCheckedPhoto = false;
        switch (v.getId()) {
            case R.id.ll_multi_photo:
                // The break leaves only the inner loop, but once the flag is false no later group
                // can set it back to true. With groups {selected, unselected} and {selected}, the
                // result is false, so the tap selects everything.
                boolean isAllChecked = true;
                for (ImageBean imageBean : mPhotos) {
                    List<ImageStateBean> beanList = imageBean.imageStateBeanLists;
                    for (ImageStateBean bean : beanList) {
                        if (!bean.isSelected) {
                            isAllChecked = false;
                            break;
                        }
                    }
                }

                // Toggle: select everything unless everything is already selected
                if (!isAllChecked) {
                    iv_multi_photo.setBackgroundResource(R.drawable.multi_select_press);
                    selectOrInverseAll(true);
                } else {
                    selectOrInverseAll(false);
                    iv_multi_photo.setBackgroundResource(R.drawable.multi_select_unpress);
                }

                fileAdapter.notifyDataSetChanged();
                break;
            case R.id.ll_share_photo:
                // The Wi-Fi name is read on every share tap, so connecting or disconnecting is
                // seen straight away.
                wifiName = NetworkUtils.getWifiName(mActivity.getApplicationContext());

                // Sharing is blocked while connected to a device hotspot
                if (!TextUtils.isEmpty(wifiName) && wifiName.startsWith("ZWAP_")) {
                    ToastUtil.showToast(getActivity(),getString(R.string.ap_tips_enabel_share));
                    return;
                }

                // A single selected entry anywhere is enough to go on to building the share list.
                for (ImageBean imageBean : mPhotos) {
                    List<ImageStateBean> beanList = imageBean.imageStateBeanLists;
                    for (ImageStateBean bean : beanList) {
                        if (bean.isSelected) {
                            isCheckedPhoto = true;
                        }
                    }
                }
                if (!isCheckedPhoto) {
                    ToastUtil.showToast(mActivity, getString(R.string.pleaseselectfile));
                } else {
                    // uriList is rebuilt on every share and read later by share,
                    // ShareImageToWeiXin or ShareFileToWeiXin. videoList collects every selected
                    // path, images included, so its size is the number of selected entries.
                    uriList = new ArrayList<>();
                    String fileName = "";
                    videoList = new ArrayList<>();
                    isAllImage = true;
                    for (ImageBean imageBean : mPhotos) {
                        List<ImageStateBean> beanList = imageBean.imageStateBeanLists;
                        for (ImageStateBean bean : beanList) {
                            if (bean.isSelected) {
                                String path = bean.imagePath;
                                videoList.add(path);
                                // A path containing "video" marks a video's thumbnail entry, so
                                // the video's own uri is shared instead of the thumbnail's, and
                                // isAllImage goes false.
                                if (path.contains("video")) {
                                    String videoTime = path.substring(path.lastIndexOf("video_") + 6, path.lastIndexOf("."));
                                    isAllImage = false;
                                    uriList.add(bean.getVideoUri());
                                } else {
                                    uriList.add(bean.imageUri);
                                }
                            }
                        }
                    }

                    // This branch is taken only for exactly one selected entry that is a video.
                    // For a path "a/video_x.y.jpg", the text between "video_" and the last dot is
                    // "x.y", and fileName becomes "x.mp4".
                    if (!isAllImage && videoList.size() == 1) {
                        String videoFile = videoList.get(0);
                        String videoTime = videoFile.substring(videoFile.lastIndexOf("video_") + 6, videoFile.lastIndexOf("."));
                        fileName = videoTime.substring(0, videoTime.lastIndexOf(".")) + ".mp4";
                    }
                    File videoFile = new File(mActivity.getExternalFilesDir(null).getAbsolutePath() + "/p6slite/videos/" + fileName);
                    // Several images can be shared at once, videos only one at a time
                    if (uriList.size() > 1) {
                        if (!isAllImage) {
                            ToastUtil.showToast(mActivity, getResources().getString(R.string.video_only_supports_single_sharing));
                        } else {
                            share();
                        }
                    } else if (uriList.size() < 1) {
                        return;
                    } else if (isAllImage) {
                        ShareImageToWeiXin();
                    } else {
                        ShareFileToWeiXin();
                    }
                }
                break;
            case R.id.ll_del_photo:
                for (ImageBean imageBean : mPhotos) {
                    List<ImageStateBean> beanList = imageBean.imageStateBeanLists;
                    for (ImageStateBean bean : beanList) {
                        if (bean.isSelected) {
                            isCheckedPhoto = true;
                        }
                    }
                }
                if (!isCheckedPhoto) {
                    ToastUtil.showToast(mActivity, getString(R.string.pleaseselectfile));
                    return;
                }
                // Nothing is removed unless the user confirms. Cancel only closes the dialog.
                new AlertDialog.Builder(getActivity()).setMessage(R.string.confirm_delete)
                        .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                showLoadingDialog();

                                List<ImageStateBean> needDelBeanLists = new ArrayList<>();
                                List<ImageBean> needDelImageBeanLists = new ArrayList<>();
                                // needDelFileUri and needDelVideoUri hold only the last path
                                // segment of each uri, while needDelUri holds the full uris. All
                                // three are passed to CaptureDelete.
                                List<String> needDelFileUri = new ArrayList<>();
                                List<String> needDelVideoUri = new ArrayList<>();
                                List<Uri> needDelUri = new ArrayList<>();

                                for (ImageBean imageBean : mPhotos) {
                                    // Cleared for each group so that removeAll below takes out
                                    // only this group's selected entries.
                                    needDelBeanLists.clear();
                                    List<ImageStateBean> beanList = imageBean.imageStateBeanLists;
                                    for (ImageStateBean bean : beanList) {

                                        if (bean.isSelected) {
                                            needDelBeanLists.add(bean);
                                            String photoUriStr = bean.imageUri.toString();
                                            needDelUri.add(Uri.parse(photoUriStr));
                                            needDelFileUri.add(photoUriStr.substring(photoUriStr.lastIndexOf("/") + 1));

                                            // A video entry also owns the video file behind its thumbnail
                                            if (bean.imagePath.contains("video")) {
                                                Uri videoUri = bean.getVideoUri();
                                                if (videoUri != null) {
                                                    // A video entry adds a second uri, so one selected
                                                    // video puts two uris into needDelUri: the
                                                    // thumbnail's and the video's.
                                                    needDelUri.add(videoUri);
                                                    String videoUriStr = videoUri.toString();
                                                    needDelVideoUri.add(videoUriStr.substring(videoUriStr.lastIndexOf("/") + 1));
                                                }
                                            }
                                        }
                                    }
                                    // Emptied groups are gathered first and removed after the
                                    // loop. Removing them from mPhotos while iterating over it
                                    // would throw ConcurrentModificationException.
                                    beanList.removeAll(needDelBeanLists);
                                    if (beanList.isEmpty()) {
                                        needDelImageBeanLists.add(imageBean);
                                    }
                                }

                                if (!needDelImageBeanLists.isEmpty()) {
                                    // mPhotos is trimmed before CaptureDelete runs, so the
                                    // in-memory list already leaves out the selected files when
                                    // the callback fires.
                                    mPhotos.removeAll(needDelImageBeanLists);
                                }

                                // The callback never reads isDelSuccess. The adapter is refreshed
                                // and the select-all icon reset whatever the outcome.
                                new CaptureDelete(mActivity, needDelFileUri, needDelVideoUri, needDelUri).delete(new CaptureDelete.FileDeleteCallback() {
                                    @Override
                                    public void onDeleteSuccess(boolean isDelSuccess) {
                                        fileAdapter.setPhotoData(mPhotos);
                                        iv_multi_photo.setBackgroundResource(R.drawable.multi_select_unpress);

                                        // Only an empty result ends edit mode, hides the bottom
                                        // bar, swaps to the empty layout and broadcasts a count of
                                        // 0. Otherwise edit mode stays on for the remaining items.
                                        if (mPhotos.isEmpty()) {
                                            isEditPhoto = false;
                                            fileAdapter.setEditAble(isEditPhoto);
                                            bottomFrame.setVisibility(View.GONE);

                                            Intent intent1 = new Intent();
                                            intent1.putExtra("mPhotosSize", mPhotos.size());
                                            intent1.setAction(SET_IMAFE_DELETED_SUCCESS);
                                            MyApplication.app.sendBroadcast(intent1);
                                            noImageLayout.setVisibility(View.VISIBLE);
                                            mGroupListView.setVisibility(View.GONE);
                                        }

                                        // Runs on every callback, whether or not the list became
                                        // empty.
                                        ProtocolPlayActivity.delVideoSuccess();
                                    }
                                });
                            }
                        }).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).show();
                break;
            default:
                break;
        }
    }

    private void share() {
        Intent shareIntent = new Intent();
        ArrayList<Uri> uriArrayList = new ArrayList<>();
        if (Build.VERSION.SDK_INT >= 24) {
            for (Uri uri : uriList) {
                uriArrayList.add(uri);
            }
        } else {
            for (Uri uri : uriList) {
                uriArrayList.add(uri);
            }
        }
        shareIntent.setAction(Intent.ACTION_SEND_MULTIPLE);
        shareIntent.setType("image/*");
        // The grant flags let the chosen app open the content uris without holding storage
        // permission itself.
        shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        shareIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uriArrayList);
        startActivity(Intent.createChooser(shareIntent, getString(R.string.share)));
    }


    /**
     * Shares uriList's only entry. The chooser is started only if some activity can handle the
     * intent; otherwise the tap does nothing.
     */
    private void ShareImageToWeiXin() {
        Intent intent = new Intent(Intent.ACTION_SEND);
        Uri uri = uriList.get(0);
        if (Build.VERSION.SDK_INT >= 24) {
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }
        intent.putExtra(Intent.EXTRA_STREAM, uri);
        intent.setType("image/*");

        String title = getString(R.string.share);
        Intent chooserIntent = Intent.createChooser(intent, title);
        if (intent.resolveActivity(mActivity.getPackageManager()) != null) {
            mActivity.startActivity(chooserIntent);
        }
    }

    public static Uri getImageContentUri(Context context, File imageFile) {
        String filePath = imageFile.getAbsolutePath();
        Cursor cursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media._ID}, MediaStore.Images.Media.DATA + "=? ",
                new String[]{filePath}, null);
        if (cursor != null && cursor.moveToFirst()) {
            int id = cursor.getInt(cursor.getColumnIndex(MediaStore.MediaColumns._ID));
            cursor.close();
            Uri baseUri = Uri.parse("content://media/external/images/media");
            return Uri.withAppendedPath(baseUri, "" + id);
        } else {
            if (cursor != null) {
                cursor.close();
            }
            if (imageFile.exists()) {
                ContentValues values = new ContentValues();
                values.put(MediaStore.Images.Media.DATA, filePath);
                return context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            } else {
                return null;
            }
        }
    }

    private final String TRANSACTION_IMAGE = "image";

    private final int THUMBNAIL_SIZE = 150;

    /**
     * Decodes twice: first only the bounds, then the pixels with a sample size of the shorter side
     * divided by minSideLength. For a 3000x4000 file and 150, that is 3000/150 = 20. The decoder
     * rounds 20 down to 16, giving about 187x250. A shorter side below minSideLength gives 0,
     * which the decoder treats as 1.
     */
    private Bitmap getThumbnail(@NonNull String filePath, int minSideLength) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(filePath, options);
        int minScale = Math.min(options.outWidth, options.outHeight);

        options.inJustDecodeBounds = false;
        options.inSampleSize = minScale / minSideLength;
        return BitmapFactory.decodeFile(filePath, options);
    }


    private final String TRANSACTION_FILE = "file";

    private void ShareFileToWeiXin() {
        Intent intent = new Intent(Intent.ACTION_SEND);

        Uri uri = uriList.get(0);
        if (Build.VERSION.SDK_INT >= 24) {
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }
        intent.putExtra(Intent.EXTRA_STREAM, uri);
        intent.setType("video/*");
        String title = "\u5206\u4eab";
        Intent chooserIntent = Intent.createChooser(intent, title);
        if (intent.resolveActivity(mActivity.getPackageManager()) != null) {
            mActivity.startActivity(chooserIntent);
        }
    }

    /**
     * Tries three sources in order: an existing video row matched by DATA path, then a newly
     * inserted row, then a FileProvider uri under the authority package name + ".fileProvider".
     * That authority must match the one declared in the manifest, or getUriForFile throws.
     */
    private Uri getVideoContentUri(Context context, File videoFile) {
        String filePath = videoFile.getAbsolutePath();
        Cursor cursor = context.getContentResolver().query(
                MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Video.Media._ID},
                MediaStore.Video.Media.DATA + "=?",
                new String[]{filePath}, null);
        Uri uri = null;
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                int id = cursor.getInt(cursor.getColumnIndex(MediaStore.MediaColumns._ID));
                Uri baseUri = Uri.parse("content://media/external/video/media");
                uri = Uri.withAppendedPath(baseUri, "" + id);
            }

            cursor.close();
        }
        if (uri == null) {
            ContentValues values = new ContentValues();
            values.put(MediaStore.Video.Media.DATA, filePath);
            uri = context.getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);
        }

        // Fall back to a FileProvider uri when the media store has no entry
        if (uri == null) {
            uri = FileProvider.getUriForFile(context, mActivity.getPackageName() + ".fileProvider", videoFile);
        }
        return uri;
    }


    /**
     * Maps FRIENDS to 0, FRIENDSCIRCLE to 1 and FAVOURITE to 2, which covers every constant of
     * ShareType. A null argument fails all three comparisons and throws NullPointerException at
     * shareType.name().
     */
    private int getWxShareType(ShareType shareType) {
        if (shareType == ShareType.FRIENDS) {
            return 0;
        } else if (shareType == ShareType.FRIENDSCIRCLE) {
            return 1;
        } else if (shareType == ShareType.FAVOURITE) {
            return 2;
        } else {
            throw new IllegalArgumentException("\u95c8\u70b4\u7876\u9359\u509b\u669f: \u6d93\u5d88\u7611\u9352\ue0a4\u6b91ShareType -> " + shareType.name());
        }
    }

    public enum ShareType {
        FRIENDS,
        FRIENDSCIRCLE,
        FAVOURITE
    }

    /**
     * Adds the current millisecond clock to the type, so "image" becomes "image" followed by the
     * millisecond count. A null or empty type gives the digits alone.
     */
    private String buildTransaction(final String type) {
        return TextUtils.isEmpty(type) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
    }


    private WXMediaMessage buildMediaMesage(WXMediaMessage.IMediaObject msg, String title, String description) {
        WXMediaMessage mediaMessage = new WXMediaMessage();
        mediaMessage.mediaObject = msg;
        mediaMessage.title = title;
        mediaMessage.description = description;
        return mediaMessage;
    }


    /**
     * scene is expected to be one of the values returned by getWxShareType.
     */
    private BaseReq buildSendReq(WXMediaMessage mediaMessage, String transaction, int scene) {
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.message = mediaMessage;
        req.transaction = transaction;
        req.scene = scene;
        return req;
    }

    // Reloads the media list once storage permission is granted
    private void checkImagesWithPermission() {
        // When permission is refused, nothing runs and the list on screen stays as it was.
        PermissionUtils.checkStoragePermission(mActivity, new PermissionUtils.PermissionCallback() {
            @Override
            public void onResult(boolean isGranted) {
                if (isGranted) {
                    checkImages();
                }
            }
        });
    }

    /**
     * getImages runs on a pool thread. Its results fill a temporary list first, so mPhotos is
     * cleared and refilled in two quick steps. The view changes wait until uiHandler handles
     * UPDATE_IMG on the main thread.
     */
    private void checkImages() {
        DevicesManage.getInstance().cachedThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                List<ImageBean> dataList = new ArrayList<>();
                GetMediaInfo getMediaInfo = new GetMediaInfo(mActivity);
                List<ImageBean> data = getMediaInfo.getImages();
                dataList.addAll(data);
                mPhotos.clear();
                mPhotos.addAll(dataList);
                uiHandler.sendEmptyMessage(UPDATE_IMG);
            }
        });
    }

    /**
     * Needs at least six elements, or an ArrayIndexOutOfBoundsException is thrown.
     * {"a","b","c","d","e","f"} joins to "a-b-c d:e:f" before TimeUtils parses it.
     */
    private long getTimeMillByTime(String[] time) {
        String timeStr = time[0] + "-" + time[1] + "-" + time[2] + " " + time[3] + ":" + time[4] + ":" + time[5];
        long timeMill = TimeUtils.string2long(timeStr);
        return timeMill;
    }

    /**
     * Broadcasts the current number of media groups.
     **/
    private void setImageSize() {
        Intent intent = new Intent();
        intent.setAction(GET_IMAFE_TOTAL_SUCCESS);
        intent.putExtra("mPhotosSize", mPhotos.size());
        MyApplication.app.sendBroadcast(intent);
    }

    /**
     * Listens for edit-mode changes, the player's video-deleted action and OS_11_DELETE_SUCCESS.
     * getActivity() must be non-null here, which holds while initData runs.
     */
    public void regFilter() {
        isRegFilter = true;
        IntentFilter filter = new IntentFilter();
        filter.addAction(SET_IMAFE_CHECKED_SUCCESS);
        filter.addAction("MP4PlayActivity_DEL_VIDEO_SUCCESS");
        filter.addAction(OS_11_DELETE_SUCCESS);
        getActivity().registerReceiver(receiver, filter);
    }

    /**
     * Created when the fragment is constructed, so it is bound to the main looper. This lets the
     * worker in checkImages hand view updates over to the main thread.
     */
    private Handler uiHandler = new Handler() {
        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
            if (msg.what == UPDATE_IMG) {
                dismissLoadingDialog();
                if (!mPhotos.isEmpty()) {
                    noImageLayout.setVisibility(View.GONE);
                    mGroupListView.setVisibility(View.VISIBLE);
                } else {
                    noImageLayout.setVisibility(View.VISIBLE);
                    mGroupListView.setVisibility(View.GONE);
                }
                fileAdapter.notifyDataSetChanged();
                // The count is broadcast after every reload, including a count of 0 for an empty
                // list.
                setImageSize();
            }
        }
    };

    BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (isHide) return;
            String action = intent.getAction();
            if (action.equals(SET_IMAFE_CHECKED_SUCCESS)) {
                // When there are no items, edit-mode broadcasts are ignored, so the bottom bar
                // never appears over an empty list.
                if (mPhotos == null ||mPhotos.size() == 0) {
                    return;
                }
                // A missing extra counts as false, so a broadcast without it leaves edit mode and
                // clears every selection.
                isEditPhoto = intent.getBooleanExtra("isEditPhoto", false);
                if (isEditPhoto) {
                    bottomFrame.setVisibility(View.VISIBLE);
                } else {
                    bottomFrame.setVisibility(View.GONE);
                    iv_multi_photo.setBackgroundResource(R.drawable.multi_select_unpress);
                    selectOrInverseAll(false);
                }
                if (fileAdapter != null) {
                    fileAdapter.setEditAble(isEditPhoto);
                }
            } else if (action.equals("MP4PlayActivity_DEL_VIDEO_SUCCESS")) {
                // A video deleted from the player reloads the whole list from the media store,
                // subject to storage permission.
                checkImagesWithPermission();
            } else if (action.equals(OS_11_DELETE_SUCCESS)) {
                LogUtils.e("file_", "FileManagerByTimeFragment OS_11_DELETE_SUCCESS");
                // Repeats the post-delete refresh from onDeleteSuccess: the adapter is updated
                // from the already-trimmed mPhotos, and edit mode ends only if the list is now
                // empty.
                fileAdapter.setPhotoData(mPhotos);
                iv_multi_photo.setBackgroundResource(R.drawable.multi_select_unpress);
                if (mPhotos.isEmpty()) {
                    isEditPhoto = false;
                    fileAdapter.setEditAble(isEditPhoto);
                    bottomFrame.setVisibility(View.GONE);

                    Intent intent1 = new Intent();
                    intent1.putExtra("mPhotosSize", mPhotos.size());
                    intent1.setAction(SET_IMAFE_DELETED_SUCCESS);
                    MyApplication.app.sendBroadcast(intent1);
                    noImageLayout.setVisibility(View.VISIBLE);
                    mGroupListView.setVisibility(View.GONE);
                }

                ProtocolPlayActivity.delVideoSuccess();
            }
        }
    };


    /**
     * Orders by lastModified from newest to oldest. With lhs at 200 and rhs at 100 it returns -1,
     * so the newer lhs comes first.
     */
    public static class FileComparatorUp implements Comparator<ComparatorImageBean> {
        @Override
        public int compare(ComparatorImageBean lhs, ComparatorImageBean rhs) {
            if (lhs.lastModified < rhs.lastModified) return 1;
            else if (lhs.lastModified == rhs.lastModified) return 0;
            else return -1;
        }
    }

    /**
     * File.delete reports failure by returning false rather than throwing; that result is not
     * passed back here.
     */
    public static final void deleteImageByPath(String path) {
        File file = new File(path);
        file.delete();
    }

    /**
     * Returns at once and deletes on a pool thread the image row whose _ID equals imgId. The
     * number of rows removed is only logged.
     */
    public static void deleteImgByUri(final Context context, final String imgId) {
        DevicesManage.getInstance().cachedThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                String where = MediaStore.Images.Media._ID + "=?";
                int ret = context.getContentResolver().delete(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, where, new String[]{imgId});
                LogUtils.e("uri delete_", "ret:" + ret + " img id:" + imgId);
            }
        });
    }

    /**
     * Video-table twin of deleteImgByUri: the row is removed by _ID on a pool thread and the row
     * count is logged.
     */
    public static void deleteVideoByUri(final Context context, final String videoId) {
        DevicesManage.getInstance().cachedThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                String videoWhere = MediaStore.Video.Media._ID + "=?";
                int videoRet = context.getContentResolver()
                        .delete(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, videoWhere, new String[]{videoId});

                LogUtils.e("uri delete_", "ret:" + videoRet + " video id:" + videoId);
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The flag is cleared before unregistering, so a second onDestroy cannot unregister twice
        // and throw IllegalArgumentException.
        if (isRegFilter) {
            isRegFilter = false;
            getActivity().unregisterReceiver(receiver);
        }
    }

    /**
     * Leaves edit mode and reloads the media list when the fragment becomes visible.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            if (isEditPhoto) {
                isEditPhoto = false;
                fileAdapter.setEditAble(isEditPhoto);
                bottomFrame.setVisibility(View.GONE);
                iv_multi_photo.setBackgroundResource(R.drawable.multi_select_unpress);
            }

            // The list is reloaded every time the fragment becomes visible, so changes made
            // elsewhere appear without a manual refresh.
            checkImagesWithPermission();
        }
        // Updated after the reload has been queued. The receiver starts taking broadcasts again
        // once this is false.
        isHide = hidden;
    }


    /**
     * Sets every entry in every group to the same flag. Callers must refresh the adapter
     * themselves, as the select-all tap does with notifyDataSetChanged.
     */
    public void selectOrInverseAll(boolean isAllChecked) {
        for (ImageBean imageBean : mPhotos) {
            List<ImageStateBean> beanList = imageBean.imageStateBeanLists;
            for (ImageStateBean bean : beanList) {
                bean.isSelected = isAllChecked;
            }
        }
    }


    @Override
    public void onResume() {
        super.onResume();
        if (isPause) {
            isPause = false;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Cleared again in onResume; nothing else in this class reads it.
        isPause = true;
    }

}
