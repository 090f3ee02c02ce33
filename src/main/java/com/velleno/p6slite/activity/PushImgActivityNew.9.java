package com.velleno.p6slite.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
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
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.Nullable;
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
import com.velleno.p6slite.activity.lowpower.control.LowPowerRootActivity;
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
 * Loads push pictures into the background view and list rows, and turns camera or gallery photos
 * into small JPEG files.
 */
public class PushImgActivityNew extends LowPowerRootActivity implements View.OnClickListener, P2POfflineListener {

    public ImageView iv_background;// 背景图

    public EditText et_search;

    public LinearLayout ll_select;

    private ImageView iv_select_search;

    private ImageView iv_search_ai_by_image;

    public boolean isSearch = false;//是搜素还是全部

    public boolean isAiSearch = false;

    public boolean isMultiDid = false;

    public boolean isOpenAi;

    private String[] mPermissions;

    private Uri tempUri; // 临时拍照文件 URI
    /**
     * takePhoto replaces tempUri and tempFile each time, using a new timestamped file.
     */
    private File tempFile; // 临时拍照文件

    private File processedFile; // 处理后的文件

    private CustomDialogFullScreen fullScreenImageDialog;

    private AiSelectPopupWindow aiSelectPopupWindow;

    private RelativeLayout rlMonitorContent;


