/*
 * Shows the outcome of an add-device attempt and routes the user onward. setUpView reads the type,
 * isLogin, msg, did and errorCode extras from the starting intent, binds the success, error and
 * already-bound panels, and makes the one matching type visible. On the success panel the user
 * names the device, either by tapping a preset room label or by typing. The name is then saved on
 * the server when isLogin is true, or in the local database otherwise, and goBackSuccess
 * broadcasts ADD_DEVICE_SUCCESS and returns to MainActivity. The error and exist panels end in
 * goBackFail or goBackLogin, and the system back key follows the same routing through clickLeft.
 */
package com.velleno.p6slite.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welteren.gcd10000.global.FList;
import com.velleno.p6slite.MainActivity;
import com.velleno.p6slite.MyApplication;
import com.velleno.p6slite.R;
import com.velleno.p6slite.activity.controller.subscribe.DevSubManager;
import com.velleno.p6slite.database.DatabaseManager;
import com.velleno.p6slite.fragment.FragmentCamera;
import com.velleno.p6slite.http.EasyCallBack;
import com.velleno.p6slite.http.manager.DeviceHttp;
import com.velleno.p6slite.model.DeviceInfo;
import com.velleno.p6slite.utils.AddDeviceConfigManager;
import com.velleno.p6slite.utils.CommonUtils;
import com.velleno.p6slite.utils.DIDUtils;
import com.velleno.p6slite.utils.ToastUtil;
import com.velleno.p6slite.utils.UserUtil;
import com.velleno.p6slite.view.FilterEmojiTextWatcher;

