package com.velleno.p6slite.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.media.ExifInterface;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.core.app.ActivityCompat;
import androidx.core.content.FileProvider;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.welteren.gcd10000.core.P2PInterface.P2POfflineListener;
import com.velleno.p6slite.MyApplication;
import com.velleno.p6slite.R;
import com.velleno.p6slite.adapter.push.PushObsAdapter;
import com.velleno.p6slite.model.PushBean;
import com.velleno.p6slite.popupwindow.AiSelectPopupWindow;
import com.velleno.p6slite.utils.FileOperation;
import com.velleno.p6slite.utils.IOUtils;
import com.velleno.p6slite.utils.ObsServerApi;
import com.velleno.p6slite.view.CustomDialogFullScreen;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Push-image screen that loads alarm snapshots with fallback URLs, saves them, captures or picks a
 * photo, and offers the AI search popup. Also listens for P2P offline events.
 */
public class PushImgActivityNewest extends PushImgActivityNew implements View.OnClickListener, P2POfflineListener {

    private ImageView iv_select_search,
            iv_search_ai_by_image;

    private boolean isCloudReportSource = false;
    private RelativeLayout rlMonitorContent;

    private Uri tempUri;
    private File tempFile;
    private File processedFile; // 处理后的文件

    private CustomDialogFullScreen fullScreenImageDialog;
    private String[] mPermissions;// 已缓存的申请权限列表

    private AiSelectPopupWindow aiSelectPopupWindow;


