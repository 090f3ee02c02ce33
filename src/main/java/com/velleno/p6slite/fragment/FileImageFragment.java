/*
 * Shows the locally stored photos and videos as grouped sections in a list, with share, delete and
 * select-all actions that work on the items the user has checked. Loading runs on a worker thread
 * from the shared thread pool and hands back to the main thread through uiHandler, which swaps
 * between the list and the empty layout and broadcasts the item count. The shared mPhotos list is
 * the single model: onClick reads and edits its isSelected flags, deletion removes entries from it
 * before the storage delete runs, and the adapter is refreshed from it afterwards. Edit mode is
 * switched from outside by broadcasts caught in the receiver registered by regFilter, and these
 * are ignored while the fragment is hidden.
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
import com.velleno.p6slite.helper.GetImageInfo;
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
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Fragment whose initView must run before initData, because initData binds the adapter and click
 * listeners to the views that initView looks up.
 */
public class FileImageFragment extends MyBaseFragment implements View.OnClickListener {

    private static final String TAG = "FileImageFragment";
    /**
     * Message code the loader posts to uiHandler once mPhotos has been refilled.
     */
    private static final int UPDATE_IMG = 10;

    private ListView mGroupListView;
    private LinearLayout noImageLayout;

    private LinearLayout bottomFrame;

    private LinearLayout ll_share_photo, ll_del_photo;
    private LinearLayout ll_multi_photo;  //多选按钮
    private ImageView iv_multi_photo;

    private Map<String, Uri> photoUriMap = new HashMap<>();
    private Map<String, Uri> photoVideoUriMap = new HashMap<>();
    /**
     * Groups of items shown by the adapter; each group holds a list of ImageStateBean whose
     * isSelected flag is the selection state read by every action.
     */
    private List<ImageBean> mPhotos = new ArrayList<>();

    /**
     * True while checkboxes and the bottom action bar are shown; set by broadcasts and cleared
     * when the last item is deleted.
     */
    private boolean isEditPhoto = false;

    private FileAdapter fileAdapter;
    /**
     * Guards onDestroy so the receiver is unregistered only if regFilter actually ran.
     */
    private boolean isRegFilter = false;
    private final String TRANSACTION_IMAGE = "image";
    private final String TRANSACTION_FILE = "file";
    private final int THUMBNAIL_SIZE = 150;
    private List<String> times = new ArrayList<>();
    /**
     * Share targets built fresh by each share click and then read by share and the two single-item
     * share methods, so those methods depend on that click having filled it first.
     */
    private ArrayList<Uri> uriList;
    /**
     * Paths of all selected items collected alongside uriList during a share click.
     */
    private ArrayList<String> videoList;
    /**
     * Stays true only if no selected path contains "video"; it decides between the image and video
     * share routes.
     */
    private boolean isAllImage;
    private String wifiName;