public class AddDeviceResultActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Values expected in the "type" extra; showView has one case for each of these four.
     */
    public static final int TYPE_SUCCESS = 161;
    public static final int TYPE_ERROR = 162;
    public static final int TYPE_EXIST = 163;
    public static final int TYPE_ERROR_4G = 164;
    /**
     * Overwritten in setUpView with -1 when the extra is absent, in which case showView matches no
     * case and the panels keep the visibility the layout gives them.
     */
    private int type = TYPE_ERROR;
    /**
     * Decides both the error panel's wording and whether a confirmed name goes to the server or to
     * the local database.
     */
    private boolean isLogin = true;
    private String msg = "";

    private TextView tv_nikename_home, tv_nikename_bedroom, tv_nikename_drawing_room,
            tv_nikename_drawing_office, tv_nikename_drawing_balcony, tv_nikename_drawing_study_room;
    private EditText edit_nikename;
    private Button btn_success_confirm, btn_success_cancel, btn_error_confirm;
    private TextView tv_error_info,tv_exist_info, btn_error_cancel;
    private Button btn_login, btn_exist_confirm;
    /**
     * Preset label currently tracked for toggling; null until the first label tap.
     */
    private TextView select_nike_name;
    private LinearLayout line_add_success, line_add_error,line_add_exist_error,
            line_add_error_tips, line_add_4g_error_tips;
    private String did;
    /**
     * Looked up in FList by did only when did is non-empty, otherwise it stays null; the success
     * confirm path reads its did, credentials and DBID.
     */
    private DeviceInfo device;
    /**
     * Final name chosen on confirm; kept in a field because editDevice's success callback reads it
     * after the request returns.
     */
    private String nickName = "";

    @Override
    public void setUpView() {
        applyAndroid16EdgeToEdge(R.color.bg_page, true);
        type = getIntent().getIntExtra("type", -1);
        isLogin = getIntent().getBooleanExtra("isLogin", true);
        msg = getIntent().getStringExtra("msg");
        did = getIntent().getStringExtra("did");
        // The three init methods must run before showView, which toggles the views they look up;
        // initErrorView also depends on isLogin having been read above.
        initSuccessView();
        initErrorView();
        initExistView();
        showView(type);
        initErrorCode();
    }

    private void initSuccessView() {
        line_add_success = findViewById(R.id.line_add_success);
        tv_nikename_home = findViewById(R.id.tv_nikename_home);
        tv_nikename_bedroom = findViewById(R.id.tv_nikename_bedroom);
        tv_nikename_drawing_room = findViewById(R.id.tv_nikename_drawing_room);
        tv_nikename_drawing_office = findViewById(R.id.tv_nikename_drawing_office);
        tv_nikename_drawing_balcony = findViewById(R.id.tv_nikename_drawing_balcony);
        tv_nikename_drawing_study_room = findViewById(R.id.tv_nikename_drawing_study_room);
        edit_nikename = findViewById(R.id.edit_nikename);
        edit_nikename.addTextChangedListener(new FilterEmojiTextWatcher(this));
        btn_success_confirm = findViewById(R.id.btn_success_confirm);
        btn_success_cancel = findViewById(R.id.btn_success_cancel);
        // The device is fetched once here, so later edits to the FList entry are not re-read by
        // this screen.
        if (did != null && did.length() > 0) {
            device = FList.getInstance().getDeviceInfoById(did);
        }
    }

    private void initErrorView() {
        line_add_error = findViewById(R.id.line_add_error);
        line_add_error_tips = findViewById(R.id.line_add_error_tips);
        line_add_4g_error_tips = findViewById(R.id.line_add_4g_error_tips);
        tv_error_info = findViewById(R.id.tv_error_info);
        btn_error_confirm = findViewById(R.id.btn_error_confirm);
        btn_login = findViewById(R.id.btn_login);
        btn_error_cancel = findViewById(R.id.btn_error_cancel);
        // Default state of the error panel; showView repeats the same settings for TYPE_ERROR, so
        // these only stand for other types, and TYPE_ERROR_4G overrides part of them.
        if (isLogin) {
            line_add_error_tips.setVisibility(View.VISIBLE);
            tv_error_info.setVisibility(View.GONE);
            btn_error_confirm.setText(getString(R.string.reset_device_to_add));
            btn_error_cancel.setVisibility(View.GONE);
            btn_login.setVisibility(View.GONE);
        } else {
            line_add_error_tips.setVisibility(View.GONE);
            tv_error_info.setVisibility(View.GONE);
            btn_error_confirm.setText(getString(R.string.ok));
            btn_error_cancel.setVisibility(View.GONE);
            btn_login.setVisibility(View.GONE);
        }
    }

    private void initErrorCode() {
        TextView errorView=findViewById(R.id.add_device_error_code);
        int errorCode = getIntent().getIntExtra("errorCode", 0);
        // Only positive codes are shown, wrapped in parentheses, e.g. 42 becomes "(42)"; 0, which
        // is also the default when the extra is absent, and negative codes leave the view as the
        // layout defines it.
        if(errorCode > 0){
            errorView.setVisibility(View.VISIBLE);
            errorView.setText("(" + errorCode + ")");
        }
    }

    private void initExistView() {
        line_add_exist_error = findViewById(R.id.line_add_exist_error);
        tv_exist_info = findViewById(R.id.tv_exist_info);
        btn_exist_confirm = findViewById(R.id.btn_exist_confirm);
        tv_exist_info.setText(msg);
    }

    /**
     * Every clickable view funnels into the single onClick below, which dispatches on the view id.
     */
    @Override
    public void setUpListeners() {
        tv_nikename_home.setOnClickListener(this);
        tv_nikename_bedroom.setOnClickListener(this);
        tv_nikename_drawing_room.setOnClickListener(this);
        tv_nikename_drawing_office.setOnClickListener(this);
        tv_nikename_drawing_balcony.setOnClickListener(this);
        tv_nikename_drawing_study_room.setOnClickListener(this);
        btn_success_confirm.setOnClickListener(this);
        btn_success_cancel.setOnClickListener(this);
        btn_error_confirm.setOnClickListener(this);
        btn_login.setOnClickListener(this);
        btn_error_cancel.setOnClickListener(this);
        btn_exist_confirm.setOnClickListener(this);
    }

    /**
     * Each case sets the title, the left control's visibility through showLeft and exactly one
     * visible panel among success, error and exist.
     */
    private void showView(int type) {
        switch (type) {
            case TYPE_SUCCESS: {
                showLeft(false);
                setCommonTitle(R.string.device_add_success);
                line_add_success.setVisibility(View.VISIBLE);
                line_add_error.setVisibility(View.GONE);
                line_add_exist_error.setVisibility(View.GONE);
                break;
            }
            case TYPE_ERROR: {
                showLeft(false);
                setCommonTitle(R.string.device_add_failed);
                line_add_success.setVisibility(View.GONE);
                line_add_error.setVisibility(View.VISIBLE);
                line_add_exist_error.setVisibility(View.GONE);
                if (isLogin) {
                    line_add_error_tips.setVisibility(View.VISIBLE);
                    tv_error_info.setVisibility(View.GONE);
                    btn_error_confirm.setText(getString(R.string.reset_device_to_add));
                    btn_error_cancel.setVisibility(View.GONE);
                } else {
                    line_add_error_tips.setVisibility(View.GONE);
                    tv_error_info.setVisibility(View.GONE);
                    btn_error_confirm.setText(getString(R.string.ok));
                    btn_error_cancel.setVisibility(View.GONE);
                    btn_login.setVisibility(View.GONE);
                }
                break;
            }
            case TYPE_EXIST: {
                showLeft(false);
                setCommonTitle(R.string.device_has_bind);
                line_add_success.setVisibility(View.GONE);
                line_add_error.setVisibility(View.GONE);
                line_add_exist_error.setVisibility(View.VISIBLE);
                break;
            }

            // Reuses the error panel but swaps the generic tips for the 4G tips and hides the
            // confirm button; it is the only case calling showLeft(true).
            case TYPE_ERROR_4G: {
                showLeft(true);
                setCommonTitle(R.string.device_add_failed);
                line_add_success.setVisibility(View.GONE);
                line_add_error.setVisibility(View.VISIBLE);
                line_add_exist_error.setVisibility(View.GONE);
                line_add_error_tips.setVisibility(View.GONE);
                line_add_4g_error_tips.setVisibility(View.VISIBLE);
                tv_error_info.setVisibility(View.GONE);
                btn_error_confirm.setVisibility(View.GONE);
                btn_error_confirm.setText(getString(R.string.reset_device_to_add));
                btn_error_cancel.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Logged in, the user is sent to reset and retry through goBackFail; otherwise the
            // caller just gets the canBack result.
            case R.id.btn_error_confirm: {
                if (isLogin) {
                    goBackFail();
                } else {
                    goBackLogin();
                }
                break;
            }
            case R.id.btn_error_cancel:
            case R.id.btn_exist_confirm: {
                goBackFail();
                break;
            }
            // Both flags together clear the whole task, so LoginActivity becomes the only activity
            // left.
            case R.id.btn_login: {
                Intent intent = new Intent(this, LoginActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
                break;
            }
            case R.id.btn_success_confirm: {
                // Empty input falls back to the part of did returned by
                // DIDUtils.getDidMiddleNumber; a name that isOSDLengthMax rejects for the limit of
                // 20 shows a toast and keeps the screen open; filterAlias may then strip
                // characters, and if nothing remains the click does nothing.
                nickName = edit_nikename.getText().toString();
                if (TextUtils.isEmpty(nickName)) {
                    nickName = DIDUtils.getDidMiddleNumber(did);   //did的中间几位字符串
                }
                if (CommonUtils.isOSDLengthMax(nickName, 20)) {   //20长度
                    ToastUtil.showToast(this, getString(R.string.OSD_name_too_long));
                    return;
                }
                nickName = UserUtil.filterAlias(nickName);
                if (TextUtils.isEmpty(nickName)) {
                    return;
                }
                // Logged in, the rename is sent to the server and FList is updated only in the
                // success callback. Otherwise the database row addressed by DBID and the in-memory
                // FList entry are updated at once and the screen leaves.
                if (isLogin) {
                    showCommonDialog();
                    editDevice(device.getDid(), device.getUsername(), device.getPassword(), nickName);
                } else {
                    DatabaseManager data = new DatabaseManager(this);
                    data.updateDeviceInfoByDBID(device.DBID, device.getDid(), nickName, device.getUsername(), device.getPassword());
                    FList.getInstance().setDevNewInfo(device.getDid(), nickName, device.getUsername(), device.getPassword());
                    goBackSuccess();
                }
                break;
            }
            case R.id.btn_success_cancel: {
                goBackSuccess();
                break;
            }
            // Tapping a different label moves the highlight to it and copies its text into the
            // edit box; tapping the tracked label again flips its selected state and clears the
            // box. Example: tap Bedroom, which is now selected with box "Bedroom"; tap Bedroom
            // again, which is now unselected with an empty box.
            case R.id.tv_nikename_home:
            case R.id.tv_nikename_bedroom:
            case R.id.tv_nikename_drawing_room:
            case R.id.tv_nikename_drawing_office:
            case R.id.tv_nikename_drawing_balcony:
            case R.id.tv_nikename_drawing_study_room:{
                if (select_nike_name == null) {
                    select_nike_name = (TextView) v;
                    select_nike_name.setSelected(true);
                    edit_nikename.setText(select_nike_name.getText().toString());
                } else {
                    if (!select_nike_name.equals(v)) {
                        select_nike_name.setSelected(false);
                        select_nike_name = (TextView) v;
                        select_nike_name.setSelected(true);
                        edit_nikename.setText(select_nike_name.getText().toString());
                    } else {
                        select_nike_name.setSelected(!select_nike_name.isSelected());
                        edit_nikename.setText("");
                    }
                }
                break;
            }
        }
    }

    /**
     * Sets the static FragmentCamera.isResume flag and broadcasts ADD_DEVICE_SUCCESS with the DID
     * extra through the application context. It then brings MainActivity forward with CLEAR_TOP,
     * which drops the activities stacked above it, and finishes this one.
     */
    private void goBackSuccess() {
        FragmentCamera.isResume = true;
        Intent intent = new Intent();
        intent.putExtra("DID", did);
        intent.setAction("ADD_DEVICE_SUCCESS");
        MyApplication.app.sendBroadcast(intent);
        Intent i = new Intent(this, MainActivity.class);
        i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(i);
        finish();
    }

    /**
     * A non-negative selected type from AddDeviceConfigManager means a configuration flow is in
     * progress: the manager is told about the failure and WifiAddDeviceResetActivity is brought
     * forward with CLEAR_TOP. Otherwise the caller receives RESULT_OK (-1) with canBack and
     * isReset both true.
     */
    private void goBackFail() {
        if (AddDeviceConfigManager.getInstance().getCurrentSelectedType() >= 0) {
            AddDeviceConfigManager.getInstance().onConfigFailed();
            Intent intent = new Intent(this, WifiAddDeviceResetActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            finish();
        }else {
            Intent intent = new Intent();
            intent.putExtra("canBack", true);
            intent.putExtra("isReset", true);
            setResult(-1, intent);
            finish();
        }
    }

    /**
     * Same RESULT_OK reply as the fallback in goBackFail, but without isReset.
     */
    private void goBackLogin(){
        Intent intent = new Intent();
        intent.putExtra("canBack", true);
        setResult(-1, intent);
        finish();
    }

    /**
     * On success, leaving this way still reports the device as added, just without a new name;
     * every other type routes by isLogin, the same way the error confirm button does.
     */
    @Override
    protected void clickLeft() {
        if (type == TYPE_SUCCESS) {
            goBackSuccess();
        }else{
            if(isLogin){
                goBackFail();
            }else {
                goBackLogin();
            }
        }
    }

    /**
     * Makes the system back key behave exactly like the title bar's left control.
     */
    @Override
    public void onBackPressed() {
        clickLeft();
    }

    /**
     * Sends the new name together with the device's stored credentials through
     * DeviceHttp.modifyDevice. The dialog opened before the call is dismissed in both callbacks.
     * On success FList receives nickName, which equals devName here, and the screen leaves; on
     * failure the screen stays open and EasyCallBack's own onFail supplies the return value.
     */
    private void editDevice(final String did, String username, String password, final String devName) {
        DeviceHttp.modifyDevice(mContext, did, username, password, devName, null, new EasyCallBack() {

            @Override
            public void onSuccess(String result) {
                dismissCommonDialog();
                FList.getInstance().setDevNewInfo(device.getDid(), nickName, device.getUsername(), device.getPassword());
                goBackSuccess();
            }
            @Override
            public boolean onFail(int status, String msg) {
                dismissCommonDialog();
                return super.onFail(status, msg);
            }
        });


    }

    /**
     * Hands BaseActivity the DevSubManager.ACTIONS list for this screen.
     */
    @Override
    protected String[] getActions() {
        return DevSubManager.ACTIONS;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_add_device_result;
    }

    /**
     * Built lazily by mHandler on the first EDIT_PREPARE and reused afterwards.
     */
    private Dialog exitDialog;
    /**
     * Message codes handled by mHandler: EDIT_PREPARE shows the dialog and EDIT_FINISH hides it.
     */
    private final static int EDIT_PREPARE = 110;
    private final static int EDIT_FINISH = 111;

    /**
     * Bound to the main looper, so the dialog is always touched on the UI thread whichever thread
     * posts the message.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case EDIT_PREPARE: {
                    // Not cancelable, so the user cannot dismiss it with back; only EDIT_FINISH or
                    // other code closes it.
                    if (exitDialog == null) {
                        exitDialog = new Dialog(AddDeviceResultActivity.this, R.style.CommonDialogStyle);
                        exitDialog.setContentView(R.layout.dialog_layout);
                        exitDialog.getWindow().setBackgroundDrawableResource(R.color.cache);
                        exitDialog.setCancelable(false);
                    }
                    exitDialog.show();
                    // Timeout of 10 * 1000 = 10000 ms, after which EDIT_FINISH closes the dialog
                    // even if nothing else did.
                    mHandler.sendEmptyMessageDelayed(EDIT_FINISH, 10*1000);
                    break;
                }
                case EDIT_FINISH: {
                    // The dialog is dismissed only if it was created and is still showing, so an
                    // EDIT_FINISH that arrives after it has closed does nothing.
                    if (exitDialog != null && exitDialog.isShowing()) {
                        exitDialog.dismiss();
                    }
                    break;
                }
            }
        }
    };
}
