/*
 * Captures one face photo for the caller and hands it back as an activity result. The camera
 * preview sits in a circular layout; takePhoto crops a centred square from the picture and
 * findFaces checks it for a face, then scales and compresses it into imageData. Confirm either
 * returns those bytes at once (when isFaceDataBase is set) or sends them Base64-encoded to the
 * device mDid for a quality check, which must succeed before the bytes and the returned feature go
 * back. isIdentification and isTakePhoto block taps while work is pending, and cameraChanged
 * resets them after every failure or cancel.
 */
package com.velleno.p6slite.mall.activity.face;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.hardware.Camera;
import android.media.FaceDetector;
import android.os.Bundle;
import android.util.Base64;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.gyf.immersionbar.ImmersionBar;
import com.youth.banner.util.BannerUtils;
import com.velleno.p6slite.R;
import com.velleno.p6slite.activity.BaseActivity;
import com.velleno.p6slite.lib.cmd.callback.CmdSerialCallback;
import com.velleno.p6slite.mall.cmd.CmdAlgoCustom;
import com.velleno.p6slite.mall.face.CameraPreview;
import com.velleno.p6slite.mall.face.CircleCameraLayout;
import com.velleno.p6slite.mall.face.FaceDetectorHelp;
import com.velleno.p6slite.mall.face.Util;
import com.velleno.p6slite.mall.model.BigBinder;
import com.velleno.p6slite.mall.model.ImageQualityInspectInfo;
import com.velleno.p6slite.model.converter.ModelConverter;
import com.velleno.p6slite.model.xmlconfig.PutXMLString;
import com.velleno.p6slite.model.xmlconfig.RESPONSESTATUS;
import com.velleno.p6slite.utils.BitmapUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