    @Override
    protected View initView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_image_manager_file, container, false);
        mGroupListView = view.findViewById(R.id.datalist);

        noImageLayout = view.findViewById(R.id.no_photo_layout);

        bottomFrame = view.findViewById(R.id.fl_bottom);

        ll_share_photo = view.findViewById(R.id.ll_share_photo);
        ll_del_photo = view.findViewById(R.id.ll_del_photo);
        ll_multi_photo = view.findViewById(R.id.ll_multi_photo);
        iv_multi_photo = view.findViewById(R.id.iv_multi_photo);
        return view;
    }

    @Override
    protected void initData() {
        // The adapter holds the same mPhotos list object, so loading and deleting that change
        // mPhotos in place show up after notifyDataSetChanged or setPhotoData.
        fileAdapter = new FileAdapter(getActivity(), mPhotos, false);
        // Loading starts only after storage permission is granted; if it is refused the list stays
        // empty and uiHandler is never triggered.
        checkImagesWithPermission();
        // After any checkbox change, the select-all icon is updated to match whether every item is
        // now selected.
        fileAdapter.setOnEditItemClickListener(new FileAdapter.OnEditItemClickListener() {
            @Override
            public void onEditItemClick(int sectionPosition, int itemPosition, boolean isChecked) {
                FileImageUtils.checkAllImageSelected(mPhotos, iv_multi_photo);
            }
        });
        mGroupListView.setAdapter(fileAdapter);
        // Registration has to happen here so the fragment can react to edit-mode and deletion
        // broadcasts; it is undone in onDestroy.
        regFilter();
        ll_share_photo.setOnClickListener(this);
        ll_del_photo.setOnClickListener(this);
        ll_multi_photo.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Drops a click that comes too soon after the previous one, so a dialog or share chooser
        // is not opened twice.
        if (DoubleClickAble.isFastDoubleClick()) {
            return;
        }
        switch (v.getId()) {
            case R.id.ll_share_photo:
                // Sharing is refused while the phone is on a network whose name starts with
                // "ZWAP_", and a tip is shown instead.
                wifiName = NetworkUtils.getWifiName(mActivity.getApplicationContext());
                if (!TextUtils.isEmpty(wifiName) && wifiName.startsWith("ZWAP_")) {
                    ToastUtil.showToast(getActivity(), getString(R.string.ap_tips_enabel_share));
                    return;
                }
                // First pass only checks whether anything is selected, so an empty selection gets
                // a toast rather than an empty share.
                boolean isImageChecked = false;
                for (ImageBean imageBean : mPhotos) {
                    List<ImageStateBean> imageStateBeanList = imageBean.imageStateBeanLists;
                    for (ImageStateBean imageStateBean : imageStateBeanList) {
                        if (imageStateBean.isSelected) {
                            isImageChecked = true;
                        }
                    }
                }
                if (!isImageChecked) {
                    ToastUtil.showToast(mActivity, getString(R.string.pleaseselectfile));
                }else{
                    // Second pass collects one URI per selected item: paths containing "video" use
                    // getVideoUri, all others use imageUri.
                    uriList = new ArrayList<>();
                    videoList = new ArrayList<>();
                    isAllImage = true;
                    for (ImageBean imageBean : mPhotos) {
                        List<ImageStateBean> imageStateBeanList = imageBean.imageStateBeanLists;
                        for (ImageStateBean imageStateBean : imageStateBeanList) {
                            if (imageStateBean.isSelected) {
                                String imagePath = imageStateBean.imagePath;
                                videoList.add(imagePath);
                                if (imagePath.contains("video")){
                                    String s = imagePath.substring(imagePath.lastIndexOf("video_")+ 6, imagePath.lastIndexOf("."));
                                    isAllImage = false;
                                    Uri videoUri = imageStateBean.getVideoUri();
                                    uriList.add(videoUri);
                                }else{
                                    uriList.add(imageStateBean.imageUri);
                                }
                            }
                        }
                    }

                    if(!isAllImage) {
                        if (videoList.size() == 1) {
                            String video_name = videoList.get(0);
                            String s = video_name.substring(video_name.lastIndexOf("video_") + 6, video_name.lastIndexOf("."));
                            String name = s.substring(0, s.lastIndexOf("."))+".mp4";
                        }
                    }
                    // With a selection present uriList is not empty, so this branch is the one
                    // taken: several items that include a video are refused, a single video goes
                    // to the video share, and anything else, even one image, goes to share.
                    if (uriList.size() > 1 || uriList.size() == 1) {
                        if (!isAllImage && uriList.size() > 1) {
                            ToastUtil.showToast(mActivity, getResources().getString(R.string.video_only_supports_single_sharing));
                        } else {
                            // Example: one selected video path gives isAllImage false and size 1,
                            // so ShareFileToWeiXin is used; two images give isAllImage true and go
                            // to share.
                            if(!isAllImage&&uriList.size() == 1){
                                ShareFileToWeiXin();
                            }else{
                                share();
                            }
                        }
                    } else {
                        if(isAllImage){
                            ShareImageToWeiXin();
                        }else{
                            ShareFileToWeiXin();
                        }
                    }
                }
                break;
            case R.id.ll_del_photo:
                // Same selection check as for sharing; the confirm dialog only appears when at
                // least one item is checked.
                boolean isImageChoose = false;
                for (ImageBean imageBean : mPhotos) {
                    List<ImageStateBean> imageStateBeanList = imageBean.imageStateBeanLists;
                    for (ImageStateBean imageStateBean : imageStateBeanList) {
                        if (imageStateBean.isSelected) {
                            isImageChoose = true;
                        }
                    }
                }

                if (!isImageChoose) {
                    ToastUtil.showToast(mActivity, getString(R.string.pleaseselectfile));
                    return;
                }
                new AlertDialog.Builder(getActivity())
                        .setMessage(R.string.confirm_delete)
                        .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                showLoadingDialog();

                                // Work lists for the delete: entries to drop from the current
                                // group, groups that end up empty, bare media IDs and the full
                                // URIs to delete.
                                List<ImageStateBean> tempDelImagePathList = new ArrayList<>();
                                List<ImageBean> tempDelImageGroupList = new ArrayList<>();
                                List<String> imageIdList = new ArrayList<>();
                                List<String> videoIdList = new ArrayList<>();
                                List<Uri> uriList = new ArrayList<>();
                                for (ImageBean imageBean : mPhotos) {
                                    // Cleared per group because it only holds the entries of the
                                    // group being scanned, which are removed from that group right
                                    // after the inner loop.
                                    tempDelImagePathList.clear();
                                    List<ImageStateBean> imageStateBeanList = imageBean.imageStateBeanLists;
                                    for (ImageStateBean imageStateBean : imageStateBeanList) {
                                        if (imageStateBean.isSelected) {
                                            tempDelImagePathList.add(imageStateBean);
                                            // The item URI is kept whole for uriList and its last
                                            // path segment is kept as an ID; for example a URI
                                            // ending in "/media/42" gives the ID "42".
                                            String imageId = imageStateBean.imageUri.toString();
                                            uriList.add(Uri.parse(imageId));
                                            imageIdList.add(imageId.substring(imageId.lastIndexOf("/") + 1));
                                            // Video items also have their video URI and its
                                            // trailing ID queued, so both the image entry and the
                                            // video entry get deleted.
                                            if (imageStateBean.imagePath.contains("video")) {
                                                Uri videoUri = imageStateBean.getVideoUri();
                                                if (videoUri != null) {
                                                    uriList.add(videoUri);
                                                    String videoId = videoUri.toString();
                                                    videoIdList.add(videoId.substring(videoId.lastIndexOf("/") + 1));
                                                }
                                            }
                                        }
                                    }
                                    // The model is changed before the storage delete finishes, so
                                    // the list shows the removal even while CaptureDelete is still
                                    // working.
                                    imageStateBeanList.removeAll(tempDelImagePathList);
                                    // A group with nothing left is queued for removal so no empty
                                    // section header stays in the list.
                                    if (imageStateBeanList.isEmpty()) {
                                        tempDelImageGroupList.add(imageBean);
                                    }
                                }
                                if (!tempDelImageGroupList.isEmpty()) {
                                    mPhotos.removeAll(tempDelImageGroupList);
                                }
                                // CaptureDelete receives the collected IDs and URIs and reports
                                // back through the callback; the UI is only refreshed on success.
                                CaptureDelete captureDelete = new CaptureDelete(mActivity, imageIdList, videoIdList, uriList);
                                captureDelete.delete(new CaptureDelete.FileDeleteCallback() {
                                    @Override
                                    public void onDeleteSuccess(boolean allDeleted) {
                                        // Pushes the already trimmed mPhotos back into the adapter
                                        // and resets the select-all icon, since nothing is
                                        // selected after a delete.
                                        fileAdapter.setPhotoData(mPhotos);
                                        iv_multi_photo.setBackgroundResource(R.drawable.multi_select_unpress);
                                        // When the last item is gone, edit mode ends, the bottom
                                        // bar is hidden and a broadcast carrying size 0 tells the
                                        // listening screen that all items were deleted.
                                        if (mPhotos.isEmpty()) {
                                            isEditPhoto = false;
                                            fileAdapter.setEditAble(isEditPhoto);
                                            bottomFrame.setVisibility(View.GONE);
                                            Intent intent = new Intent();
                                            intent.putExtra("mPhotosSize", mPhotos.size());
                                            intent.setAction("FileManagerByTimesFragment_SET_IMAFE_DELETED_SUCCESS");
                                            MyApplication.app.sendBroadcast(intent);
                                            noImageLayout.setVisibility(View.VISIBLE);
                                            mGroupListView.setVisibility(View.GONE);
                                        }
                                        // Lets the playback screen know a video was deleted,
                                        // whether or not the list became empty.
                                        ProtocolPlayActivity.delVideoSuccess();
                                    }
                                });
                            }
                        })
                        .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        })
                        .show();
                break;
            case R.id.ll_multi_photo:
                // Select-all toggle: if any single item is unchecked, everything gets checked;
                // only when all are already checked does it clear them all.
                boolean allSelected = true;
                for (ImageBean imageBean : mPhotos) {
                    List<ImageStateBean> imageStateBeanList = imageBean.imageStateBeanLists;
                    for (ImageStateBean imageStateBean : imageStateBeanList) {
                        if (!imageStateBean.isSelected) {
                            allSelected = false;
                        }
                    }
                }
                // Example: three items with one unchecked give allSelected false, so all three are
                // set to selected and the icon shows pressed.
                if (!allSelected) {
                    iv_multi_photo.setBackgroundResource(R.drawable.multi_select_press);
                    selectOrInverseAll(true);
                } else {
                    selectOrInverseAll(false);
                    iv_multi_photo.setBackgroundResource(R.drawable.multi_select_unpress);
                }
                // Flags were changed directly on the beans, so the adapter has to be told to
                // redraw the checkboxes.
                fileAdapter.notifyDataSetChanged();
                break;
        }
    }

    /**
     * Sends every URI in uriList in one multi-item share through the system chooser; it expects
     * uriList to have been filled by a share click.
     */
    private void share() {
        Intent share_intent = new Intent();
        ArrayList<Uri> imageUris = new ArrayList<Uri>();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            for (Uri uri : uriList) {
                imageUris.add(uri);
            }

        } else {
            for (Uri uri : uriList) {
                imageUris.add(uri);
            }
        }
        // The image MIME type is used because videos never reach this method: a single video goes
        // to ShareFileToWeiXin and mixed multiple selections are refused.
        share_intent.setAction(Intent.ACTION_SEND_MULTIPLE);
        share_intent.setType("image/*");
        // The read grant lets the app chosen by the user open the content URIs of this app.
        share_intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        share_intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, imageUris);
        startActivity(Intent.createChooser(share_intent, getString(R.string.share)));
    }

    /**
     * Shares only the first entry of uriList as one image; the chooser starts only when some
     * installed activity can handle the send intent.
     */
    private void ShareImageToWeiXin() {
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        Uri uri = uriList.get(0);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }
        shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
        shareIntent.setType("image/*");
        Intent chooser = Intent.createChooser(shareIntent, "分享");
        // If no activity accepts the intent nothing happens and no message is shown.
        if (shareIntent.resolveActivity(mActivity.getPackageManager()) != null) {
            mActivity.startActivity(chooser);
        }
    }

    /**
     * Decodes a reduced bitmap, first reading only the image bounds so the full image is not
     * loaded into memory just to measure it.
     */
    private Bitmap getThumbnail(@NonNull String imagePath, int thumbnailSize) {
        //先要知道原图大小，防止不必要的内存消耗
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(imagePath, options);
        //不是正方型
        int min = Math.min(options.outWidth, options.outHeight);
        //解码位图成为正式内存中的数据
        options.inJustDecodeBounds = false;
        //设置缩放比例，会把原图片刨去一部分，按比例缩小
        options.inSampleSize = min / thumbnailSize;
        return BitmapFactory.decodeFile(imagePath, options);
    }

    /**
     * Same as ShareImageToWeiXin but with a video MIME type, used only when exactly one video is
     * selected.
     */
    private void ShareFileToWeiXin() {
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        Uri uri = uriList.get(0);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }
        shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
        shareIntent.setType("video/*");
        Intent chooser = Intent.createChooser(shareIntent, "分享");
        if (shareIntent.resolveActivity(mActivity.getPackageManager()) != null) {
            mActivity.startActivity(chooser);
        }
    }

    /**
     * Finds a content URI for a video file, trying in order: an existing media store row with the
     * same path, a newly inserted row, and finally a FileProvider URI.
     */
    private Uri getVideoContentUri(Context context, File videoFile) {
        String filePath = videoFile.getAbsolutePath();
        // Looks up the media store row whose stored file path equals the absolute path of the
        // file.
        Cursor cursor = context.getContentResolver().query(
                MediaStore.Video.Media.EXTERNAL_CONTENT_URI, new String[]{
                        MediaStore.Video.Media._ID}, MediaStore.Video.Media.DATA + "=?",
                new String[]{filePath}, null);
        Uri uri = null;
        if (cursor != null) {
            // Only the first match is used; its numeric ID is appended to the external video media
            // base URI.
            if (cursor.moveToFirst()) {
                int id = cursor.getInt(cursor.getColumnIndex(MediaStore.MediaColumns._ID));
                Uri baseUri = Uri.parse("content://media/external/video/media");
                uri = Uri.withAppendedPath(baseUri, "" + id);
            }
            cursor.close();
        }
        // With no existing row, a new one holding only the file path is inserted, and the insert
        // returns its URI.
        if (uri == null) {
            ContentValues values = new ContentValues();
            values.put(MediaStore.Video.Media.DATA, filePath);
            uri = context.getContentResolver().insert(
                    MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);
        }

        // Last fallback when the insert also returns null; the authority is the package name plus
        // ".fileProvider", which has to match the provider declared for the app.
        if (uri == null) {
            uri = FileProvider.getUriForFile(context, mActivity.getPackageName() + ".fileProvider", videoFile);
        }

        return uri;
    }

    /**
     * Share destinations; getWxShareType below takes the enum of the same name in
     * FileManagerByTimesFragment, not this one.
     */
    public enum ShareType {
        FRIENDS, FRIENDSCIRCLE, FAVOURITE
    }

    /**
     * Maps the three destinations to the scene numbers 0, 1 and 2 put into a send request; any
     * other value throws IllegalArgumentException.
     */
    private int getWxShareType(FileManagerByTimesFragment.ShareType shareType) {
        if (shareType == FileManagerByTimesFragment.ShareType.FRIENDS) {
            return 0;
        } else if (shareType == FileManagerByTimesFragment.ShareType.FRIENDSCIRCLE) {
            return 1;
        } else if (shareType == FileManagerByTimesFragment.ShareType.FAVOURITE) {
            return 2;
        } else {
            throw new IllegalArgumentException("\u95c8\u70b4\u7876\u9359\u509b\u669f: \u6d93\u5d88\u7611\u9352\ue0a4\u6b91ShareType -> " + shareType.name());
        }
    }

    /**
     * Makes a transaction tag from the type followed by the current time in milliseconds, for
     * example "image" followed by the millisecond count; an empty or null type gives the time
     * alone.
     */
    private String buildTransaction(String transactionType) {
        return TextUtils.isEmpty(transactionType) ? String.valueOf(System.currentTimeMillis()) : transactionType + System.currentTimeMillis();
    }

    /**
     * Wraps the media object with its title and description into one message for a send request.
     */
    private WXMediaMessage buildMediaMesage(WXMediaMessage.IMediaObject mediaObject, String title, String description) {
        WXMediaMessage mediaMessage = new WXMediaMessage();
        mediaMessage.mediaObject = mediaObject;
        mediaMessage.title = title;
        mediaMessage.description = description;
        return mediaMessage;
    }

    /**
     * Builds the send request from the message, the transaction tag and the scene number from
     * getWxShareType.
     */
    private BaseReq buildSendReq(WXMediaMessage weixinMsg, String transaction, int scene) {
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.message = weixinMsg;
        req.transaction = transaction;
        req.scene = scene;
        return req;
    }

    /**
     * Every reload goes through here, so images are read only after storage permission is granted.
     */
    private void checkImagesWithPermission() {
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
     * Created with the looper of the thread that builds the fragment, so its handler runs there
     * and can touch the views that the worker thread must not.
     */
    private Handler uiHandler = new Handler() {
        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
            // Only UPDATE_IMG is handled; the loading dialog is closed here, once the loader has
            // finished.
            if (msg.what == UPDATE_IMG) {
                dismissLoadingDialog();
                // Shows the list when there is at least one group, or the empty layout when there
                // are none.
                if (!mPhotos.isEmpty()) {
                    noImageLayout.setVisibility(View.GONE);
                    mGroupListView.setVisibility(View.VISIBLE);
                } else {
                    noImageLayout.setVisibility(View.VISIBLE);
                    mGroupListView.setVisibility(View.GONE);
                }
                fileAdapter.notifyDataSetChanged();
                setImageSize();
            }
        }
    };

    /**
     * Reads all images on a pool thread, then refills mPhotos and signals uiHandler.
     */
    private void checkImages() {
        DevicesManage.getInstance().cachedThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                List<ImageBean> imageBeanList = new ArrayList<>();
                GetImageInfo getImageInfo = new GetImageInfo(mActivity);
                List<ImageBean> images = getImageInfo.getImages();
                imageBeanList.addAll(images);
                // mPhotos is cleared and refilled in place rather than replaced, because the
                // adapter holds this same list object.
                mPhotos.clear();
                mPhotos.addAll(imageBeanList);
                // Sent after mPhotos is full, so the handler sees the new count and contents.
                uiHandler.sendEmptyMessage(UPDATE_IMG);
            }
        });
    }

    /**
     * Joins six parts into "a-b-c d:e:f" order (year, month, day, hour, minute, second) and
     * converts that text to milliseconds with TimeUtils.
     */
    private long getTimeMillByTime(String[] ymd_hms) {
        String time = ymd_hms[0] + "-" + ymd_hms[1] + "-" + ymd_hms[2] + " " + ymd_hms[3] + ":" + ymd_hms[4] + ":" + ymd_hms[5];
        return TimeUtils.string2long(time);
    }

    /**
     * Registers the receiver for the five actions it handles and sets isRegFilter so onDestroy
     * knows to unregister it.
     */
    public void regFilter() {
        isRegFilter = true;
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("FileManagerByTimesFragment_SET_IMAFE_CHECKED_SUCCESS");
        intentFilter.addAction("FileManagerByTypeFragment_SET_TYPE_CHANGE_SUCCESS");
        intentFilter.addAction("MP4PlayActivity_DEL_VIDEO_SUCCESS");
        intentFilter.addAction("FileManagerByTypeFragment_SET_TYPE_CHANGED_TO_IMAGE");
        intentFilter.addAction("FileManagerByTimesFragment_OS_11_DELETE_SUCCESS");
        // Registered on the host activity, so the activity has to be attached when initData calls
        // this.
        getActivity().registerReceiver(receiver, intentFilter);
    }

    /**
     * Unregisters from the activity before it goes away; the flag stops a second unregister, which
     * would throw.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (isRegFilter) {
            isRegFilter = false;
            getActivity().unregisterReceiver(receiver);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (isPause) {
            isPause = false;
        }
    }

    /**
     * Set in onPause and cleared in onResume, so it is true only while the fragment is paused.
     */
    private boolean isPause = false;
    /**
     * Public so the hosting screen can read it; onHiddenChanged keeps it in step with visibility,
     * and the receiver uses it to ignore broadcasts while hidden.
     */
    public boolean isHidden = false;

    @Override
    public void onPause() {
        super.onPause();
        isPause = true;
    }

    /**
     * Broadcasts the current number of groups in mPhotos, not the number of single items, after
     * each reload.
     */
    private void setImageSize() {
        Intent intent = new Intent();
        intent.setAction("FileManagerByTimesFragment_GET_IMAFE_TOTAL_SUCCESS");
        intent.putExtra("mPhotosSize", mPhotos.size());
        MyApplication.app.sendBroadcast(intent);
    }

    /**
     * Reacts to edit-mode, type-switch and deletion broadcasts from the other file screens.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A hidden fragment ignores every broadcast; it catches up through the reload in
            // onHiddenChanged when shown again.
            if (isHidden) {
                return;
            }
            String action = intent.getAction();
            // Edit-mode switch from outside; the isEditPhoto extra defaults to false, which leaves
            // edit mode and clears all selections.
            if (action.equals("FileManagerByTimesFragment_SET_IMAFE_CHECKED_SUCCESS")) {
                // With nothing loaded there is nothing to edit, so the request is ignored and no
                // bar is shown.
                if (mPhotos == null || mPhotos.size() == 0) {
                    return;
                }
                isEditPhoto = intent.getBooleanExtra("isEditPhoto", false);
                if (isEditPhoto) {
                    bottomFrame.setVisibility(View.VISIBLE);
                } else {
                    bottomFrame.setVisibility(View.GONE);
                    // Selections are cleared on leaving edit mode so a later edit session starts
                    // with nothing checked.
                    selectOrInverseAll(false);
                }
                iv_multi_photo.setBackgroundResource(R.drawable.multi_select_unpress);
                if (fileAdapter != null) {
                    fileAdapter.setEditAble(isEditPhoto);
                }
            } else if (action.equals("MP4PlayActivity_DEL_VIDEO_SUCCESS")) {
                checkImagesWithPermission();
            } else if (action.equals("FileManagerByTypeFragment_SET_TYPE_CHANGE_SUCCESS")) {
                if (isEditPhoto) {
                    isEditPhoto = false;
                    bottomFrame.setVisibility(View.GONE);
                    if (fileAdapter != null) {
                        fileAdapter.setEditAble(isEditPhoto);
                    }
                }
            } else if (action.equals("FileManagerByTypeFragment_SET_TYPE_CHANGED_TO_IMAGE")) {
                if (isEditPhoto) {
                    isEditPhoto = false;
                    bottomFrame.setVisibility(View.GONE);
                    fileAdapter.setEditAble(isEditPhoto);
                    iv_multi_photo.setBackgroundResource(R.drawable.multi_select_unpress);
                }
                checkImagesWithPermission();
            } else if (action.equals("FileManagerByTimesFragment_OS_11_DELETE_SUCCESS")) {
                LogUtils.e("file_", "FileImageFragment OS_11_DELETE_SUCCESS");
                fileAdapter.setPhotoData(mPhotos);
                iv_multi_photo.setBackgroundResource(R.drawable.multi_select_unpress);
                if (mPhotos.isEmpty()) {
                    isEditPhoto = false;
                    fileAdapter.setEditAble(isEditPhoto);
                    bottomFrame.setVisibility(View.GONE);
                    Intent intentx = new Intent();
                    intentx.putExtra("mPhotosSize", mPhotos.size());
                    intentx.setAction("FileManagerByTimesFragment_SET_IMAFE_DELETED_SUCCESS");
                    MyApplication.app.sendBroadcast(intentx);
                    noImageLayout.setVisibility(View.VISIBLE);
                    mGroupListView.setVisibility(View.GONE);
                }
                ProtocolPlayActivity.delVideoSuccess();
            }
        }
    };

    /**
     * Sets every item to the given state; callers must call notifyDataSetChanged or setEditAble
     * afterwards for the list to redraw.
     */
    public void selectOrInverseAll(boolean isAllSelected) {
        for (ImageBean imageBean : mPhotos) {
            List<ImageStateBean> imageStateBeanList = imageBean.imageStateBeanLists;
            for (ImageStateBean imageStateBean : imageStateBeanList) {
                imageStateBean.isSelected = isAllSelected;
            }
        }
    }

    /**
     * Tracks visibility for the receiver and reloads whenever the fragment is shown again, so
     * changes made while it was hidden appear.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        isHidden = hidden;
        LogUtils.e("file_", "image onHiddenChanged" + hidden);
        if (!hidden) {
            checkImagesWithPermission();
        }
    }
}
