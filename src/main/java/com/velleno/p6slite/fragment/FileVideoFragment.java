/*
 * Shows the app's video captures as grouped entries in a list, and lets the user select, share or
 * delete them. Loading runs on a worker thread that refills mPhotos and then posts UPDATE_IMG, so
 * the handler can switch between the list and the empty layout and broadcast the group count. Edit
 * mode is switched on and off by broadcasts from the other file-manager screens, which the
 * receiver registered in initData handles. In edit mode, onClick reads the isSelected flags on
 * every ImageStateBean to decide what to share or delete. Sharing picks a single-item chooser, a
 * filtered multi-target chooser, or a toast, depending on how many items are selected and whether
 * any of them is a video.
 */
package com.velleno.p6slite.fragment;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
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
import com.velleno.p6slite.helper.GetVideoInfo;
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
 * The UI handler and the broadcast receiver both read and change mPhotos and isEditPhoto, so every
 * branch that empties the list also resets edit mode and the bottom bar together.
 */
public class FileVideoFragment extends MyBaseFragment implements View.OnClickListener {
    private static final String TAG = "FileVideoFragment";
    /**
     * Groups of captures, each holding its own imageStateBeanLists; initData passes this list to
     * the adapter, and its size counts groups, not individual files.
     */
    private List<ImageBean> mPhotos = new ArrayList<>();

    /**
     * Shown in place of the list whenever mPhotos has no groups.
     */
    private LinearLayout noImageLayout;

    // 点击图标编辑照片选项
    private LinearLayout bottomFrame;
    // 分享
    private LinearLayout ll_share_photo;
    // 删除
    private LinearLayout ll_del_photo;
    // 全选
    private LinearLayout ll_multi_photo;

    private ImageView iv_multi_photo;

    // 是否点击了编辑图片选项
    private boolean isEditPhoto = false;

    private FileAdapter fileAdapter;

    /**
     * Set by regFilter so that onDestroy unregisters the receiver only if it was registered, which
     * avoids an IllegalArgumentException from unregisterReceiver.
     */
    private boolean isRegFilter = false;

    /**
     * Not read or written by any method in this class.
     */
    private List<String> times = new ArrayList<>();
    /**
     * Written by onHiddenChanged; while true, the receiver ignores every broadcast.
     */
    public boolean isHide = false;

    /**
     * Set in onPause and cleared in onResume; no other member here reads it.
     */
    private boolean isPause = false;

    // 分享
    private ArrayList<Uri> uriList;
    /**
     * Holds the raw imagePath of each selected item, in the same order and with the same count as
     * uriList, so its size also tells how many items are being shared.
     */
    private ArrayList<String> videoList;
    /**
     * Stays true only while no selected path contains "video"; it decides between the image and
     * video share paths and sets the MIME type in share().
     */
    private boolean isAllImage;
    /**
     * Read fresh on every share tap to check for the "ZWAP_" prefix.
     */
    private String wifiName;

    /**
     * Prefix strings meant for buildTransaction, and a pixel size meant for getThumbnail.
     */
    private final String TRANSACTION_IMAGE = "image";
    private final int THUMBNAIL_SIZE = 150;
    private final String TRANSACTION_FILE = "file";

    /**
     * Share scene choices; getWxShareType maps the equivalent enum in FileManagerByTimesFragment
     * to SDK scene constants.
     */
    public enum ShareType {
        FRIENDS, // 微信好友
        FRIENDSCIRCLE, // 微信朋友圈
        FAVOURITE    // 微信收藏
    }

