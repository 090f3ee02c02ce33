/*
 * Shows captured media grouped by device in two panes: a device list and, after a tap, a detail
 * pane of that device's image and video groups. Each pane loads on the shared cached thread pool
 * (GetMediaInfoForDevice for devices, GetMediaInfoWithDid for one device's media) and then posts
 * UPDATE_VID or UPDATE_IMG to uiHandler, which switches the empty views and refreshes the adapters
 * on the main thread. Both panes support edit mode, select-all, share and delete, and they share
 * the videoFileModels and mPhotos lists with their adapters. Other screens drive this fragment
 * through application-wide broadcasts that toggle edit mode, return to the device list and report
 * deletions, and it broadcasts back a photo count and a title-back flag. The receiver is
 * registered in initData and unregistered in onDestroy.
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
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;

import com.welteren.gcd10000.core.global.DevicesManage;
import com.velleno.p6slite.MyApplication;
import com.velleno.p6slite.R;
import com.velleno.p6slite.activity.ProtocolPlayActivity;
import com.velleno.p6slite.adapter.FileAdapter;
import com.velleno.p6slite.adapter.VideoFileByDeviceAdapter;
import com.velleno.p6slite.helper.GetMediaInfoForDevice;
import com.velleno.p6slite.helper.GetMediaInfoWithDid;
import com.velleno.p6slite.model.ImageBean;
import com.velleno.p6slite.model.ImageStateBean;
import com.velleno.p6slite.model.VideoFileModel;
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
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Handles clicks for both panes' toolbars itself. relative_video holds the device list and
 * relative_videoDetails holds one device's media, and their visibility is what most methods test
 * to decide which pane an action applies to.
 */
public class FileManagerByDeviceFragment extends MyBaseFragment implements View.OnClickListener{
    private static final String TAG = "FileManagerByDeviceFragment";

    /**
     * Action this fragment listens for; on receipt it leaves the detail pane if it is open and
     * reloads the device list.
     */
    public static final String SET_TITLE_MENU_SUCCESS = "FileManagerByDeviceFragment_SET_TITLE_MENU_SUCCESS";
    /**
     * Action sent by setTitleBack with an "isShow" boolean: true when the detail pane opens, false
     * when it closes.
     */
    public static final String SET_TITLE_BACK_SUCCESS = "FileManagerByDeviceFragment_SET_TITLE_BACK_SUCCESS";

    /**
     * Keyed by file name; share() looks up a selected device entry's image URI here and its
     * companion video URI in photoVideoUriMap, and it skips a name with no entry.
     */
    private Map<String, Uri> photoUriMap = new ConcurrentHashMap<>();
    private Map<String, Uri> photoVideoUriMap = new ConcurrentHashMap<>();
    private ListView mListView;
    private LinearLayout mNothingVideo;
    private LinearLayout editToolBar;

    /**
     * Edit state of the device list; it is flipped only by edit() and forced off by del() once the
     * list is empty.
     */
    private boolean editMode = false;

    private VideoFileByDeviceAdapter mAdapter;
    private List<VideoFileModel> localDevices;
    /**
     * The same list instance is handed to mAdapter, so loads clear and refill it in place instead
     * of replacing it, and the adapter sees new rows after notifyDataSetChanged.
     */
    private List<VideoFileModel> videoFileModels;

    private ListView mGroupListView;
    private LinearLayout noImageLayout;
    /**
     * Shared with every FileAdapter built in initVideoDetailData. checkImages refills it, and the
     * delete handler prunes it in place before the adapter is refreshed.
     */
    private List<ImageBean> mPhotos = new ArrayList<>();
    private ImageView iv_multi_photo, iv_multi_photo_device;

    private LinearLayout bottomFrame;
    private LinearLayout ll_share_photo, ll_share_photo_device;
    private LinearLayout ll_del_photo, ll_del_photo_device;
    private LinearLayout ll_multi_photo, ll_multi_photo_device;

    private FileAdapter fileAdapter;
    /**
     * Edit state of the detail pane, set from the edit-toggle broadcast and cleared whenever the
     * fragment leaves the detail pane.
     */
    private boolean isEditPhoto = false;
    private RelativeLayout relative_video,relative_videoDetails;
    /**
     * Guards onDestroy so the receiver is unregistered only if regFilter actually ran.
     */
    private boolean isRegFilter = false;

    private List<String> times = new ArrayList<>();

    /**
     * Read by the receiver, which drops every broadcast while this fragment is hidden.
     */
    private boolean isHidden = false;
    /**
     * Records which pane was loaded last: checkImages sets it and checkAllVideos clears it. del()
     * uses it to decide what to reload after deleting.
     */
    private boolean isDetailMode = false;
    private String[] paths = null;
    /**
     * Device id of the open detail pane; the video-deleted broadcast and del() use it to reload
     * that device's media.
     */
    private String curSelectDid;
    private String wifiName;