    /**
     * Loads facePictureUrl, with spareFacePictureUrl as fallback. A null viewHolder targets
     * iv_background and records into bean.backgroundPictureUrl; otherwise it targets the row's
     * ivSnap and bean.addFacePictureUrl.
     */
    private void loadUrl(PushBean bean, PushObsAdapter.ItemViewHolder viewHolder, String facePictureUrl, String spareFacePictureUrl) {
        if (viewHolder != null) {
            viewHolder.zoomLayout.setVisibility(View.VISIBLE);
        }
        RequestOptions options = new RequestOptions()
                .diskCacheStrategy(DiskCacheStrategy.ALL) // 缓存原始图片和变换后的图片
                .skipMemoryCache(false);
        Drawable drawable;
        // Reuse what the target already shows as the placeholder and error image so it does not
        // flash blank. A row with no image yet uses R.drawable.zhanwei.
        if (viewHolder != null) {
            if (viewHolder.ivSnap.getDrawable() != null) {
                drawable = viewHolder.ivSnap.getDrawable();
            } else {
                drawable = getResources().getDrawable(R.drawable.zhanwei);
            }
        } else {
            drawable = iv_background.getDrawable();
        }
        if (drawable != null) {
            options.placeholder(drawable); // 加载中的占位图
            options.error(drawable); // 加载失败时的图片
        }
        //都是链接的情况
        if (!TextUtils.isEmpty(facePictureUrl) && !TextUtils.isEmpty(spareFacePictureUrl)) {
            if (viewHolder == null) {
                // If an earlier load already fell back to the spare URL, keep it; otherwise record
                // the primary URL as the one expected to show.
                if (!bean.backgroundPictureUrl.equals(spareFacePictureUrl)) {
                    bean.backgroundPictureUrl = facePictureUrl;
                }
            } else {
                if (!bean.addFacePictureUrl.equals(spareFacePictureUrl)) {
                    bean.addFacePictureUrl = facePictureUrl;
                }
            }
            // The error() request starts only when the primary load fails, so the spare URL is
            // tried once as a fallback. Its own listener sets the zoom layout and the AI button
            // for that outcome.
            Glide.with(mContext)
                    .asBitmap()
                    .load(facePictureUrl)
                    .error(Glide.with(mContext)
                            .asBitmap()
                            .load(spareFacePictureUrl)
                            .apply(options)
                            .listener(new RequestListener<Bitmap>() {
                                @Override
                                public boolean onLoadFailed(@Nullable GlideException
                                                                    e, Object model, Target<Bitmap> target, boolean isFirstResource) {
                                    if (viewHolder != null) {
                                        viewHolder.zoomLayout.setVisibility(View.GONE);
                                    }
                                    if (viewHolder == null) {
                                        // The AI search button is touched only when isOpenAi or
                                        // isMultiDid is set and ObsServerApi.messageAi is 1.
                                        if ((isOpenAi || isMultiDid) && ObsServerApi.messageAi == 1) {
                                            iv_search_ai_by_image.setVisibility(View.GONE);
                                        }
                                    }
                                    // Returning false lets Glide still put the error drawable into
                                    // the target.
                                    return false;
                                }

                                @Override
                                public boolean onResourceReady(Bitmap bitmap, Object model,
                                                               Target<Bitmap> target, DataSource dataSource, boolean isFirstResource) {
                                    if (viewHolder != null) {
                                        viewHolder.zoomLayout.setVisibility(View.VISIBLE);
                                    }
                                    if (viewHolder == null) {
                                        if ((isOpenAi || isMultiDid) && ObsServerApi.messageAi == 1) {
                                            //如果有AI 查找 或者已开通 并且绑定了设备 显示 按钮
                                            iv_search_ai_by_image.setVisibility(View.VISIBLE);
                                        }
                                    }
                                    return false;
                                }
                            }))
                    .apply(options)
                    .listener(new RequestListener<Bitmap>() {
                        @Override
                        public boolean onLoadFailed(@Nullable GlideException e, Object model,
                                                    Target<Bitmap> target, boolean isFirstResource) {
                            // The primary failed and the fallback is about to run, so the bean now
                            // records the spare URL.
                            if (viewHolder == null) {
                                bean.backgroundPictureUrl = spareFacePictureUrl;
                            } else {
                                bean.addFacePictureUrl = spareFacePictureUrl;
                            }
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(Bitmap bitmap, Object model,
                                                       Target<Bitmap> target, DataSource dataSource, boolean isFirstResource) {
                            if (viewHolder != null) {
                                viewHolder.zoomLayout.setVisibility(View.VISIBLE);
                            }
                            if (viewHolder == null) {
                                if ((isOpenAi || isMultiDid) && ObsServerApi.messageAi == 1) {
                                    //如果有AI 查找 或者已开通 并且绑定了设备 显示 按钮
                                    iv_search_ai_by_image.setVisibility(View.VISIBLE);
                                }
                            }
                            return false;
                        }
                    })
                    .into(viewHolder == null ? iv_background : viewHolder.ivSnap);


        } else {
            // At most one URL is non-empty here, and the primary is preferred. The bean field is
            // set even when both are empty; in that case nothing is loaded.
            String url = TextUtils.isEmpty(facePictureUrl) ? spareFacePictureUrl : facePictureUrl;
            if (viewHolder == null) {
                bean.backgroundPictureUrl = url;
            } else {
                bean.addFacePictureUrl = url;
            }
            if (!TextUtils.isEmpty(url)) {
                Glide.with(mContext).asBitmap().load(url).apply(options)
                        .listener(new RequestListener<Bitmap>() {
                            @Override
                            public boolean onLoadFailed(@Nullable GlideException
                                                                e, Object model, Target<Bitmap> target, boolean isFirstResource) {
                                if (viewHolder != null) {
                                    viewHolder.zoomLayout.setVisibility(View.GONE);
                                }
                                if (viewHolder == null) {
                                    if ((isOpenAi || isMultiDid) && ObsServerApi.messageAi == 1) {
                                        iv_search_ai_by_image.setVisibility(View.GONE);
                                    }
                                }
                                return false;
                            }

                            @Override
                            public boolean onResourceReady(Bitmap bitmap, Object model,
                                                           Target<Bitmap> target, DataSource dataSource, boolean isFirstResource) {
                                if (viewHolder != null) {
                                    viewHolder.zoomLayout.setVisibility(View.VISIBLE);
                                }
                                if (viewHolder == null) {
                                    if ((isOpenAi || isMultiDid) && ObsServerApi.messageAi == 1) {
                                        //如果有AI 查找 或者已开通 并且绑定了设备 显示 按钮
                                        iv_search_ai_by_image.setVisibility(View.VISIBLE);
                                    }
                                }
                                return false;
                            }
                        })
                        .into(viewHolder == null ? iv_background : viewHolder.ivSnap);
            }

        }

    }

    public void saveBitmap(Bitmap bitmap, PushBean bean, String file) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                ByteArrayOutputStream stream = null;
                try {
                    // Bitmap非空检查
                    if (bitmap == null || bitmap.isRecycled()) {
                        return;
                    }
                    stream = new ByteArrayOutputStream();
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream);
                    byte[] byteArray = stream.toByteArray();
                    String path = getExternalFilesDir(null).getAbsolutePath()
                            + "/p6slite/alarm/";
                    IOUtils.byte2File(FileOperation.createFileByDir(path + bean.did, file), byteArray);
                } catch (Exception e) {
                    Log.e("ImageLoading", "保存图片失败", e);
                } finally {
                    if (stream != null) {
                        try {
                            stream.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }).start();
    }

