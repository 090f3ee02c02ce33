/*
 * Screen for a device's face whitelist, with a horizontal strip of recent unlabeled faces and a
 * three-column grid of labeled faces capped at 10. Loading, adding and deleting go through
 * MallFaceManage, which setUpListeners creates only when a device record and id are found. Naming
 * a face comes from three paths: tapping a recent face, a camera result, or a gallery pick. A
 * gallery pick is rotated, upscaled and run through face detection, then handed to
 * FaceTakePicActivity, whose result returns through the same request code as the camera. Results
 * from the details (1001) and view-all (1002) screens refresh the lists, and after an edit
 * notedFeatureList and notedFeatureNameList are rebuilt in the same order as
 * notedAdapter.notedList.
 */
package com.velleno.p6slite.mall.activity.face;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.media.FaceDetector;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.welteren.gcd10000.global.FList;
import com.github.mikephil.charting.utils.FileUtils;
import com.gyf.immersionbar.ImmersionBar;
import com.youth.banner.util.BannerUtils;
import com.velleno.p6slite.MyApplication;
import com.velleno.p6slite.R;
import com.velleno.p6slite.activity.BaseActivity;
import com.velleno.p6slite.adapter.FaceNotedRecycleViewAdapter;
import com.velleno.p6slite.dialog.CustomTipsDialog;
import com.velleno.p6slite.mall.controller.MallFaceManage;
import com.velleno.p6slite.mall.face.FaceDetectorHelp;
import com.velleno.p6slite.mall.model.BigBinder;
import com.velleno.p6slite.mall.model.FaceWhiteInfo;
import com.velleno.p6slite.mall.model.RecentFaceInfo;
import com.velleno.p6slite.mall.utils.BitmapLruCacheMemoryReuse;
import com.velleno.p6slite.mall.view.OverScrollLayout;
import com.velleno.p6slite.model.DeviceInfo;
import com.velleno.p6slite.popupwindow.FaceManageAddPopupWindow;
import com.velleno.p6slite.popupwindow.RemarkFaceNamePopupWindow;
import com.velleno.p6slite.utils.BitmapUtils;
import com.velleno.p6slite.utils.PermissionUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

