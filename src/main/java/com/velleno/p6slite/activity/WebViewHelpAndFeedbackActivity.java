/*
 * Shows the help and feedback web page and bridges it to the app. loadWeb builds the page URL from
 * language, token, account, server region, app version and country code. initWeb first turns the
 * device list into JSON that the page can read through the AndroidNative bridge, which can also
 * close the screen, dial a number and fetch a new token. When the page asks for a file, a popup
 * offers camera or album, and a permission check, the capture or picker activity and
 * onActivityResultAboveL follow in that order. mFilePathCallback holds the page's pending request
 * until it is answered with URIs or null and cleared.
 */
package com.velleno.p6slite.activity;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.core.os.EnvironmentCompat;

import com.welteren.gcd10000.core.global.ErpCustom;
import com.welteren.gcd10000.global.FList;
import com.gyf.immersionbar.ImmersionBar;
import com.velleno.p6slite.R;
import com.velleno.p6slite.activity.web.BaseWebActivity;
import com.velleno.p6slite.adapter.select.SelectBean;
import com.velleno.p6slite.dialog.TipsSuspensionDialog;
import com.velleno.p6slite.gson.GsonUtils;
import com.velleno.p6slite.http.EasyHttp;
import com.velleno.p6slite.http.EasyRequest;
import com.velleno.p6slite.http.HttpToken;
import com.velleno.p6slite.model.DeviceInfo;
import com.velleno.p6slite.model.HelpAndFeedbackBean;
import com.velleno.p6slite.network.bean.CountryBean;
import com.velleno.p6slite.popupwindow.SelectPopupWindow;
import com.velleno.p6slite.utils.LanguageTypeUtils;
import com.velleno.p6slite.utils.ObsServerApi;
import com.velleno.p6slite.utils.SharedPreferenceUtil;

