/*
 * Lets the user pick which device permissions to share and then shares them in one of three ways:
 * directly to a visitor's phone number or email, through a share link opened in
 * LinkSocialToolSharingActivity, or as a WeChat webpage. The checkboxes are turned into a
 * comma-separated code list by chooseShareList, which feeds the direct-share POST, the link
 * request and LinkSharingActivity. Link requests go through ErpServerApi with mHandler, and the
 * reply comes back to handleMsg, which uses the tag field set just before the request to choose
 * the follow-up. The checked counter and the "all" switch are kept in step by onCheckedChanged,
 * setChecked and showPtzShare.
 */
package com.velleno.p6slite.linkwill.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.welteren.core.utils.ValidateUtil;
import com.welteren.gcd10000.global.FList;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.velleno.p6slite.MainActivity;
import com.velleno.p6slite.R;
import com.velleno.p6slite.activity.BaseActivity;
import com.velleno.p6slite.http.EasyHttp;
import com.velleno.p6slite.http.EasyLoadingCallback;
import com.velleno.p6slite.http.HttpConst;
import com.velleno.p6slite.linkwill.widget.LinkLoadingDialog;
import com.velleno.p6slite.model.DeviceInfo;
import com.velleno.p6slite.utils.ErpServerApi;
import com.velleno.p6slite.utils.LoginDataUtils;
import com.velleno.p6slite.utils.ToastUtil;
import com.velleno.p6slite.utils.UIUtils;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

public class LinkDeviceShareDetailsActivity extends BaseActivity implements CompoundButton.OnCheckedChangeListener {
    private LinearLayout mShareWxLayout;
    private CheckBox sh_preview, sh_playback, sh_ptz, sh_sound, sh_talk, sh_push, sh_set;
    private Switch mShAllCheck;
    private LinearLayout mLL_sharing;
    private EditText mEt_visitor;
    private EditText mEt_remark;
    private LinkLoadingDialog mLoadingDialog;
    private LinearLayout mShareTypeLink;
    private DeviceInfo deviceInfo;
    private boolean isSupportPtz;
    private View llPtz;
    /**
     * Count of ticked boxes among the six that have listeners (sh_preview is not one of them); the
     * starting 6 is overwritten by showPtzShare.
     */
    private int checked = 6;
    private TextView mTxLinkShare;

    private MyHandler mHandler = new MyHandler(this);
    private int position;
    /**
     * Which follow-up handleMsg runs for a link reply: 1 opens the social-tool screen, 2 shares to
     * WeChat, and -1 runs neither. The value stays set after use.
     */
    private int tag = -1;

    /**
     * Hands messages to handleMsg only while the activity can still be reached through the weak
     * reference; otherwise the message is dropped.
     */
    private static class MyHandler extends Handler {
        // 弱引用 , 防止内存泄漏
        private WeakReference<LinkDeviceShareDetailsActivity> reference;

        public MyHandler(LinkDeviceShareDetailsActivity activity) {
            reference = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            LinkDeviceShareDetailsActivity activity = reference.get();
            if (activity != null) {
                activity.handleMsg(msg);
            }
        }
    }

    /**
     * When tag is still -1, as for the request made from setUpView, only the dialog dismissal
     * runs. The raw reply string is passed through LoginDataUtils.getData before use.
     */
    private void handleMsg(Message msg) {
        mLoadingDialog.dismiss();
        String data = (String) msg.obj;
        String dataStr = LoginDataUtils.getData(data);
        Log.e("tanyi", "获取 device-share-link： " + data);
        if (tag == 1) {
            Intent intent = new Intent(LinkDeviceShareDetailsActivity.this, LinkSocialToolSharingActivity.class);
            intent.putExtra("did", deviceInfo.getDid());
            intent.putExtra("data", dataStr);
            startActivity(intent);
        } else if (tag == 2) {
            shareWeb(dataStr);
        }
    }