    private void loadUrl(PushBean bean, PushObsAdapter.ItemViewHolder viewHolder, String facePictureUrl, String spareFacePictureUrl) {
        if (viewHolder != null) {
            viewHolder.zoomLayout.setVisibility(View.GONE);
        }

        RequestOptions requestOptions = new RequestOptions()
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .skipMemoryCache(false);
        // The current image becomes the placeholder and error drawable, so a reload does not flash
        // back to a blank view. For the background view this can be null, and then neither is set.
        Drawable zhanweiDrawable;
        if (viewHolder != null) {
            if (viewHolder.ivSnap.getDrawable() != null) {
                zhanweiDrawable = viewHolder.ivSnap.getDrawable();
            } else {
                zhanweiDrawable = getResources().getDrawable(R.drawable.zhanwei);
            }
        } else {
            zhanweiDrawable = iv_background.getDrawable();
        }
        if (zhanweiDrawable != null) {
            requestOptions.placeholder(zhanweiDrawable);
            requestOptions.error(zhanweiDrawable);
        }

        // Both URLs present: Glide tries the primary and falls back to the spare through error().
        // The listener on the primary records the spare on the bean when the primary fails.
        if (!TextUtils.isEmpty(facePictureUrl) && !TextUtils.isEmpty(spareFacePictureUrl)) {
            if (viewHolder == null) {
                // Once an earlier failure has stored the spare URL on the bean, it is kept rather
                // than reset to the primary. The same holds for the item branch below.
                if (!bean.backgroundPictureUrl.equals(spareFacePictureUrl)) {
                    bean.backgroundPictureUrl = facePictureUrl;
                }
            } else {
                if (!bean.addFacePictureUrl.equals(spareFacePictureUrl)) {
                    bean.addFacePictureUrl = facePictureUrl;
                }
            }
            Glide.with(mContext)
                    .asBitmap()
                    .load(facePictureUrl)
                    .error(Glide.with(mContext)
                            .asBitmap()
                            .load(spareFacePictureUrl)
                            .apply(requestOptions)
                            .listener(new RequestListener<Bitmap>() {
                                @Override
                                public boolean onLoadFailed(GlideException e, Object model, Target<Bitmap> target, boolean isFirstResource) {
                                    if (viewHolder != null) {
                                        viewHolder.zoomLayout.setVisibility(View.GONE);
                                    }

                                    // The search-by-image icon belongs only to the background view
                                    // (no viewHolder), and only when AI or multi-device mode is on
                                    // and messageAi is 1. A failed load hides it.
                                    if (viewHolder == null && (isOpenAi || isMultiDid) && ObsServerApi.messageAi == 1) {
                                        iv_search_ai_by_image.setVisibility(View.GONE);
                                    }
                                    // Returning false lets Glide go on to apply the error drawable
                                    // or the bitmap to the target itself.
                                    return false;
                                }

                                @Override
                                public boolean onResourceReady(Bitmap resource, Object model, Target<Bitmap> target,
                                                               DataSource dataSource, boolean isFirstResource) {
                                    if (viewHolder != null) {
                                        viewHolder.zoomLayout.setVisibility(View.GONE);
                                    }

                                    // A successful load shows the icon, except for cloud-report
                                    // sources, which never show it.
                                    if (viewHolder == null && !isCloudReportSource && (isOpenAi || isMultiDid) && ObsServerApi.messageAi == 1) {
                                        iv_search_ai_by_image.setVisibility(View.VISIBLE);
                                    }
                                    return false;
                                }
                            }))
                    .apply(requestOptions)
                    .listener(new RequestListener<Bitmap>() {
                        @Override
                        public boolean onLoadFailed(GlideException e, Object model, Target<Bitmap> target, boolean isFirstResource) {
                            if (viewHolder == null) {
                                bean.backgroundPictureUrl = spareFacePictureUrl;
                            } else {
                                bean.addFacePictureUrl = spareFacePictureUrl;
                            }
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(Bitmap resource, Object model, Target<Bitmap> target, DataSource dataSource, boolean isFirstResource) {
                            if (viewHolder != null) {
                                viewHolder.zoomLayout.setVisibility(View.GONE);
                            }

                            if (viewHolder == null && !isCloudReportSource && (isOpenAi || isMultiDid) && ObsServerApi.messageAi == 1) {
                                iv_search_ai_by_image.setVisibility(View.VISIBLE);
                            }
                            return false;
                        }
                    })
                    .into(viewHolder == null ? iv_background : viewHolder.ivSnap);
        } else {
            // Zero or one URL present: the spare is used when the primary is empty, and whatever
            // results is stored on the bean, even if empty.
            if (TextUtils.isEmpty(facePictureUrl)) {
                facePictureUrl = spareFacePictureUrl;
            }
            if (viewHolder == null) {
                bean.backgroundPictureUrl = facePictureUrl;
            } else {
                bean.addFacePictureUrl = facePictureUrl;
            }
            // With both URLs empty nothing is requested, and the view keeps its previous image.
            if (!TextUtils.isEmpty(facePictureUrl)) {
                Glide.with(mContext)
                        .asBitmap()
                        .load(facePictureUrl)
                        .apply(requestOptions)
                        .listener(new RequestListener<Bitmap>() {
                            @Override
                            public boolean onLoadFailed(GlideException e, Object model, Target<Bitmap> target, boolean isFirstResource) {
                                if (viewHolder != null) {
                                    viewHolder.zoomLayout.setVisibility(View.GONE);
                                }
                                if (viewHolder == null && (isOpenAi || isMultiDid) && ObsServerApi.messageAi == 1) {
                                    iv_search_ai_by_image.setVisibility(View.GONE);
                                }
                                return false;
                            }

                            @Override
                            public boolean onResourceReady(Bitmap resource, Object model, Target<Bitmap> target,
                                                           DataSource dataSource, boolean isFirstResource) {
                                if (viewHolder != null) {
                                    viewHolder.zoomLayout.setVisibility(View.GONE);
                                }

                                if (viewHolder == null && !isCloudReportSource && (isOpenAi || isMultiDid) && ObsServerApi.messageAi == 1) {
                                    iv_search_ai_by_image.setVisibility(View.VISIBLE);
                                }
                                return false;
                            }
                        })
                        .into(viewHolder == null ? iv_background : viewHolder.ivSnap);
            }
        }
    }

    @Override
    public void saveBitmap(final Bitmap bitmap, final PushBean bean, final String picName) {
        // Encoding and writing run off the UI thread. A recycled or null bitmap is skipped.
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (bitmap == null || bitmap.isRecycled()) {
                    return;
                }
                File file;
                ByteArrayOutputStream os = null;
                try {
                    os = new ByteArrayOutputStream();
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 100, os);

                    byte[] bytes = os.toByteArray();
                    // The file lands at <external files dir>/p6slite/alarm/<did>/<picName>. If
                    // external storage is unavailable, the resulting exception is only logged.
                    String path = getExternalFilesDir(null).getAbsolutePath() + "/" + "p6slite" + "/" + "alarm" + "/";

                    file = FileOperation.createFileByDir(path + bean.did, picName);
                    IOUtils.byte2File(file,bytes); // 增加写入文件
                } catch (Exception e) {
                    Log.e("ImageLoading", "保存图片失败", e);
                } finally {
                    try {
                        if (os != null) {
                            os.close();
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }).start();
    }

    @Override
    public void loadImageView2(PushBean bean, PushObsAdapter.ItemViewHolder viewHolder, String pictureUrl, String sparePictureUrl, String facePictureUrl, String spareFacePictureUrl) {
        // Sources are tried in a fixed order: GIF, picture, spare picture, face picture, spare
        // face picture. The first value that contains "http" anywhere wins.
        if (!TextUtils.isEmpty(bean.gifUrl) && (bean.gifUrl.contains("http") || bean.gifUrl.contains("https"))) {
            loadGifUrl(bean, viewHolder, bean.gifUrl);
            return;
        }
        if (!TextUtils.isEmpty(pictureUrl) && (pictureUrl.contains("http") || pictureUrl.contains("https"))) {
            loadUrl(bean, viewHolder, pictureUrl, sparePictureUrl);
            return;
        }
        if (!TextUtils.isEmpty(sparePictureUrl) && (sparePictureUrl.contains("http") || sparePictureUrl.contains("https"))) {
            // An empty primary sends loadUrl down its single-URL path, which then uses the spare.
            loadUrl(bean, viewHolder, "", sparePictureUrl);
            return;
        }
        if (!TextUtils.isEmpty(facePictureUrl) && (facePictureUrl.contains("http") || facePictureUrl.contains("https"))) {
            loadUrl(bean, viewHolder, facePictureUrl, spareFacePictureUrl);
            return;
        }
        if (!TextUtils.isEmpty(spareFacePictureUrl) && (spareFacePictureUrl.contains("http") || spareFacePictureUrl.contains("https"))) {
            loadUrl(bean, viewHolder, "", spareFacePictureUrl);
        }
    }

    /**
     * 从相机拍照
     */
    @Override
    public void takePhoto() {
        // The file and URI are kept in fields so the result for request 1001 can find the camera
        // output. The timestamp keeps each name distinct.
        tempFile = new File(getExternalCacheDir(), "temp_" + System.currentTimeMillis() + ".jpg");
        // The authority must match the FileProvider declared for this package, or getUriForFile
        // throws.
        tempUri = FileProvider.getUriForFile(this, this.getPackageName() + ".fileProvider", tempFile);
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, tempUri);
        startActivityForResult(intent, 1001);
    }

