/*
 * Shows one person's face record, passed in through Intent extras, and lets the user distribute it
 * to a device or cancel that distribution. setUpListeners reads the extras, fills the views and
 * wires the save button; setView shows the current state from personInfo.isDistribute, which also
 * picks the dialog the button opens. Distributing first sends an organization-member XML for the
 * ids in idList when there are any, and on success continues with updateFaceByOne through the
 * AddFaceUtils singleton; cancelling sends a delete-person XML instead. A blocking progress dialog
 * is shown before each request and dismissed by the completion callbacks, and the possibly updated
 * personInfo is handed back as the activity result on back.
 */
package com.velleno.p6slite.cctv.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.gyf.immersionbar.ImmersionBar;
import com.velleno.p6slite.R;
import com.velleno.p6slite.activity.BaseActivity;
import com.velleno.p6slite.cmd.callback.CmdSaveCallback;
import com.velleno.p6slite.cmd.system.CmdFaceGroup;
import com.velleno.p6slite.dialog.CustomDialog;
import com.velleno.p6slite.model.DevPersonInfo;
import com.velleno.p6slite.model.SonInfo;
import com.velleno.p6slite.model.xmlconfig.PutXMLString;
import com.velleno.p6slite.model.xmlconfig.RESPONSESTATUS;
import com.velleno.p6slite.utils.AddFaceUtils;
import com.velleno.p6slite.utils.BroadcastUtils;
import com.velleno.p6slite.utils.MD5Util;
import com.velleno.p6slite.utils.TimeUtils;

import java.util.ArrayList;
import java.util.HashMap;

