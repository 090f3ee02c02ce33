/*
 * Shows a form for adding or editing one vehicle plate record (plate number, contact, phone, plate
 * color and an optional photo) and sends it to the server. initViews reads the launching intent to
 * choose add or edit mode and prefill the fields; setupUIByMode then sets the title and buttons to
 * match. A photo comes from the camera or the gallery through the add popup and returns in
 * onActivityResult, where it is turned upright, scaled, JPEG-compressed and stored in imgPath as a
 * base64 data URI. Save checks the input and posts to the add or update endpoint; delete asks for
 * confirmation first. The shared state is imgPath, selectedPlateColor (a display string that is
 * mapped back to its array index) and carId.
 */
package com.velleno.p6slite.activity.license_plate_recognition;

import android.Manifest;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Base64;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.exifinterface.media.ExifInterface;

import com.bumptech.glide.Glide;
import com.gyf.immersionbar.ImmersionBar;
import com.velleno.p6slite.MyApplication;
import com.velleno.p6slite.R;
import com.velleno.p6slite.activity.BaseActivity;
import com.velleno.p6slite.adapter.select.SelectBean;
import com.velleno.p6slite.http.EasyCallBack;
import com.velleno.p6slite.http.EasyHttp;
import com.velleno.p6slite.http.HttpConst;
import com.velleno.p6slite.mall.face.Util;
import com.velleno.p6slite.popupwindow.CarManageAddPopupWindow;
import com.velleno.p6slite.popupwindow.SelectNewPopupWindow;
import com.velleno.p6slite.utils.PermissionUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class ManageCarPlateActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Request code for the camera permission; showAddDialog passes the literal 10, which equals
     * this value, so onRequestPermissionsResult sends a grant on to openCamera.
     */
    private static final int PERMISSION_REQUEST_CODE = 10;
    /**
     * URI of the picked gallery image, kept so correctImageOrientation can read its EXIF data;
     * clearCarImage resets it to null.
     */
    private Uri imageUri;
    /**
     * FileProvider URI of the file the camera app writes into; it is set before the capture is
     * launched and read back in onActivityResult.
     */
    private Uri cameraImageUri;
    private ImageView ivCarImage;
    private ImageView ivAddImage;
    private ImageView ivDeleteImage;
    private RelativeLayout rlAddCar;
    private EditText etCarPlate;
    private EditText etCarOwner;
    private EditText etCarOwnerPhone;
    private LinearLayout llPlateColor;
    private TextView tvPlateColor;
    private TextView tvSave;
    private TextView tvDelete;
    
    /**
     * The array position is the plate color code sent to the server, so the order of entries must
     * not change; for example the blue entry is sent as 1.
     */
    private String[] plateColorArr;
    /**
     * Holds the localized display text, not the code; getPlateColorCode turns it back into an
     * index by string comparison.
     */
    private String selectedPlateColor = "";
    /**
     * Empty means no photo, and only then does tapping rlAddCar open the picker. Once a photo is
     * chosen it holds a data:image/jpeg;base64 string.
     */
    private String imgPath = ""; // 当前的图片路径base64 或者 http路径
    
    // 编辑模式相关变量
    private boolean isEditMode = false;
    /**
     * Server id of the record being edited; both updateCar and performDeleteCar send it, and it
     * stays empty in add mode.
     */
    private String carId = "";
    private String originalPlateNumber = "";

    @Override
    protected int getLayoutId() {
        return R.layout.activity_manage_car_plate;
    }

    @Override
    public void setUpView() {

        //初始化默认
        setLeftImage(R.mipmap.push_left_back);

        // 移除默认状态栏占位View，确保布局延伸到状态栏
        decorViewGroup.removeView(statusBarView);
        
        // 重新设置状态栏，确保沉浸式效果
        ImmersionBar.with(this)
                .statusBarColor(R.color.white) // 状态栏背景颜色
                .autoDarkModeEnable(true)//自动状态栏字体和导航栏图标变色，必须指定状态栏颜色和导航栏颜色才可以自动变色
                .flymeOSStatusBarFontColor(R.color.black) //修改flyme OS状态栏字体颜色
                .init();

        commonTitle.setBackground(R.color.white);
        // In edit mode this title is replaced by setupUIByMode, which runs later from initViews.
        setCommonTitle(getResources().getString(R.string.add_license_plates), getResources().getColor(R.color.color_passenger_flow_tv), 18);


        // 初始化控件
        initViews();
    }

    /**
     * Must run after the layout is set, because it looks up views. It builds plateColorArr before
     * reading the intent, since the incoming plateColor code is used as an index into that array.
     */
    private void initViews() {
        etCarPlate = findViewById(R.id.et_car_plate);
        etCarOwner = findViewById(R.id.et_car_owner);
        etCarOwnerPhone = findViewById(R.id.et_car_owner_phone);
        llPlateColor = findViewById(R.id.ll_plate_color);
        tvPlateColor = findViewById(R.id.tv_plate_color);
        tvSave = findViewById(R.id.tv_save);
        tvDelete = findViewById(R.id.tv_delete);

        ivCarImage = findViewById(R.id.iv_car_image);
        ivAddImage = findViewById(R.id.iv_add_image);
        ivDeleteImage = findViewById(R.id.iv_delete_image);
        rlAddCar = findViewById(R.id.rl_add_car);

        // 车牌颜色列表，下标即车牌颜色编码
        plateColorArr = new String[]{
                getResources().getString(R.string.other),
                getResources().getString(R.string.car_color_blue),
                getResources().getString(R.string.car_color_yellow),
                getResources().getString(R.string.car_color_black),
                getResources().getString(R.string.car_color_white),
                getResources().getString(R.string.car_color_green),
                getResources().getString(R.string.car_color_gradient_green),
                getResources().getString(R.string.car_color_yellow_green)
        };

        // 初始化params接收
        Intent intent = getIntent();
        if (intent != null) {
            // A missing isEdit extra means add mode.
            isEditMode = intent.getBooleanExtra("isEdit", false);
            if (isEditMode) {
                // 编辑模式，获取传递的数据
                String id = intent.getStringExtra("id");
                carId = id;
                String plateNumber = intent.getStringExtra("plateNumber");
                originalPlateNumber = plateNumber; // 保存原始车牌号

                String contact = intent.getStringExtra("contact");
                String contactPhone = intent.getStringExtra("contactPhone");
                // A missing extra gives 0, which is the "other" entry.
                int plateColor = intent.getIntExtra("plateColor", 0);
                imgPath = intent.getStringExtra("imgPath");
                // The literal text "null" is treated as no image, so the add tile stays clickable
                // and Glide is not asked to load it.
                if ("null".equals(imgPath)) {
                    imgPath = "";
                }

                // 设置界面内容
                etCarPlate.setText(plateNumber);
                etCarOwner.setText(contact);
                etCarOwnerPhone.setText(contactPhone);

                // 设置车牌颜色
                if (plateColor >= 0 && plateColor < plateColorArr.length) {
                    selectedPlateColor = plateColorArr[plateColor];
                    tvPlateColor.setText(selectedPlateColor);
                } else {
                    selectedPlateColor = plateColorArr[0];
                    tvPlateColor.setText(selectedPlateColor);
                }

                // 设置车辆图片
                if (!TextUtils.isEmpty(imgPath)) {
                    // Glide loads the stored path asynchronously. The icons are swapped at once,
                    // so the delete icon appears even before the image has arrived.
                    try {
                        Glide.with(ManageCarPlateActivity.this).load(imgPath).into(ivCarImage);
                        // 显示图片时隐藏添加按钮，显示删除按钮
                        ivAddImage.setVisibility(View.GONE);
                        ivDeleteImage.setVisibility(View.VISIBLE);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } else {
                // 新增模式，设置默认车牌颜色
                if (TextUtils.isEmpty(selectedPlateColor)) {
                    selectedPlateColor = plateColorArr[0];
                    tvPlateColor.setText(selectedPlateColor);
                }
            }
        } else {
            // 如果没有传递数据，使用默认值
            if (TextUtils.isEmpty(selectedPlateColor)) {
                selectedPlateColor = plateColorArr[0];
                tvPlateColor.setText(selectedPlateColor);
            }
        }

        // 根据模式设置标题和按钮状态
        setupUIByMode();

        // Once a photo exists the tile ignores taps, and the user must clear it with the delete
        // icon before choosing another.
        rlAddCar.setOnClickListener(view -> {
            // 只有在没有车辆图片时才显示弹窗
            if (TextUtils.isEmpty(imgPath)) {
                showAddDialog();
            }
        });
    }
    
    /**
     * 根据模式设置UI
     */
    private void setupUIByMode() {
        // Edit mode shows the delete button and a different save label; add mode hides delete, so
        // performDeleteCar is reachable only in edit mode.
        if (isEditMode) {
            // 编辑模式
            setCommonTitle(getResources().getString(R.string.manage_car_plate), getResources().getColor(R.color.color_passenger_flow_tv), 18);
            tvSave.setText(R.string.cctv_face_ai_15);
            tvDelete.setVisibility(View.VISIBLE);
        } else {
            // 新增模式
            setCommonTitle(getResources().getString(R.string.add_license_plates), getResources().getColor(R.color.color_passenger_flow_tv), 18);
            tvSave.setText(R.string.save);
            tvDelete.setVisibility(View.GONE);
        }
    }

    /**
     * Only the camera permission is checked before taking a photo; the gallery path uses
     * PermissionUtils instead.
     */
    private String[] mPermissions = new String[]{
            Manifest.permission.CAMERA
    };

    private void showAddDialog() {

        // The popup is anchored to the add tile.
        CarManageAddPopupWindow dialog = new CarManageAddPopupWindow(mContext, rlAddCar);
        dialog.setCallback(new CarManageAddPopupWindow.OnClickCallback() {
            @Override
            public void onTakePhoto() {
                // The popup is dismissed before the permission request or camera launch, so it
                // does not stay behind when the user returns.
                dialog.dismissPopupWindow();
                // 权限申请与回调
                if (Util.checkPermissionAllGranted(mContext, mPermissions)) {
                    openCamera();//选取照片的方式
                } else {
                    ActivityCompat.requestPermissions(ManageCarPlateActivity.this, mPermissions, 10);
                }
            }

            @Override
            public void onTakePic() {
                dialog.dismissPopupWindow();
                // 检查存储权限
                PermissionUtils.checkStoragePermission(ManageCarPlateActivity.this, new PermissionUtils.PermissionCallback() {
                    @Override
                    public void onResult(boolean granted) {
                        if (granted) {
                            openGallery();
                        }
                    }
                });
            }
        });
        dialog.show();
        // The base title is hidden only after show() has been called.
        dialog.showBaseTitle(View.GONE);
    }

    @Override
    public void setUpListeners() {
        // rlAddCar is left out because its lambda in initViews adds the check that imgPath is
        // empty.
        llPlateColor.setOnClickListener(this);
        tvSave.setOnClickListener(this);
        tvDelete.setOnClickListener(this);
        ivDeleteImage.setOnClickListener(this);
        // rlAddCar 的点击事件在 initViews 中设置
    }

    @Override
    protected void onResume() {
        super.onResume();
    }


    @Override
    public void onClick(View v) {
        // Routes clicks registered in setUpListeners by view id.
        int id = v.getId();
        if (id == R.id.ll_plate_color) {
            showPlateColorDialog();
        } else if (id == R.id.tv_save) {
            addCar();
        } else if (id == R.id.tv_delete) {
            deleteCarPlate();
        } else if (id == R.id.iv_delete_image) {
            clearCarImage();
        }
    }
    
    /**
     * 显示车牌颜色选择弹窗
     */
    private void showPlateColorDialog() {
        // 找到当前选中车牌颜色在数组中的索引
        int currentSelectedIndex = 0;
        // Finds the index of the current display text; if it is empty or has no match, index 0 is
        // preselected.
        if (!TextUtils.isEmpty(selectedPlateColor)) {
            for (int i = 0; i < plateColorArr.length; i++) {
                if (plateColorArr[i].equals(selectedPlateColor)) {
                    currentSelectedIndex = i;
                    break;
                }
            }
        }
        
        // 构建车牌颜色列表数据
        List<SelectBean> list = new ArrayList<>();
        for (int i = 0; i < plateColorArr.length; i++) {
            boolean isSelected = (currentSelectedIndex == i);
            list.add(new SelectBean(plateColorArr[i], isSelected));
        }
        SelectNewPopupWindow selectPopupWindow = new SelectNewPopupWindow(mContext, llPlateColor);
        selectPopupWindow.setShowDimWindow(true);
        // The popup's index refers to the list built just above from plateColorArr, so it indexes
        // that same array directly.
        selectPopupWindow.setCallback(index -> {
            //更新当前车牌颜色
            selectedPlateColor = plateColorArr[index];
            tvPlateColor.setText(selectedPlateColor);
            selectPopupWindow.dismissPopupWindow();
        });
        selectPopupWindow.setList(true, list);
        selectPopupWindow.show();
        // Text selection mode is set after show().
        selectPopupWindow.setTextSelMode(true);
    }






    /**
     * REQUEST_GALLERY and REQUEST_CAMERA tell the two image sources apart in onActivityResult;
     * PERMISSION_STORAGE routes the result of selectImage's request.
     */
    private static final int REQUEST_GALLERY = 1001;
    private static final int PERMISSION_STORAGE = 1002;
    private static final int REQUEST_CAMERA = 1003;

    /**
     * Asks for READ_EXTERNAL_STORAGE under PERMISSION_STORAGE; a grant leads back to openGallery
     * through onRequestPermissionsResult.
     */
    private void selectImage() {
        if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{android.Manifest.permission.READ_EXTERNAL_STORAGE}, PERMISSION_STORAGE);
        } else {
            openGallery();
        }
    }

    private void openGallery() {
        // Set before handing off to another app's screen; onDestroy sets it back to false.
        MyApplication.isNotDisconnectAll = true;
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setType("image/*");
        startActivityForResult(intent, REQUEST_GALLERY);
    }

    private void openCamera() {
        MyApplication.isNotDisconnectAll = true;
        try {
            Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            // If no app can handle the capture intent, nothing happens and no message is shown.
            if (takePictureIntent.resolveActivity(getPackageManager()) != null) {
                // 创建一个用于保存照片的文件
                File photoFile = createImageFile();
                if (photoFile != null) {
                    // 获取文件的 URI
                    cameraImageUri = FileProvider.getUriForFile(this,
                            getPackageName() + ".fileProvider",
                            photoFile);
                    takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, cameraImageUri);
                    startActivityForResult(takePictureIntent, REQUEST_CAMERA);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(this, "打开相机失败", Toast.LENGTH_SHORT).show();
        }
    }

    private File createImageFile() throws IOException {
        // 创建一个唯一的图片文件名
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(new Date());
        String imageFileName = "CAR_" + timeStamp + "_";
        // This is the app's own external pictures folder, which needs no storage permission to
        // write to.
        File storageDir = getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        return File.createTempFile(imageFileName, ".jpg", storageDir);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Each request asks for a single permission, so only the first grant result is checked.
        if (requestCode == PERMISSION_STORAGE) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                openGallery();
            } else {
                Toast.makeText(this, "需要存储权限才能选择图片", Toast.LENGTH_SHORT).show();
            }
        } else if (requestCode == PERMISSION_REQUEST_CODE) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                openCamera();
            } else {
                Toast.makeText(this, "需要相机权限才能拍照", Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick or capture is ignored, and the current image and imgPath stay as they
        // were.
        if (resultCode == RESULT_OK) {
            try {
                Bitmap bitmap = null;

                if (requestCode == REQUEST_GALLERY && data != null) {
                    // The gallery URI is stored so the orientation step below can read EXIF data
                    // from the same source.
                    imageUri = data.getData();
                    bitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), imageUri);
                } else if (requestCode == REQUEST_CAMERA && cameraImageUri != null) {
                    bitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), cameraImageUri);
                }

                if (bitmap != null) {
                    // 处理图片旋转
                    if (requestCode == REQUEST_GALLERY && imageUri != null) {
                        bitmap = correctImageOrientation(bitmap, imageUri);
                    } else if (requestCode == REQUEST_CAMERA && cameraImageUri != null) {
                        bitmap = correctImageOrientation(bitmap, cameraImageUri);
                    }

                    // 压缩图片到384KB以内
                    Bitmap compressedBitmap = compressImage(bitmap);

                    // 将压缩后的图片转换为base64
                    imgPath = "data:image/jpeg;base64," + convertBitmapToBase64(compressedBitmap);

                    // 显示压缩后的图片
                    showCarImage(compressedBitmap);

                    // 回收原始bitmap
                    if (compressedBitmap != bitmap) {
                        bitmap.recycle();
                    }
                }
            } catch (Exception e) {
                // Any failure while decoding or processing leaves imgPath and the shown image
                // unchanged.
                e.printStackTrace();
                Toast.makeText(this, "处理图片失败", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Only the plate number and the color are required; contact and phone are trimmed and sent
     * even when empty.
     */
    private void addCar() {
        String plateNumber = etCarPlate.getText().toString().trim();
        String contact = etCarOwner.getText().toString().trim();
        String contactPhone = etCarOwnerPhone.getText().toString().trim();
        
        // 校验车牌号
        if (TextUtils.isEmpty(plateNumber)) {
            Toast.makeText(this, getString(R.string.input_license_plate_tip), Toast.LENGTH_SHORT).show();
            return;
        }
        
        // 校验车牌颜色
        if (TextUtils.isEmpty(selectedPlateColor)) {
            Toast.makeText(this, "请选择车牌颜色", Toast.LENGTH_SHORT).show();
            return;
        }
        
        // 获取车牌颜色对应的索引值
        int plateColorIndex = getPlateColorCode(selectedPlateColor);
        
        if (isEditMode) {
            // 编辑模式 - 调用更新接口
            updateCar(plateNumber, contact, contactPhone, plateColorIndex);
        } else {
            // 新增模式 - 调用新增接口
            addNewCar(plateNumber, contact, contactPhone, plateColorIndex);
        }
    }
    
    /**
     * 新增车辆信息
     */
    private void addNewCar(String plateNumber, String contact, String contactPhone, int plateColorIndex) {
        // 请求服务器
        String url = HttpConst.getUrl("/cloud/car/add");
        // Same body as updateCar without the id: number, contact, contactPhone, plateColor and
        // imgPath.
        Map<String, Object> params = new HashMap<>();
        params.put("number", plateNumber);
        params.put("contact", contact);
        params.put("contactPhone", contactPhone);
        params.put("plateColor", plateColorIndex);
        // 处理图片路径，无图片时传空字符串
        if(!TextUtils.isEmpty(imgPath)){
            params.put("imgPath", imgPath);
        } else {
            params.put("imgPath", "");
        }
        // On success the activity finishes with the dialog still shown; only onFail dismisses it.
        showCommonDialog();
        EasyHttp.getInstance().postJson(mContext, url, params, new EasyCallBack() {
            @Override
            public void onSuccess(String t) {
                // Returns RESULT_OK to the launching activity, then closes this screen.
                saveSuccess();
                setResult(RESULT_OK);
                finish();
            }

            @Override
            public boolean onFail(int code, String msg) {
                dismissCommonDialog();
                // Code -1 or an empty message shows the generic ptz_set_failed text and returns
                // true; code 2524 shows add_license_plates_error_tip and returns true; any other
                // code with a message returns false, and no toast is shown here.
                if (code != -1 && !TextUtils.isEmpty(msg)) {
                    if(code == 2524){
                        showToast(getResources().getString(R.string.add_license_plates_error_tip));
                        return true;
                    }
                    return false;
                } else {
                    showToast(getResources().getString(R.string.ptz_set_failed));
                    return true;
                }
            }
        });
    }
    
    /**
     * 更新车辆信息
     */
    private void updateCar(String plateNumber, String contact, String contactPhone, int plateColorIndex) {
        // 请求服务器
        String url = HttpConst.getUrl("/cloud/car/update");
        
        Map<String, Object> params = new HashMap<>();
        // The record is matched by id, so the plate number sent with it may differ from the one
        // originally loaded.
        params.put("id", carId);
        params.put("number", plateNumber); // 使用新的车牌号
        params.put("contact", contact);
        params.put("contactPhone", contactPhone);
        params.put("plateColor", plateColorIndex);
        // 处理图片路径，无图片时传空字符串
        if(!TextUtils.isEmpty(imgPath)){
            params.put("imgPath", imgPath);
        } else {
            params.put("imgPath", "");
        }
        showCommonDialog();
        EasyHttp.getInstance().postJson(mContext, url, params, new EasyCallBack() {
            @Override
            public void onSuccess(String t) {
                saveSuccess();
                setResult(RESULT_OK);
                finish();
            }

            @Override
            public boolean onFail(int code, String msg) {
                dismissCommonDialog();
                // Same failure rules as addNewCar: 2524 gets its own message, -1 or an empty
                // message gets the generic one, and the rest return false.
                if (code != -1 && !TextUtils.isEmpty(msg)) {
                    if(code == 2524){
                        showToast(getResources().getString(R.string.add_license_plates_error_tip));
                        return true;
                    }
                    return false;
                } else {
                    showToast(getResources().getString(R.string.ptz_set_failed));
                    return true;
                }
            }
        });
    }
    
    /**
     * 根据车牌颜色名称获取对应的编码值
     */
    private int getPlateColorCode(String colorName) {
        if (TextUtils.isEmpty(colorName)) {
            return 0;
        }
        for (int i = 0; i < plateColorArr.length; i++) {
            if (plateColorArr[i].equals(colorName)) {
                return i;
            }
        }
        return 0; // 默认返回第一项的编码
    }
    
    /**
     * 删除车牌
     */
    private void deleteCarPlate() {
        // 显示删除确认弹窗
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.tips_title));
        builder.setMessage(getString(R.string.confirm_delete));

        
        builder.setPositiveButton(getString(R.string.ok), (dialog, which) -> {
            // 用户确认删除，执行删除操作
            performDeleteCar();
        });
        
        builder.setNegativeButton(getString(R.string.cancel), null);
        builder.show();
    }
    
    /**
     * 执行删除车辆操作
     */
    private void performDeleteCar() {
        // Without an id no request is sent and no message is shown.
        if (TextUtils.isEmpty(carId)) {
            return;
        }
        
        // 请求服务器删除车辆信息
        String url = HttpConst.getUrl("/cloud/car/delete");
        
        Map<String, Object> params = new HashMap<>();
        // The id goes under the key "ids" as a single value in a form-encoded delete request.
        params.put("ids", carId);
        showCommonDialog();
        EasyHttp.getInstance().deleteForm(mContext, url, params, new EasyCallBack() {
            @Override
            public void onSuccess(String t) {
                saveSuccess();
                setResult(RESULT_OK);
                finish();
            }

            @Override
            public boolean onFail(int code, String msg) {
                dismissCommonDialog();
                // Unlike add and update, there is no 2524 case here; any coded error with a
                // message returns false.
                if (code != -1 && !TextUtils.isEmpty(msg)) {
                    return false;
                } else {
                    showToast(getResources().getString(R.string.ptz_set_failed));
                    return true;
                }
            }
        });
    }

    /**
     * 压缩图片到384KB以内，最大分辨率512*512
     */
    private Bitmap compressImage(Bitmap originalBitmap) {
        // Works in two stages: first the longest side is scaled down to 512 pixels, then JPEG
        // quality and size are reduced until the encoding fits in 384 KB (393216 bytes).
        if (originalBitmap == null) return null;

        // 目标最大尺寸
        final int MAX_SIZE = 512;
        final int MAX_FILE_SIZE_KB = 384; // 384KB

        // 先缩放图片到最大512*512
        Bitmap resizedBitmap = scaleImageToMaxSize(originalBitmap, MAX_SIZE);

        // 然后进行质量压缩
        return compressImageToMaxSize(resizedBitmap, MAX_FILE_SIZE_KB);
    }

    /**
     * 缩放图片到最大尺寸（保持宽高比）
     */
    private Bitmap scaleImageToMaxSize(Bitmap originalBitmap, int maxSize) {
        int width = originalBitmap.getWidth();
        int height = originalBitmap.getHeight();

        // 如果图片已经小于最大尺寸，直接返回
        if (width <= maxSize && height <= maxSize) {
            return originalBitmap;
        }

        // 计算缩放比例
        float ratio = Math.min((float) maxSize / width, (float) maxSize / height);
        int newWidth = Math.round(width * ratio);
        int newHeight = Math.round(height * ratio);

        // 创建缩放后的图片
        Matrix matrix = new Matrix();
        matrix.postScale(ratio, ratio);

        // The scaling comes from the matrix, and filtering is on for smoother downscaling.
        Bitmap scaledBitmap = Bitmap.createBitmap(originalBitmap, 0, 0, width, height, matrix, true);

        // 回收原始bitmap
        if (scaledBitmap != originalBitmap) {
            originalBitmap.recycle();
        }

        return scaledBitmap;
    }

    /**
     * 压缩图片质量到指定文件大小以内
     */
    private Bitmap compressImageToMaxSize(Bitmap bitmap, int maxSizeKB) {
        // One stream is reused for each attempt, and reset() clears it before every re-encode.
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        int quality = 100;

        // 首先尝试100%质量
        bitmap.compress(Bitmap.CompressFormat.JPEG, quality, outputStream);
        int compressedSize = outputStream.toByteArray().length;

        // 如果已经小于目标大小，直接返回
        if (compressedSize <= maxSizeKB * 1024) {
            return bitmap;
        }

        // 逐步降低压缩质量，每次减10，最低到10
        while (compressedSize > maxSizeKB * 1024 && quality > 10) {
            outputStream.reset();
            quality -= 10;
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, outputStream);
            compressedSize = outputStream.toByteArray().length;
        }

        // 如果还是大于目标大小，继续缩小尺寸
        if (compressedSize > maxSizeKB * 1024) {
            int width = bitmap.getWidth();
            int height = bitmap.getHeight();

            // 逐步缩小尺寸直到满足要求
            for (float scale = 0.9f; scale > 0.5f; scale -= 0.1f) {
                int newWidth = (int) (width * scale);
                int newHeight = (int) (height * scale);

                Bitmap scaledBitmap = Bitmap.createScaledBitmap(bitmap, newWidth, newHeight, true);
                outputStream.reset();
                scaledBitmap.compress(Bitmap.CompressFormat.JPEG, quality, outputStream);

                // The first scale that fits wins; its input bitmap is recycled and the smaller
                // copy is returned.
                if (outputStream.toByteArray().length <= maxSizeKB * 1024) {
                    if (scaledBitmap != bitmap) {
                        bitmap.recycle();
                    }
                    return scaledBitmap;
                }

                if (scaledBitmap != bitmap) {
                    // A scaled copy that is still too large is recycled at once, so failed
                    // attempts do not hold memory.
                    scaledBitmap.recycle();
                }
            }
        }

        // Reached when quality alone was enough, or when no scale fit; either way the input bitmap
        // is returned at its size from this method.
        return bitmap;
    }

    /**
     * 将图片转换为base64编码
     */
    private String convertBitmapToBase64(Bitmap bitmap) {
        // A null bitmap gives an empty string, so imgPath would hold just the data URI prefix.
        if (bitmap == null) return "";

        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, outputStream);
        byte[] imageBytes = outputStream.toByteArray();
        // NO_WRAP leaves out the line breaks that the default flags would insert every 76
        // characters.
        return Base64.encodeToString(imageBytes, Base64.NO_WRAP);
    }

    /**
     * 显示车辆图片，隐藏+号，显示删除按钮
     */
    private void showCarImage(Bitmap bitmap) {
        // Shows the compressed bitmap, not the original, so the preview matches what is uploaded.
        ivCarImage.setImageBitmap(bitmap);
        ivAddImage.setVisibility(View.GONE);
        ivDeleteImage.setVisibility(View.VISIBLE);
    }

    /**
     * 清除车辆图片，显示+号，隐藏删除按钮
     */
    private void clearCarImage() {
        // Clearing imgPath means the next save sends "" for the image and lets a tap on the tile
        // open the picker again.
        ivCarImage.setImageBitmap(null);
        ivAddImage.setVisibility(View.VISIBLE);
        ivDeleteImage.setVisibility(View.GONE);
        imgPath = "";
        imageUri = null;
        cameraImageUri = null;
    }

    /**
     * 修正图片方向
     */
    private Bitmap correctImageOrientation(Bitmap bitmap, Uri imageUri) {
        // Returns the input unchanged when there is nothing to read.
        if (bitmap == null || imageUri == null) return bitmap;
        
        int rotation = 0;
        InputStream inputStream = null;
        try {
            // 使用ExifInterface来读取图片的EXIF方向信息
            if (ContentResolver.SCHEME_CONTENT.equalsIgnoreCase(imageUri.getScheme())) {
                inputStream = getContentResolver().openInputStream(imageUri);
                if (inputStream != null) {
                    ExifInterface exifInterface = new ExifInterface(inputStream);
                    int orientation = exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
                    rotation = exifToDegrees(orientation);
                }
            } else {
                ExifInterface exifInterface = new ExifInterface(imageUri.getPath());
                int orientation = exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
                rotation = exifToDegrees(orientation);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // The stream is closed in finally; any exception while reading EXIF leaves rotation at
            // 0, so the bitmap is kept as decoded.
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        
        if (rotation != 0) {
            Matrix matrix = new Matrix();
            matrix.postRotate(rotation);
            // For 90 and 270 degrees the new bitmap swaps width and height; for example, 3000x4000
            // becomes 4000x3000.
            Bitmap rotatedBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);

            // 如果创建了新的bitmap，回收原来的
            if (rotatedBitmap != bitmap) {
                // The unrotated bitmap is recycled, so the caller must use only the returned one.
                bitmap.recycle();
            }

            return rotatedBitmap;
        }
        
        return bitmap;
    }

    /**
     * 将EXIF方向值转换为旋转角度
     */
    private int exifToDegrees(int exifOrientation) {
        // Only the three pure rotations are handled; mirrored and transposed EXIF values fall to
        // the default and are treated as no rotation.
        switch (exifOrientation) {
            case ExifInterface.ORIENTATION_ROTATE_90:
                return 90;
            case ExifInterface.ORIENTATION_ROTATE_180:
                return 180;
            case ExifInterface.ORIENTATION_ROTATE_270:
                return 270;
            case ExifInterface.ORIENTATION_NORMAL:
            case ExifInterface.ORIENTATION_UNDEFINED:
            default:
                return 0;
        }
    }

    /**
     * 在Activity销毁时重置标志
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Undoes the flag set in openGallery and openCamera when this screen is destroyed.
        MyApplication.isNotDisconnectAll = false;
    }
}
