/*
 * Lets the user choose which device permissions to grant, then share the device in one of three
 * ways: directly with a phone or email account through a JSON post, through SharingActivity, or
 * through a server-made link. The link is either handed to SocialToolSharingActivity or sent as a
 * WeChat web page. In onClick, device() and link() alike, the seven checkboxes become a
 * comma-separated list of codes 1 to 7. link() asks ErpServerApi for the link, and the reply
 * reaches linkHandler on the main thread, which reads the field tag to decide what to do.
 * setUpListeners relies on setUpView having already created exitDialog and loaded deviceInfo.
 */
package com.velleno.p6slite.activity;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.welteren.core.utils.ValidateUtil;
import com.welteren.gcd10000.global.FList;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.velleno.p6slite.MainActivity;
import com.velleno.p6slite.R;
import com.velleno.p6slite.http.EasyHttp;
import com.velleno.p6slite.http.EasyLoadingCallback;
import com.velleno.p6slite.http.HttpConst;
import com.velleno.p6slite.model.DeviceInfo;
import com.velleno.p6slite.utils.ErpServerApi;
import com.velleno.p6slite.utils.LoginDataUtils;
import com.velleno.p6slite.utils.ToastUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * 分享管理界面
 */
public class DeviceShareActivity extends BaseActivity implements View.OnClickListener {
    private TextView tv_share;
    private EditText et_visitor, et_remark;
    private CheckBox sh_preview,sh_playback, sh_ptz, sh_talk, sh_sound, sh_push, sh_set;
    private Switch sh_all_check;
    private RelativeLayout rl_all_check;
    private Dialog exitDialog;
    private LinearLayout share_type_link, ll_sharing, ll_social_tool_sharing;
    private SharedPreferences session;
    /**
     * Link text taken from the latest link reply; shareWeb sends it as the web page URL.
     */
    private String data = "";
    private DeviceInfo deviceInfo;
    /**
     * Set before each link() call and read by linkHandler: 1 opens SocialToolSharingActivity, 2
     * sends the link to WeChat, and any other value, such as the -1 set on start, only stores the
     * reply in data.
     */
    private int tag = -1;
    /**
     * Running count of checked boxes among the six that have change listeners (all but
     * sh_preview); the all-check switch turns on when the count climbs back to 6.
     */
    private int checked = 6;

    /**
     * Device id refreshed on every click and passed to SharingActivity and, from linkHandler, to
     * SocialToolSharingActivity.
     */
    String did = "";

    @Override
    protected int getLayoutId() {
        return R.layout.activity_device_share;
    }