public class CCTVControlDetailsActivity extends BaseActivity {
    private TextView tvName;
    private TextView tvSex, tvIdType, tvIdNumber, tvState, tvSave;
    private ImageView ivFace, ivRefresh;
    private String pid = "";
    /**
     * Passed unchanged to AddFaceUtils.updateFaceList for the single-person update.
     */
    private String faceId;
    /**
     * Ids of organization members; when non-empty, distributing registers them with the device
     * before the face update.
     */
    protected ArrayList<String> idList = new ArrayList<>();
    /**
     * Both device requests stop early when this is empty, and it is hashed with the current time
     * to build the request identify value.
     */
    private String deviceCode = "";
    /**
     * Device id that every command from this screen is sent to.
     */
    private String mDid = "";
    private com.velleno.p6slite.model.PersonInfo personInfo;
    /**
     * Lookup from member id to SonInfo, used to turn idList into the records sent in the
     * member-add XML.
     */
    public HashMap<String, SonInfo> sonMapAll = new HashMap<>();
    /**
     * Built lazily on first use and reused for every later request.
     */
    private Dialog mFaceCommonDialog;
    private RequestOptions options;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_control_details;
    }

    @Override
    public void setUpView() {
        setLeftImage(R.mipmap.push_left_back);
        // The base class's status bar view is removed so that the ImmersionBar settings on the
        // next line color the status bar instead.
        decorViewGroup.removeView(statusBarView);
        ImmersionBar.with(this).statusBarColor(R.color.white).autoDarkModeEnable(true).flymeOSStatusBarFontColor(R.color.black).init();
        commonTitle.setBackground(R.color.white);
        setCommonTitle(getResources().getString(R.string.cctv_control_detail), getResources().getColor(R.color.color_passenger_flow_tv), 18);
        tvName = findViewById(R.id.tv_name);
        tvSex = findViewById(R.id.tv_sex);
        tvIdType = findViewById(R.id.tv_id_type);
        tvIdNumber = findViewById(R.id.tv_id_number);
        ivFace = findViewById(R.id.iv_face);
        tvState = findViewById(R.id.tv_state);
        ivRefresh = findViewById(R.id.iv_refresh);
        tvSave = findViewById(R.id.tv_save);
    }

    @Override
    public void setUpListeners() {
        IntentFilter mIntentFilter = new IntentFilter();
        mIntentFilter.addAction("com.welteren.gcd10000.GET_SET_CONFIG_BY_HTTP");
        // Registered here and unregistered in onDestroy; its broadcasts feed AddFaceUtils only
        // while the screen is resumed.
        BroadcastUtils.regBroadcastReceiver(mContext, receiver, mIntentFilter);
        // Points the singleton's messages at this screen's handler; this must happen before any
        // face update is started.
        AddFaceUtils.getInstant().setHandler(mHandler);
        mDid = getIntent().getStringExtra("did");
        pid = getIntent().getStringExtra("pid");
        faceId = getIntent().getStringExtra("faceId");
        deviceCode = getIntent().getStringExtra("deviceCode");
        // Becomes null when the extra is absent, which is why the confirm handler checks for null
        // before using it.
        idList = getIntent().getStringArrayListExtra("idList");
        options = new RequestOptions()
                .error(R.mipmap.face_default_bg);
        personInfo = (com.velleno.p6slite.model.PersonInfo) getIntent().getSerializableExtra("personInfo");
        Bundle bundle = getIntent().getBundleExtra("bundle");
        if (bundle != null) {
            // Unchecked cast; without a bundle the map stays empty, so every lookup returns null
            // and the member-add step falls through to the face update.
            sonMapAll = (HashMap<String, SonInfo>) bundle.getSerializable("sonMapAll");
        }
        if (personInfo != null) {
            if (!TextUtils.isEmpty(personInfo.userName)) {
                tvName.setText(personInfo.userName);
            }
            // A sex value of 0 shows male; every other value shows female.
            tvSex.setText(personInfo.sex == 0 ? getResources().getString(R.string.face_set_male) : getResources().getString(R.string.face_set_female));
            String cardType = "";
            // Card types other than 0, 1 and 2 leave the type label empty.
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
            }
            tvIdType.setText(cardType);
            if (!TextUtils.isEmpty(personInfo.idCard)) {
                tvIdNumber.setText(personInfo.idCard);
            }
            if (!TextUtils.isEmpty(personInfo.pictureUrl)) {
                Glide.with(this).load(personInfo.pictureUrl).apply(options).into(ivFace);
            }
            setView();
            // Attached only when personInfo exists; isDistribute is read at click time, so the
            // dialog follows state changes made by the request callbacks.
            tvSave.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (personInfo.isDistribute) {
                        showCancelDistributeTipDialog();
                    } else {
                        showDistributeTipDialog();
                    }
                }
            });
        }
    }

    protected void showDistributeTipDialog() {
        final CustomDialog dialog = new CustomDialog(mContext);
        dialog.setTitle(getString(R.string.cctv_distribute_tip1));
        dialog.setContent(getString(R.string.cctv_distribute_tip2));
        dialog.setCancelable(false);
        dialog.setListener(new CustomDialog.OnCustomDialogListener() {
            @Override
            public void onCancel(CustomDialog dialog) {
                dialog.dismiss();
            }

            @Override
            public void onConfirm(CustomDialog dialog) {
                dialog.dismiss();
                showFaceCommonDialog();
                // With member ids the flow is member add, then face update; without them it goes
                // straight to the face update.
                if (idList != null && idList.size() > 0) {
                    putOrganizationMemberAdd();
                } else {
                    updateFaceByOne();
                }
            }
        });
        dialog.setCancelColor(mContext.getResources().getColor(R.color.color_passenger_flow_tv));
        dialog.show();
    }

    protected void showCancelDistributeTipDialog() {
        final CustomDialog dialog = new CustomDialog(mContext);
        dialog.setTitle(getString(R.string.cctv_cancel_distribution));
        dialog.setContent(getString(R.string.cctv_distribute_tip3));
        dialog.setCancelable(false);
        dialog.setListener(new CustomDialog.OnCustomDialogListener() {
            @Override
            public void onCancel(CustomDialog dialog) {
                dialog.dismiss();
            }

            @Override
            public void onConfirm(CustomDialog dialog) {
                dialog.dismiss();
                showFaceCommonDialog();
                putDeletePersonList();
            }
        });
        dialog.setCancelColor(mContext.getResources().getColor(R.color.color_passenger_flow_tv));
        dialog.show();
    }

    private void setView() {
        // Distributed records show a success state and a red cancel button; all others show the
        // undistributed state and a blue distribute button.
        if (personInfo.isDistribute) {
            tvState.setText(getResources().getString(R.string.cctv_distribution_success));
            tvState.setTextColor(getResources().getColor(R.color.get_code));
            tvSave.setText(getResources().getString(R.string.cctv_cancel_control));
            tvSave.setTextColor(getResources().getColor(R.color.color_red_btn));
            tvSave.setBackground(getResources().getDrawable(R.drawable.bg_obs_item));
        } else {
            tvState.setText(getResources().getString(R.string.cctv_undistribute));
            tvState.setTextColor(getResources().getColor(R.color.tv_ad_tips_color));
            tvSave.setText(getResources().getString(R.string.cctv_distribute_human_face));
            tvSave.setTextColor(getResources().getColor(R.color.white));
            tvSave.setBackground(getResources().getDrawable(R.drawable.bg_corner_5f8ade_6dp));
        }
        // This method only turns the refresh icon on; it has no branch that hides it.
        if (personInfo.isRefresh) {
            ivRefresh.setVisibility(View.VISIBLE);
        }
    }

    public void putOrganizationMemberAdd() {
        if (TextUtils.isEmpty(deviceCode)) {
            dismissFaceCommonDialog();
            return;
        }
        ArrayList<SonInfo> sonInfoList = new ArrayList<>();
        // Ids missing from sonMapAll are skipped. For example, idList [a, b, c] with only a and c
        // in the map gives two records, but the full three-id list is still passed to the XML
        // builder.
        for (String id : idList) {
            SonInfo sonInfo = sonMapAll.get(id);
            if (sonInfo != null) {
                sonInfoList.add(sonInfo);
            }
        }
        // When no id matched, the member request is skipped and only the face update is sent.
        if (sonInfoList.size() < 1) {
            updateFaceByOne();
            return;
        }
        // The same uTime goes into both the MD5 identify and the XML, so the device receives a
        // matching pair.
        String uTime = TimeUtils.getCurrentTimeTStr();
        String identify = MD5Util.getFaceMD5String(deviceCode + uTime);
        String xmlString = PutXMLString.putOrganizationMemberInfo(sonInfoList, idList, identify, uTime);
        CmdFaceGroup cmdFaceGroup = new CmdFaceGroup(mCmdManager);
        cmdFaceGroup.putOrganizationMemberAdd(mDid, xmlString, new CmdSaveCallback() {
            @Override
            protected void onSaveSuccess(RESPONSESTATUS entity, Intent intent) {
                updateFaceByOne();
            }

            @Override
            protected void onSaveFailure(RESPONSESTATUS entity, Intent intent) {
                super.onSaveFailure(entity, intent);
                saveFailed();
            }
        });
    }

    private void updateFaceByOne() {
        if (personInfo == null) {
            return;
        }
        // The utility works on lists, so the single record is wrapped in a one-element list.
        ArrayList<com.velleno.p6slite.model.PersonInfo> personInfoList = new ArrayList<>();
        personInfoList.add(personInfo);
        AddFaceUtils.getInstant().updateFaceList(mDid, deviceCode, faceId, personInfoList, new AddFaceUtils.OnFaceUpdateListener() {
            @Override
            public void onFinished(ArrayList<com.velleno.p6slite.model.PersonInfo> list) {
                dismissFaceCommonDialog();
                // Only an exactly one-element result replaces personInfo; the view is redrawn only
                // on success, and a failed update keeps the old state on screen.
                if (list.size() == 1) {
                    personInfo = list.get(0);
                    if (personInfo.isSuccess) {
                        showToast(getResources().getString(R.string.cctv_batching_face_success));
                        setView();
                    } else {
                        showToast(getResources().getString(R.string.cctv_batching_face_failed));
                    }
                }
            }

            // Progress is ignored because only one face is ever sent from here.
            @Override
            public void onProgress(int progress) {
            }
        });
    }

    private void putDeletePersonList() {
        if (TextUtils.isEmpty(deviceCode)) {
            dismissFaceCommonDialog();
            return;
        }
        String uTime = TimeUtils.getCurrentTimeTStr();
        String identify = MD5Util.getFaceMD5String(deviceCode + uTime);
        ArrayList<DevPersonInfo.PersonInfo> personInfoList = new ArrayList<>();
        DevPersonInfo.PersonInfo person = new DevPersonInfo.PersonInfo();
        // The face is identified by the record's own id and pid, not by the pid extra read in
        // setUpListeners.
        person.faceUUID = personInfo.id;
        person.faceGroupID = personInfo.pid;
        personInfoList.add(person);
        String xmlString = PutXMLString.putDeletePersonListInfo(personInfoList, identify, uTime);
        CmdFaceGroup cmdFaceGroup = new CmdFaceGroup(mCmdManager);
        cmdFaceGroup.putDeletePersonList(mDid, xmlString, new CmdSaveCallback() {
            @Override
            protected void onSaveSuccess(RESPONSESTATUS entity, Intent intent) {
                showToast(getString(R.string.cctv_cancel_control_success));
                dismissFaceCommonDialog();
                // On success the record is marked locally as undistributed and not refreshable, so
                // setView switches the button back to distribute.
                personInfo.isDistribute = false;
                personInfo.isRefresh = false;
                setView();
            }

            @Override
            protected void onSaveFailure(RESPONSESTATUS entity, Intent intent) {
                super.onSaveFailure(entity, intent);
                // On failure personInfo is left unchanged and the screen keeps its distributed
                // state.
                showToast(getResources().getString(R.string.cctv_batching_face_failed));
                dismissFaceCommonDialog();
            }
        });
    }

    @Override
    public void onBackPressed() {
        Intent intent = new Intent();
        // Returns the current record, including any state changed by the requests, so the caller
        // can update its copy; clickLeft takes the same path.
        intent.putExtra("personInfo", personInfo);
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    @Override
    protected void clickLeft() {
        onBackPressed();
    }

    @Override
    protected String[] getActions() {
        return new String[]{"com.welteren.gcd10000.GET_SET_CONFIG_BY_HTTP"};
    }

    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Broadcasts that arrive while paused are dropped rather than queued.
            if (isResume) {
                AddFaceUtils.getInstant().parseXML(intent);
            }
        }
    };

    /**
     * Bound to the main looper, so messages posted from AddFaceUtils are handled on the UI thread.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // request timeout reported by AddFaceUtils
                case 40961:
                    AddFaceUtils.getInstant().timeOutRequest();
                    break;
            }
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the singleton's per-screen state before the receiver is removed.
        AddFaceUtils.getInstant().onDestroy();
        if (receiver != null) {
            unregisterReceiver(receiver);
        }
    }

    /**
     * Set true in onResume and false in onPause; gates broadcast parsing.
     */
    private boolean isResume = false;

    @Override
    protected void onResume() {
        super.onResume();
        isResume = true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        isResume = false;
    }

    public void showFaceCommonDialog() {
        // The dialog is created only on the first call; later calls just make it non-cancelable
        // again before showing it.
        if (mFaceCommonDialog == null) {
            runOnUiThread(() -> {
                mFaceCommonDialog = new Dialog(mContext, R.style.CommonDialogStyle);
                mFaceCommonDialog.setContentView(R.layout.face_dialog_layout);
                mFaceCommonDialog.getWindow().setBackgroundDrawableResource(R.color.cache);
                mFaceCommonDialog.setCancelable(false);
                mFaceCommonDialog.setOwnerActivity(this);
            });
        } else {
            mFaceCommonDialog.setCancelable(false);
        }
        Activity activity = mFaceCommonDialog.getOwnerActivity();
        // Showing is skipped when the owning activity is finishing or destroyed, so a late request
        // never shows the dialog on a dead window.
        if (activity != null && !activity.isDestroyed() && !activity.isFinishing()) {
            runOnUiThread(() -> {
                mFaceCommonDialog.show();
            });
        }
    }

    public void dismissFaceCommonDialog() {
        // Posted to the UI thread so request callbacks on any thread can call it; it does nothing
        // if the dialog was never built or is already hidden.
        runOnUiThread(() -> {
            if (mFaceCommonDialog != null && mFaceCommonDialog.isShowing()) {
                mFaceCommonDialog.dismiss();
            }
        });
    }

}
