/*
 * Helps a screen obtain a face photo. A bottom dialog offers the camera or the gallery, the camera
 * path checks permissions and writes a fixed temporary file, and a chosen image can then be
 * cropped with uCrop into a new timestamped file. The singleton keeps the camera file's URI and
 * the latest crop URI between these steps, because each result returns through the Activity's
 * onActivityResult. saveFace later removes the camera file and returns the crop's path.
 */
package com.velleno.p6slite.utils;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.yalantis.ucrop.UCrop;
import com.yalantis.ucrop.UCropActivity;
import com.velleno.p6slite.R;
import com.velleno.p6slite.dialog.BottomDialogEdgeToEdge;

import java.io.File;
import java.io.IOException;
import java.util.List;

/**
 * 文件获取工具
 */
public class FaceUtils {

    private static FaceUtils instant;
    /**
     * Request codes passed to startActivityForResult and requestPermissions so the Activity can
     * tell which result arrived.
     */
    public static final int REQUEST_CAMERA_PREMISSION = 161;
    public static final int REQUEST_ADD_FACE = 162;
    public static final int REQUEST_GALLERY = 163;
    public static final int REQUEST_FACE_LOG = 164;
    public static final int REQUEST_CAMERA = 170;

    private Uri cameraUri;
    /**
     * Destination of the latest crop, set by startUCrop; saveFace returns its path and deleteFile
     * clears it.
     */
    private Uri cropUri;

    //单例获取
    public static FaceUtils getInstant() {
        if (instant == null) {
            synchronized (FaceUtils.class) {
                if (instant == null) {
                    instant = new FaceUtils();
                }
            }
        }
        return instant;
    }