import org.jetbrains.annotations.NotNull;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class WebViewHelpAndFeedbackActivity extends BaseWebActivity {


    /**
     * JSON of the devices, built once in initWeb and returned unchanged by deviceList().
     */
    private String listResult = "";
	/**
	 * Permission hint shown while the system prompt is up; dismissed in
	 * onRequestPermissionsResult.
	 */
	private Dialog tipsDialog;
    //照相机权限请求
    private static final int CAMERA_PERMISSIONS_REQUEST_CODE = 4;
    //相册权限请求
    private static final int ABLUM_PERMISSIONS_REQUEST_CODE = 5;
    /**
     * Set only below Android 10, where the photo goes to an app file; read back as a file URI
     * after capture.
     */
    private String mCameraImagePath;//相机照片
    /**
     * The URI the camera writes to; returned directly as the result on Android 10 and above.
     */
    private Uri mCameraUri;
    private static final int REQ_CAMERA = 2;//拍照回调
    private static final int REQ_CHOOSE = 3;//相册选择图片回调

    /**
     * Set once camera or album is chosen, reset by the popup's dismiss handler and by
     * cancelFileChooser.
     */
    private boolean isShowFile = false;//是否显示文件选择 false时附件框取消则取消回调
	/**
	 * WebView's pending file request; per the WebView contract it must get one onReceiveValue
	 * call, after which it is set to null here.
	 */
	private ValueCallback<Uri[]> mFilePathCallback;
	private static final int FILECHOOSER_RESULTCODE = 1;
    /**
     * Fixed when the activity is created; picks a MediaStore URI over an app file for camera
     * output.
     */
    private boolean isAndroidQ = Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q;

    @Override
    protected void back() {
        String url = mWebView.getUrl();
        // Example: with history and a URL still on the #/helpandproblem start page, the screen
        // closes instead of going back; an empty URL closes it too.
        if (mWebView.canGoBack() && !TextUtils.isEmpty(url) && !url.contains("helpandproblem")) { //未回到帮助首页
            mWebView.goBack();
        } else {
            finish();
        }
    }

    @Override
    protected void loadWeb() {
        // Country code saved per account under "<account>_country"; when absent, the current
        // country's code is used, or "CN" if there is none.
        String string = SharedPreferenceUtil.getString(this, SharedPreferenceUtil.getAccount(this) + "_country");
        CountryBean curCountry;
        if (TextUtils.isEmpty(string)) {
            curCountry = SharedPreferenceUtil.getCurCountry(this);
            string = curCountry != null ? curCountry.getCountryCode() : "CN";
        } else {
            // A saved code leaves curCountry null, so getRegion then decides by
            // ErpCustom.ServiceArea alone.
            curCountry = null;
        }
        Map<String, String> map = new HashMap<>();
        map.put("language", LanguageTypeUtils.getHelpLanguage(mContext));
        map.put("Token", EasyHttp.getInstance().getToken());
        map.put("Account", SharedPreferenceUtil.getAccount(mContext));
        map.put("Region", getRegion(curCountry));//中国-服务器加CN
        map.put("Versions", "8.2.11");
        map.put("countryCode", string);

        // The query values are combined with the help page base plus the #/helpandproblem route,
        // the same route back() treats as the start page.
        String url = EasyRequest.getUrl(ObsServerApi.helpH5Url + "/#/helpandproblem", map);
        mWebView.loadUrl(url);
    }

    @NotNull
    private String getRegion(CountryBean curCountry) {
        // Area code "98", compared without case, wins over the service area; otherwise ServiceArea
        // 2, 3, 4 and 5 each map to a server, and any other value, such as 1, gives CN-Server.
        if (curCountry != null && "98".equalsIgnoreCase(curCountry.getAreaCode())) {
            return "YL-Server";
        }
        switch (ErpCustom.ServiceArea) {
            case 3:
                return "EN-Server";
            case 2:
                return "INT-Server";
            case 4:
                return "AM-Server";
            case 5:
                return "YL-Server";
        }
        return "CN-Server";
    }

    @Override
    protected void initTitle() {
        ImmersionBar.with(this)
                .statusBarColor(R.color.color_feedback_status)
                .autoDarkModeEnable(true)
                .flymeOSStatusBarFontColor(R.color.black)
                .init();
        hideCommonTitle();
        // From API 35 the edge-to-edge colors and the status bar view are set to the same feedback
        // color as well.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM) {
            updateAndroid16EdgeToEdgeColors(R.color.color_feedback_status, R.color.white, true);
            if (statusBarView != null) {
                statusBarView.setBackgroundResource(R.color.color_feedback_status);
            }
        }
    }



	@Override
	protected void initWeb() {
        // Runs before super.initWeb and before the bridge is added, so listResult is already
        // filled when the page can call deviceList.
        getFeedbackList();
		super.initWeb();
        // Page scripts reach NativeInterface as window.AndroidNative.
        mWebView.addJavascriptInterface(new NativeInterface(), "AndroidNative");
	}

    private void getFeedbackList() {
        // A snapshot of the device list at this moment; later changes to the list are not
        // reflected in listResult.
        List<DeviceInfo> list = FList.getInstance().list();
        List<HelpAndFeedbackBean> lists = new ArrayList<>();
        for (DeviceInfo data : list) {
            HelpAndFeedbackBean helpAndFeedbackBean = new HelpAndFeedbackBean();
            helpAndFeedbackBean.setDid(data.getDid());
            helpAndFeedbackBean.setDeviceName(data.getNickName());
            helpAndFeedbackBean.setBoardId(data.boardId);
            helpAndFeedbackBean.setIccid(data.iccid);
            helpAndFeedbackBean.setVersions(data.version);
            helpAndFeedbackBean.setDeviceModel(data.getModel());
            lists.add(helpAndFeedbackBean);
        }
        listResult = GsonUtils.toJson(lists);
    }


    @Override
    protected boolean onShowFileChooserByData(WebView webView, ValueCallback<Uri[]> filePathCallback, WebChromeClient.FileChooserParams fileChooserParams) {
        // A still-pending request is answered with null first, so the earlier request is finished
        // before the new one replaces it.
        if (mFilePathCallback != null) {
            mFilePathCallback.onReceiveValue(null);
            mFilePathCallback = null;
        }
        mFilePathCallback = (ValueCallback<Uri[]>) filePathCallback;
        // Reset so that dismissing the popup without a choice cancels this request.
        isShowFile = false;
        showPhotoDialog();
        // Returning true tells the WebView the app will deliver the result through the callback.
        return true;
    }

    private void cancelFileChooser() {
        if (mFilePathCallback != null) {
            mFilePathCallback.onReceiveValue(null);
            mFilePathCallback = null;
        }
        isShowFile = false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        cancelFileChooser();
    }

    private void showPhotoDialog() {
        List<SelectBean> list = new ArrayList<>();
        list.add(new SelectBean(getString(R.string.face_set_camera), false));
        list.add(new SelectBean(getString(R.string.album), false));
        SelectPopupWindow selectPopupWindow = new SelectPopupWindow(mContext, mWebView);
        selectPopupWindow.setList(false, list);
        // Index 0 is the camera entry and 1 the album entry; isShowFile is set before dismissing
        // so the dismiss handler keeps the pending callback.
        selectPopupWindow.setCallback(index -> {
            isShowFile = true;
            selectPopupWindow.dismissPopupWindow();
            if (index == 0) {
                checkCameraPermission();
            } else if (index == 1) {
                checkAlbumPermission();
            }
        });
        selectPopupWindow.setOnDismissCallback(() -> {
            // Dismissed with no choice: the page gets null and can ask again.
            if (!isShowFile) {
                //未选择时取消文件选择回调
                cancelFileChooser();
            }
            isShowFile = false;
        });
        selectPopupWindow.show();
    }

    //照相机权限
    public void checkCameraPermission() {
        // Camera capture needs both CAMERA and WRITE_EXTERNAL_STORAGE; if either is missing, both
        // are requested and the hint dialog stays up until the result arrives.
        if (ContextCompat.checkSelfPermission(mContext, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED
                || ContextCompat.checkSelfPermission(mContext, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            tipsDialog = new TipsSuspensionDialog(mContext, R.string.permission_tip, R.string.permission_tip_camera);
            tipsDialog.show();
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    CAMERA_PERMISSIONS_REQUEST_CODE);
        } else {
            showCamera();
        }
    }


    //相册权限
    public void checkAlbumPermission() {
        // The answer arrives under the album request code and, if granted, opens the picker.
        if (ContextCompat.checkSelfPermission(mContext, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            tipsDialog = new TipsSuspensionDialog(mContext, R.string.permission_tip, R.string.permission_tip_camera);
            tipsDialog.show();
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    ABLUM_PERMISSIONS_REQUEST_CODE);
        } else {
            showAblum();
        }
    }

    //需要配置fileProvider到清单文件 去拍照以及选择照片
    public void showCamera() {
        //启动系统相机
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // With no camera app, or no URI to write to, control drops to the cancel and toast at the
        // end.
        if (intent.resolveActivity(getPackageManager()) != null) {
            Uri cameraUri = null;
            // Android 10 and above gets a MediaStore content URI; older versions get a
            // FileProvider URI for a file in the app's pictures folder.
            if (isAndroidQ) {
                // 适配android 10
                cameraUri = createImageUri();
            } else {
                File imageFile = null;
                try {
                    imageFile = createImageFile();
                } catch (IOException e1) {
                    e1.printStackTrace();
                }
                if (imageFile != null) {
                    mCameraImagePath = imageFile.getAbsolutePath();
                    // The authority must match the FileProvider declared with packageName plus
                    // ".fileProvider".
                    cameraUri = FileProvider.getUriForFile(this, getPackageName() + ".fileProvider", imageFile);
                }
            }
            mCameraUri = cameraUri;
            if (mCameraUri != null) {
                isShowFile = true;
                intent.putExtra(MediaStore.EXTRA_OUTPUT, mCameraUri);
                // Lets the camera app write to the given URI.
                intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                startActivityForResult(intent, REQ_CAMERA);
                return;
            }
        }
        // Answers the page with null so its request does not stay open.
        cancelFileChooser();
        showToast(R.string.permission_tips_error_camera);
    }

    /**
     * 创建一条图片地址uri,用于保存拍照后的照片
     *
     * @return 图片的uri
     */
    private Uri createImageUri() {
        String status = Environment.getExternalStorageState();
        // 判断是否有SD卡,优先使用SD卡存储,当没有SD卡时使用手机存储
        if (status.equals(Environment.MEDIA_MOUNTED)) {
            // ContentResolver.insert returns null on failure, which showCamera treats as having no
            // URI.
            return getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new ContentValues());
        } else {
            return getContentResolver().insert(MediaStore.Images.Media.INTERNAL_CONTENT_URI, new ContentValues());
        }
    }

    private Uri createVideoUri() {
        String status = Environment.getExternalStorageState();
        // 判断是否有SD卡,优先使用SD卡存储,当没有SD卡时使用手机存储
        if (status.equals(Environment.MEDIA_MOUNTED)) {
            return getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, new ContentValues());
        } else {
            return getContentResolver().insert(MediaStore.Video.Media.INTERNAL_CONTENT_URI, new ContentValues());
        }
    }


    //获取照片文件
    private File createImageFile() throws IOException {
        // Named by the current time to the second, so two shots in the same second get the same
        // name.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault());
        String filename = sdf.format(new Date()) + ".jpg";
        File file = getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        if (!file.exists()) {
            file.mkdir();
        }
        File image = new File(file, filename);
        // Returns null when storage for the file is not mounted; showCamera then has no URI.
        if (!Environment.MEDIA_MOUNTED.equals(EnvironmentCompat.getStorageState(image))) {
            return null;
        }
        return image;
    }

    /**
     * Same scheme as createImageFile, but with .mp4 in the app's movies folder.
     */
    private File createVideoFile() throws IOException {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault());
        String filename = sdf.format(new Date()) + ".mp4";
        File file = getExternalFilesDir(Environment.DIRECTORY_MOVIES);
        if (!file.exists()) {
            file.mkdir();
        }
        File image = new File(file, filename);
        if (!Environment.MEDIA_MOUNTED.equals(EnvironmentCompat.getStorageState(image))) {
            return null;
        }
        return image;
    }

    public void showAblum() {
        isShowFile=true;
        //去相册选择图片
        Intent choosePictureIntent = new Intent(Intent.ACTION_GET_CONTENT);
        choosePictureIntent.addCategory(Intent.CATEGORY_OPENABLE);
        choosePictureIntent.setType("image/*");
        startActivityForResult(choosePictureIntent, REQ_CHOOSE);
        return;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == CAMERA_PERMISSIONS_REQUEST_CODE) {
            if (tipsDialog != null) {
                tipsDialog.dismiss();
            }
            // Only the first entry is checked, which is CAMERA in both requests.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                showCamera();
            } else {
                cancelFileChooser();
                showToast(R.string.permission_tips_error_camera);
            }
        } else if (requestCode == ABLUM_PERMISSIONS_REQUEST_CODE) {
            if (tipsDialog != null) {
                tipsDialog.dismiss();
            }
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                showAblum();
            }else {
                cancelFileChooser();
                showToast(R.string.permission_tips_error_album);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results arriving after the request was already answered or cleared are ignored.
        if (requestCode == REQ_CAMERA || requestCode == REQ_CHOOSE) {
            if (mFilePathCallback != null) {
                onActivityResultAboveL(requestCode, resultCode, data);
            }
        }
    }

    private void onActivityResultAboveL(int requestCode, int resultCode, Intent intent) {
        Uri[] results = null;
        if (resultCode == Activity.RESULT_OK) {
            // A camera result comes back without data, since the photo was written to
            // EXTRA_OUTPUT.
            if (intent == null) {
                //通过拍照获取照片
                if (isAndroidQ) {
                    results = new Uri[]{mCameraUri};
                } else {
                    results = new Uri[]{Uri.fromFile(new File(mCameraImagePath))};
                }
            } else {
                //通过相册获取照片
                String dataString = intent.getDataString();
                ClipData clipData = intent.getClipData();
                // Multiple picks fill the array from ClipData; a non-null data string then
                // replaces it with a single URI, so a three-item clip plus a data string yields
                // one URI.
                if (clipData != null) {
                    results = new Uri[clipData.getItemCount()];
                    for (int i = 0; i < clipData.getItemCount(); i++) {
                        ClipData.Item item = clipData.getItemAt(i);
                        results[i] = item.getUri();
                    }
                }
                if (dataString != null) {
                    results = new Uri[]{Uri.parse(dataString)};
                }
            }
        } else if (resultCode == Activity.RESULT_CANCELED) {
            //取消选择
            mFilePathCallback.onReceiveValue(null);
            mFilePathCallback = null;
            return;
        }
        if (results != null) {
            mFilePathCallback.onReceiveValue(results);
            mFilePathCallback = null;
        } else {
            mFilePathCallback.onReceiveValue(null);
            mFilePathCallback = null;
        }
    }

    public class NativeInterface {
        @JavascriptInterface //仍然必不可少
        public void goback(String msg) {
            finish();
        }

        @JavascriptInterface
        public String deviceList() {
            return listResult;
        }

        @JavascriptInterface
        public void callNumber(String number) {
            // For example, "123" becomes "tel:123" and opens the dialer without placing the call.
            number = "tel:" + number;
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(number));
            startActivity(intent);

        }

        @JavascriptInterface
        public String appgetNewToken() {
            Log.e("obsWebView", "apperrortoken");
            // Picks the synchronous re-login for America, Europe or YL servers and the ERP variant
            // otherwise; the page's script waits until it returns the new token.
            if (ErpCustom.isServerAmerica() || ErpCustom.isServerEuropeOrYL()) {
                return HttpToken.reLoginSync();
            } else {
                return HttpToken.reLoginSyncErp();
            }
        }
    }
}