    /**
     * Only looks up views; listeners are attached later, in initData for the device list and in
     * initVideoDetailData for the detail pane.
     */
    @Override
    protected View initView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_file_manager_by_device, container, false);
        mListView = view.findViewById(R.id.list_view_video);
        mNothingVideo = view.findViewById(R.id.ll_nothing);
        editToolBar = view.findViewById(R.id.ll_edit_tool_bar);
        relative_video = view.findViewById(R.id.relative_video);
        relative_videoDetails = view.findViewById(R.id.relative_videoDetails);
        mGroupListView = view.findViewById(R.id.datalist);
        noImageLayout = view.findViewById(R.id.no_photo_layout);
        bottomFrame = view.findViewById(R.id.fl_bottom);
        ll_share_photo = view.findViewById(R.id.ll_share_photo);
        ll_del_photo = view.findViewById(R.id.ll_del_photo);
        ll_multi_photo = view.findViewById(R.id.ll_multi_photo);
        ll_share_photo_device = view.findViewById(R.id.ll_share_photo_device);
        ll_del_photo_device = view.findViewById(R.id.ll_del_photo_device);
        ll_multi_photo_device = view.findViewById(R.id.ll_multi_photo_device);
        iv_multi_photo = view.findViewById(R.id.iv_multi_photo);
        iv_multi_photo_device = view.findViewById(R.id.iv_multi_photo_device);

        return view;
    }

    @Override
    protected void initData() {
        // The list and adapter are created before any load starts, so the background load always
        // has a list to clear and refill.
        videoFileModels = new ArrayList<>();
        mAdapter = new VideoFileByDeviceAdapter(mActivity, videoFileModels);
        mListView.setAdapter(mAdapter);

        // The device load runs only if the permission callback reports granted; on denial the list
        // stays empty and UPDATE_VID is never posted.
        checkAllVideosWithPermission();

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes videoFileModels directly, so rows and list entries must
                // stay in the same order.
                VideoFileModel videoFileModel = videoFileModels.get(position);
                // In edit mode a tap only toggles that row's selection and re-checks the
                // select-all icon; otherwise it opens the detail pane for the tapped device.
                if (editMode) {
                    videoFileModel.setSelected(!videoFileModel.isSelected());
                    mAdapter.notifyDataSetChanged();
                    FileImageUtils.checkAllDeviceSelected(videoFileModels,iv_multi_photo_device);
                } else {
                    relative_video.setVisibility(View.GONE);
                    relative_videoDetails.setVisibility(View.VISIBLE);
                    // Broadcasts isShow=true so the title can offer a way back to the device list.
                    setTitleBack(true);
                    // The device id is passed in directly for the first load; curSelectDid keeps
                    // it afterwards for reloads after deletions.
                    initVideoDetailData(videoFileModel.getDid());
                    curSelectDid = videoFileModel.getDid();
                }
            }
        });

        // Registered once per view creation here and undone in onDestroy through isRegFilter.
        regFilter();

        // Only the device-list toolbar is wired here; the detail toolbar buttons get this listener
        // in initVideoDetailData.
        ll_share_photo_device.setOnClickListener(this);
        ll_del_photo_device.setOnClickListener(this);
        ll_multi_photo_device.setOnClickListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Uses the callback form of the permission check, so the load starts only once the result
     * arrives as granted; a denial leaves the current list unchanged.
     */
    private void checkAllVideosWithPermission() {
        PermissionUtils.checkStoragePermission(mActivity, new PermissionUtils.PermissionCallback() {
            @Override
            public void onResult(boolean granted) {
                if (granted) {
                    checkAllVideos();
                }
            }
        });
    }

    /**
     * isDetailMode is cleared on the calling thread before the load starts, so a del() callback
     * that arrives in the meantime reloads the device list.
     */
    private void checkAllVideos() {
        isDetailMode = false;
        DevicesManage.getInstance().cachedThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                // This local shadows the field. The results are collected here first, and the
                // field list is then cleared and refilled in one step through the qualified name.
                List<VideoFileModel> videoFileModels = new ArrayList<>();
                GetMediaInfoForDevice getMediaInfoForDevice = new GetMediaInfoForDevice(mActivity);
                videoFileModels.addAll(getMediaInfoForDevice.getDeviceList());
                FileManagerByDeviceFragment.this.videoFileModels.clear();
                FileManagerByDeviceFragment.this.videoFileModels.addAll(videoFileModels);
                // The adapter and empty view may only be touched on the main thread, so the pool
                // thread hands off through uiHandler.
                uiHandler.sendEmptyMessage(UPDATE_VID);
            }
        });
    }

    /**
     * When shown again, it leaves device edit mode and reloads devices. When hidden while the
     * detail pane is open, it returns to the device list and ends photo edit mode, so the fragment
     * always reappears on the list.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            // edit() toggles, so it is called only when editMode is set in order to turn it off;
            // edit() returns early on an empty list, and editMode then stays set.
            if (editMode) {
                edit();
            }
            checkAllVideosWithPermission();
        } else {
            if (relative_video.getVisibility() == View.GONE) {
                relative_video.setVisibility(View.VISIBLE);
                relative_videoDetails.setVisibility(View.GONE);
                setTitleBack(false);
                if (isEditPhoto) {
                    isEditPhoto = !isEditPhoto;
                    fileAdapter.setEditAble(isEditPhoto);
                    bottomFrame.setVisibility(View.GONE);
                    iv_multi_photo.setBackgroundResource(R.drawable.multi_select_unpress);
                }
            }
        }

        // Updated after the handling above, so the receiver starts or stops ignoring broadcasts
        // from here on.
        isHidden = hidden;
    }

    @Override
    public void onClick(View view) {
        // A second tap within DoubleClickAble's window is dropped before any branch runs.
        if (DoubleClickAble.isFastDoubleClick()) {
            return;
        }
        switch (view.getId()) {
            case R.id.ll_del_photo_device:
                del();
                break;
            case R.id.ll_multi_photo_device:
                // The flag becomes true if any device is unselected, and then every device is
                // selected; otherwise all are cleared. For example, with three devices of which
                // two are selected, all three become selected. With an empty list the flag stays
                // false and the icon is reset.
                boolean isSelectMultiAll = false;
                for (VideoFileModel videoFileModel: videoFileModels) {
                    if (!videoFileModel.isSelected()) {
                        isSelectMultiAll = true;
                        break;
                    }
                }
                if (isSelectMultiAll) {
                    iv_multi_photo_device.setBackgroundResource(R.drawable.multi_select_press);
                    selectOrInverseAll(true);
                } else {
                    selectOrInverseAll(false);
                    iv_multi_photo_device.setBackgroundResource(R.drawable.multi_select_unpress);
                }
                break;
            case R.id.ll_share_photo_device:
                wifiName = NetworkUtils.getWifiName(mActivity.getApplicationContext());
                // Same SSID-prefix rule as the detail-pane share below; a null or empty Wi-Fi name
                // lets the share go ahead.
                if ((!TextUtils.isEmpty(wifiName)) && (wifiName.startsWith("ZWAP_"))) {
                    ToastUtil.showToast(getActivity(), getString(R.string.ap_tips_enabel_share));
                    return;
                }
                share();
                break;
            case R.id.ll_del_photo:
                // The break leaves only the inner loop; the outer loop keeps scanning, but once
                // set the flag stays true.
                boolean isSelect = false;
                for (ImageBean imageBean : mPhotos) {
                    List<ImageStateBean> imageStateBeanLists = imageBean.imageStateBeanLists;
                    for (ImageStateBean imageState : imageStateBeanLists) {
                        if (imageState.isSelected) {
                            isSelect = true;
                            break;
                        }
                    }
                }
                if (!isSelect) {
                    ToastUtil.showToast(mActivity, getString(R.string.pleaseselectfile));
                    return;
                }
                // Nothing is removed until the user confirms; cancel just closes the dialog.
                new AlertDialog.Builder(getActivity()).setMessage(R.string.confirm_delete)
                        .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                showLoadingDialog();
                                // isSelectedList is reused for each group and cleared at the start
                                // of every outer iteration, so it only ever holds the current
                                // group's picks.
                                List<ImageStateBean> isSelectedList = new ArrayList<>();
                                List<ImageBean> isSelectImageList = new ArrayList<>();
                                List<String> IDList = new ArrayList<>();
                                List<String> delVideoId = new ArrayList<>();
                                List<Uri> uris = new ArrayList<>();
                                for (ImageBean imageBean : mPhotos) {
                                    isSelectedList.clear();
                                    List<ImageStateBean> imageStateBeanLists = imageBean.imageStateBeanLists;
                                    for (ImageStateBean imageState : imageStateBeanLists) {
                                        if (imageState.isSelected) {
                                            isSelectedList.add(imageState);
                                            String uriStr = imageState.imageUri.toString();
                                            uris.add(Uri.parse(uriStr));
                                            IDList.add(uriStr.substring(uriStr.lastIndexOf("/") + 1));
                                            // An imagePath containing "video" marks a video entry.
                                            // Its separate video URI is deleted too, and that
                                            // URI's last segment is collected as a video id.
                                            if (imageState.imagePath.contains("video")) {
                                                Uri videoUri = imageState.getVideoUri();
                                                if(videoUri != null) {
                                                    uris.add(videoUri);
                                                    String delFileName1 = videoUri.toString();
                                                    delVideoId.add(delFileName1.substring(delFileName1.lastIndexOf("/") + 1));
                                                }
                                            }
                                        }
                                    }
                                    // Selected entries are removed from the group in place, and a
                                    // group left with no entries is queued to be removed from
                                    // mPhotos, so the in-memory data is pruned before
                                    // CaptureDelete reports back.
                                    imageStateBeanLists.removeAll(isSelectedList);
                                    if (imageStateBeanLists.isEmpty()) {
                                        isSelectImageList.add(imageBean);
                                    }
                                }
                                if (!isSelectImageList.isEmpty()){
                                    mPhotos.removeAll(isSelectImageList);
                                }
                                // CaptureDelete receives the image ids, the video ids and every
                                // URI collected above; its callback refreshes the detail adapter
                                // from the already pruned mPhotos.
                                new CaptureDelete(mActivity, IDList, delVideoId, uris).delete(new CaptureDelete.FileDeleteCallback() {
                                    @Override
                                    public void onDeleteSuccess(boolean isSuccess) {
                                        fileAdapter.setPhotoData(mPhotos);
                                        iv_multi_photo.setBackgroundResource(R.drawable.multi_select_unpress);
                                        // When the last group is gone, it leaves photo edit mode,
                                        // broadcasts a size of 0 and swaps the list for the empty
                                        // layout.
                                        if (mPhotos.isEmpty()){
                                            isEditPhoto = false;
                                            fileAdapter.setEditAble(isEditPhoto);
                                            bottomFrame.setVisibility(View.GONE);
                                            Intent intent = new Intent();
                                            intent.putExtra("mPhotosSize", mPhotos.size());
                                            intent.setAction("FileManagerByTimesFragment_SET_IMAFE_DELETED_SUCCESS");
                                            MyApplication.app.sendBroadcast(intent);
                                            // delete-Empty
                                            noImageLayout.setVisibility(View.VISIBLE);
                                            mGroupListView.setVisibility(View.GONE);
                                        }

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
            case R.id.ll_share_photo:
                //当前连接的wiFi是AP模式，不让分享
                wifiName = NetworkUtils.getWifiName(mActivity.getApplicationContext());
                if ((!TextUtils.isEmpty(wifiName)) && (wifiName.startsWith("ZWAP_"))) {
                    ToastUtil.showToast(getActivity(), getString(R.string.ap_tips_enabel_share));
                    return;
                }
                // Every entry is scanned without breaking; only whether any entry is selected
                // matters here.
                boolean isShareSelect = false;
                for (ImageBean imageBean : mPhotos) {
                    List<ImageStateBean> imageStateBeanLists = imageBean.imageStateBeanLists;
                    for (ImageStateBean imageState : imageStateBeanLists) {
                        if (imageState.isSelected) {
                            isShareSelect = true;
                        }
                    }
                }
                if (!isShareSelect) {
                    ToastUtil.showToast(mActivity, getString(R.string.pleaseselectfile));
                } else {
                    // Video entries contribute their video URI and clear bIsImage; other entries
                    // contribute their image URI.
                    ArrayList<Uri> uris = new ArrayList<>();
                    boolean bIsImage = true;
                    for (ImageBean imageBean : mPhotos) {
                        List<ImageStateBean> imageStateBeanLists = imageBean.imageStateBeanLists;
                        for (ImageStateBean imageState : imageStateBeanLists) {
                            if (imageState.isSelected) {
                                String path = imageState.imagePath;
                                if (path.contains("video")) {
                                    // The substring runs from just after the last "video_" to the
                                    // last "."; it throws if either marker is absent from the
                                    // path.
                                    String tempVideoName = path.substring(path.lastIndexOf("video_") + 6, path.lastIndexOf("."));
                                    uris.add(imageState.getVideoUri());
                                    bIsImage = false;
                                } else {
                                    uris.add(imageState.imageUri);
                                }
                            }
                        }
                    }
                    // With several URIs only images can be shared together. For example, two
                    // photos go to shareMultiImage, while one photo plus one video gives the
                    // single-sharing toast.
                    if (uris.size() > 1) {//分享多个文件
                        if (bIsImage) {
                            shareMultiImage(uris);
                        } else {
                            ToastUtil.showToast(mActivity, getResources().getString(R.string.video_only_supports_single_sharing));
                        }
                    } else {//分享单个文件
                        // Reached with exactly one URI, which is sent with ACTION_SEND and an
                        // image or video MIME type chosen by bIsImage.
                        Intent shareImageIntent = new Intent();
                        shareImageIntent.setAction(Intent.ACTION_SEND);
                        int currentAPIVersion = Build.VERSION.SDK_INT;
                        // On API 24 and above the chooser target needs an explicit read grant on
                        // the content URI.
                        if (currentAPIVersion >= 24) {
                            shareImageIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        }
                        if (bIsImage) {
                            shareImageIntent.setType("image/*");
                        } else {
                            shareImageIntent.setType("video/*");
                        }
                        shareImageIntent.putExtra(Intent.EXTRA_STREAM, uris.get(0));
                        startActivity(Intent.createChooser(shareImageIntent, getString(R.string.share)));
                    }

                }
                break;
            case R.id.ll_multi_photo:
                // The flag is cleared as soon as any entry is unselected, and then everything is
                // selected; if all entries are already selected, including the case with no
                // groups, everything is cleared.
                boolean isIsSelectAll = true;
                for (ImageBean imageBean : mPhotos) {
                    List<ImageStateBean> imageStateBeanLists = imageBean.imageStateBeanLists;
                    for (ImageStateBean imageState : imageStateBeanLists) {
                        if (!imageState.isSelected) {
                            isIsSelectAll = false;
                            break;
                        }
                    }
                }
                if (!isIsSelectAll) {
                    iv_multi_photo.setBackgroundResource(R.drawable.multi_select_press);
                    selectOrInverseAllByDetail(true);
                } else {
                    selectOrInverseAllByDetail(false);
                    iv_multi_photo.setBackgroundResource(R.drawable.multi_select_unpress);
                }
                // selectOrInverseAllByDetail only changes flags, so the adapter is refreshed here.
                fileAdapter.notifyDataSetChanged();
                break;
            default:
                break;

        }
    }

    /**
     * Sends every image in one ACTION_SEND_MULTIPLE and grants the receiving app read and write
     * access to the URIs.
     */
    private void shareMultiImage(ArrayList<Uri> imageList) {
        Intent shareImageIntent = new Intent();
        shareImageIntent.setAction(Intent.ACTION_SEND_MULTIPLE);
        shareImageIntent.setType("image/*");
        shareImageIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        shareImageIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, imageList);

        startActivity(Intent.createChooser(shareImageIntent, getString(R.string.share)));
    }

    /**
     * Builds a new FileAdapter over the shared mPhotos each time a device is opened. The load it
     * starts reports back through uiHandler on the main thread, which only runs after this method
     * has set fileAdapter on the list.
     */
    protected void initVideoDetailData(String title) {
        fileAdapter = new FileAdapter(getActivity(), mPhotos, false);
        checkImagesWithPermission(title);
        fileAdapter.setShowDeviceName(true);
        fileAdapter.setOnEditItemClickListener(new FileAdapter.OnEditItemClickListener() {
            @Override
            public void onEditItemClick(int groupPosition, int itemPosition, boolean isSelectAll) {
                // After each item toggle, the select-all icon is recomputed from the selection
                // flags in mPhotos.
                FileImageUtils.checkAllImageSelected(mPhotos,iv_multi_photo);
            }
        });
        mGroupListView.setAdapter(fileAdapter);

        ll_share_photo.setOnClickListener(this);
        ll_del_photo.setOnClickListener(this);
        ll_multi_photo.setOnClickListener(this);
    }

    /**
     * Only checks the permission and never requests it; without it mPhotos is neither cleared nor
     * reloaded, and UPDATE_IMG is not posted.
     */
    private void checkImagesWithPermission(String title) {
        if (PermissionUtils.hasStoragePermission(getActivity())) {
            checkImages(title);
        }
    }

    /**
     * mPhotos is cleared on the calling thread, then filled on a pool thread; UPDATE_IMG then
     * switches the empty view, refreshes the adapter and broadcasts the count.
     */
    private void checkImages(String title) {
        isDetailMode = true;
        mPhotos.clear();
        DevicesManage.getInstance().cachedThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                GetMediaInfoWithDid getMediaInfoWithDid = new GetMediaInfoWithDid(mActivity, title);
                mPhotos.addAll(getMediaInfoWithDid.getImages());
                uiHandler.sendEmptyMessage(UPDATE_IMG);
            }
        });
    }

    /**
     * Joins the first six elements P0..P5 as "P0-P1-P2 P3:P4:P5" for TimeUtils.string2long to
     * parse; an array shorter than six throws.
     */
    private long getTimeMillByTime(String[] pathSplits) {
        return TimeUtils.string2long(pathSplits[0] + "-" + pathSplits[1] + "-" + pathSplits[2] + " " + pathSplits[3] + ":" + pathSplits[4] + ":" + pathSplits[5]);
    }

    /**
     * Message codes for uiHandler: UPDATE_IMG for a finished detail-pane load, UPDATE_VID for a
     * finished device-list load.
     */
    private static final int UPDATE_IMG = 10;
    private static final int UPDATE_VID = 11;

    /**
     * Created with the no-argument constructor, so it runs on the looper of the thread that
     * constructs the fragment, and the pool threads reach the UI through it.
     */
    private Handler uiHandler = new Handler() {
        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // Hides the loading dialog, shows either the group list or the no-photo layout
                // depending on mPhotos, refreshes the adapter, and then broadcasts the new count.
                case UPDATE_IMG:
                    dismissLoadingDialog();
                    if (!mPhotos.isEmpty()) {
                        noImageLayout.setVisibility(View.GONE);
                        mGroupListView.setVisibility(View.VISIBLE);
                    } else {
                        noImageLayout.setVisibility(View.VISIBLE);
                        mGroupListView.setVisibility(View.GONE);
                    }
                    fileAdapter.notifyDataSetChanged();
                    setImageSize();
                    break;
                // Shows the nothing view only when the device list is empty, then refreshes the
                // device adapter.
                case UPDATE_VID:
                    dismissLoadingDialog();
                    if (videoFileModels.isEmpty()) {
                        mNothingVideo.setVisibility(View.VISIBLE);
                    } else {
                        mNothingVideo.setVisibility(View.GONE);
                    }
                    mAdapter.notifyDataSetChanged();
                    break;
            }
        }
    };

    /**
     * Broadcasts the open device's media group count under the "mPhotosSize" extra; the value
     * counts ImageBean groups, not individual files.
     */
    private void setImageSize() {
        Intent intent = new Intent();
        intent.putExtra("mPhotosSize", mPhotos.size());
        intent.setAction("FileManagerByTimesFragment_GET_IMAFE_TOTAL_SUCCESS");
        MyApplication.app.sendBroadcast(intent);
    }

    /**
     * Registers on the hosting activity for four actions: the edit toggle, the title menu, a video
     * deletion in the player, and a delete completion.
     */
    public void regFilter() {
        isRegFilter = true;
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("FileManagerByTimesFragment_SET_IMAFE_CHECKED_SUCCESS");
        intentFilter.addAction(SET_TITLE_MENU_SUCCESS);
        intentFilter.addAction("MP4PlayActivity_DEL_VIDEO_SUCCESS");
        intentFilter.addAction("FileManagerByTimesFragment_OS_11_DELETE_SUCCESS");
        getActivity().registerReceiver(receiver, intentFilter);
    }

    BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // While hidden, every broadcast is ignored, including reload requests.
            if (isHidden) {
                return;
            }
            String action = intent.getAction();
            // The edit-toggle broadcast means different things depending on the visible pane: in
            // the detail pane it follows the "isEditPhoto" extra, and on the device list it simply
            // flips edit mode through edit().
            if (action.equals("FileManagerByTimesFragment_SET_IMAFE_CHECKED_SUCCESS")) {
                if (relative_videoDetails.getVisibility() == View.VISIBLE) {
                    // With no media shown there is nothing to edit, so the detail pane stays as it
                    // is.
                    if (mPhotos == null || mPhotos.size() == 0) {
                        return;
                    }
                    isEditPhoto = intent.getBooleanExtra("isEditPhoto", false);
                    if (isEditPhoto) {
                        bottomFrame.setVisibility(View.VISIBLE);
                    } else {
                        bottomFrame.setVisibility(View.GONE);
                        iv_multi_photo.setBackgroundResource(R.drawable.multi_select_unpress);
                        // The detail pane is visible here, so this clears every media selection.
                        selectOrInverseAll(false);
                    }
                    if (fileAdapter != null) {
                        fileAdapter.setEditAble(isEditPhoto);
                    }
                } else {
                    // The extra is not read on this path; edit() flips the device edit mode and
                    // clears every selection.
                    edit();
                    iv_multi_photo_device.setBackgroundResource(R.drawable.multi_select_unpress);
                }
            } else if (action.equals(SET_TITLE_MENU_SUCCESS)) {
                // If the detail pane is open it returns to the device list; an active photo edit
                // is ended here and in FileManagerByTypeFragment as well.
                if (relative_video.getVisibility() == View.GONE) {
                    relative_video.setVisibility(View.VISIBLE);
                    relative_videoDetails.setVisibility(View.GONE);
                    if (isEditPhoto) {
                        isEditPhoto = !isEditPhoto;
                        fileAdapter.setEditAble(isEditPhoto);
                        bottomFrame.setVisibility(View.GONE);
                        iv_multi_photo.setBackgroundResource(R.drawable.multi_select_unpress);
                        FileManagerByTypeFragment.setEditFalse();
                    }
                }
                // The device list is reloaded on every title-menu broadcast, even when it was
                // already showing.
                checkAllVideosWithPermission();
            } else if (action.equals("MP4PlayActivity_DEL_VIDEO_SUCCESS")) {
                // Reloads the open device's media after a video was removed in the player; nothing
                // happens if no device has been opened yet.
                if (curSelectDid != null) {
                    checkImagesWithPermission(curSelectDid);
                }
            } else if (action.equals("FileManagerByTimesFragment_OS_11_DELETE_SUCCESS")) {
                LogUtils.e("file_","FileManagerByDeviceFragment OS_11_DELETE_SUCCESS");
                // Refreshes from mPhotos as it stands, mirroring the CaptureDelete callback in
                // onClick, including the empty-state broadcast and layout switch.
                fileAdapter.setPhotoData(mPhotos);
                iv_multi_photo.setBackgroundResource(R.drawable.multi_select_unpress);
                if (mPhotos.isEmpty()) {
                    isEditPhoto = false;
                    fileAdapter.setEditAble(isEditPhoto);
                    bottomFrame.setVisibility(View.GONE);
                    Intent intent1 = new Intent();
                    intent1.putExtra("mPhotosSize", mPhotos.size());
                    intent1.setAction("FileManagerByTimesFragment_SET_IMAFE_DELETED_SUCCESS");
                    MyApplication.app.sendBroadcast(intent1);
                    // delete-Empty
                    noImageLayout.setVisibility(View.VISIBLE);
                    mGroupListView.setVisibility(View.GONE);
                }
                ProtocolPlayActivity.delVideoSuccess();
            }
        }
    };

    /**
     * Unregisters from the same activity it registered with, and only once, because of
     * isRegFilter.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (isRegFilter) {
            isRegFilter = false;
            getActivity().unregisterReceiver(receiver);
        }
    }

    /**
     * Flips device edit mode and clears every selection both when entering and when leaving; an
     * empty list leaves everything unchanged.
     */
    private void edit() {
        if (videoFileModels.size() == 0) {
            return;
        }
        editMode = !editMode;
        if (editMode) {
            editToolBar.setVisibility(View.VISIBLE);
        } else {
            editToolBar.setVisibility(View.GONE);
        }
        mAdapter.setEditMode(editMode);
        for (VideoFileModel videoFileModel : videoFileModels) {
            videoFileModel.setSelected(false);
        }
        mAdapter.update(videoFileModels);
        mAdapter.notifyDataSetChanged();
    }

    /**
     * Deletes every media item of each selected device. After the deletion it reloads the detail
     * pane if that was loaded last and a device is open, and otherwise the device list.
     */
    @Deprecated
    private void del() {
        boolean hasSelected = false;
        for (VideoFileModel videoFileModel : videoFileModels) {
            if (videoFileModel.isSelected()) {
                hasSelected = true;
            }
        }
        if (!hasSelected) {
            ToastUtil.showToast(mActivity, getString(R.string.pleaseselectfile));
            return;
        }
        AlertDialog dialog = new AlertDialog.Builder(mActivity)
                .setTitle(R.string.app_name)
                .setIcon(R.mipmap.ic_launcher)
                .setMessage(R.string.confirm_delete)
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        showLoadingDialog();
                        List<String> IDList = new ArrayList<>();
                        List<String> delFileNames = new ArrayList<>();
                        for (VideoFileModel videoFileModel : videoFileModels) {
                            if (videoFileModel.isSelected()) {
                                String title = videoFileModel.getDid();
                                // getIdList appends to both lists, so ids from all selected
                                // devices build up in one pair of lists.
                                new GetMediaInfoWithDid(mActivity,title).getIdList(IDList, delFileNames);
                            }
                        }
                        // Items are passed to CaptureDelete by id and file name only; no URI list
                        // is supplied on this path.
                        new CaptureDelete(mActivity, IDList, delFileNames, null).delete(new CaptureDelete.FileDeleteCallback() {
                            @Override
                            public void onDeleteSuccess(boolean isSuccess) {
                                if (isDetailMode && curSelectDid != null) {
                                    checkImagesWithPermission(curSelectDid);
                                } else {
                                    checkAllVideosWithPermission();
                                }

                                iv_multi_photo.setBackgroundResource(R.drawable.multi_select_unpress);
                                // When the device list is empty, edit mode is forced off and the
                                // nothing view is shown before the adapter's edit flag is synced.
                                if (videoFileModels.isEmpty()) {
                                    editToolBar.setVisibility(View.GONE);
                                    editMode = false;
                                    mNothingVideo.setVisibility(View.VISIBLE);
                                }
                                mAdapter.setEditMode(editMode);
                            }
                        });
                    }
                })
                .show();
    }

    /**
     * Applies the selection to whichever panes are visible. The device list is pushed back into
     * its adapter, while detail entries only have their flags set, so callers refresh fileAdapter
     * themselves. Groups that are null or empty are skipped.
     */
    private void selectOrInverseAll(boolean isAll) {
        if (relative_video.getVisibility() == View.VISIBLE) {
            if (videoFileModels != null && !videoFileModels.isEmpty()) {
                for (VideoFileModel videoFileModel : videoFileModels) {
                    if (isAll) {
                        videoFileModel.setSelected(isAll);
                    } else {
                        videoFileModel.setSelected(false);
                    }
                }
                mAdapter.update(videoFileModels);
            }
        }
        if (relative_videoDetails.getVisibility() == View.VISIBLE) {
            if (mPhotos == null || mPhotos.isEmpty()) {
                return;
            }
            for (ImageBean imageBean : mPhotos) {
                if (imageBean.imageStateBeanLists == null || imageBean.imageStateBeanLists.isEmpty()) {
                    continue;
                }
                for (ImageStateBean imageState : imageBean.imageStateBeanLists) {
                    imageState.isSelected = isAll;
                }
            }
        }
    }

    /**
     * Sets every detail entry's flag to isAll without the null checks used in selectOrInverseAll,
     * so every group is expected to have a non-null list.
     */
    private void selectOrInverseAllByDetail(boolean isAll) {
        for (ImageBean imageBean : mPhotos) {
            for (ImageStateBean imageState : imageBean.imageStateBeanLists) {
                imageState.isSelected = isAll;
            }
        }
    }

    /**
     * Shares the selected devices' files through the URI maps and stops with a toast when nothing
     * is selected; the MIME type depends on whether any selected name had a video URI.
     */
    private void share() {
        boolean hasSelected = false;
        for (VideoFileModel videoFileModel : videoFileModels) {
            if (videoFileModel.isSelected()) {
                hasSelected = true;
            }
        }
        if (!hasSelected) {
            ToastUtil.showToast(mActivity, getString(R.string.pleaseselectfile));
            return;
        }
        boolean isVideo = true;
        ArrayList<Uri> uris = new ArrayList<>();
        for (VideoFileModel videoFileModel : videoFileModels) {
            if (videoFileModel.isSelected()) {
                String path = videoFileModel.getFileName();
                Uri imageUri = photoUriMap.get(path);
                if (imageUri != null) {
                    uris.add(imageUri);
                }
                Uri imageVideoUri = photoVideoUriMap.get(path);
                if (imageVideoUri != null) {
                    uris.add(imageVideoUri);
                    isVideo = false;
                }
            }
        }
        Intent shareImageIntent = new Intent();
        shareImageIntent.setAction(Intent.ACTION_SEND_MULTIPLE);
        shareImageIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
        if (isVideo) {
            shareImageIntent.setType("image/*");
        } else {
            shareImageIntent.setType("audio/*");
        }
        startActivity(Intent.createChooser(shareImageIntent, getString(R.string.share)));
    }

    /**
     * Static so it can run without an instance; it goes through the application context, so it
     * works even before the fragment is attached.
     */
    private static void setTitleBack(boolean isShow) {
        Intent intent = new Intent();
        intent.putExtra("isShow", isShow);
        intent.setAction(SET_TITLE_BACK_SUCCESS);
        MyApplication.app.sendBroadcast(intent);
    }

    /**
     * Finds the MediaStore image row whose DATA column equals the file's absolute path and returns
     * its content URI. If there is no row but the file exists, it inserts one and returns the new
     * URI; a missing file gives null. The cursor is closed on every path.
     */
    public static Uri getImageContentUri(Context context, File imageFile) {
        String filePath = imageFile.getAbsolutePath();
        Cursor cursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[]{MediaStore.Images.Media._ID}, MediaStore.Images.Media.DATA + "=? ", new String[]{filePath}, null);
        if (cursor != null && cursor.moveToFirst()) {
            int id = cursor.getInt(cursor.getColumnIndex(MediaStore.MediaColumns._ID));
            cursor.close();
            Uri baseUri = Uri.parse("content://media/external/images/media");
            return Uri.withAppendedPath(baseUri, "" + id);
        } else {
            if (cursor != null) {
                cursor.close();
            }
            // Registers an existing but unindexed file by inserting a row with just its path;
            // insert returns the new row's URI, or null if the provider refuses.
            if (imageFile.exists()) {
                ContentValues values = new ContentValues();
                values.put(MediaStore.Images.Media.DATA, filePath);
                return context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            } else {
                return null;
            }
        }
    }
}