    @Override
    public void setUpView() {
        setCommonTitle(R.string.share_details);
        position=getIntent().getIntExtra("position",0);
        // The device is looked up by its index in the shared FList; a missing extra falls back to
        // index 0.
        deviceInfo = FList.getInstance().get(position);
        sh_preview = findViewById(R.id.sh_preview);
        sh_playback = findViewById(R.id.sh_playback);
        llPtz = findViewById(R.id.link_share_ptz);
        sh_ptz = findViewById(R.id.sh_ptz);
        sh_talk = findViewById(R.id.sh_talk);
        sh_sound = findViewById(R.id.sh_sound);
        sh_push = findViewById(R.id.sh_push);
        sh_set = findViewById(R.id.sh_set);
        mShAllCheck = findViewById(R.id.sh_all_check);
        mLL_sharing = findViewById(R.id.ll_sharing);
        mTxLinkShare = findViewById(R.id.tv_share);
        mEt_visitor = findViewById(R.id.et_visitor);
        mEt_remark = findViewById(R.id.et_remark);
        mShareTypeLink = findViewById(R.id.share_type_link);
        mShareWxLayout = findViewById(R.id.ll_social_tool_sharing);
        mLoadingDialog = new LinkLoadingDialog.Builder(this)
                .setCancelable(false).create();
        // Must come after the checkboxes are found, because chooseShareList reads them.
        getSharePermission();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    private void getSharePermission() {
        ErpServerApi.deviceShareLink(this, "YOUR_APP_SN", deviceInfo.getDid(),
                "2", chooseShareList(), mHandler);
    }

    /**
     * Stops quietly when no device is loaded. Remark is sent only when non-empty. On success the
     * form is cleared, RESULT_OK is set and the screen closes.
     */
    private void device(String visitor, String remark) {
        if (deviceInfo == null) {
            return;
        }
        String share = chooseShareList();
        Map<String, Object> map = new HashMap<>();
        map.put("sn", "YOUR_APP_SN");
        map.put("visitor", visitor);
        map.put("did", deviceInfo.getDid());
        map.put("share", share);
        if (!TextUtils.isEmpty(remark)) {
            map.put("remark", remark);
        }
        EasyHttp.getInstance().postJson(this, HttpConst.getUrl(HttpConst.Device.DEVICE_SHARE_ENTER), map, new EasyLoadingCallback(mLoadingDialog) {
            @Override
            public void onSuccess(String data) {
                showToast(R.string.sharing_success);
                mEt_visitor.setText("");
                mEt_remark.setText("");
                setResult(RESULT_OK);
                finish();
            }
        });
    }

    /**
     * Codes 1 to 7 stand for preview, playback, ptz, talk, sound, push and set in that order. For
     * example, with preview, playback and sound ticked the builder holds "1,2,5," and the trailing
     * comma is cut to give "1,2,5". With nothing ticked, "1" is returned.
     */
    private String chooseShareList() {
        StringBuilder builder = new StringBuilder();
        if (sh_preview.isChecked()) {
            builder.append("1" + ",");
        }
        if (sh_playback.isChecked()) {
            builder.append("2" + ",");
        }
        if (sh_ptz.isChecked()) {
            builder.append("3" + ",");
        }
        if (sh_talk.isChecked()) {
            builder.append("4" + ",");
        }
        if (sh_sound.isChecked()) {
            builder.append("5" + ",");
        }
        if (sh_push.isChecked()) {
            builder.append("6" + ",");
        }
        if (sh_set.isChecked()) {
            builder.append("7" + ",");
        }
        if (!TextUtils.isEmpty(builder.toString())) {
            return builder.toString().substring(0, builder.toString().length() - 1);
        } else {
            return "1";
        }
    }

    /**
     * The data string is used as the page URL. The message goes to a WeChat chat session with the
     * launcher icon as its thumbnail and the same text as title and description. If WeChat is not
     * installed, a toast is shown and nothing is sent.
     */
    public void shareWeb(String data) {
        if (!MainActivity.api.isWXAppInstalled()) {
            ToastUtil.showToast(this, getResources().getString(R.string.wechat_not_installed));
            return;
        }

        WXWebpageObject object = new WXWebpageObject();
        object.webpageUrl = data;
        WXMediaMessage message = new WXMediaMessage(object);
        message.title = getString(R.string.share_form);
        message.description = getString(R.string.share_form);
        Bitmap thumb = BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher);
        message.setThumbImage(thumb);

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = "webpage";
        req.message = message;
        req.scene = SendMessageToWX.Req.WXSceneSession;
        MainActivity.api.sendReq(req);
    }