public class FaceManageActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Stays null when setUpListeners finds no device or no "did", so every handler that calls it
     * assumes that check passed.
     */
    private MallFaceManage mController;
    public RecyclerView notNotedRecyclerView;
    private RecyclerView notedRecyclerView;
    public FaceNotedRecycleViewAdapter notNotedAdapter;
    public FaceNotedRecycleViewAdapter notedAdapter;
    /**
     * Feature strings of labeled faces; its size is what the 10-face limit is checked against, and
     * it is handed to the name popup and child screens.
     */
    public ArrayList<String> notedFeatureList = new ArrayList<>();
    /**
     * After an edit result it is rebuilt alongside notedFeatureList from notedList, so index i in
     * both describes the same face.
     */
    public ArrayList<String> notedFeatureNameList = new ArrayList<>(); // 已标注的人员姓名
    private OverScrollLayout osl;
    /**
     * Filled from the "did" intent extra in both setUpView and setUpListeners, and forwarded to
     * every child screen.
     */
    public String mDid = "";
    public int mChannel = 0;

    private ImageView ivEdit;
    private LinearLayout llEdit, llSelectAll, llViewAll,llBottom;
    private TextView tvCancel, tvAll, tvDelete, tvFaceCount;
    private RelativeLayout rlDelete;
    private ImageView imageView;
    private DeviceInfo info;
    /**
     * Request code for the image picker started by gallery(); its result is decoded and sent to
     * face detection.
     */
    public static final int REQUEST_GALLERY = 163;
    /**
     * Flipped by the select-all button and reset to false each time edit mode is entered.
     */
    private boolean isALL = false; //是否为全选 false:否
    private String imagePath;
    private RemarkFaceNamePopupWindow dialog;
    /**
     * Index into notedAdapter.notedList saved when the details screen opens; the 1001 result
     * removes or replaces the item at this index.
     */
    private int position = 0; //点击的位置
    /**
     * personIDs of selected faces, kept in a field because the delete confirmation callback reads
     * it after delete() returns.
     */
    private ArrayList<String> list = new ArrayList<>();
    /**
     * Request code used when opening the system app settings page.
     */
    private static final int REQUEST_SETTING = 1006;
    /**
     * Permission request code that onRequestPermissionsResult reacts to.
     */
    private static final int PERMISSION_PHOTO = 1007;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_face_manage;
    }


    @Override
    public void setUpView() {
        setLeftImage(R.mipmap.push_left_back);
        // Removes the base class's status bar view before ImmersionBar paints the status bar white
        // with dark-mode-aware icons.
        decorViewGroup.removeView(statusBarView);
        ImmersionBar.with(this).statusBarColor(R.color.white)
                .autoDarkModeEnable(true)
                .flymeOSStatusBarFontColor(R.color.black)//修改flyme OS状态栏字体颜色
                .init();
        commonTitle.setBackground(R.color.white);
        setCommonTitle(getResources().getString(R.string.al_face_manage), getResources().getColor(R.color.color_passenger_flow_tv), 18);
        commonTitle.setTitleMargin((int) BannerUtils.dp2px(20));
        notNotedRecyclerView = findViewById(R.id.recent_facial_appearances);
        notedRecyclerView = findViewById(R.id.annotated_face);
        ivEdit = findViewById(R.id.iv_edit);
        llEdit = findViewById(R.id.ll_edit);
        llSelectAll = findViewById(R.id.ll_select_all);
        tvCancel = findViewById(R.id.tv_cancel);
        rlDelete = findViewById(R.id.rl_delete);
        llViewAll = findViewById(R.id.ll_view_all);
        imageView = findViewById(R.id.imageView);
        tvAll = findViewById(R.id.tv_all);
        tvDelete = findViewById(R.id.tv_delete);
        llBottom = findViewById(R.id.ll_bottom);
        tvFaceCount = findViewById(R.id.tv_face_count);
        osl = findViewById(R.id.osl);
        // Read here so it is set before the recycler views are built; setUpListeners reads it
        // again.
        mDid = getIntent().getStringExtra("did");
        // Prepares the shared bitmap cache that bitmapLruCacheMemory writes face images into.
        BitmapLruCacheMemoryReuse.getInstance().init(this);
        initRecyclerView();
        initNotedRecyclerView();
    }

    @Override
    public void setUpListeners() {
        mDid = getIntent().getStringExtra("did");
        info = FList.getInstance().getDevice(mDid);
        isUnRegOnPause = false;
        // Without a device record or id it returns before creating the controller or wiring any
        // click listener, leaving the buttons without handlers.
        if (info == null || TextUtils.isEmpty(mDid))
            return;
        mController = new MallFaceManage(mRootView);
        mController.init();
        ivEdit.setOnClickListener(this);
        tvCancel.setOnClickListener(this);
        llViewAll.setOnClickListener(this);
        tvAll.setOnClickListener(this);
        tvDelete.setOnClickListener(this);
        // Shows the label as "0 of 10" until a real count is set.
        setFaceCount(0); //初始为0

    }

    /*
     * 人脸
     * */
    private void initRecyclerView() {
        // Recent unlabeled faces scroll horizontally in a single row.
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        notNotedRecyclerView.setLayoutManager(linearLayoutManager);
        notNotedAdapter = new FaceNotedRecycleViewAdapter(this, 1);
        notNotedRecyclerView.setAdapter(notNotedAdapter);
        notNotedAdapter.setOnItemClickListener(new FaceNotedRecycleViewAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // The tapped item comes from the adapter's notNotedList, so position must index
                // that list.
                RecentFaceInfo.FaceInfo betch = notNotedAdapter.notNotedList.get(position);
                if (betch != null) {
                    // imageData is Base64 text without line breaks; the decoded JPEG/PNG bytes and
                    // the feature go to the naming popup anchored on the labeled grid.
                    byte[] bitmapBytes = Base64.decode(betch.imageData.getBytes(), Base64.NO_WRAP); //解码
                    showAddFaceToWhiteListPopWindow(notedRecyclerView, bitmapBytes, betch.feature);
                }
            }
        });
        osl.setOnOverScrollReleaseListener(new OverScrollLayout.OnOverScrollReleaseListener() {
            @Override
            public void onRelease() {
                // Pulling the strip past its edge shows the loading dialog and asks the controller
                // to reload all recent faces.
                showCommonDialog();
                mController.getAlgoMallQueryAllRecentFace();
            }
        });
    }

    /*
     * 已标注的人脸
     * */
    private void initNotedRecyclerView() {
        // Labeled faces are laid out three per row.
        notedRecyclerView.setLayoutManager(new GridLayoutManager(mContext, 3, GridLayoutManager.VERTICAL, false));
        notedAdapter = new FaceNotedRecycleViewAdapter(this, 2);
        notedRecyclerView.setAdapter(notedAdapter);
        notedAdapter.setOnItemClickListener(new FaceNotedRecycleViewAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // The adapter shows one extra "add" cell after the last face, so position equal to
                // the list size is that cell; with 4 faces, positions 0–3 are faces and 4 is the
                // add cell.
                if (position == notedAdapter.notedList.size()) {//加号
                    // Compares notedFeatureList, not notedList, so the limit holds only while the
                    // two are kept in step.
                    if (notedFeatureList.size() == 10) { //最多只能添加10个
                        showToast(getResources().getString(R.string.al_face_note_all));
                        return;
                    }

                    // Popup offering either the in-app camera or the system gallery.
                    FaceManageAddPopupWindow dialog = new FaceManageAddPopupWindow(mContext, notedRecyclerView);
                    dialog.setCallback(new FaceManageAddPopupWindow.OnClickCallback() {
                        @Override
                        public void onTakePhoto() {
                            dialog.dismissPopupWindow();
                            Intent inputIntent = new Intent(FaceManageActivity.this, FaceInputPhotographActivity.class);
                            inputIntent.putExtra("did", mDid);
                            // The camera screen's result comes back as request 1000 with a
                            // "feature" string and a BigBinder under "bytes".
                            startActivityForResult(inputIntent, 1000);
                        }

                        @Override
                        public void onTakePic() {
                            dialog.dismissPopupWindow();
                            // The gallery opens only once storage permission is granted; a refusal
                            // does nothing further here.
                            PermissionUtils.checkStoragePermission(FaceManageActivity.this, new PermissionUtils.PermissionCallback() {
                                @Override
                                public void onResult(boolean isGranted) {
                                    if (isGranted) {
                                        gallery();
                                    }
                                }
                            });
                        }
                    });
                    dialog.show();
                    dialog.showBaseTitle(View.GONE);
                } else {
                    // In edit mode a tap only flips that face's selection for batch delete instead
                    // of opening details.
                    if (notedAdapter.isEdit) {
                        notedAdapter.notedList.get(position).isSelected = !notedAdapter.notedList.get(position).isSelected;
                        notedAdapter.notifyDataSetChanged();
                    } else {
                        //编辑
                        FaceManageActivity.this.position = position;
                        FaceWhiteInfo.FaceInfo faceInfo = notedAdapter.notedList.get(position);
                        Intent detailsIntent = new Intent(FaceManageActivity.this, FaceDetailsActivity.class);
                        detailsIntent.putExtra("did", mDid);
                        detailsIntent.putExtra("faceInfo", faceInfo);
                        // The current features and names travel with the face so the details
                        // screen works with the same labeled set.
                        detailsIntent.putStringArrayListExtra("notedFeatureList", notedFeatureList);
                        detailsIntent.putStringArrayListExtra("notedFeatureNameList", notedFeatureNameList);
                        startActivityForResult(detailsIntent, 1001);
                    }
                }
            }
        });
    }


    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_cancel:
                cancelEdit();
                break;
            case R.id.ll_view_all:
                //查看全部未标注的人脸
                Intent intent = new Intent(FaceManageActivity.this, FaceNotNotedActivity.class);
                intent.putExtra("did", mDid);
                intent.putStringArrayListExtra("notedFeatureList", notedFeatureList);
                intent.putStringArrayListExtra("notedFeatureNameList", notedFeatureNameList);
                startActivityForResult(intent, 1002);
                break;
            case R.id.tv_all:
                // With no labeled faces the button does nothing and isALL keeps its value.
                if (notedAdapter.notedList.size() < 1) {
                    break;
                }
                // Each press sets every face to the same state, all selected or none, whatever
                // individual selections were made before.
                isALL = !isALL;
                if (isALL) {
                    for (FaceWhiteInfo.FaceInfo item : notedAdapter.notedList) {
                        item.isSelected = true;
                    }
                } else {//取消全选
                    for (FaceWhiteInfo.FaceInfo item : notedAdapter.notedList) {
                        item.isSelected = false;
                    }
                }
                notedAdapter.notifyDataSetChanged();
                break;
            case R.id.iv_edit:
                isALL = false;
                // isEdit is toggled, not set; cancelEdit toggles it back, so the two must stay
                // paired for the grid and button bar to agree.
                notedAdapter.isEdit = !notedAdapter.isEdit;
                llEdit.setVisibility(View.GONE);
                llSelectAll.setVisibility(View.VISIBLE);
                rlDelete.setVisibility(View.VISIBLE);
                notedAdapter.notifyDataSetChanged();
                break;
            case R.id.tv_delete:
                delete();
                break;
        }
    }

    /**
     * Leaves edit mode, restores the edit button, hides select-all and delete, and clears every
     * selection so the next edit session starts empty.
     */
    public void cancelEdit() {
        notedAdapter.isEdit = !notedAdapter.isEdit;
        llEdit.setVisibility(View.VISIBLE);
        llSelectAll.setVisibility(View.GONE);
        rlDelete.setVisibility(View.GONE);
        if (notedAdapter.notedList.size() > 0) {
            for (FaceWhiteInfo.FaceInfo item : notedAdapter.notedList) {
                item.isSelected = false;
            }
        }
        notedAdapter.notifyDataSetChanged();
    }

    private void delete() {//删除
        // Cleared first so ids from an earlier delete attempt are not sent again.
        list.clear();
        for (FaceWhiteInfo.FaceInfo item : notedAdapter.notedList) {
            if (item.isSelected) {
                list.add(item.personID);
            }
        }
        // With nothing selected only a toast is shown; otherwise the ids are sent after the user
        // confirms.
        if (list.size() > 0) {
            CustomTipsDialog customTipsDialog = new CustomTipsDialog(this);
            customTipsDialog.setTitle(getResources().getString(R.string.al_face_delete));
            customTipsDialog.setContent(getResources().getString(R.string.al_face_delete_go));
            customTipsDialog.setShowCancel(true);
            customTipsDialog.setListener(new CustomTipsDialog.OnCustomDialogListener() {
                @Override
                public void onConfirm(CustomTipsDialog dialog) {
                    dialog.dismiss();
                    // The loading dialog stays up until the controller's response handling
                    // dismisses it.
                    showCommonDialog();
                    mController.putAlgoMallDeleteFaceFromWhiteList(list);
                }
            });
            customTipsDialog.show();
            customTipsDialog.setCancelColor(getResources().getColor(R.color.color_passenger_flow_tv));
        } else showToast(getResources().getString(R.string.al_face_no_deleteImg));
    }

    /**
     * Builds the naming popup for one face; mImageData is its encoded image and feature its
     * feature string, both passed unchanged to the controller on confirm.
     */
    protected void showAddFaceToWhiteListPopWindow(View locationView, final byte[] mImageData, String feature) {
        dialog = new RemarkFaceNamePopupWindow(this, locationView, notedFeatureList, notedFeatureNameList);
        dialog.setCallback(new RemarkFaceNamePopupWindow.OnClickCallback() {
            @Override
            public void onConfirm(String nameContent) {
                // Checks run in order: empty name, full list of 10, duplicate name; each failure
                // shows a toast and keeps the popup open for another try.
                if (TextUtils.isEmpty(nameContent)) {
                    showToast(getResources().getString(R.string.enter_face_name));
                    return;
                }
                if (notedFeatureList.size() == 10) { //最多只能添加10个
                    showToast(getResources().getString(R.string.al_face_note_all));
                    return;
                }
                if (notedFeatureNameList.contains(nameContent)) {
                    showToast(getResources().getString(R.string.al_face_sameName));
                    return;
                }
                dialog.dismissPopupWindow();
                showCommonDialog();
                putAlgoMallAddFaceToWhiteList(mImageData, feature, nameContent);
            }
        });
        dialog.show();
        dialog.showBaseTitle(View.GONE);
        // A zero-length or undecodable image leaves the popup without a preview, but the add
        // request can still proceed.
        Bitmap bitmap = Bytes2Bimap(mImageData);
        if (bitmap != null)
            dialog.setImage(bitmap);

    }

    /*
     * 增加人脸数据到白名单
     * */
    private void putAlgoMallAddFaceToWhiteList(final byte[] mImageData, String feature, String nameContent) {
        mController.putAlgoMallAddFaceToWhiteList(mImageData, feature, nameContent);

    }

    /**
     * Returns null for a zero-length array or for bytes BitmapFactory cannot decode; a null array
     * throws because of b.length.
     */
    public Bitmap Bytes2Bimap(byte[] b) {
        if (b.length != 0) {
            return BitmapFactory.decodeByteArray(b, 0, b.length);
        } else {
            return null;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request 1000 serves both the camera screen and FaceTakePicActivity started by findFaces;
        // the image bytes travel inside a BigBinder put in the extras.
        if (requestCode == 1000 && resultCode == Activity.RESULT_OK) { //拍照
            String feature = data.getStringExtra("feature");
            BigBinder binder = (BigBinder) data.getExtras().getBinder("bytes");
            if (binder != null) {
                byte[] imageData = binder.getBytes();
                // The popup opens only when both an image and a feature came back.
                if (imageData != null && imageData.length > 0 && !TextUtils.isEmpty(feature)) {
                    showAddFaceToWhiteListPopWindow(llBottom, imageData, feature);
                }
            }
        } else if (requestCode == REQUEST_GALLERY && resultCode == RESULT_OK) {//相册
            try {
                // The picked content Uri is turned into a file path so both BitmapFactory and
                // ExifInterface can read it.
                imagePath = FileUtils.getFileAbsolutePath(FaceManageActivity.this, data.getData());
                Bitmap bitmap = BitmapFactory.decodeFile(imagePath);
                if (bitmap == null) {
                    showToast(getResources().getString(R.string.operation_failed_try_again));
                    return;
                }
                ExifInterface exifInterface = new ExifInterface(imagePath);
                // EXIF orientation is mapped to degrees and the bitmap is turned upright before
                // detection.
                int degree = exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
                degree = BitmapUtils.getRotateDegreeFromOrientation(degree);
                bitmap = rotateBimap(degree, bitmap);
                if (bitmap == null) {
                    showToast(getResources().getString(R.string.operation_failed_try_again));
                    return;
                }
                // This loading dialog is dismissed in the detection callback.
                showCommonDialog();
                int height = bitmap.getHeight();
                int width = bitmap.getWidth();

                // Only one side is checked: if width is under 960 the image is scaled to width
                // 960, otherwise if height is under 1280 to height 1280; 720x1280 gets scale 1.333
                // and becomes 960x1707, while 1080x1000 gets scale 1.28 and becomes 1382x1280.
                if (width < 960) {
                    float scale = 960f / width;
                    bitmap = bitmapScale(bitmap, scale);
                } else if (height < 1280) {
                    float scale = 1280f / height;
                    bitmap = bitmapScale(bitmap, scale);
                }

                // Detection runs with the face area shown and no cropping; its callback continues
                // the flow.
                findFaces(true, false, bitmap);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (requestCode == 1002 && resultCode == Activity.RESULT_OK) {//查看全部未标注的人脸
            // When faces were labeled on the view-all screen only the recent faces are refetched;
            // otherwise paging resets to 0 and all recent faces are reloaded.
            boolean isEdit = data.getBooleanExtra("isEdit", false);
            showCommonDialog();
            if (isEdit) {//执行了标注操作 刷新最近人脸
                mController.getRecentFace();
            } else {//刷新全部最近人脸
                mController.pageNum = 0;
                mController.getAlgoMallQueryAllRecentFace();
            }
        } else if (requestCode == 1001 && resultCode == Activity.RESULT_OK) {//编辑
            showCommonDialog();
            FaceWhiteInfo.FaceInfo faceInfo = (FaceWhiteInfo.FaceInfo) data.getSerializableExtra("faceInfo");
            boolean isDelete = data.getBooleanExtra("isDelete", false);
            // A delete removes the remembered slot; an edit replaces it with the returned
            // FaceInfo; with neither, the grid is just redrawn.
            if (isDelete) {
                notedAdapter.notedList.remove(position);
            } else if (faceInfo != null) {
                notedAdapter.notedList.set(position, faceInfo);
            }
            notedAdapter.notifyDataSetChanged();

            // Both lists are rebuilt from notedList in one loop, keeping index i of each tied to
            // the same face.
            notedFeatureList.clear();
            notedFeatureNameList.clear();
            for (FaceWhiteInfo.FaceInfo item : notedAdapter.notedList) {
                notedFeatureList.add(item.feature);
                notedFeatureNameList.add(item.name);
            }
            setFaceCount(notedAdapter.notedList.size());
            //刷新全部最近人脸
            mController.pageNum = 0;
            mController.getAlgoMallQueryAllRecentFace();
        }
    }

    /**
     * Reads the whole stream in 1024-byte chunks; an IOException stops reading and whatever was
     * read is still used, and an empty result returns null.
     */
    public Bitmap getimage(InputStream is) {
        byte[] buffer = new byte[1024];
        int len = 0;
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        try {
            while ((len = is.read(buffer)) != -1) {
                bos.write(buffer, 0, len);
            }
            bos.flush();
        } catch (IOException e) {
        }
        if (bos.size() < 1) return null;
        byte[] bytes = bos.toByteArray();

        // 获取图片的大小
        BitmapFactory.Options options = new BitmapFactory.Options();
        // First decode reads only the dimensions, with no pixel memory allocated.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(bytes, 0, bytes.length, options);
        final int REQUIRED_SIZE = 960;
        int width_tmp = options.outWidth, height_tmp = options.outHeight;
        // Integer division against 1280 and 960; when the smaller quotient is at least 1, the
        // larger one becomes the sample size; 2000x4000 gives 2 and 3 so scale 3, and equal
        // quotients such as 1920x2560 (2 and 2) keep scale 1.
        height_tmp = height_tmp / 1280;
        width_tmp = width_tmp / REQUIRED_SIZE;
        int scale = 1;
        if (width_tmp < height_tmp && width_tmp >= 1) {//大最小边压缩
            scale = height_tmp;
        } else if (width_tmp > height_tmp && height_tmp >= 1) {//大最小边压缩
            scale = width_tmp;
        } else {//不压缩
            scale = 1;
        }

        // The second decode loads pixels subsampled by the chosen factor, and the result goes
        // through BitmapUtils.compressBitmap.
        options.inJustDecodeBounds = false;
        options.inSampleSize = scale;
        return BitmapUtils.compressBitmap(BitmapFactory.decodeByteArray(bytes, 0, bytes.length, options));
    }

    public Bitmap compressImage(Bitmap image) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        int options = 100;
        // 把压缩后的数据存放到baos中
        image.compress(Bitmap.CompressFormat.JPEG, options, baos);
        // The loop keeps re-encoding while the JPEG is over 1000 KB by integer division, lowering
        // quality by 10 on each pass.
        while (baos.toByteArray().length / 1024 > 1000) { // 循环判断如果压缩后图片是否大于1000kb,大于继续压缩
            baos.reset();// 重置baos即清空baos
            image.compress(Bitmap.CompressFormat.JPEG, options, baos);// 这里压缩options%，把压缩后的数据存放到baos中
            options -= 10;// 每次都减少10
        }
        ByteArrayInputStream isBm = new ByteArrayInputStream(baos.toByteArray());// 把压缩后的数据baos存放到ByteArrayInputStream中
        return BitmapFactory.decodeStream(isBm, null, null);// 把ByteArrayInputStream数据生成图片
    }

    protected void findFaces(boolean showFaceArea, boolean cropFace, Bitmap inputImage) {
        // Builds a detector over inputImage; the two flags choose whether the face area is shown
        // and whether the face is cropped.
        FaceDetectorHelp detectorHelp = new FaceDetectorHelp(5, this, inputImage);
        detectorHelp.setShowFaceArea(showFaceArea);
        detectorHelp.setCropFace(cropFace);
        detectorHelp.setOnFaceDetectorListener(new FaceDetectorHelp.OnFaceDetectorListener() {
            @Override
            public void onResult(Bitmap bitmap, int faceNum, FaceDetector.Face face) {
                dismissCommonDialog();
                // Fails when no face is found or the detector's confidence is below 0.51.
                if (faceNum < 1 || face == null) {
                    showToast(getResources().getString(R.string.al_face_recognized_fail));
                    return;
                }

                if (face.confidence() < 0.51) {
                    showToast(getResources().getString(R.string.al_face_recognized_fail));
                    return;
                }
                int newHeight = 400;
                // Scales the returned bitmap to 400 px high keeping aspect ratio; a 1280-high
                // image gets scale 0.3125.
                float scale = newHeight / Float.valueOf(bitmap.getHeight());
                Bitmap scaledBitmap = bitmapScale(bitmap, scale);
                byte[] compressBitmap = BitmapUtils.sizeCompress(scaledBitmap);

                if (compressBitmap != null && compressBitmap.length > 0) {
                    // The compressed bytes go to FaceTakePicActivity in a BigBinder under "bytes",
                    // and its result comes back as request 1000.
                    Intent intent = new Intent(FaceManageActivity.this, FaceTakePicActivity.class);
                    intent.putExtra("did", mDid);
                    BigBinder binder = new BigBinder(compressBitmap);
                    Bundle bundle = new Bundle();
                    bundle.putBinder("bytes", binder);
                    intent.putExtras(bundle);
                    startActivityForResult(intent, 1000);
                } else {
                    showToast(getResources().getString(R.string.operation_failed_try_again));
                }


            }
        });
        detectorHelp.startDetect();
    }

    /**
     * Scales both axes by the same factor with filtering; a new bitmap is returned and the input
     * is left as is.
     */
    public static Bitmap bitmapScale(Bitmap bitmap, float scale) {
        Matrix matrix = new Matrix();
        matrix.postScale(scale, scale);
        Bitmap newBM = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        return newBM;
    }

    /**
     * Rotates about the origin; createBitmap sizes the output to fit, so 90 or 270 degrees swaps
     * width and height.
     */
    protected Bitmap rotateBimap(float angle, Bitmap bitmap) {
        Matrix matrix = new Matrix();
        matrix.reset();
        matrix.setRotate(angle);
        Bitmap newBM = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        return newBM;
    }


    @Override
    protected String[] getActions() {
        // Broadcast action names this screen hands to the base activity.
        return new String[]{
                "com.welteren.gcd10000.GET_SET_CONFIG_BY_HTTP",
                "com.welteren.gcd10000.GET_DEVICES_STATE"};
    }

    /**
     * 动态权限结果回调
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == PERMISSION_PHOTO) {
            // Results are walked in order and the first denied permission ends the handling.
            for (int i = 0; i < grantResults.length; i++) {
                if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                    //判断是否已经拒绝过该权限
                    boolean isPrompt = ActivityCompat.shouldShowRequestPermissionRationale(this, permissions[i]);
                    Log.e("dev_", isPrompt + permissions[i]);

                    // When the system still allows a rationale nothing more is shown; otherwise
                    // the dialog points the user to app settings.
                    if (isPrompt) {
                        // 拒绝过，不再提示
                        return;
                    } else {
                        showPermissionTipsDialog();
                    }

                    return;
                }
                gallery();
            }
        }
    }

    private void showPermissionTipsDialog() {
        // The message joins the general permission text with the storage detail; the positive
        // button opens this app's settings page.
        new AlertDialog.Builder(this)
                .setTitle(getString(R.string.permission_title))
                .setMessage(getString(R.string.permission_content) + "\n1." + getString(R.string.permission_detail4))
                .setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .setPositiveButton(getString(R.string.push_setting), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        startAppSettings();
                    }
                })
                .show();

    }

    private void startAppSettings() {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        // A "package:" Uri with this app's name opens its own details page in system settings.
        intent.setData(Uri.parse("package:" + getPackageName()));
        startActivityForResult(intent, REQUEST_SETTING);
    }


    /**
     * 权限检查回调
     */
    public void gallery() {
        // Set before leaving for the picker and cleared again in onDestroy.
        MyApplication.isNotDisconnectAll = true;
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_PICK);
        intent.setType("image/*");
        startActivityForResult(Intent.createChooser(intent, getResources().getString(R.string.choose_album)), REQUEST_GALLERY);
        // Fades the picker in instead of the default slide.
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        MyApplication.isNotDisconnectAll = false;
    }

    /*
     * 人脸图片加入内存缓存中
     * */
    public void bitmapLruCacheMemory(String feature, String imageData) {
        // Empty data is skipped; otherwise the Base64 image is decoded and cached under its
        // feature string, and undecodable bytes are dropped.
        if (!TextUtils.isEmpty(imageData)) {
            byte[] bitmapBytes = Base64.decode(imageData.getBytes(), Base64.NO_WRAP); //解码
            Bitmap bitmap = Bytes2Bimap(bitmapBytes);
            if (bitmap != null) {
                BitmapLruCacheMemoryReuse.getInstance().putBitmapToLruCache(feature, bitmap);
            }
        }
    }

    //已标注人脸数量/总数
    public void setFaceCount(int count) {
        // Formats the label with the current count and the fixed maximum 10, the same limit the
        // add paths check.
        String text = String.format(getResources().getString(R.string.al_face_notedFace), count, 10);
        tvFaceCount.setText(text);
    }
}