    /**
     * The only message code the handler acts on, sent by checkImages once a reload has finished.
     */
    private static final int UPDATE_IMG = 10;
    /**
     * Created with no Looper argument, so it runs on the thread that built the fragment;
     * checkImages uses it to get back from the worker thread before it touches any view.
     */
    private Handler uiHandler = new Handler() {
        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case UPDATE_IMG:
                    dismissLoadingDialog();
                    // An empty result hides the list and shows noImageLayout; otherwise the list
                    // is shown. The adapter is refreshed in both cases.
                    if (!mPhotos.isEmpty()) {
                        noImageLayout.setVisibility(View.GONE);
                        mGroupListView.setVisibility(View.VISIBLE);
                    } else {
                        noImageLayout.setVisibility(View.VISIBLE);
                        mGroupListView.setVisibility(View.GONE);
                    }
                    fileAdapter.notifyDataSetChanged();
                    // Sends the new group count after every reload so the screen that hosts this
                    // fragment can update its total.
                    setImageSize();
                    break;
            }
        }
    };

    private ListView mGroupListView;

    /**
     * These two maps are declared here, but no method in this class reads or fills them.
     */
    private Map<String, Uri> photoUriMap = new HashMap<>();
    private Map<String, Uri> photoVideoUriMap = new HashMap<>();

    /**
     * Only inflates the layout and looks up views; listeners and the adapter are wired in
     * initData, which relies on these fields being set.
     */
    @Override
    protected View initView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_video_manager_file, container, false);
        mGroupListView = (ListView) view.findViewById(R.id.datalist);
        noImageLayout = view.findViewById(R.id.no_photo_layout);
        // 点击图标编辑照片选项
        bottomFrame = view.findViewById(R.id.fl_bottom);
        // 分享
        ll_share_photo = view.findViewById(R.id.ll_share_photo);
        // 删除
        ll_del_photo = view.findViewById(R.id.ll_del_photo);
        // 全选
        ll_multi_photo = view.findViewById(R.id.ll_multi_photo);
        // 全选图标
        iv_multi_photo = view.findViewById(R.id.iv_multi_photo);
        return view;
    }

    /**
     * Called after initView: builds the adapter over mPhotos, hooks up the bottom-bar buttons and
     * registers the receiver. Data is not loaded here; loading happens in
     * checkImagesWithPermission, which onHiddenChanged and some broadcasts trigger.
     */
    @Override
    protected void initData() {
        fileAdapter = new FileAdapter(getActivity(), mPhotos, false);
        fileAdapter.setOnEditItemClickListener(new FileAdapter.OnEditItemClickListener() {
            @Override
            public void onEditItemClick(int parentPosition, int childPosition, boolean isSelected) {
                // After each tap on an item, the select-all icon is updated to match whether every
                // item is now selected.
                FileImageUtils.checkAllImageSelected(mPhotos, iv_multi_photo);
            }
        });
        mGroupListView.setAdapter(fileAdapter);

        // Registering here ties the receiver's lifetime to the unregister step in onDestroy.
        regFilter();

        // 点击图标编辑照片选项
        ll_share_photo.setOnClickListener(this);
        ll_del_photo.setOnClickListener(this);
        ll_multi_photo.setOnClickListener(this);

    }

    /**
     * Handles the three bottom-bar buttons. Each branch scans every ImageStateBean in every group,
     * so work grows with the total number of items, not the number of groups.
     */
    @Override
    public void onClick(View v) {
        // Returns early when a second tap comes in too fast, so one tap cannot open two dialogs or
        // start two shares.
        if (DoubleClickAble.isFastDoubleClick()) {
            return;
        }
        // These flags are reset on every click. isHasChecked becomes true if any item is selected,
        // and isAllChecked stays true only if no item is unselected.
        boolean isHasChecked = false, isAllChecked = true;
        switch (v.getId()) {
            //分享
            case R.id.ll_share_photo:
                // Sharing is refused while the phone is on a network whose name starts with
                // "ZWAP_"; a toast shows the reason.
                wifiName = NetworkUtils.getWifiName(mActivity.getApplicationContext());
                if (!TextUtils.isEmpty(wifiName) && wifiName.startsWith("ZWAP_")) {
                    ToastUtil.showToast(getActivity(),getString(R.string.ap_tips_enabel_share));
                    return;
                }
                // The first pass only finds out whether anything is selected, so the user gets a
                // toast instead of an empty share.
                for (ImageBean i : mPhotos) {
                    for (ImageStateBean is : i.imageStateBeanLists) {
                        if (is.isSelected) {
                            isHasChecked = true;
                        }
                    }
                }

                if (!isHasChecked) {
                    ToastUtil.showToast(mActivity, getString(R.string.pleaseselectfile));
                } else {

                    // The second pass builds fresh lists each time. A video item contributes
                    // getVideoUri() and sets isAllImage to false; any other item contributes
                    // imageUri.
                    uriList = new ArrayList<>();
                    videoList = new ArrayList<>();
                    isAllImage = true;
                    for (ImageBean i : mPhotos) {
                        for (ImageStateBean is : i.imageStateBeanLists) {
                            if (is.isSelected) {
                                String imgPath = is.imagePath;
                                videoList.add(imgPath);
                                // An item is treated as a video when the word "video" appears
                                // anywhere in its imagePath.
                                if(is.imagePath.contains("video")){
                                    String name = is.imagePath.substring(is.imagePath.lastIndexOf("video_") + 6,is.imagePath.lastIndexOf("."));
                                    isAllImage = false;
                                    uriList.add(is.getVideoUri());
                                }else {
                                    uriList.add(is.imageUri);
                                }
                            }
                        }
                    }

                    // Empty unless exactly one item is selected and it is a video; while empty,
                    // newRawFile below points at the videos folder itself instead of a file.
                    String p2name = "";
                    // 单个视频时取对应的 mp4 文件名
                    if(!isAllImage && videoList.size()==1){
                        // For the path "/x/video_abc.raw.jpg", name is "abc.raw" (between the last
                        // "video_" and the last dot), and newName is "abc.mp4". The middle part
                        // must contain its own dot, or the substring end becomes -1 and an
                        // exception is thrown.
                        String path = videoList.get(0);
                        String name = path.substring(path.lastIndexOf("video_") + 6, path.lastIndexOf("."));
                        String newName = name.substring(0,name.lastIndexOf("."))+".mp4";
                        p2name = newName;
                    }
                    // The expected location of the single video's .mp4 under the app's external
                    // files directory, at p6slite/videos.
                    File newRawFile = new File(mActivity.getExternalFilesDir(null).getAbsolutePath() + "/p6slite/videos/"
                            +  p2name);
                    // uriList has at least one entry here. For one item: if the file exists, it
                    // goes to the single-image or single-video chooser; otherwise one video still
                    // goes to ShareFileToWeiXin and one image falls through to share(). Two or
                    // more images go to share(), and two or more items including a video get a
                    // toast.
                    if(uriList.size() <= 1 && (isFileExists(newRawFile) || uriList.size() != 1)){
                        if(isAllImage){//分享图片
                            ShareImageToWeiXin();
                        }else{ //分享单个视频
                            ShareFileToWeiXin();
                        }
                    }else if(!isAllImage && uriList.size()>1){ //分享多个视频，提示只支持一个视频分享
                        // Only a single video can be shared at a time, so selecting several items
                        // that include a video only shows this toast.
                        ToastUtil.showToast(mActivity, getResources().getString(R.string.video_only_supports_single_sharing));
                    }else if(!isAllImage && uriList.size()==1){ //分享单个视频
                        ShareFileToWeiXin();
                    }else{ //分享图片
                        // Reached for two or more images, or for one image when the videos folder
                        // does not exist.
                        share();
                    }

                }
                break;
            //删除
            case R.id.ll_del_photo:
                // Deleting needs at least one selected item; otherwise it only shows the "please
                // select" toast.
                for (ImageBean i : mPhotos) {
                    for (ImageStateBean is : i.imageStateBeanLists) {
                        if (is.isSelected) {
                            isHasChecked = true;
                        }
                    }
                }
                // Nothing is removed until the user confirms in the dialog; Cancel only dismisses
                // it.
                if (!isHasChecked) {
                    ToastUtil.showToast(mActivity, getString(R.string.pleaseselectfile));
                } else {
                    // 删除提示
                    new AlertDialog.Builder(getActivity()).setMessage(R.string.confirm_delete)
                            .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    // 第1步 删除
                                    dialogInterface.dismiss();
                                    // The loading dialog shown here is dismissed only by the
                                    // UPDATE_IMG handler, that is, after the next reload.
                                    showLoadingDialog();
                                    // delList is reused for each group, and imgList collects the
                                    // groups that end up empty. The three lists passed to
                                    // CaptureDelete gather file names and URIs across all groups.
                                    List<ImageStateBean> delList = new ArrayList<>();
                                    List<ImageBean> imgList = new ArrayList<>();
                                    List<String> imagePathLists = new ArrayList<String>();
                                    List<String> imageVideoPathLists = new ArrayList<String>();
                                    List<Uri> imageUriLists = new ArrayList<Uri>();

                                    for (ImageBean img : mPhotos) {
                                        // Cleared for each group so that removeAll only takes out
                                        // that group's own selections.
                                        delList.clear();
                                        List<ImageStateBean> imgStateList = img.imageStateBeanLists;
                                        for (ImageStateBean imgState : imgStateList) {
                                            if (imgState.isSelected) {
                                                delList.add(imgState);
                                                // The file name is the text after the last "/" of
                                                // the item's URI; the full URI is also kept for
                                                // deletion.
                                                String imagePath = imgState.imageUri.toString();

                                                imageUriLists.add(Uri.parse(imagePath));
                                                imagePath = imagePath.substring(imagePath.lastIndexOf("/")+1);
                                                imagePathLists.add(imagePath);
                                                // Video items also queue their video URI and its
                                                // last path segment, so both the capture and the
                                                // video get deleted; a null video URI adds nothing.
                                                if (imgState.imagePath.contains("video")) {
                                                    Uri path = imgState.getVideoUri();
                                                    if (path != null) {
                                                        imageUriLists.add(path );
                                                        String pth = path.toString();
                                                        pth = pth.substring(pth.lastIndexOf("/")+1);
                                                        imageVideoPathLists.add(pth);
                                                    }
                                                }

                                            }
                                        }
                                        // Selected items leave the in-memory model before
                                        // CaptureDelete runs, so the list is already updated when
                                        // the callback refreshes the adapter.
                                        imgStateList.removeAll(delList);
                                        // A group left with no items is removed as a whole, so the
                                        // list shows no empty headers.
                                        if (imgStateList.isEmpty()) {
                                            imgList.add(img);
                                        }
                                    }

                                    if (!imgList.isEmpty()) {
                                        mPhotos.removeAll(imgList);
                                    }
                                    // Receives the names, the video names and the URIs gathered
                                    // above, and does the actual file removal; the callback below
                                    // runs when it reports success.
                                    CaptureDelete deleteTool = new CaptureDelete(mActivity, imagePathLists, imageVideoPathLists, imageUriLists);
                                    deleteTool.delete(new CaptureDelete.FileDeleteCallback() {
                                        @Override
                                        public void onDeleteSuccess(boolean bool) {
                                            // The boolean in this callback is not checked. The
                                            // adapter gets the trimmed list and the select-all
                                            // icon is reset, because nothing is selected any more.
                                            fileAdapter.setPhotoData(mPhotos);

                                            // 图片全选图标
                                            iv_multi_photo.setBackgroundResource(R.drawable.multi_select_unpress);
                                            // Only when the last group is gone does the fragment
                                            // leave edit mode, broadcast a size of 0 and show the
                                            // empty layout. ProtocolPlayActivity is told about the
                                            // deletion in every case.
                                            if (mPhotos.isEmpty()) {
                                                // 第3步隐藏编辑选项
                                                isEditPhoto = false;
                                                fileAdapter.setEditAble(isEditPhoto);
                                                bottomFrame.setVisibility(View.GONE);

                                                // 第4步每次删除之后更新图片数量
                                                Intent intent = new Intent();
                                                intent.putExtra("mPhotosSize", mPhotos.size());
                                                intent.setAction("FileManagerByTimesFragment_SET_IMAFE_DELETED_SUCCESS");
                                                MyApplication.app.sendBroadcast(intent);

                                                // 第5步无图片显示无图片布局
                                                noImageLayout.setVisibility(View.VISIBLE);
                                                mGroupListView.setVisibility(View.GONE);
                                            }
                                            //刷新视频页面
                                            ProtocolPlayActivity.delVideoSuccess();
                                        }
                                    });
                                }
                            }).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            dialogInterface.dismiss();
                        }
                    }).show();
                }
                break;
            //选择
            case R.id.ll_multi_photo:
                // Select-all works as a toggle. If any item is unselected, everything is selected
                // and the icon shows pressed; if all items are already selected, everything is
                // cleared.
                for (ImageBean i : mPhotos) {
                    for (ImageStateBean is : i.imageStateBeanLists) {
                        if (!is.isSelected) {
                            isAllChecked = false;
                        }
                    }
                }
                if (!isAllChecked) {
                    // 图片选项全选图标
                    iv_multi_photo.setBackgroundResource(R.drawable.multi_select_press);
                    selectOrInverseAll(true);
                } else {
                    selectOrInverseAll(false);
                    iv_multi_photo.setBackgroundResource(R.drawable.multi_select_unpress);
                }
                // selectOrInverseAll only changes the flags, so the list is redrawn here.
                fileAdapter.notifyDataSetChanged();
                break;
        }

    }

    /*
    * 判断文件是否存在
    * */
    private boolean isFileExists(File file){
        // Returns true only for a non-null file that exists; a directory also counts as existing.
        if(file!=null && file.exists()){
            return true;
        }else {
            return false;
        }
    }


    private void share(){
        Intent intent = new Intent();
        // This untargeted intent is only used to ask PackageManager which activities can take the
        // share.
        intent.setAction(Intent.ACTION_SEND_MULTIPLE);
        intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM,
                uriList);
        if (isAllImage) {
            intent.setType("image/*");
        } else {
            intent.setType("audio/*");
        }
        PackageManager packageManager = getActivity().getPackageManager();
        // If no activity matches, the method ends without showing anything.
        List<ResolveInfo> resInfo = packageManager.queryIntentActivities(intent, 0);
        List targetedShareIntents = new ArrayList<Intent>();
        if (!resInfo.isEmpty()) {
            for (ResolveInfo resolveInfo : resInfo) {
                ActivityInfo activityInfo = resolveInfo.activityInfo;
                // Targets are dropped when their activity description contains any of the three
                // listed activity names, or when their package name contains either of the two
                // listed package prefixes.
                if (activityInfo.toString().contains("QfavJumpActivity")
                        || activityInfo.toString().contains("QlinkShareJumpActivity")
                        || activityInfo.toString().contains("qfileJumpActivity")
                        //去除微信
                        || activityInfo.packageName.contains("com.tencent.mm")
                        //去除华为分享
                        || activityInfo.packageName.contains("com.huawei.fans")) {
                    continue;
                }
                String packageNames = resolveInfo.activityInfo.packageName;
                // Each remaining target gets its own copy of the intent with the same type and
                // streams, pinned to that exact activity by setComponent.
                Intent targeted = new Intent(Intent.ACTION_SEND_MULTIPLE);

                if (isAllImage) {
                    targeted.setType("image/*");
                } else {
                    targeted.setType("audio/*");
                }
                targeted.putParcelableArrayListExtra(Intent.EXTRA_STREAM,
                        uriList);

                targeted.setComponent(new ComponentName(packageNames, resolveInfo.activityInfo.name));
                targetedShareIntents.add(targeted);
            }
            // 过滤后可能没有可用的分享目标
            if (targetedShareIntents.isEmpty()) {
                // Returns when every target was filtered out, since the remove(0) below would
                // throw on an empty list.
                return;
            }
            // The first targeted intent becomes the chooser's base, and the rest are added as
            // EXTRA_INITIAL_INTENTS, so each kept target shows up once.
            Intent chooserIntent = Intent.createChooser((Intent) targetedShareIntents.remove(0), getString(R.string.share));
            chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, (Parcelable[]) targetedShareIntents.toArray(new Parcelable[]{}));
            getActivity().startActivity(chooserIntent);
        }

    }

    private void ShareImageToWeiXin() {
        Intent intent = new Intent(Intent.ACTION_SEND);
        // On API 24 and up, the read-permission flag lets the receiving app open a content URI it
        // does not own.
        Uri uri = uriList.get(0);
        // 24 及以上授予 URI 读权限
        if (Build.VERSION.SDK_INT >= 24) {
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }
        intent.putExtra(Intent.EXTRA_STREAM, uri);
        intent.setType("image/*");
        Intent wechatIntent = Intent.createChooser(intent, "分享");

        // The check is made on the inner intent, so the chooser opens only if at least one app can
        // handle a single image; otherwise the call does nothing.
        if (intent.resolveActivity(mActivity.getPackageManager()) != null) {
            mActivity.startActivity(wechatIntent);
        }

    }

    /**
     * 获取图片缩率图
     *
     * @param absolutePath 图片的绝对路径
     * @param thumbNailSize 缩率图大小
     * @return 缩略图
     */
    private Bitmap getThumbnail(@NonNull String absolutePath, int thumbNailSize) {
        // Two-pass decode. The first pass reads only the dimensions; the second decodes at a
        // reduced size.
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(absolutePath, options);
        int min = Math.min(options.outWidth, options.outHeight);
        // The sample size is the shorter side divided by the target size. For a 1200x800 image and
        // a size of 150, that is 800/150 = 5.
        options.inSampleSize = min / thumbNailSize;
        options.inJustDecodeBounds = false;
        Bitmap bitmap = BitmapFactory.decodeFile(absolutePath, options);
        return bitmap;
    }

    private void ShareFileToWeiXin() {
        Intent intent = new Intent(Intent.ACTION_SEND);

        Uri uri = uriList.get(0);
        // 24 及以上授予 URI 读权限
        if (Build.VERSION.SDK_INT >= 24) {
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }
        intent.putExtra(Intent.EXTRA_STREAM, uri);
        intent.setType("video/*");
        Intent wechatIntent = Intent.createChooser(intent, "分享");

        if (intent.resolveActivity(mActivity.getPackageManager()) != null) {
            mActivity.startActivity(wechatIntent);
        }
    }


    /**
     * Resolves a content URI for a video file in three steps: an existing MediaStore row, then a
     * newly inserted row, then a FileProvider URI.
     */
    private Uri getVideoContentUri(Context context, File videoFile) {
        String filePath = videoFile.getAbsolutePath();
        // Looks up the MediaStore row whose DATA column equals the file's absolute path.
        Cursor cursor = context.getContentResolver().query(
                MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Video.Media._ID},
                MediaStore.Video.Media.DATA + "=?",
                new String[]{filePath}, null);
        Uri uri = null;
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                // The first matching row's _ID is appended to the external video media base URI.
                int id = cursor.getInt(cursor.getColumnIndex(MediaStore.MediaColumns._ID));

                Uri baseUri = Uri.parse("content://media/external/video/media");
                uri = Uri.withAppendedPath(baseUri, "" + id);
            }
            cursor.close();
        }
        // With no existing row, a new MediaStore entry is inserted with just the path; insert may
        // return null.
        if (uri == null) {
            ContentValues values = new ContentValues();
            values.put( MediaStore.Video.Media.DATA, filePath);
            uri = context.getContentResolver().insert( MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);
        }
        // The last fallback uses the authority built from the package name plus ".fileProvider",
        // which must match a provider declared in the manifest.
        if (uri==null){
            uri = FileProvider.getUriForFile(context, mActivity.getPackageName() + ".fileProvider", videoFile);
        }
        return uri;
    }

    /**
     * 转换微信分享靶向<br>
     * <p>
     * 0. 会话<br>
     * 1. 朋友圈<br>
     * 2. 收藏
     *
     * @param shareType 分享靶向类型
     * @return 微信分享类型
     */
    private int getWxShareType(FileManagerByTimesFragment.ShareType shareType) {
        // FRIENDS maps to the session scene, FRIENDSCIRCLE to the timeline scene and FAVOURITE to
        // the favourite scene. Any other value, including a null shareType, throws.
        if (shareType == FileManagerByTimesFragment.ShareType.FRIENDS) {
            return SendMessageToWX.Req.WXSceneSession;
        } else if (shareType == FileManagerByTimesFragment.ShareType.FRIENDSCIRCLE) {
            return SendMessageToWX.Req.WXSceneTimeline;
        } else if (shareType == FileManagerByTimesFragment.ShareType.FAVOURITE) {
            return SendMessageToWX.Req.WXSceneFavorite;
        } else {
            // The exception message ends with the name of the unmatched enum constant.
            throw new IllegalArgumentException("\u95c8\u70b4\u7876\u9359\u509b\u669f: \u6d93\u5d88\u7611\u9352\ue0a4\u6b91ShareType -> " + shareType.name());
        }
    }

    /**
     * 创建事务id
     *
     * @param prefix 前缀: 为空则为{@link System#currentTimeMillis()}
     * @return 事务id
     */
    private String buildTransaction(final String prefix) {
        // 返回含前缀的时间戳
        return TextUtils.isEmpty(prefix) ? String.valueOf(System.currentTimeMillis())
                : prefix + System.currentTimeMillis();
    }

    /**
     * 构建多媒体消息
     *
     * @param mediaObject   多媒体对象
     * @param title       消息标题
     * @param description 消息描述
     * @return 多媒体消息
     */
    private WXMediaMessage buildMediaMesage(WXMediaMessage.IMediaObject mediaObject, String title,
                                            String description) {
        // Wraps the media object with its title and description; no thumbnail is set here.
        WXMediaMessage wxMediaMessage = new WXMediaMessage();
        wxMediaMessage.mediaObject = mediaObject;
        wxMediaMessage.title = title;
        wxMediaMessage.description = description;
        return wxMediaMessage;
    }

    /**
     * 构建发送请求
     *
     * @param mediaMessage 媒体消息
     * @param transaction  事务
     * @param scene        分享场景
     * @return 请求
     */
    private BaseReq buildSendReq(WXMediaMessage mediaMessage, String transaction, int scene) {
        // Sets message, transaction and scene on a SendMessageToWX.Req. Callers get it back as a
        // BaseReq.
        BaseReq baseReq = null;
        baseReq = new SendMessageToWX.Req();
        // 媒体消息
        ((SendMessageToWX.Req) baseReq).message = mediaMessage;
        // 事务
        baseReq.transaction = transaction;
        // 分享会话类型(朋友/朋友圈)
        ((SendMessageToWX.Req) baseReq).scene = scene;
        return baseReq;
    }

    // 获取权限
    private void checkImagesWithPermission() {
        // Reloads only after storage permission is granted; when it is refused, the current list
        // stays as it is.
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
     * Loads on the shared cached thread pool so reading media does not block the UI thread. The
     * view updates happen only after UPDATE_IMG reaches uiHandler.
     */
    private void checkImages() {
        // The full result is collected into a local list first, so mPhotos is cleared and refilled
        // in one quick step at the end.
        DevicesManage.getInstance().cachedThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                List<ImageBean> imageBeans = new ArrayList<>();
                imageBeans.addAll(new GetVideoInfo(mActivity).getImages());
                mPhotos.clear();
                mPhotos.addAll(imageBeans);
                // This message is what moves control back to the UI thread.
                uiHandler.sendEmptyMessage(UPDATE_IMG);
            }
        });
    }

    /**
     * Needs at least six parts, in the order year, month, day, hour, minute, second.
     */
    private long getTimeMillByTime(String[] m) {
        // For parts {y, M, d, h, mi, s}, the string is "y-M-d h:mi:s", which TimeUtils then turns
        // into milliseconds.
        String timeStr = m[0] + "-" + m[1] + "-" + m[2] + " " + m[3] + ":" + m[4] + ":" + m[5];
        return TimeUtils.string2long(timeStr);
    }

    /**
     * Listens for the five actions handled in receiver. It must be called while getActivity() is
     * non-null, because the receiver is registered on the activity.
     */
    public void regFilter() {
        isRegFilter = true;
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("FileManagerByTimesFragment_SET_IMAFE_CHECKED_SUCCESS");
        intentFilter.addAction("FileManagerByTypeFragment_SET_TYPE_CHANGE_SUCCESS");
        intentFilter.addAction("MP4PlayActivity_DEL_VIDEO_SUCCESS");
        intentFilter.addAction("FileManagerByTypeFragment_SET_TYPE_CHANGED_TO_VIDEO");
        intentFilter.addAction("FileManagerByTimesFragment_OS_11_DELETE_SUCCESS");
        // Registered on the activity's context, so onDestroy has to unregister it through the same
        // activity.
        getActivity().registerReceiver(receiver, intentFilter);
    }

    /**
     * Handles edit-mode toggles, type switches and delete notices from the other file screens.
     * While the fragment is hidden, each broadcast is dropped.
     */
    BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // This early return means a hidden fragment neither changes mode nor reloads;
            // onHiddenChanged reloads when the fragment is shown again.
            if (isHide) {
                return;
            }
            String action = intent.getAction();
            //判断是否是编辑图片
            if (action.equals("FileManagerByTimesFragment_SET_IMAFE_CHECKED_SUCCESS")) {
                // With no groups loaded there is nothing to edit, so the edit-mode broadcast is
                // ignored.
                if (mPhotos == null || mPhotos.size() == 0) {
                    return;
                }
                // 接收是否编辑照片参数
                isEditPhoto = intent.getBooleanExtra("isEditPhoto", false);
                if (isEditPhoto) {
                    bottomFrame.setVisibility(View.VISIBLE);
                } else {
                    bottomFrame.setVisibility(View.GONE);
                    selectOrInverseAll(false);
                }
                // 图片全选图标
                iv_multi_photo.setBackgroundResource(R.drawable.multi_select_unpress);
                if (fileAdapter != null) {
                    // 设置是否可编辑照片
                    fileAdapter.setEditAble(isEditPhoto);
                }

            } else if (action.equals("MP4PlayActivity_DEL_VIDEO_SUCCESS")) {
                // A video deleted from the player screen triggers a full reload of the list.
                checkImagesWithPermission();
            }else if (action.equals("FileManagerByTypeFragment_SET_TYPE_CHANGE_SUCCESS")) {
                // Switching the file type leaves edit mode but keeps the current selection flags.
                if (isEditPhoto) {
                    isEditPhoto = false;
                    bottomFrame.setVisibility(View.GONE);
                    if (fileAdapter != null) {
                        // 设置是否可编辑照片
                        fileAdapter.setEditAble(isEditPhoto);
                    }
                }
            } else if (action.equals("FileManagerByTypeFragment_SET_TYPE_CHANGED_TO_VIDEO")) {
                // Switching to the video type leaves edit mode, resets the icon and then reloads,
                // so the list matches the new type.
                if (isEditPhoto) {
                    isEditPhoto = false;
                    bottomFrame.setVisibility(View.GONE);
                    // 设置是否可编辑照片
                    fileAdapter.setEditAble(isEditPhoto);

                    // 图片全选图标
                    iv_multi_photo.setBackgroundResource(R.drawable.multi_select_unpress);
                }
                // The reload happens every time this broadcast arrives, whether or not edit mode
                // was on.
                checkImagesWithPermission();
            } else if(action.equals("FileManagerByTimesFragment_OS_11_DELETE_SUCCESS")) {
                // Handles a delete done by another screen: it redraws from the current mPhotos
                // without reloading, and follows the same empty-list steps as the in-fragment
                // delete callback.
                LogUtils.e("file_","FileVideoFragment OS_11_DELETE_SUCCESS");
                fileAdapter.setPhotoData(mPhotos);
                iv_multi_photo.setBackgroundResource(R.drawable.multi_select_unpress);
                // Only an empty list leaves edit mode, broadcasts a size of 0 and shows the empty
                // layout.
                if (mPhotos.isEmpty()) {
                    isEditPhoto = false;
                    fileAdapter.setEditAble(isEditPhoto);
                    bottomFrame.setVisibility(View.GONE);
                    Intent intents = new Intent();
                    intents.putExtra("mPhotosSize", mPhotos.size());
                    intents.setAction("FileManagerByTimesFragment_SET_IMAFE_DELETED_SUCCESS");
                    MyApplication.app.sendBroadcast(intents);
                    noImageLayout.setVisibility(View.VISIBLE);
                    mGroupListView.setVisibility(View.GONE);
                }

                //刷新视频页面
                ProtocolPlayActivity.delVideoSuccess();
            }

        }
    };

    /**
     * Unregisters the receiver once. The flag keeps a second onDestroy, or a fragment that never
     * registered, from calling unregisterReceiver again.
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
     * Becoming visible triggers a permission-checked reload. isHide is updated afterwards, so
     * broadcasts start being handled again only from that point.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) checkImagesWithPermission();
        isHide = hidden;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Clears the flag that onPause set; nothing else happens on resume.
        if (isPause) {
            isPause = false;
        }
    }

    /**
     * Marks the fragment as paused; nothing else happens here.
     */
    @Override
    public void onPause() {
        super.onPause();
        isPause = true;
    }


    /**
     * Broadcasts the number of groups, not the number of files, each time a reload finishes.
     */
    private void setImageSize() {
        // 第6步更新图片数量
        Intent intents = new Intent();
        intents.setAction("FileManagerByTimesFragment_GET_IMAFE_TOTAL_SUCCESS");
        intents.putExtra("mPhotosSize", mPhotos.size());
        MyApplication.app.sendBroadcast(intents);
    }


    /**
     * 全选或者反选
     */
    public void selectOrInverseAll(boolean isSelectAll) {
        // Sets the same flag on every item in every group without refreshing the list, so each
        // caller must notify the adapter itself.
        for (ImageBean i : mPhotos) {
            for (ImageStateBean is : i.imageStateBeanLists) {
                is.isSelected = isSelectAll;
            }
        }
    }

}