    /**
     * Only the first source that holds a link is loaded, in this order: gif, picture, spare
     * picture, face, spare face. The "http" check already covers "https". If no argument holds a
     * link, nothing is loaded and the view keeps its current image.
     */
    public void loadImageView2(PushBean bean, PushObsAdapter.ItemViewHolder viewHolder,
                               String pictureUrl, String sparePictureUrl, String facePictureUrl, String spareFacePictureUrl) {

        if (!TextUtils.isEmpty(bean.gifUrl) && (bean.gifUrl.contains("http") || bean.gifUrl.contains("https"))) {
            loadGifUrl(bean, viewHolder, bean.gifUrl);
        } else if (!TextUtils.isEmpty(pictureUrl) && (pictureUrl.contains("http") || pictureUrl.contains("https"))) {
            loadUrl(bean, viewHolder, pictureUrl, sparePictureUrl);
        } else if (!TextUtils.isEmpty(sparePictureUrl) && (sparePictureUrl.contains("http") || sparePictureUrl.contains("https"))) {
            // Passing "" as the primary sends loadUrl down its single-URL branch with the spare
            // URL.
            loadUrl(bean, viewHolder, "", sparePictureUrl);
        } else if (!TextUtils.isEmpty(facePictureUrl) && (facePictureUrl.contains("http") || facePictureUrl.contains("https"))) {
            loadUrl(bean, viewHolder, facePictureUrl, spareFacePictureUrl);
        } else if (!TextUtils.isEmpty(spareFacePictureUrl) && (spareFacePictureUrl.contains("http") || spareFacePictureUrl.contains("https"))) {
            loadUrl(bean, viewHolder, "", spareFacePictureUrl);
        }
    }