    /**
     * 从相册选择
     */
    @Override
    public void pickFromGallery() {
        // Set before leaving for the gallery; the result arrives under request code 1002.
        MyApplication.isNotDisconnectAll = true;
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        startActivityForResult(intent, 1002);
    }

    /**
     * 通过Uri获取文件路径
     * @return 文件路径，查询不到时返回null
     */
    private String getRealPathFromUri(Uri uri) {
        String[] projection = {MediaStore.Images.Media.DATA};
        Cursor cursor = getContentResolver().query(uri, projection, null, null, null);
        // Returns null when the provider gives no cursor or no rows.
        if (cursor != null && cursor.moveToFirst()) {
            int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            String path = cursor.getString(column_index);
            cursor.close();
            return path;
        }
        return null;
    }


    /**
     * 图片处理，旋转、缩放、压缩
     * @return 处理后的文件，出错时返回原文件
     */
    private File processImage(String filePath) {
        Bitmap bitmap = null;
        try {
            // 读取图片旋转信息
            ExifInterface exif = new ExifInterface(filePath);
            int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            int rotationAngle = 0;
            // Only the plain 90/180/270 orientations rotate. Mirrored and other values are decoded
            // unrotated.
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    rotationAngle = 90;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    rotationAngle = 180;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    rotationAngle = 270;
                    break;
            }

            // 加载并缩放图片（大图缩放到合理尺寸）
            BitmapFactory.Options options = new BitmapFactory.Options();
            // The first decode reads only the dimensions, without allocating pixels. An
            // undecodable file leaves outWidth at -1, so inSampleSize stays 1 and the real decode
            // returns null.
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(filePath, options);

            int width = options.outWidth;
            int height = options.outHeight;
            int inSampleSize = 1;

            // 限制图片最大尺寸（避免处理超大图导致OOM）
            if (width > 1080 || height > 1920) {
                // Example: 4000x3000 gives max(3.70, 1.56), truncated to 3. BitmapFactory rounds
                // that down to a power of two, 2, and decodes at 2000x1500. A 1920x1080 landscape
                // gives 1.78, truncated to 1, so it is not reduced.
                inSampleSize = (int) Math.max((float) width / 1080, (float) height / 1920);
            }
            options.inJustDecodeBounds = false;
            options.inSampleSize = inSampleSize;
            bitmap = BitmapFactory.decodeFile(filePath, options);

            // 旋转图片
            if (rotationAngle != 0 && bitmap != null && !bitmap.isRecycled()) {
                Matrix matrix = new Matrix();
                matrix.postRotate(rotationAngle);
                Bitmap rotatedBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
                // createBitmap may return the same instance. It is recycled only when a new one
                // was made.
                if (bitmap != rotatedBitmap) {
                    bitmap.recycle();
                }
                bitmap = rotatedBitmap;
            }

            // 压缩图片（循环压缩至120KB以内，质量最低到10）
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            int quality = 100;
            if (bitmap != null && !bitmap.isRecycled()) {
                bitmap.compress(Bitmap.CompressFormat.JPEG, quality, baos);
                // Quality drops 100, 90, ... 10, so there are at most ten encodes. At quality 10
                // the output is kept even if it is still over 120 KB.
                while (baos.toByteArray().length > 120 * 1024 && quality > 10) {
                    baos.reset();
                    quality -= 10;
                    bitmap.compress(Bitmap.CompressFormat.JPEG, quality, baos);
                }
            }

            // 创建压缩后的缓存文件
            File processedFile = new File(getExternalCacheDir(), "upload_" + System.currentTimeMillis() + ".jpg");
            FileOutputStream fos = new FileOutputStream(processedFile);
            fos.write(baos.toByteArray());
            fos.close();

            // 回收Bitmap资源
            if (bitmap != null && !bitmap.isRecycled()) {
                bitmap.recycle();
                bitmap = null;
            }

            return processedFile;

        } catch (Exception e) {
            e.printStackTrace();
            // 出错时返回原文件
            return new File(filePath);
        } finally {
            // Covers exceptions thrown after decoding, so the bitmap is still released.
            if (bitmap != null && !bitmap.isRecycled()) {
                bitmap.recycle();
            }
        }
    }


    /**
     * 展示图片全屏弹窗
     */
    @Override
    public void showFullScreenImageDialog() {
        // The dialog is created once and reused. Each show re-binds the image and replaces the
        // close listener.
        if (fullScreenImageDialog == null) {
            fullScreenImageDialog = new CustomDialogFullScreen(mContext, R.style.CommonDialogStyle, R.layout.dialog_fullscreen_image);
            fullScreenImageDialog.setCanceledOnTouchOutside(true);
            fullScreenImageDialog.setCancelable(true);
        }
        fullScreenImageDialog.show();
        ImageView ivFull = fullScreenImageDialog.findViewById(R.id.iv_fullscreen_image);
        // The image is loaded only when the processedFile field points at an existing file.
        // Otherwise the dialog shows whatever it last held.
        if (ivFull != null && processedFile != null && processedFile.exists()) {
            Glide.with(mContext).load(processedFile).into(ivFull);
        }
        fullScreenImageDialog.findViewById(R.id.iv_full_image_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fullScreenImageDialog.dismiss();
            }
        });
    }


    /**
     * 权限申请回调
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case 10:
                setCanJumpMain(true);
                // An empty grantResults, for example a cancelled request, skips the loop and goes
                // straight to takePhoto.
                for(int result : grantResults) {
                    if(result != PackageManager.PERMISSION_GRANTED) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(this);
                        builder.setMessage(getResources().getString(R.string.permission_camera_content)).setTitle(getResources().getString(R.string.tips))
                                .setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        setCanJumpMain(false);
                                        ActivityCompat.requestPermissions(PushImgActivityNewest.this, mPermissions,
                                                10);
                                    }
                                })
                                .setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                });
                        builder.create().show();
                        // Stops at the first denied permission so only one dialog appears.
                        // Choosing OK asks again with the cached list under the same code 10.
                        return;
                    }
                }
                setCanJumpMain(false);
                takePhoto();
                break;
        }
    }

    /**
     * 显示AI搜索弹窗
     */
    private void showAiSelectPopup(View anchor) {
        // The popup is built once with the first anchor; later anchors are ignored.
        if (aiSelectPopupWindow == null) {
            aiSelectPopupWindow = new AiSelectPopupWindow(this, anchor);
            aiSelectPopupWindow.setCallback(new AiSelectPopupWindow.OnSelectCallback() {
                @Override
                public void onCloudAiSelected() {
                    // The two modes are exclusive: each choice sets its own flag and clears the
                    // other before swapping the visible search UI.
                    isAiSearch = true;
                    isSearch = false;
                    dismissSearch();
                    showAiSearch();
                    rlMonitorContent.setVisibility(View.VISIBLE);
                }

                @Override
                public void onNameOrPlateSelected() {
                    isSearch = true;
                    isAiSearch = false;
                    disMissAiSearch();
                    showSearch();
                    ll_select.setVisibility(View.VISIBLE);
                    iv_select_search.setVisibility(View.GONE);
                    et_search.setHint(getString(R.string.hint_please_input));
                }
            });
        }
        aiSelectPopupWindow.show();
    }

}