    @Override
    public void setUpListeners() {
        // Runs before any checkbox listener is attached, so the ptz state it sets does not move
        // the counter.
        showPtzShare();
        mShAllCheck.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // setChecked fires onCheckedChanged for each box that changes, so the counter
                // drifts while it runs; it is reset afterwards to the full total or to 0.
                if (mShAllCheck.isChecked()) {
                    setChecked(true);
                    checked = getAllCheckedNum();
                } else {
                    setChecked(false);
                    checked = 0;
                }
            }
        });
        sh_playback.setOnCheckedChangeListener(this);
        sh_ptz.setOnCheckedChangeListener(this);
        sh_talk.setOnCheckedChangeListener(this);
        sh_sound.setOnCheckedChangeListener(this);
        sh_push.setOnCheckedChangeListener(this);
        sh_set.setOnCheckedChangeListener(this);

        mTxLinkShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String visitor = mEt_visitor.getText().toString().trim();
                String remark = mEt_remark.getText().toString().trim();
                if (ValidateUtil.check("^[0-9]+$", visitor)
                        || ValidateUtil.check("^\\w+([-+.]\\w+)*@\\w+([-.]\\w+)*\\.\\w+([-.]\\w+)*$", visitor)) {
                    // A remark longer than 50 characters cancels the share without any message.
                    if (remark.length()>50){
                        return;
                    }
                    device(visitor, remark);
                } else {
                    showToast(R.string.phone_email_form_error);
                }
            }
        });
        mLL_sharing.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(LinkDeviceShareDetailsActivity.this, LinkSharingActivity.class);
                intent.putExtra("share", chooseShareList());
                intent.putExtra("did", deviceInfo.getDid());
                startActivity(intent);
            }
        });
        mShareTypeLink.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mLoadingDialog.show();
                // Tag is set before the request because handleMsg reads it when the reply arrives.
                tag = 1;
                getSharePermission();
            }
        });
        mShareWxLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mLoadingDialog.show();
                tag = 2;
                getSharePermission();
            }
        });
    }

    /**
     * Total number of boxes toggled by setChecked: five without PTZ, and six when the ptz box is
     * included.
     */
    private int getAllCheckedNum() {
        if (isSupportPtz) {
            return 6;
        } else {
            return 5;
        }
    }

    private void showPtzShare() {
        // PTZ counts as supported only when mLinkPtzSupport equals "1" ignoring case. Only then is
        // the ptz row made visible here.
        if (deviceInfo != null && "1".equalsIgnoreCase(deviceInfo.mLinkPtzSupport)) {
            isSupportPtz = true;
            UIUtils.setVisibility(llPtz, true);
            sh_ptz.setChecked(true);
        } else {
            sh_ptz.setChecked(false);
        }
        checked = getAllCheckedNum();
        // A click listener drives the switch, so setting it from code triggers no listener.
        mShAllCheck.setChecked(true);
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (isChecked) {
            checked++;
            if (checked == getAllCheckedNum()) {
                mShAllCheck.setChecked(true);
                mShAllCheck.setBackground(getResources().getDrawable(R.drawable.split_left_bg2));
            }
        } else {
            mShAllCheck.setBackground(getResources().getDrawable(R.drawable.split_right_bg2));
            checked--;
            mShAllCheck.setChecked(false);
        }
    }

    private void setChecked(boolean isChecked) {
        sh_sound.setChecked(isChecked);
        sh_talk.setChecked(isChecked);
        // Without PTZ support the ptz box is left unchanged, matching the five-box total from
        // getAllCheckedNum.
        if (isSupportPtz) sh_ptz.setChecked(isChecked);
        sh_playback.setChecked(isChecked);
        sh_push.setChecked(isChecked);
        sh_set.setChecked(isChecked);
        mShAllCheck.setBackground(isChecked ? getResources().getDrawable(R.drawable.split_left_bg2) : getResources().getDrawable(R.drawable.split_right_bg2));
    }

    @Override
    protected void clickLeft() {
        super.clickLeft();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_link_device_share_details;
    }
}