public class FaceInputPhotographActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Only the camera permission is needed; the same array is used for the first check and for the
     * re-request from the denial dialog.
     */
    private String[] mPermissions = new String[]{Manifest.permission.CAMERA};

    /**
     * Set only in setUpView when the permission is already granted; a grant made through the
     * system dialog starts the camera from onRequestPermissionsResult instead.
     */
    private boolean hasPermissions;
    private static final int PERMISSION_REQUEST_CODE = 10;

    protected TextView tvTips,tvConfirm,tvCancel,tvTakePhotoTips;
    private LinearLayout llTakePhoto;
    private CameraPreview cameraPreview;
    private CircleCameraLayout rootLayout;

    private ImageView imageView,ivFlipLens;

    /**
     * Toggled between 1 and 0 by the flip button and passed to the orientation helper so the
     * captured picture is rotated for the lens in use.
     */
    public int cameraId = 1;

    private boolean resume = false;  //用来判断是不是首次进入该界面加载相机，首次不显示loading画面

    private String mDid = "";

    /**
     * Scaled copy of the detected face; besides the null check in findFaces it only keeps the last
     * scaled bitmap.
     */
    private Bitmap bitmap1;

    /**
     * Holds the raw JPEG from the camera, then the scaled, compressed face that confirm sends or
     * returns; cameraChanged sets it back to null.
     */
    private byte[] imageData;

    private RequestOptions options;

    protected boolean isIdentification = false; //当前是否正在识别

    /**
     * True from takePhoto until cameraChanged, so a second shutter tap cannot start another
     * capture while one is in progress.
     */
    private boolean isTakePhoto=false;

    /**
     * Read from the intent: picks a 300 instead of 400 pixel target height, shows the cancel
     * button and makes confirm return the bytes without the device quality check.
     */
    private boolean isFaceDataBase=false;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_face_input_photograph_setting;
    }

    @Override
    protected String[] getActions() {
        return new String[]{"com.welteren.gcd10000.GET_SET_CONFIG_BY_HTTP", "com.welteren.gcd10000.GET_DEVICES_STATE"};
    }

    @Override
    public void setUpView() {
        setLeftImage(R.mipmap.push_left_back);
        decorViewGroup.removeView(statusBarView);
        ImmersionBar.with(this)
                .statusBarColor(R.color.white)
                .autoDarkModeEnable(true)
                .flymeOSStatusBarFontColor(R.color.black)
                .init();
        commonTitle.setBackground(R.color.white);
        setCommonTitle(getResources().getString(R.string.al_face_takePhoto1), getResources().getColor(R.color.color_passenger_flow_tv), 18);
        commonTitle.setTitleMargin((int) BannerUtils.dp2px(20));
        findViewById(R.id.rl_take_photo).setOnClickListener(this);
        ivFlipLens = findViewById(R.id.iv_flip_lens);
        rootLayout = findViewById(R.id.rootLayout);
        imageView = findViewById(R.id.image);
        tvTips = findViewById(R.id.tv_tips);
        tvConfirm = findViewById(R.id.tv_confirm);
        tvCancel = findViewById(R.id.tv_cancel);
        llTakePhoto = findViewById(R.id.ll_take_photo);
        tvTakePhotoTips = findViewById(R.id.tv_take_photo_tips);

        ivFlipLens.setOnClickListener(this);
        tvConfirm.setOnClickListener(this);
        tvCancel.setOnClickListener(this);

        // If already granted, onResume starts the camera; otherwise the request result arrives in
        // onRequestPermissionsResult, which starts it.
        if (Util.checkPermissionAllGranted(this, mPermissions)) {
            hasPermissions = true;
        } else {
            ActivityCompat.requestPermissions(this, mPermissions, PERMISSION_REQUEST_CODE);
        }

        mDid = getIntent().getStringExtra("did");

        isFaceDataBase=getIntent().getBooleanExtra("isFaceDataBase",false);

        if(isFaceDataBase)
            tvConfirm.setText(getResources().getString(R.string.cctv_face_ai_09));


    }



    @Override
    protected void onResume() {
        super.onResume();
        if (hasPermissions) {
            startCamera();
            resume = true;
        }
    }

    /**
     * Releases any previous preview before making a new one, so only one CameraPreview holds the
     * camera at a time.
     */
    private void startCamera() {
        if(cameraPreview!=null)
            cameraPreview.releaseCamera();
        cameraPreview = new CameraPreview(this);
        rootLayout.removeAllViews();
        rootLayout.setCameraPreview(cameraPreview);
        // On the first onResume with the permission already granted, resume is still false and
        // startView is skipped; later resumes, and the start after a permission grant
        // (hasPermissions false), do call it.
        if (hasPermissions && !resume)
            return;
        rootLayout.startView();
    }

    /**
     * 显示提示语
     */
    protected void showTips(String text, int visible) {
        // The tip is visible exactly while work is running, so its visibility doubles as the busy
        // flag that onClick checks.
        isIdentification = visible == View.VISIBLE ;
        tvTips.setVisibility(visible);
        tvTips.setText(text);
    }


    /**
     * 缩放Bitmap
     */
    public static Bitmap bitmapScale(Bitmap bitmap, float scale) {
        // Scales width and height by the same factor, e.g. scale 0.5 turns a 800x800 bitmap into
        // 400x400.
        Matrix matrix = new Matrix();
        matrix.postScale(scale, scale); //长和宽放大缩小的比例
        Bitmap resizeBmp = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        return resizeBmp;
    }

    private void findFaces(boolean isShowFaceArea, boolean isCropFace, Bitmap bitmapToDetect) {
        FaceDetectorHelp faceHelp = new FaceDetectorHelp(5, this, bitmapToDetect);
        faceHelp.setShowFaceArea(isShowFaceArea);
        faceHelp.setCropFace(isCropFace);
        faceHelp.setOnFaceDetectorListener(new FaceDetectorHelp.OnFaceDetectorListener() {
            @Override
            public void onResult(Bitmap bitmap, int numberOfFaceDetected, FaceDetector.Face face) {
                // Fails when no face is found or the face confidence is under 0.51; the preview is
                // restarted so the user can try again.
                if (numberOfFaceDetected < 1 || face == null || (face.confidence() < 0.51)) {
                    showToast(getResources().getString(R.string.al_face_recognized_fail));
                    imageView.setVisibility(View.GONE);
                    cameraChanged();
                } else {
                    float num;
                    if(isFaceDataBase){
                        num=300f;
                    }else{
                        num=400f;
                    }
                    // Fits the height to the target, e.g. a 960-pixel-high crop with target 400
                    // gives scale 0.4167, so the result is 400 high.
                    float scale = num / bitmap.getHeight();
                    bitmap1 = FaceInputPhotographActivity.bitmapScale(bitmap, scale);
                    // imageData now holds the compressed scaled face, replacing the raw camera
                    // JPEG; the preview shows the unscaled bitmap, circle-cropped by options.
                    imageData = com.velleno.p6slite.utils.BitmapUtils.sizeCompress(bitmap1);
                    if (bitmap1 == null || imageData == null || imageData.length <= 0) {
                        showToast(getResources().getString(R.string.operation_failed_try_again));
                        imageView.setVisibility(View.GONE);
                        cameraChanged();
                    }   else {
                        imageView.setVisibility(View.VISIBLE);
                        Glide.with(FaceInputPhotographActivity.this).load(bitmap).apply(options).into(imageView);
                        setTvConfirmVisible();
                    }
                }
                // Runs on every outcome, which also clears isIdentification so the buttons respond
                // again.
                showTips("", View.GONE);
            }
        });
        faceHelp.startDetect();
    }

    /**
     * Switches to the review state: confirm (and cancel in database mode) shown, capture and flip
     * controls hidden.
     */
    private void setTvConfirmVisible(){
        tvConfirm.setVisibility(View.VISIBLE);
        if(isFaceDataBase)
            tvCancel.setVisibility(View.VISIBLE);
        ivFlipLens.setVisibility(View.INVISIBLE);
        llTakePhoto.setVisibility(View.GONE);
        tvTakePhotoTips.setVisibility(View.GONE);
    }

    /**
     * Restores the capture state; the opposite of setTvConfirmVisible.
     */
    protected void setTvConfirmGone(){
        imageView.setVisibility(View.GONE);
        tvConfirm.setVisibility(View.GONE);
        if(isFaceDataBase)
            tvCancel.setVisibility(View.GONE);
        ivFlipLens.setVisibility(View.VISIBLE);
        llTakePhoto.setVisibility(View.VISIBLE);
        tvTakePhotoTips.setVisibility(View.VISIBLE);
    }

    /**
     * Wraps the Base64 string in the inspection XML and sends it to the device mDid; the callbacks
     * below run through mCmdHandler, and each of them hides the tip and the dialog.
     */
    private void getAlgoMallPetIdentify(String str) {
        String xml = PutXMLString.putAlgoMallImageQualityInspect(str);
        CmdAlgoCustom cmdAlgoCustom = new CmdAlgoCustom(mCmdManager);
        cmdAlgoCustom.getAlgoMallImageQualityInspect(mDid, xml, new CmdSerialCallback(mCmdHandler) {
            @Override
            protected boolean onResult(String xml, Intent intent) {
                showTips("", View.GONE);
                dismissCommonDialog();
                ImageQualityInspectInfo inspectInfo = ModelConverter.convertXml(xml, ImageQualityInspectInfo.class);
                // Only an imageQuality of exactly 100 counts as success; a null inspectInfo from a
                // failed parse takes the failure path.
                if (inspectInfo != null && inspectInfo.imageQuality == 100) {
                    Intent data = new Intent();
                    BigBinder mBigBinder = new BigBinder(imageData);
                    Bundle mBundle = new Bundle();
                    // The caller reads the image from the "bytes" binder in the extras and the
                    // device result from "feature".
                    mBundle.putBinder("bytes", mBigBinder);
                    data.putExtras(mBundle);
                    data.putExtra("feature", inspectInfo.feature);
                    setResult(RESULT_OK, data);
                    finish();
                } else {
                    showToast(getResources().getString(R.string.operation_failed_try_again));
                    // On failure the view goes back to capture mode and the preview restarts with
                    // imageData cleared.
                    setTvConfirmGone();
                    cameraChanged();
                }
                return true;
            }

            @Override
            protected void onTimeOut() {
                showTips("", View.GONE);
                dismissCommonDialog();
                showToast(getResources().getString(R.string.operation_failed));
                setTvConfirmGone();
                cameraChanged();

                // The base class handling runs only after the screen has been reset for another
                // attempt.
                super.onTimeOut();
            }

            @Override
            protected boolean onResponseStatus(RESPONSESTATUS responsestatus, Intent intent) {
                showTips("", View.GONE);
                dismissCommonDialog();
                showToast(getResources().getString(R.string.operation_failed_try_again));
                setTvConfirmGone();
                cameraChanged();
                // Reset first, then the status is passed on to the base class.
                return super.onResponseStatus(responsestatus, intent);
            }

        });
    }

    //	byte[] 转换为Bitmap
    public Bitmap Bytes2Bimap(byte[] b) {
        // An empty array gives null instead of attempting a decode.
        if (b.length != 0) {
            return BitmapFactory.decodeByteArray(b, 0, b.length);
        }
        return null;
    }


    @Override
    public void setUpListeners() {
        // 圆形
        options = RequestOptions.circleCropTransform();
    }


    @Override
    public void onClick(View v) {
        // Every button needs the preview, so nothing works until startCamera has created it.
        if (cameraPreview == null)
            return;

        switch (v.getId()) {
            case R.id.rl_take_photo :   //拍照
                if(isIdentification || isTakePhoto)
                    return;
                // The dialog opened here is dismissed inside the picture callback in takePhoto.
                showCommonDialog();
                showTips(getResources().getString(R.string.al_face_recognize), View.VISIBLE);
                takePhoto();
                break;
            case R.id.iv_flip_lens:
                // Flipping is ignored while busy or when the device has only one camera.
                if (isIdentification || Camera.getNumberOfCameras() == 1)
                    return;
                if (cameraPreview == null)
                    return;
                // The current camera is closed before cameraId changes and the preview is started
                // again.
                cameraPreview.closeCamera();
                if (1 == cameraId)
                    cameraId = 0;
                else
                    cameraId = 1;
                cameraPreview.startCamera();

                break;
            case R.id.tv_confirm:
                if(isIdentification)
                    return;
                // Database mode returns the already compressed bytes with no feature extra and no
                // device call.
                if(isFaceDataBase){
                    Intent data = new Intent();
                    BigBinder mBigBinder = new BigBinder(imageData);
                    Bundle mBundle = new Bundle();
                    mBundle.putBinder("bytes", mBigBinder);
                    data.putExtras(mBundle);
                    setResult(RESULT_OK, data);
                    finish();
                }else{
                    showTips(getResources().getString(R.string.al_face_storage), View.VISIBLE);
                    byte[] byteArray = imageData;
                    // NO_WRAP keeps the Base64 text on one line with no newline characters inside
                    // the XML.
                    byte [] encode = Base64.encode(byteArray,Base64.NO_WRAP);
                    String str2=new String(encode);
                    getAlgoMallPetIdentify(str2);
                }
                break;
            case R.id.tv_cancel:
                // Cancel is only shown in database mode; it drops the reviewed photo and restarts
                // the preview.
                setTvConfirmGone();
                cameraChanged();
                break;
        }
    }



    /**
     * Only the JPEG callback is given to takePicture; the callback stops the preview so the frame
     * stays frozen while detection runs.
     */
    private void takePhoto() {
        isTakePhoto=true;
        imageView.setVisibility(View.GONE);
        cameraPreview.mCamera.takePicture(null, null, null, (data, camera) -> {
            imageData = data;
            cameraPreview.mCamera.stopPreview();
            dismissCommonDialog();
            // Decodes at reduced size, then rotates for the lens in cameraId before cropping.
            Bitmap bitmap = getimage(data);
            Bitmap rotateBitmap = com.velleno.p6slite.mall.face.BitmapUtils.setTakePicktrueOrientation(cameraId, bitmap);
            if (rotateBitmap != null) {
                int h, w, y, x;
                // Crop side is min(half the height, full width). Example: a rotated 1080x1920
                // picture gives min(960, 1080) = 960.
                h = rotateBitmap.getHeight() / 2;   //可选区域高度
                w = rotateBitmap.getWidth(); //可选区域的宽度
                int temp = Math.min(h, w);
                h = w = temp;

                Bitmap cutBitmap = Bitmap.createBitmap(h, w, Bitmap.Config.RGB_565);
                Canvas canvas = new Canvas(cutBitmap);
                // Centres the square: for 1080x1920 with side 960, y = (1920-960)/2 = 480 and x =
                // (1080-960)/2 = 60, so the source rect is (60,480)-(1020,1440).
                y = (rotateBitmap.getHeight() - h) / 2;  //此处进行居中显示
                x = (rotateBitmap.getWidth() - w) / 2;
                canvas.drawBitmap(rotateBitmap, new Rect(x, y, x + h, y + w),
                        new Rect(0, 0, h, w), new Paint());
                canvas.save();
                // The square crop is searched for a face with the face area shown and no cropping
                // by the helper.
                findFaces(true, false, cutBitmap);

            } else {
                // Reached when the rotate helper returns null; resets the preview and the busy
                // flags as findFaces does on failure.
                Toast.makeText(FaceInputPhotographActivity.this, getResources().getString(R.string.tips_snapshot_failed), Toast.LENGTH_SHORT).show();
                imageView.setVisibility(View.GONE);
                cameraChanged();
                showTips("", View.GONE);
            }
        });

    }


    /**
     * Called after every failed step and on cancel: restarts the frozen preview, clears imageData
     * and allows a new capture.
     */
    public void cameraChanged() {
        //	进行刷新
        cameraPreview.mCamera.startPreview();
        imageData = null;
        isTakePhoto=false;
    }

    /**
     * The first decode only reads bounds, so no pixels are allocated before the sample size is
     * chosen.
     */
    public Bitmap getimage(byte[] srcByte) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        // 加载位图时获取原图大小
        BitmapFactory.decodeByteArray(srcByte, 0, srcByte.length, options);
        options.inJustDecodeBounds = false;
        int w = options.outWidth;
        int h = options.outHeight;
        // Halves are taken with integer division before widening to float, e.g. width 4000 gives
        // ww 2000.
        float hh = options.outHeight / 2;
        float ww = options.outWidth / 2;
        //缩放比。由于是固定比例缩放，只用高或者宽其中一个数据进行计算即可
        int be = 1;//be=1表示不缩放
        // Landscape: 4000x3000 gives be = 4000/2000 = 2, so the picture decodes at 2000x1500. A
        // square picture matches neither branch and keeps be = 1.
        if (w > h && w > ww) {//如果宽度大的话根据宽度固定大小缩放
            be = (int) (options.outWidth / ww);
        } else if (w < h && h > hh) {//如果高度高的话根据高度固定大小缩放
            be = (int) (options.outHeight / hh);
        }
        // Keeps the sample size at least 1, since inSampleSize below 1 means no scaling anyway.
        if (be <= 0)
            be = 1;
        options.inSampleSize = be;//设置缩放比例
        //重新读入图片，注意此时已经把options.inJustDecodeBounds 设回false了
        Bitmap image1 = BitmapFactory.decodeByteArray(srcByte, 0, srcByte.length, options);
        return compressImage(image1);//压缩好比例大小后再进行质量压缩
    }


    /**
     * Re-encodes as JPEG until the output is at most 1000 KB; the first loop pass recompresses at
     * 100 and each later pass 10 lower, e.g. 100, 90, 80.
     */
    public Bitmap compressImage(Bitmap image) {
        //质量压缩
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        int options = 100;
        image.compress(Bitmap.CompressFormat.JPEG, options, baos);//质量压缩方法，这里100表示不压缩，把压缩后的数据存放到baos中
        while (baos.toByteArray().length / 1024 > 1000) {    //循环判断如果压缩后图片是否大于1000kb,大于继续压缩
            baos.reset();//重置baos即清空baos
            image.compress(Bitmap.CompressFormat.JPEG, options, baos);//这里压缩options%，把压缩后的数据存放到baos中
            options -= 10;//每次都减少10
        }
        ByteArrayInputStream isBm = new ByteArrayInputStream(baos.toByteArray());//把压缩后的数据baos存放到ByteArrayInputStream中
        // The returned bitmap is decoded from the compressed bytes, so it carries the JPEG loss
        // but keeps the same pixel size.
        Bitmap bitmap = BitmapFactory.decodeStream(isBm, null, null);//把ByteArrayInputStream数据生成图片
        return bitmap;
    }

    @Override
    protected void onDestroy() {
        // Frees the camera and the layout's own resources when the screen closes.
        super.onDestroy();
        if (cameraPreview != null)
            cameraPreview.releaseCamera();
        if (rootLayout != null)
            rootLayout.release();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == PERMISSION_REQUEST_CODE) {
            for (int i = 0; i < grantResults.length; i++) {
                if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setMessage(getResources().getString(R.string.permission_camera_content))
                            .setTitle(getResources().getString(R.string.tips))
                            .setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    ActivityCompat.requestPermissions(FaceInputPhotographActivity.this, mPermissions, PERMISSION_REQUEST_CODE);
                                }
                            }).setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            finish();
                        }
                    });
                    AlertDialog dialog = builder.create();
                    dialog.show();
                    // Returns after the first denial so only one dialog is shown and the camera is
                    // not started.
                    return;
                }
            }
            startCamera();
        }
    }

}