    //拍照识别
    public void takePhoto() {
        // 创建拍照临时文件
        tempFile = new File(getExternalCacheDir(), "temp_" + System.currentTimeMillis() + ".jpg");

        // 获取文件 URI（注意 FileProvider 必须配置）
        tempUri = FileProvider.getUriForFile(
                this,
                getPackageName() + ".fileProvider",
                tempFile
        );

        // 创建拍照 Intent
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // The camera app writes the full-size image to tempFile through this URI. The authority
        // built above must match the provider declared for the app.
        takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, tempUri); // 设置临时拍照文件 URI
        // 1001 must match the request code checked when the camera result comes back.
        startActivityForResult(takePictureIntent, 1001); // 1001 为拍照请求码
    }

    public void pickFromGallery() {
        MyApplication.isNotDisconnectAll = true;
        Intent pickPhotoIntent = new Intent(
                Intent.ACTION_PICK,
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI
        );
        // 1002 must match the request code checked when the picked image comes back.
        startActivityForResult(pickPhotoIntent, 1002); // 1002 为选择图片请求码
    }


    private String getRealPathFromUri(Uri uri) {
        String filePath = null;
        String[] projection = {MediaStore.Images.Media.DATA};
        Cursor cursor = getContentResolver().query(uri, projection, null, null, null);
        // Returns null when the query gives no cursor or no row. The DATA value itself may also be
        // null.
        if (cursor != null && cursor.moveToFirst()) {
            int columnIndex = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            filePath = cursor.getString(columnIndex);
            cursor.close();
        }
        return filePath;
    }

    /**
     * Returns a JPEG in the external cache dir that is sampled toward 1080x1920, turned upright
     * from EXIF, and compressed toward 120KB.
     */
    private File processImage(String sourcePath) {
        Bitmap bitmap = null;
        try {
            // 1. 读取图片的 EXIF 信息，获取旋转角度
            ExifInterface exif = new ExifInterface(sourcePath);
            int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            int rotation = 0;
            // Flipped, transposed, normal and missing orientations all leave rotation at 0.
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    rotation = 90;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    rotation = 180;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    rotation = 270;
                    break;
            }

            // 2. 使用 BitmapFactory 解码图片，缩小到 1080x1920
            BitmapFactory.Options options = new BitmapFactory.Options();
            // This bounds-only pass reads width and height without allocating pixels.
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(sourcePath, options);
            int imageWidth = options.outWidth;
            int imageHeight = options.outHeight;

            // 计算缩放比例
            int maxWidth = 1080;
            int maxHeight = 1920;
            int sampleSize = 1;
            if (imageWidth > maxWidth || imageHeight > maxHeight) {
                // The larger ratio is truncated to an int. For example, 4000x3000 gives max(3.70,
                // 1.56) = 3, and the decoder rounds that down to a power of two, so it samples by
                // 2 to 2000x1500. The result can still be larger than 1080x1920.
                sampleSize = (int) Math.max((float) imageWidth / maxWidth, (float) imageHeight / maxHeight);
            }

            // 3. 读取图片并根据计算的缩放比例进行解码
            options.inJustDecodeBounds = false;
            options.inSampleSize = sampleSize; // 使用缩放比例
            bitmap = BitmapFactory.decodeFile(sourcePath, options);

            // 4. 根据需要进行旋转
            if (rotation != 0 && bitmap != null && !bitmap.isRecycled()) {
                Matrix matrix = new Matrix();
                matrix.postRotate(rotation);
                Bitmap rotatedBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
                // 释放原始bitmap资源
                if (bitmap != rotatedBitmap) {
                    bitmap.recycle();
                    bitmap = rotatedBitmap;
                }
            }

            // 5. 压缩图片以控制大小
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            int quality = 100;
            if (bitmap != null && !bitmap.isRecycled()) {
                bitmap.compress(Bitmap.CompressFormat.JPEG, quality, baos);

                // 逐步降低压缩质量以减少文件大小
                while (baos.toByteArray().length > 120 * 1024 && quality > 10) { // 120KB大小限制
                    baos.reset();  // 重置输出流
                    quality -= 10; // 降低质量
                    bitmap.compress(Bitmap.CompressFormat.JPEG, quality, baos); // 重新压缩
                }
            }

            // 保存处理后的图片
            File outputFile = new File(getExternalCacheDir(), "upload_" + System.currentTimeMillis() + ".jpg");
            FileOutputStream fos = new FileOutputStream(outputFile);
            fos.write(baos.toByteArray());
            fos.close();

            return outputFile;

        } catch (Exception e) {
            e.printStackTrace();
            // Any failure returns the untouched source file, so the caller may get a file that is
            // unrotated and over 120KB.
            return new File(sourcePath); // 如果处理失败，返回原文件
        } finally {
            // 释放Bitmap资源
            if (bitmap != null && !bitmap.isRecycled()) {
                // This also runs on success; by then the bytes are already in the file.
                bitmap.recycle();
            }
        }
    }

    public void showFullScreenImageDialog() {
        // The dialog is built once and reused; only the image and the close listener are set again
        // on each show.
        if (fullScreenImageDialog == null) {
            fullScreenImageDialog = new CustomDialogFullScreen(mContext, R.style.CommonDialogStyle, R.layout.dialog_fullscreen_image);
            fullScreenImageDialog.setCanceledOnTouchOutside(true);
            fullScreenImageDialog.setCancelable(true);
        }

        fullScreenImageDialog.show();
        // 加载图片
        ImageView imageView = fullScreenImageDialog.findViewById(R.id.iv_fullscreen_image);
        // Without an existing processedFile, the view keeps whatever image it showed before.
        if (imageView != null && processedFile != null && processedFile.exists()) {
            Glide.with(mContext).load(processedFile).into(imageView);
        }
        fullScreenImageDialog.findViewById(R.id.iv_full_image_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fullScreenImageDialog.dismiss();
            }
        });
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // After super, pages that handle their own callbacks stop here.
        if (shouldHandlePageCallbacksIndependently()) return;
        // 10 is the request code used with mPermissions. Any result other than 0
        // (PERMISSION_GRANTED) shows the dialog and stops. OK asks again with the same code, so
        // this repeats until everything is granted or the user cancels, and cancelling leaves
        // setCanJumpMain(true).
        if (requestCode == 10) {
            setCanJumpMain(true);
            for (int result : grantResults) {
                if (result != 0) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setMessage(getResources().getString(R.string.permission_camera_content))
                            .setTitle(getResources().getString(R.string.tips))
                            .setPositiveButton(getResources().getString(R.string.ok),
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            setCanJumpMain(false);
                                            ActivityCompat.requestPermissions(PushImgActivityNew.this,
                                                    mPermissions,
                                                    10);
                                        }
                                    })
                            .setNegativeButton(getResources().getString(R.string.cancel),
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                        }
                                    });
                    builder.create().show();
                    return;
                }
            }
            // An empty grantResults skips the loop and also reaches takePhoto.
            setCanJumpMain(false);
            takePhoto();
        }
    }

    private void showAiSelectPopup(View anchorView) {
        // The popup is created once with the first anchorView; later anchors are not applied.
        if (aiSelectPopupWindow == null) {
            aiSelectPopupWindow = new AiSelectPopupWindow(this, anchorView);
            aiSelectPopupWindow.setCallback(new AiSelectPopupWindow.OnSelectCallback() {
                @Override
                public void onCloudAiSelected() {
                    // The two search modes exclude each other. Each choice sets its own flag,
                    // clears the other, and hides the other mode's UI before showing its own.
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
