/*
 * Creates, edits or deletes one face record for a person, then returns RESULT_OK (-1) and finishes
 * when the server call succeeds. The launching intent supplies pid, faceId, isEdit, an optional
 * preview url and, in edit mode, a serialized PersonInfo that fills the form. A face image comes
 * from the in-app camera screen or from the gallery. Gallery images are rotated by their EXIF
 * data, enlarged if small and checked by a face detector before they are kept. The listeners write
 * name, idCard, sex, cardType, imageData and pictureUrl, and addFace, updateFace and deleteFace
 * read them when sending to FaceApi.
 */
package com.velleno.p6slite.cctv.activity;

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
import android.media.FaceDetector;
import android.net.Uri;
import android.provider.MediaStore;
import android.provider.Settings;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.github.mikephil.charting.utils.FileUtils;
import com.gyf.immersionbar.ImmersionBar;
import com.velleno.p6slite.MyApplication;
import com.velleno.p6slite.R;
import com.velleno.p6slite.activity.BaseActivity;
import com.velleno.p6slite.adapter.select.SelectBean;
import com.velleno.p6slite.http.EasyCallBack;
import com.velleno.p6slite.http.manager.FaceApi;
import com.velleno.p6slite.mall.activity.face.FaceInputPhotographActivity;
import com.velleno.p6slite.mall.face.FaceDetectorHelp;
import com.velleno.p6slite.mall.model.BigBinder;
import com.velleno.p6slite.model.PersonInfo;
import com.velleno.p6slite.popupwindow.FaceManageAddPopupWindow;
import com.velleno.p6slite.popupwindow.SelectNewPopupWindow;
import com.velleno.p6slite.utils.BitmapUtils;
import com.velleno.p6slite.utils.PermissionUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class CCTVAddFaceActivity extends BaseActivity {
    /**
     * Sent unchanged to every FaceApi call; addFace also compares it with pid to decide whether a
     * parent id is sent.
     */
    private String faceId;
    private RelativeLayout rlAddFace;
    /**
     * Parent id from the intent; updateFace sends it as is, while addFace sends it only when it is
     * non-empty and differs from faceId.
     */
    private String pid = "";
    private String url = "";
    private EditText etName;
    private TextView tvSave;
    /**
     * Chooses between the modify/delete row (true) and the single save button (false).
     */
    private boolean isEdit;
    private LinearLayout llModify;
    private TextView tvSex;
    private TextView tvCardType;
    private EditText etIdCard;
    private String[] sexArr;
    private String[] cardArr;
    /**
     * name and idCard hold the trimmed text of their edit boxes, kept current by TextWatchers; sex
     * and cardType stay -1 until set from PersonInfo or picked, and otherwise index sexArr and
     * cardArr.
     */
    private String name = "";
    private String idCard = "";
    private int sex = -1;
    private int cardType = -1;
    public static final int REQUEST_GALLERY = 163;
    private ImageView ivFaceBg;
    private ImageView ivFaceDelete;
    private RelativeLayout rlFaceBg;
    /**
     * JPEG bytes of the chosen face; when non-null at submit time it replaces pictureUrl with a
     * base64 data URI; the delete icon sets it back to null.
     */
    private String imagePath;
    private byte[] imageData;
    private RequestOptions options;
    /**
     * Either the existing remote picture from PersonInfo or, just before a submit, the data URI
     * built from imageData; empty means no picture is sent.
     */
    private String pictureUrl = "";
    private PersonInfo personInfo;
    private static final int PERMISSION_PHOTO = 1007;
    private static final int REQUEST_SETTING = 1006;
    @Override
    protected int getLayoutId() {
        return R.layout.activity_add_face;
    }

    @Override
    public void setUpView() {
        // Removes the base status bar view and lets ImmersionBar colour the real status bar white
        // with dark icons, matching the white title.
        setLeftImage(R.mipmap.push_left_back);
        decorViewGroup.removeView(statusBarView);
        ImmersionBar.with(this).statusBarColor(R.color.white).autoDarkModeEnable(true).flymeOSStatusBarFontColor(R.color.black).init();
        commonTitle.setBackground(R.color.white);
        setCommonTitle(getResources().getString(R.string.add_face_image), getResources().getColor(R.color.color_passenger_flow_tv), 18);
        rlAddFace = findViewById(R.id.rl_add_face);
        rlFaceBg = findViewById(R.id.rl_face_bg);
        ivFaceBg = findViewById(R.id.iv_face_bg);
        ivFaceDelete = findViewById(R.id.iv_face_delete);
    }

    @Override
    public void setUpListeners() {
        // Any of these string extras may be null; isEdit defaults to false when absent.
        pid = getIntent().getStringExtra("pid");
        faceId = getIntent().getStringExtra("faceId");
        isEdit = getIntent().getBooleanExtra("isEdit", false);
        url = getIntent().getStringExtra("url");
        // Shared by every Glide load so all previews are centre-cropped the same way.
        options = new RequestOptions().centerCrop();
        etName = findViewById(R.id.et_name);
        llModify = findViewById(R.id.ll_modify);
        tvSave = findViewById(R.id.tv_save);
        tvSex = findViewById(R.id.tv_sex);
        tvCardType = findViewById(R.id.tv_card_type);
        etIdCard = findViewById(R.id.et_idCard);
        // Index 0 is male and 1 is female, matching setView, which shows male only for sex 0.
        sexArr = new String[]{getResources().getString(R.string.face_set_male), getResources().getString(R.string.face_set_female)};
        // Positions 0, 1 and 2 match the cardType values decoded in the switch in setView.
        cardArr = new String[]{getResources().getString(R.string.cctv_id_card), getResources().getString(R.string.cctv_face_ai_12), getResources().getString(R.string.other)};
        if (isEdit) {
            llModify.setVisibility(View.VISIBLE);
            tvSave.setVisibility(View.GONE);
            setView();
        } else {
            llModify.setVisibility(View.GONE);
            tvSave.setVisibility(View.VISIBLE);
        }

        rlAddFace.setOnClickListener(v -> {
            showAddDialog();
        });
        // Clears both picture sources so neither the captured bytes nor the old remote URL is
        // submitted.
        ivFaceDelete.setOnClickListener(v -> {
            rlFaceBg.setVisibility(View.GONE);
            imageData = null;
            pictureUrl = "";
        });
        etName.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
            @Override
            public void afterTextChanged(Editable s) {
                name = s.toString().trim();
            }
        });
        etIdCard.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
            @Override
            public void afterTextChanged(Editable s) {
                idCard = s.toString().trim();
            }
        });
        // Save needs a non-empty name; the progress dialog shown here is dismissed by the failure
        // callback, and on success the activity finishes.
        tvSave.setOnClickListener(v -> {
            if (TextUtils.isEmpty(name)) {
                showToast(getResources().getString(R.string.face_set_enterName));
                return;
            }
            showCommonDialog();
            addFace();
        });
        // Unlike save, modify gives no message for an empty name and just does nothing.
        findViewById(R.id.tv_modify).setOnClickListener(v -> {
            if (TextUtils.isEmpty(name)) {
                return;
            }
            showCommonDialog();
            updateFace();
        });
        findViewById(R.id.tv_delete).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // personInfo is only set by setView in edit mode; without it delete does nothing,
                // and its numeric type is sent as a string menu type.
                if (personInfo == null) {
                    return;
                }
                deleteFace(personInfo.id, "" + personInfo.type);
            }
        });
        findViewById(R.id.ll_sex).setOnClickListener(v -> {
            // The preselected row comes from personInfo, or row 0 without it, not from a choice
            // made earlier on this screen.
            showSelectDialog(sexArr, personInfo == null ? 0 : personInfo.sex, sex -> {
                this.sex = sex;
                tvSex.setText(sexArr[sex]);
            });
        });
        findViewById(R.id.ll_card_type).setOnClickListener(v -> {
            showSelectDialog(cardArr, personInfo == null ? 0 : personInfo.cardType, cardType -> {
                this.cardType = cardType;
                tvCardType.setText(cardArr[cardType]);
            });
        });
        // With a url extra, the given image is shown, the add area is hidden and the delete icon
        // is hidden, so this picture cannot be removed here.
        if (!TextUtils.isEmpty(url)) {
            rlFaceBg.setVisibility(View.VISIBLE);
            rlAddFace.setVisibility(View.GONE);
            ivFaceDelete.setVisibility(View.GONE);
            Glide.with(this).asBitmap().load(url).apply(options).into(new CustomTarget<Bitmap>() {
                @Override
                public void onResourceReady(Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                    ivFaceBg.setImageBitmap(resource);
                    // The loaded bitmap is re-encoded as quality-100 JPEG into imageData, so a
                    // later submit sends it as a data URI rather than the url.
                    ByteArrayOutputStream baos = new ByteArrayOutputStream();
                    try {
                        // 将Bitmap压缩为JPEG，并写入ByteArrayOutputStream
                        resource.compress(Bitmap.CompressFormat.JPEG, 100, baos);

                        // 将输出字节
                        imageData = baos.toByteArray();
                    } finally {
                        try {
                            baos.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }

                @Override
                public void onLoadCleared(@Nullable Drawable placeholder) {

                }
            });
        }
    }

    /**
     * Shows the progress dialog, then on success reports through saveSuccess, sets RESULT_OK (-1)
     * and finishes; on failure it dismisses the dialog and shows the generic failure toast only
     * when code is -1 or msg is empty.
     */
    private void deleteFace(String ids, String menuType) {
        showCommonDialog();
        FaceApi.deleteFace(mContext, ids, faceId, menuType, new EasyCallBack() {
            @Override
            public void onSuccess(String body) {
                saveSuccess();
                setResult(-1);
                finish();
            }

            @Override
            public boolean onFail(int code, String msg) {
                dismissCommonDialog();
                if (code == -1 || TextUtils.isEmpty(msg)) {
                    showToast(getResources().getString(R.string.ptz_set_failed));
                }
                return false;
            }

        });

    }

    /**
     * Fills the form from the PersonInfo extra; null text fields leave their boxes empty, any sex
     * other than 0 shows female, and a cardType outside 0 to 2 shows an empty label.
     */
    private void setView() {
        personInfo = (PersonInfo) getIntent().getSerializableExtra("personInfo");
        if (personInfo != null) {
            name = personInfo.userName;
            if (!TextUtils.isEmpty(personInfo.userName)) {
                etName.setText(personInfo.userName);
            }
            sex = personInfo.sex;
            tvSex.setText(personInfo.sex == 0 ? getResources().getString(R.string.face_set_male) : getResources().getString(R.string.face_set_female));
            cardType = personInfo.cardType;
            // This local String shadows the int field, which has already been set on the line
            // above.
            String cardType = "";
            switch (personInfo.cardType) {
                case 0:
                    cardType = getResources().getString(R.string.cctv_id_card);
                    break;
                case 1:
                    cardType = getResources().getString(R.string.cctv_face_ai_12);
                    break;
                case 2:
                    cardType = getResources().getString(R.string.other);
                    break;
                default:
                    break;
            }
            tvCardType.setText(cardType);
            idCard = personInfo.idCard;
            if (!TextUtils.isEmpty(personInfo.idCard)) {
                etIdCard.setText(personInfo.idCard);
            }
            if (!TextUtils.isEmpty(personInfo.pictureUrl)) {
                // Only the remote URL is kept here; imageData stays null, so the same URL is sent
                // back on update unless a new image is picked.
                pictureUrl = personInfo.pictureUrl;
                rlFaceBg.setVisibility(View.VISIBLE);
                Glide.with(this).load(pictureUrl).apply(options).into(ivFaceBg);
            }
        }
    }

    private void addFace() {
        // Example: pid "5" with faceId "7" sends parent "5", while pid "5" with faceId "5", or an
        // empty pid, sends "".
        String parentId = "";
        if (!TextUtils.isEmpty(pid) && !pid.equals(faceId)) {
            parentId = pid;
        }
        if (imageData != null) {
            pictureUrl = "data:image/jpeg;base64," + convertBitmapToBase64();
        }
        FaceApi.addFace(mContext, name, sex, idCard, cardType, pictureUrl, parentId, faceId, new EasyCallBack() {
            @Override
            public void onSuccess(String body) {
                saveSuccess();
                setResult(-1);
                finish();
            }

            @Override
            public boolean onFail(int code, String msg) {
                dismissCommonDialog();
                if (code == -1 || TextUtils.isEmpty(msg)) {
                    showToast(getResources().getString(R.string.ptz_set_failed));
                }
                return false;
            }
        });
    }

    /**
     * Encodes the raw imageData bytes, not a Bitmap; callers check imageData for null first, and
     * Base64.DEFAULT inserts line breaks in the output.
     */
    public String convertBitmapToBase64() {
        return Base64.encodeToString(imageData, Base64.DEFAULT);
    }

    /**
     * Builds the data URI the same way as addFace, but always passes pid as is; its callbacks
     * behave like those of deleteFace.
     */
    private void updateFace() {
        if (imageData != null) {
            pictureUrl = "data:image/jpeg;base64," + convertBitmapToBase64();
        }
        FaceApi.updateFace(mContext, name, sex, idCard, cardType, pictureUrl, pid, faceId, new EasyCallBack() {
            @Override
            public void onSuccess(String body) {
                saveSuccess();
                setResult(-1);
                finish();
            }

            @Override
            public boolean onFail(int code, String msg) {
                dismissCommonDialog();
                if (code == -1 || TextUtils.isEmpty(msg)) {
                    showToast(getResources().getString(R.string.ptz_set_failed));
                }
                return false;
            }
        });
    }

    /**
     * Offers two image sources: taking a photo opens FaceInputPhotographActivity with request code
     * 1000, whose bytes come back in onActivityResult; picking a picture opens the gallery only
     * once storage permission is allowed.
     */
    private void showAddDialog() {
        FaceManageAddPopupWindow dialog = new FaceManageAddPopupWindow(mContext, rlAddFace);
        dialog.setCallback(new FaceManageAddPopupWindow.OnClickCallback() {
            @Override
            public void onTakePhoto() {
                dialog.dismissPopupWindow();
                Intent intent = new Intent(CCTVAddFaceActivity.this, FaceInputPhotographActivity.class);
                intent.putExtra("isFaceDataBase", true);
                startActivityForResult(intent, 1000);
            }

            @Override
            public void onTakePic() {
                dialog.dismissPopupWindow();
                PermissionUtils.checkStoragePermission(CCTVAddFaceActivity.this, new PermissionUtils.PermissionCallback() {
                    @Override
                    public void onResult(boolean allowed) {
                        if (allowed) {
                            gallery();
                        }
                    }
                });
            }
        });
        dialog.show();
        dialog.showBaseTitle(View.GONE);
    }

    /**
     * For PERMISSION_PHOTO, each granted entry before the first denied one opens the gallery. The
     * first denial stops the loop and, when no rationale should be shown, points the user to the
     * settings dialog.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (PERMISSION_PHOTO == requestCode) {
            for (int i = 0; i < grantResults.length; i++) {
                if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                    gallery();
                } else {
                    boolean b = ActivityCompat.shouldShowRequestPermissionRationale(this, permissions[i]);
                    Log.e("dev_", b + permissions[i]);
                    if (!b) {
                        //denied permission
                        showPermissionTipsDialog();
                    }
                    return;
                }
            }
        }
    }

    /**
     * The positive button opens this app's system settings page so the user can grant the
     * permission by hand.
     */
    private void showPermissionTipsDialog() {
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


    /**
     * The package: URI limits the details page to this application.
     */
    private void startAppSettings() {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        intent.setData(Uri.parse("package:" + getPackageName()));
        startActivityForResult(intent, REQUEST_SETTING);
    }

    /**
     * Sets MyApplication.isNotDisconnectAll before leaving for the picker, and onDestroy clears
     * it; the ACTION_PICK image intent is wrapped in a chooser titled with the album string.
     */
    public void gallery() {
        MyApplication.isNotDisconnectAll = true;
        Intent innerIntent = new Intent();
        innerIntent.setAction(Intent.ACTION_PICK);
        innerIntent.setType("image/*");
        Intent wrapperIntent = Intent.createChooser(innerIntent, getResources().getString(R.string.choose_album));
        startActivityForResult(wrapperIntent, REQUEST_GALLERY);
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        MyApplication.isNotDisconnectAll = false;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_GALLERY && resultCode == RESULT_OK) {
            try {
                // The picked URI is turned into a file path; a file that cannot be decoded gives
                // the retry toast.
                imagePath = FileUtils.getFileAbsolutePath(this, data.getData());
                Bitmap bitmap = BitmapFactory.decodeFile(imagePath);
                if (bitmap == null) {
                    showToast(getResources().getString(R.string.operation_failed_try_again));
                    return;
                }
                // EXIF orientation is converted to degrees and applied, so a photo stored sideways
                // is upright before detection.
                ExifInterface exif = new ExifInterface(imagePath);
                int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
                float dgree = BitmapUtils.getRotateDegreeFromOrientation(orientation);
                bitmap = rotateBimap(dgree, bitmap);
                if (bitmap != null) {
                    showCommonDialog();
                    int height = bitmap.getHeight();
                    int width = bitmap.getWidth();
                    // Only enlarges: a 480x640 image gets zoom 2.0 and becomes 960x1280; 1200x900
                    // has width of at least 960 but height under 1280, so zoom 1280/900 gives
                    // about 1707x1280; images at least 960 wide and 1280 tall stay unchanged.
                    if (width < 960) {
                        float zoomXY = 960 / (float) width;
                        bitmap = bitmapScale(bitmap, zoomXY);
                    } else {
                        if (height < 1280) {
                            float zoomXY = 1280 / (float) height;
                            bitmap = bitmapScale(bitmap, zoomXY);
                        }
                    }
                    // The progress dialog shown above is dismissed inside the detector callback.
                    findFaces(true, false, bitmap);

                } else {
                    showToast(getResources().getString(R.string.operation_failed_try_again));
                }
            } catch (Exception e) {
                showToast(getResources().getString(R.string.operation_failed_try_again));
                e.printStackTrace();
            }
        } else if (requestCode == 1000 && resultCode == RESULT_OK) {
            // The camera screen returns its JPEG bytes through a BigBinder in the "bytes" extra,
            // and they go straight into imageData.
            BigBinder binder = (BigBinder) data.getExtras().getBinder("bytes");
            if (binder != null) {
                imageData = binder.getBytes();
                if (imageData != null && imageData.length > 0) {
                    Bitmap bitmap = Bytes2Bimap(imageData);
                    if (bitmap != null) {
                        Glide.with(this).load(bitmap).apply(options).into(ivFaceBg);
                        rlFaceBg.setVisibility(View.VISIBLE);
                    }
                }

            }
        }
    }

    /**
     * Returns null for an empty array; BitmapFactory also returns null when the bytes cannot be
     * decoded.
     */
    public Bitmap Bytes2Bimap(byte[] b) {
        if (b.length != 0) {
            return BitmapFactory.decodeByteArray(b, 0, b.length);
        } else {
            return null;
        }
    }

    /**
     * Returns the DATA column of the first row matched by the query, or null when the cursor is
     * null or has no rows; the cursor is closed before returning.
     */
    private String getImagePath(Uri uri, String selection) {
        String path = null;
        Cursor cursor = getContentResolver().query(uri, null, selection, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                path = cursor.getString(cursor.getColumnIndex(
                        MediaStore.Images.Media.DATA));
            }
            cursor.close();
        }
        return path;
    }

    /**
     * Builds a new bitmap turned by dgree degrees with filtering; width and height swap for 90 or
     * 270.
     */
    protected Bitmap rotateBimap(float dgree, Bitmap bitmap) {
        Bitmap b = null;
        Matrix m = new Matrix();
        m.reset();
        m.setRotate(dgree);
        b = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap
                .getHeight(), m, true);
        return b;
    }

    /**
     * Scales both axes by the same factor; for example, zoom 0.5 turns 960x1280 into 480x640.
     */
    public static Bitmap bitmapScale(Bitmap bitmap, float mZoom) {
        Matrix m = new Matrix();
        m.postScale(mZoom, mZoom);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap
                .getHeight(), m, true);
    }

    /**
     * Accepts the image only when at least one face is found with confidence of at least 0.51, and
     * otherwise shows the failure toast.
     */
    protected void findFaces(boolean showFaceArea, boolean cropface, Bitmap bitmap) {
        FaceDetectorHelp fdh = new FaceDetectorHelp(5, this, bitmap);
        fdh.setShowFaceArea(showFaceArea);
        fdh.setCropFace(cropface);
        fdh.setOnFaceDetectorListener(new FaceDetectorHelp.OnFaceDetectorListener() {
            @Override
            public void onResult(Bitmap bitmap, int faces, FaceDetector.Face face) {
                dismissCommonDialog();
                if (faces >= 1 && face != null) {
                    if (face.confidence() < 0.51) {
                        showToast(getResources().getString(R.string.al_face_recognized_fail));
                    } else {
                        // Shrinks the result to 300 px tall before compressing; for example,
                        // 960x1280 uses zoom 300/1280 and becomes 225x300.
                        bitmap = bitmapScale(bitmap, 300 / (float) bitmap.getHeight());
                        if (bitmap != null) {
                            imageData = BitmapUtils.sizeCompress(bitmap);
                            Glide.with(CCTVAddFaceActivity.this).load(bitmap).apply(options).into(ivFaceBg);
                            rlFaceBg.setVisibility(View.VISIBLE);
                        } else {
                            showToast(getResources().getString(R.string.operation_failed_try_again));
                        }

                    }
                } else {
                    showToast(getResources().getString(R.string.al_face_recognized_fail));
                }
            }
        });
        fdh.startDetect();
    }

    /**
     * Marks the row whose index equals select. The popup is anchored on tvSave, and a tap
     * dismisses it before passing the chosen index to callBack.
     */
    protected void showSelectDialog(String[] arr, int select, OnSelect callBack) {
        List<SelectBean> list = new ArrayList<>();
        for (int i = 0; i < arr.length; i++) {
            list.add(new SelectBean(arr[i], select == i));
        }
        SelectNewPopupWindow popWindow = new SelectNewPopupWindow(mContext, tvSave);
        popWindow.setShowDimWindow(true);
        popWindow.setCallback(index -> {
            popWindow.dismissPopupWindow();
            callBack.onSelect(index);
        });
        popWindow.setList(true, list);
        popWindow.show();
        popWindow.setTextSelMode(true);
    }

    /**
     * Receives the chosen index into the array given to showSelectDialog.
     */
    public interface OnSelect {
        void onSelect(int index);
    }
}