    /**
     * 打开相机，进行拍照
     */
    public void useCamera(Activity mContext) {
        // The camera always writes to the same face.jpg, so an earlier capture is deleted and the
        // folder created before the empty file is made.
        File outputImage = new File(mContext.getExternalFilesDir(null).getAbsolutePath() + "/p6slite/" + "face", "face.jpg");
        

        try {
            if (outputImage.exists()) {
                outputImage.delete();
            }
            if (!outputImage.getParentFile().exists()){
                outputImage.getParentFile().mkdirs();
            }
            outputImage.createNewFile();
        } catch (IOException e) {
            // Creation failures are only printed; the camera is still launched with this path.
            e.printStackTrace();
        }
        Uri imageUri;

        // The camera app gets a content URI from the FileProvider whose authority is the package
        // name plus .fileProvider, while the app keeps the plain file URI for its own reading.
        imageUri = FileProvider.getUriForFile(mContext, mContext.getPackageName() + ".fileProvider", outputImage);
        cameraUri = Uri.fromFile(outputImage);
        //启动相机
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
        intent.putExtra("orientation", 0);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        PackageManager pm = mContext.getPackageManager();
        List<ResolveInfo> apps = pm.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
        // Read and write access is granted to every activity that can handle the capture intent,
        // so whichever camera the user picks can write the file.
        for (ResolveInfo app : apps) {
            mContext.grantUriPermission(app.activityInfo.packageName, imageUri, Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }
        mContext.startActivityForResult(intent, REQUEST_CAMERA);
    }

    /**
     * 打开裁剪页面
     */
    public void startUCrop(@NonNull Uri source, Activity mContext) {
        // Each crop goes to a new file named by the current time in milliseconds, so earlier crops
        // stay on disk.
        File outputImage = new File(mContext.getExternalFilesDir(null).getAbsolutePath() + "/p6slite/" + "face", System.currentTimeMillis() + ".jpg");
        try {
            if (outputImage.exists()) {
                outputImage.delete();
            }
            if (!outputImage.getParentFile().exists()) {
                outputImage.getParentFile().mkdirs();
            }
            outputImage.createNewFile();
        } catch (IOException e) {
            e.printStackTrace();
        }
        Uri destinationUri = Uri.fromFile(outputImage);
        cropUri = destinationUri;
        UCrop.Options options = new UCrop.Options();
        UCrop uCrop = UCrop.of(source, destinationUri);
        // Starts with a square ratio; the free-style crop enabled below lets the user resize the
        // frame.
        uCrop.withAspectRatio(1, 1);
        options.setAllowedGestures(UCropActivity.NONE, UCropActivity.NONE, UCropActivity.ALL);
        options.setToolbarTitle(mContext.getResources().getString(R.string.face_tailoring));
        options.setCropGridStrokeWidth(2);
        options.setMaxScaleMultiplier(3.0f);
        options.setHideBottomControls(true); //是否隐藏底部菜单
        options.setShowCropGrid(true); //是否显示裁剪网格
        options.setFreeStyleCropEnabled(true); //是否显示可移动的裁剪区域
        options.setShowCropFrame(true); //是否显示裁剪框
        options.setToolbarWidgetColor(mContext.getResources().getColor(R.color.white));
        options.setDimmedLayerColor(Color.parseColor("#AA000000"));
        options.setToolbarColor(mContext.getResources().getColor(R.color.toolbar_view_landscape_bg));
        options.setStatusBarColor(mContext.getResources().getColor(R.color.toolbar_view_landscape_bg));
        options.setCropGridColor(mContext.getResources().getColor(R.color.white));
        options.setCropFrameColor(mContext.getResources().getColor(R.color.white));
        uCrop.withOptions(options);
        // The crop result returns to the Activity under uCrop's own request code, not the ones
        // above.
        uCrop.start(mContext);
    }

    /**
     * 打开相册
     */
    public void gallery(Activity mContext) {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_PICK);
        intent.setType("image/*");
        // Wrapped in a chooser so the user picks the gallery app; the result arrives with
        // REQUEST_GALLERY.
        mContext.startActivityForResult(Intent.createChooser(intent, mContext.getResources().getString(R.string.choose_album)), REQUEST_GALLERY);
        mContext.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    public Uri getCameraUri(){
        // Returns null until useCamera has run.
        if (cameraUri != null) {
            return cameraUri;
        }
        return null;
    }

    /**
     * 录像/拍照底部弹窗
     */
    public void showBottomDialog(Activity mContext) {
        // On API level 35 and above a full bottom style is used; the -1 and -2 below are
        // match-parent width and wrap-content height.
        final Dialog bottomDialog = new Dialog(mContext, Build.VERSION.SDK_INT >= 35 ? R.style.dialog_bottom_full : R.style.DialogTheme);
        View contentView = View.inflate(mContext, R.layout.dialog_custom_layout, null);
        bottomDialog.setContentView(contentView);
        Window dialogWindow = bottomDialog.getWindow();
        dialogWindow.setGravity(Gravity.BOTTOM);
        dialogWindow.setWindowAnimations(R.style.main_menu_animStyle);
        dialogWindow.setLayout(-1, -2);
        bottomDialog.show();
        BottomDialogEdgeToEdge.apply(bottomDialog, contentView, true);
        TextView tvTakePhoto = bottomDialog.findViewById(R.id.tv_take_photo);
        tvTakePhoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Take photo goes through the permission check rather than straight to the camera.
                checkPremission(mContext);
                bottomDialog.dismiss();
            }
        });

        TextView tvTake = bottomDialog.findViewById(R.id.tv_take_pic);
        tvTake.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gallery(mContext);
                bottomDialog.dismiss();
            }
        });

        TextView tvCancel = bottomDialog.findViewById(R.id.tv_cancel);
        tvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bottomDialog.dismiss();
            }
        });
    }

    /**
     * 检查权限，无则申请
     */
    public void checkPremission(Activity mContext){
        // Camera and storage-write permission must both be granted before the camera opens.
        String[] premissions = new String[]{
                Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE
        };

        boolean isGranted = true;
        for (int i = 0; i < premissions.length; i++) {
            if (ContextCompat.checkSelfPermission(mContext, premissions[i]) != PackageManager.PERMISSION_GRANTED) {
                isGranted = false;
                break;
            }
        }

        if (isGranted) {
            useCamera(mContext);
        } else {

            // When the system says a rationale should be shown for both permissions, the method
            // returns without requesting or opening anything; otherwise both are requested and the
            // answer comes back with REQUEST_CAMERA_PREMISSION.
            if (ActivityCompat.shouldShowRequestPermissionRationale(mContext, Manifest.permission.CAMERA)
                    && ActivityCompat.shouldShowRequestPermissionRationale(mContext, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                return;
            }
            ActivityCompat.requestPermissions(mContext, new String[]{
                    Manifest.permission.CAMERA,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE
            }, REQUEST_CAMERA_PREMISSION);
        }
    }

    /**
     * Removes the fixed camera file and returns the crop file's encoded path, or null when no crop
     * is recorded; the crop file itself is kept.
     */
    public String saveFace(@NonNull Activity mContext){
        File outputImage = new File(mContext.getExternalFilesDir(null).getAbsolutePath() + "/p6slite/" + "face", "face.jpg");
        if (outputImage.exists()) {
            outputImage.delete();
        }
        if (cropUri == null) {
            return null;
        }
        String path = cropUri.getEncodedPath();
        return path;
    }

    public void deleteFile(){
        // Only forgets the crop URI so the next saveFace returns null; no file is deleted.
        cropUri = null;
    }
}