    @Override
    public void setUpView() {
        sh_all_check = findViewById(R.id.sh_all_check);
        rl_all_check = findViewById(R.id.rl_all_check);

        sh_preview = findViewById(R.id.sh_preview);
        sh_playback = findViewById(R.id.sh_playback);
        sh_ptz = findViewById(R.id.sh_ptz);
        sh_talk = findViewById(R.id.sh_talk);
        sh_sound = findViewById(R.id.sh_sound);
        sh_push = findViewById(R.id.sh_push);
        sh_set = findViewById(R.id.sh_set);

        share_type_link = (LinearLayout) findViewById(R.id.share_type_link);
        ll_sharing = (LinearLayout) findViewById(R.id.ll_sharing);
        ll_social_tool_sharing = (LinearLayout) findViewById(R.id.ll_social_tool_sharing);
        tv_share = findViewById(R.id.tv_share);
        et_visitor = findViewById(R.id.et_visitor);
        et_remark = findViewById(R.id.et_remark);

        session = PreferenceManager.getDefaultSharedPreferences(this);

        // The guard keeps one dialog per activity; it is shown before each link request and
        // dismissed by linkHandler when the reply arrives.
        if (exitDialog == null) {
            exitDialog = new Dialog(this, R.style.CommonDialogStyle);
            exitDialog.setContentView(R.layout.dialog_layout);
            exitDialog.getWindow().setBackgroundDrawableResource(R.color.cache);
            exitDialog.setCancelable(true);
        }

        setCommonTitle(R.string.share_management);

        // The device is looked up by the list index passed in the intent, defaulting to 0.
        int position = getIntent().getIntExtra("position", 0);
        deviceInfo = FList.getInstance().get(position);
        sh_all_check.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // isChecked already reflects the state after the user's tap, so the branch follows
                // the switch's new position.
                if (sh_all_check.isChecked()) {
                    setChecked(true);
                    rl_all_check.setBackground(getResources().getDrawable(R.drawable.split_left_bg2));

                    // Assigned after setChecked(true) because each box that flips on fires
                    // setAllChecked(true) and bumps the count; this overwrites whatever those
                    // increments produced.
                    checked = 6;
                } else {
                    rl_all_check.setBackground(getResources().getDrawable(R.drawable.split_right_bg2));
                    setChecked(false);
                    // Likewise set after setChecked(false), whose unchecks each decrement the
                    // count through their listeners; setChecked(false) leaves sh_talk and sh_sound
                    // as they were.
                    checked = 2;
                }
            }
        });

        // Each of these six listeners feeds the counter in setAllChecked; CompoundButton calls
        // them only when the state really changes, so setting a box to its current value is not
        // counted.
        sh_playback.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                setAllChecked(isChecked);
            }
        });

        sh_ptz.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                setAllChecked(isChecked);
            }
        });

        sh_talk.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                setAllChecked(isChecked);
            }
        });

        sh_sound.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                setAllChecked(isChecked);
            }
        });

        sh_push.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                setAllChecked(isChecked);
            }
        });

        sh_set.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                setAllChecked(isChecked);
            }
        });
    }

    /**
     * Keeps the all-check switch in step with single-box changes. Example: from 6, unchecking
     * playback gives 5 and turns the switch off, and checking it again gives 6 and turns it back
     * on. Setting the switch in code does not fire its click listener, so this never loops back
     * into setChecked.
     */
    private void setAllChecked(boolean isChecked){
        if (isChecked){
            ++checked;
            if (checked==6){
                sh_all_check.setChecked(true);
                rl_all_check.setBackground(getResources().getDrawable(R.drawable.split_left_bg2));
            }
        }else {
            // Any single uncheck turns the switch off, whatever the count.
            rl_all_check.setBackground(getResources().getDrawable(R.drawable.split_right_bg2));
            --checked;
            sh_all_check.setChecked(false);
        }
    }

    @Override
    public void setUpListeners() {
        ll_sharing.setOnClickListener(this);
        ll_social_tool_sharing.setOnClickListener(this);
        tv_share.setOnClickListener(this);
        share_type_link.setOnClickListener(this);
        // The dialog is shown before link() and closed by linkHandler, so it covers the request.
        exitDialog.show();
        // With -1 the reply to this first request is only stored in data and no screen is started.
        tag = -1;
        link();
    }

    /**
     * Drives the boxes from the all-check switch; the true branch sets six boxes, the false branch
     * clears four, and neither touches sh_preview.
     */
    private void setChecked(boolean is) {
        if (is) {
            rl_all_check.setBackground(getResources().getDrawable(R.drawable.split_left_bg2));
            sh_ptz.setChecked(true);
            sh_playback.setChecked(true);
            sh_push.setChecked(true);
            sh_sound.setChecked(true);
            sh_talk.setChecked(true);
            sh_set.setChecked(true);
        } else {
            rl_all_check.setBackground(getResources().getDrawable(R.drawable.split_right_bg2));
            sh_ptz.setChecked(false);
            sh_playback.setChecked(false);
            sh_push.setChecked(false);
            sh_set.setChecked(false);
        }
    }

    /**
     * Bound to the main looper so the reply from ErpServerApi.deviceShareLink can touch views and
     * start activities; msg.obj is taken to be the raw response string.
     */
    private Handler linkHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            exitDialog.dismiss();
            String response = (String) msg.obj;
            // data is replaced by every reply, including the one for tag -1.
            data = LoginDataUtils.getData(response);
            if (tag == 1) {
                Intent intent = new Intent(DeviceShareActivity.this, SocialToolSharingActivity.class);
                intent.putExtra("did", did);
                intent.putExtra("data", data);
                startActivity(intent);
            } else if (tag == 2) {
                //分享链接
                shareWeb();
            }
        }
    };

    @Override
    public void onClick(View v) {
        // Re-reads the device on each click; if the lookup returns null, did keeps its earlier
        // value. This local deviceInfo hides the field of the same name.
        int position = getIntent().getIntExtra("position", 0);
        DeviceInfo deviceInfo = FList.getInstance().get(position);
        if (deviceInfo != null) {
            did = deviceInfo.getDid();
        }
        switch (v.getId()) {
            case R.id.share_type_link:
                exitDialog.show();
                tag = 1;
                link();
                break;
            case R.id.ll_sharing:
                Intent intent = new Intent(this, SharingActivity.class);
                // Example: with preview, ptz and push checked, the builder holds "1,3,6," and the
                // trailing comma is cut to give "1,3,6"; with nothing checked, "1" is sent
                // instead.
                StringBuilder sb = new StringBuilder();
                if (sh_preview.isChecked()) {
                    sb.append("1").append(",");
                }
                if (sh_playback.isChecked()) {
                    sb.append("2").append(",");
                }
                if (sh_ptz.isChecked()) {
                    sb.append("3").append(",");
                }
                if (sh_talk.isChecked()) {
                    sb.append("4").append(",");
                }
                if (sh_sound.isChecked()) {
                    sb.append("5").append(",");
                }
                if (sh_push.isChecked()) {
                    sb.append("6").append(",");
                }
                if (sh_set.isChecked()) {
                    sb.append("7").append(",");
                }
                intent.putExtra("share", TextUtils.isEmpty(sb.toString()) ? "1" : sb.toString().substring(0, sb.toString().length() - 1));
                intent.putExtra("did", did);
                startActivity(intent);
                break;
            case R.id.ll_social_tool_sharing:
                //分享
                exitDialog.show();
                tag = 2;
                link();
                break;
            case R.id.tv_share:
                String visitor = et_visitor.getText().toString().trim();
                String remark = et_remark.getText().toString().trim();

                // The visitor passes if it is all digits or matches the email pattern; anything
                // else shows an error toast and stops.
                boolean checkPhone = ValidateUtil.check("^[0-9]+$", visitor);
                boolean checkMail = ValidateUtil.check("^\\w+([-+.]\\w+)*@\\w+([-.]\\w+)*\\.\\w+([-.]\\w+)*$", visitor);
                if (!checkPhone && !checkMail) {
                    showToast(R.string.phone_email_form_error);
                    return;
                }
                // A remark longer than 50 characters after trimming stops here, before any
                // request.
                if (remark.length() > 50) {
                    return;
                }
                device(visitor, remark);
                break;
            default:
                break;
        }
    }


    /**
     * 链接分享
     */
    public void shareWeb() {
        // MainActivity.api is the shared WeChat API object; if the WeChat app is not installed,
        // only a toast is shown.
        if (!MainActivity.api.isWXAppInstalled()) {

            ToastUtil.showToast(DeviceShareActivity.this, getResources().getString(R.string.wechat_not_installed));
            return;
        }
        WXWebpageObject webpage = new WXWebpageObject();
        // Uses data from the latest link reply, so shareWeb has to run after linkHandler has set
        // it.
        webpage.webpageUrl = data;
        WXMediaMessage msg = new WXMediaMessage(webpage);

        msg.title = getString(R.string.share_form);
        msg.description = getString(R.string.share_form);
        Bitmap thumb = BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher);
        msg.setThumbImage(thumb);

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = "webpage";
        req.message = msg;
        // WXSceneSession sends the page to a chat conversation.
        req.scene = SendMessageToWX.Req.WXSceneSession;
        MainActivity.api.sendReq(req);

    }

    /**
     * 添加设备分享
     */
    private void device(String visitor, String remark) {
        // Uses the field deviceInfo loaded in setUpView, not the one read in onClick.
        if (deviceInfo == null) {
            return;
        }
        StringBuilder sb = new StringBuilder();
        if (sh_preview.isChecked()) {
            sb.append("1").append(",");
        }
        if (sh_playback.isChecked()) {
            sb.append("2").append(",");
        }
        if (sh_ptz.isChecked()) {
            sb.append("3").append(",");
        }
        if (sh_talk.isChecked()) {
            sb.append("4").append(",");
        }
        if (sh_sound.isChecked()) {
            sb.append("5").append(",");
        }
        if (sh_push.isChecked()) {
            sb.append("6").append(",");
        }
        if (sh_set.isChecked()) {
            sb.append("7").append(",");
        }
        // Same code list as in onClick: the selected codes joined by commas, or "1" when no box is
        // checked.
        String share = TextUtils.isEmpty(sb.toString()) ? "1" : sb.toString().substring(0, sb.toString().length() - 1);

        Map<String, Object> map = new HashMap<>();
        map.put("sn", "YOUR_APP_SN");
        map.put("visitor", visitor);
        map.put("did", deviceInfo.getDid());
        map.put("share", share);
        // An empty remark is left out of the body rather than sent as an empty value.
        if (!TextUtils.isEmpty(remark)) {
            map.put("remark", remark);
        }
        // The loading callback is given mCommonDialog, and only onSuccess is overridden here.
        EasyHttp.getInstance().postJson(this, HttpConst.getUrl(HttpConst.Device.DEVICE_SHARE_ENTER), map, new EasyLoadingCallback(mCommonDialog) {
            @Override
            public void onSuccess(String response) {
                showToast(R.string.sharing_success);
                et_visitor.setText("");
                et_remark.setText("");
                // RESULT_OK tells the calling screen that the share was added before this one
                // closes.
                setResult(RESULT_OK);
                finish();
            }
        });
    }


    private void link() {
        // This local did comes from the field deviceInfo and hides the did field.
        String did = deviceInfo.getDid();

        StringBuilder sb = new StringBuilder();
        if (sh_preview.isChecked()) {
            sb.append("1").append(",");
        }
        if (sh_playback.isChecked()) {
            sb.append("2").append(",");
        }
        if (sh_ptz.isChecked()) {
            sb.append("3").append(",");
        }
        if (sh_talk.isChecked()) {
            sb.append("4").append(",");
        }
        if (sh_sound.isChecked()) {
            sb.append("5").append(",");
        }
        if (sh_push.isChecked()) {
            sb.append("6").append(",");
        }
        if (sh_set.isChecked()) {
            sb.append("7").append(",");
        }
        // The permission list is built as in onClick; the reply is posted to linkHandler, which
        // decides by tag what to do with it.
        ErpServerApi.deviceShareLink(this, "YOUR_APP_SN", did, "2",
                TextUtils.isEmpty(sb.toString()) ? "1" : sb.toString().substring(0, sb.toString().length() - 1), linkHandler);
    }
}
