/*
 * Screen shown after a device has been added: it reads the device uid and password from the
 * launching Intent, broadcasts a find-device request, and lets the user type a name or pick one of
 * six preset room names. On confirm it sends a rename request through DeviceHttp before going back
 * to MainActivity. Every exit goes through toIntentMainActivity, which first broadcasts
 * ADD_DEVICE_SUCCESS and sets FragmentCamera.isResume, then brings MainActivity forward with the
 * uid and finishes this screen. subDevice builds a DevSubManager whose success, error and timeout
 * callbacks all end in that same ADD_DEVICE_SUCCESS broadcast.
 */
package com.velleno.p6slite.linkwill.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.welteren.gcd10000.global.FList;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.velleno.p6slite.MainActivity;
import com.velleno.p6slite.MyApplication;
import com.velleno.p6slite.R;
import com.velleno.p6slite.activity.BaseActivity;
import com.velleno.p6slite.activity.controller.subscribe.DevSubManager;
import com.velleno.p6slite.activity.controller.subscribe.OnSubResult;
import com.velleno.p6slite.dialog.BottomDialogEdgeToEdge;
import com.velleno.p6slite.fragment.FragmentCamera;
import com.velleno.p6slite.http.EasyCallBack;
import com.velleno.p6slite.http.manager.DeviceHttp;
import com.velleno.p6slite.utils.LanguageTypeUtils;
import com.velleno.p6slite.utils.ToastUtil;
import com.velleno.p6slite.utils.UserUtil;

public class LinkAddDeviceSuccess extends BaseActivity implements View.OnClickListener {
    private String mUid, mPassword;
    private BottomSheetBehavior mDialogBehavior;
    private EditText mEditNikeName;
    /**
     * select_nike_name is the preset chip tapped last, or null before any preset has been tapped;
     * the other six are the preset room-name chips.
     */
    private TextView select_nike_name, mNikeNameHome, mNikeNameBedroom, mNikeNameDrawingRoom, mNikeNameOffice, mNikeNameBalcony, mNikeNameStudyroom;
    private Button mBtnSuccessCancel, mBtnSuccessConfirm;
    private SharedPreferences session;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_link_add_device_success_layout;
    }

    @Override
    public void setUpView() {
        applyAndroid16EdgeToEdge(R.color.bg_page, true);
        setCommonTitle(R.string.device_add_success);
        mBtnSuccessCancel = (Button) this.findViewById(R.id.btn_success_cancel);
        mBtnSuccessConfirm = (Button) this.findViewById(R.id.btn_success_confirm);
        mEditNikeName = (EditText)this.findViewById(R.id.edit_link_nikename);
        mNikeNameHome = (TextView)this.findViewById(R.id.tv_link_nikename_home);
        mNikeNameBedroom = (TextView)this.findViewById(R.id.tv_link_nikename_bedroom);
        mNikeNameDrawingRoom = (TextView)this.findViewById(R.id.tv_link_nikename_drawing_room);
        mNikeNameOffice = (TextView)this.findViewById(R.id.tv_link_nikename_drawing_office);
        mNikeNameBalcony = (TextView)this.findViewById(R.id.tv_link_nikename_drawing_balcony);
        mNikeNameStudyroom = (TextView)this.findViewById(R.id.tv_link_nikename_drawing_study_room);
        // Both extras may be null if the caller omits them; they are passed on unchanged to the
        // broadcasts, the rename request and MainActivity.
        mUid = getIntent().getStringExtra("uid");
        mPassword = getIntent().getStringExtra("password");
        session = PreferenceManager.getDefaultSharedPreferences(this);
        RefreshDevice();
    }

    /**
     * Sends the uid as the DID extra with the FIND_DEVICE action through the application context,
     * so receivers registered anywhere in the app can pick it up.
     */
    protected void RefreshDevice() {
        Intent i = new Intent();
        i.putExtra("DID", mUid);
        i.setAction("com.welteren.gcd10000.FIND_DEVICE");
        MyApplication.app.sendBroadcast(i);
    }

    private void subDevice() {
        String subLanguage = LanguageTypeUtils.getSubLanguage(this);
        // Subscribe success, subscribe error and timeout are handled the same way, by broadcasting
        // the add success; the unsubscribe and middle callbacks do nothing here.
        subManager = new DevSubManager(this, mCmdManager, subLanguage, new OnSubResult() {
            @Override
            public void onSubSuccess(int sub) {
                updateAddDeviceSuccessInfo();
            }

            @Override
            public void onSubError(int sub) {
                updateAddDeviceSuccessInfo();
            }

            @Override
            public void onUnSubSuccess() {
            }

            @Override
            public void onUnSubError() {
            }

            @Override
            public void onMiddleSubSuccess() {
            }

            @Override
            public void onTimeout() {
                updateAddDeviceSuccessInfo();
            }

        });

        // Removes the stored subKey_ entry for this uid only, before startSub runs with its second
        // argument true.
        PreferenceManager.getDefaultSharedPreferences(this).edit().remove("subKey_" + mUid).apply();
        subManager.startSub(mUid, true);
    }

    private DevSubManager subManager;


    private void updateAddDeviceSuccessInfo() {
        // The static flag is set before the broadcast is sent, so it is already true by the time
        // any receiver handles ADD_DEVICE_SUCCESS.
        FragmentCamera.isResume = true;
        Intent intent = new Intent();
        intent.putExtra("DID", mUid);
        intent.setAction("ADD_DEVICE_SUCCESS");
        MyApplication.app.sendBroadcast(intent);
    }

    @Override
    public void setUpListeners() {
        mBtnSuccessCancel.setOnClickListener(this);
        mBtnSuccessConfirm.setOnClickListener(this);
        mNikeNameHome.setOnClickListener(this);
        mNikeNameBedroom.setOnClickListener(this);
        mNikeNameDrawingRoom.setOnClickListener(this);
        mNikeNameOffice.setOnClickListener(this);
        mNikeNameBalcony.setOnClickListener(this);
        mNikeNameStudyroom.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_success_cancel:
                toIntentMainActivity();
                break;
            case R.id.btn_success_confirm:
                // Confirm has three outcomes. An empty name after trimming leaves without
                // renaming. More than 50 characters shows a toast and stays on the screen.
                // Anything else is filtered and sent. For example, "  Kitchen  " trims to
                // "Kitchen" (7 characters) and is renamed with user name "admin".
                String strName = mEditNikeName.getText().toString().trim();
                if (TextUtils.isEmpty(strName)) {
                    toIntentMainActivity();
                    return;
                }
                if (strName.length() > 50) {
                    ToastUtil.showToast(this, getString(R.string.link_add_device_step3_dev_name_toolong));
                    return;
                }
                String filterAlias = UserUtil.filterAlias(strName);
                editDevice(mUid, "admin", mPassword, filterAlias);
                break;
            case R.id.tv_link_nikename_home:
            case R.id.tv_link_nikename_bedroom:
            case R.id.tv_link_nikename_drawing_room:
            case R.id.tv_link_nikename_drawing_office:
            case R.id.tv_link_nikename_drawing_balcony:
            case R.id.tv_link_nikename_drawing_study_room:
                // Preset chip selection. The first tap selects a chip and copies its text into the
                // name field. Tapping a different chip turns the old one off and the new one on.
                // Re-tapping the current chip flips its state and clears the field, whether it
                // turns on or off.
                if( select_nike_name == null ){
                    select_nike_name = (TextView) v;
                    select_nike_name.setTextColor(this.getResources().getColor(R.color.white));
                    select_nike_name.setSelected(true);
                    mEditNikeName.setText(select_nike_name.getText().toString());
                }else {
                    if( select_nike_name.equals(v) ){
                        // The colour is chosen from the state before the flip: a selected chip
                        // turns to the hint colour, an unselected one to white.
                        select_nike_name.setTextColor(select_nike_name.isSelected() ? this.getResources().getColor(R.color.link_text_hint_color) : this.getResources().getColor(R.color.white));
                        select_nike_name.setSelected(!select_nike_name.isSelected());
                        mEditNikeName.setText("");
                    }else {
                        select_nike_name.setTextColor(this.getResources().getColor(R.color.link_text_hint_color));
                        select_nike_name.setSelected(false);
                        select_nike_name = (TextView) v;
                        select_nike_name.setTextColor(this.getResources().getColor(R.color.white));
                        select_nike_name.setSelected(true);
                        mEditNikeName.setText(select_nike_name.getText().toString());
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * Builds a bottom sheet from the red-LED layout and opens it with a peek height of two thirds
     * of the screen.
     */
    private void showSheetDialog1() {
        View contentView = View.inflate(this, R.layout.dialog_link_add_device_red_led_layout, null);
        BottomSheetDialog bottomSheetDialog = new  BottomSheetDialog(this,R.style.LinkBottomDialogStyleEdgeToEdge);
        bottomSheetDialog.setContentView(contentView);
        mDialogBehavior = BottomSheetBehavior.from((View) contentView.getParent());
        mDialogBehavior.setPeekHeight(getPeekHeight());
        BottomDialogEdgeToEdge.apply(bottomSheetDialog, contentView, false);
        bottomSheetDialog.show();
    }

    /**
     * Returns the screen height minus a third of it. For example, 1920 px gives i = 640 and
     * returns 1280.
     */
    private int getPeekHeight() {
        int height = getResources().getDisplayMetrics().heightPixels;
        int i = (int) (height / 3f);
        return height - i;
    }

    /**
     * On success the cached device entry in FList gets the new alias, user name and password
     * before leaving. On failure the screen still leaves for MainActivity, and FList keeps its old
     * data.
     */
    private void editDevice(final String did, final String userName, final String pwd, final String alias) {
        DeviceHttp.modifyDevice(mContext, did, userName, pwd, alias, null, new EasyCallBack() {
            @Override
            public void onSuccess(String result) {
                Log.e("LinkAddDevice", "修改名称成功："+result);
                FList.getInstance().setDevNewInfo(did, alias, userName, pwd);
                toIntentMainActivity();
            }
            @Override
            public boolean onFail(int resultCode, String msg) {
                toIntentMainActivity();
                return true;
            }
        });
    }

    private void toIntentMainActivity(){
        updateAddDeviceSuccessInfo();
        Intent intent = new Intent(this, MainActivity.class);
        // CLEAR_TOP removes any activities above an existing MainActivity in the task. The uid
        // travels as "did", and finish() closes this screen even if MainActivity was already on
        // the stack.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("did", mUid);
        startActivity(intent);
        finish();
    }
}
