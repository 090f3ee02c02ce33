/*
 * Edits the permissions shared with one visitor of a device. setUpView reads a VisitorInfo and the
 * PTZ-support flag from the intent, fills the name, remark and creation time, and ticks boxes for
 * the digit codes in attr2. It counts the ticked boxes, leaving out preview, in checked, and keeps
 * the "all" switch in step with that count. Save sends the ticked codes as a comma list through
 * ErpServerApi.deviceShareModify, and delete calls deviceShareDelete. Both replies come back
 * through MyHandler to handleMsg.
 */
package com.velleno.p6slite.linkwill.activity;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.velleno.p6slite.R;
import com.velleno.p6slite.activity.BaseActivity;
import com.velleno.p6slite.linkwill.widget.LinkLoadingDialog;
import com.velleno.p6slite.model.VisitorInfo;
import com.velleno.p6slite.utils.ErpServerApi;
import com.velleno.p6slite.utils.ToastUtil;
import com.velleno.p6slite.utils.UIUtils;

import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.Date;

// 设置访客权限
public class LinkVisitorSettingsActivity extends BaseActivity implements CompoundButton.OnCheckedChangeListener {
    private RelativeLayout rl_all_check;
    private CheckBox sh_preview, sh_playback, sh_talk, sh_sound, sh_push, sh_set;
    private TextView tv_name, tv_remark, tv_time;
    private Button bt_delete, bt_save;
    private Switch sh_all_check;
    private View llRemark;
    /**
     * The number of ticked permission boxes other than preview; it is compared with
     * getAllCheckedNum to decide the state of the "all" switch.
     */
    private int checked = 0;
    /**
     * Set just before each request so handleMsg knows whether the reply belongs to a delete or a
     * save.
     */
    private boolean isDeleteShare = false;
    private VisitorInfo info;
    private LinkLoadingDialog mLoadingDialog;
    private CheckBox sh_ptz;
    private boolean isSupportPtz = false;
    private View llPtz;
    /**
     * Passed to both server calls, which deliver their replies to it.
     */
    private MyHandler mHandler = new MyHandler(this);

    /**
     * Every reply closes the loading dialog. After a delete the screen finishes whatever the
     * result, and after a save a toast appears only when what is 1.
     */
    private void handleMsg(Message msg) {
        mLoadingDialog.toDismiss();
        if (isDeleteShare) {
            finish();
            return;
        }
        if (msg.what == 1) { // 修改成功
            ToastUtil.showToast(LinkVisitorSettingsActivity.this, getResources().getString(R.string.modify_suc));
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_link_visitor_settings;
    }

    @Override
    public void setUpView() {
        sh_all_check = findViewById(R.id.sh_all_check);
        rl_all_check = findViewById(R.id.rl_all_check);
        sh_preview = findViewById(R.id.sh_preview);
        sh_playback = findViewById(R.id.sh_playback);
        llPtz = findViewById(R.id.layout_link_ptz);
        sh_ptz = findViewById(R.id.sh_ptz);//云台
        sh_talk = findViewById(R.id.sh_talk);
        sh_sound = findViewById(R.id.sh_sound);
        sh_push = findViewById(R.id.sh_push);
        sh_set = findViewById(R.id.sh_set);
        bt_delete = findViewById(R.id.bt_delete);
        bt_save = findViewById(R.id.bt_save);

        tv_name = findViewById(R.id.tv_name);
        tv_remark = findViewById(R.id.tv_remark);
        tv_time = findViewById(R.id.tv_time);
        llRemark = findViewById(R.id.ll_remark);


        // If info is missing, the labels stay blank, no box is ticked and checked stays 0.
        info = (VisitorInfo) getIntent().getSerializableExtra("info");
        isSupportPtz = getIntent().getBooleanExtra("isSupportPtz", false);
        setCommonTitle(R.string.share_visitor_settings);
        if (null != info) {
            if (!TextUtils.isEmpty(info.account)) {
                tv_name.setText(getString(R.string.share_visitor_alias) + ":" + info.account);
            }
            String remark = info.remark;
            // The literal string "null" counts as no remark, so the remark row is hidden.
            if (!TextUtils.isEmpty(remark) && !"null".equals(remark)) {
                llRemark.setVisibility(View.VISIBLE);
                tv_remark.setText(getString(R.string.share_visitor_alias) + ":" + remark);
            } else {
                llRemark.setVisibility(View.GONE);
            }
            if (!TextUtils.isEmpty(info.creat_time)) {
                // A time without "-" is read as epoch milliseconds and formatted as yyyy-MM-dd
                // HH:mm:ss; a time that has a dash is shown as stored.
                if (!info.creat_time.contains("-")) {
                    tv_time.setText(getString(R.string.share_visitor_time) + ":" + getDateToString(Long.parseLong(info.creat_time), "yyyy-MM-dd HH:mm:ss"));
                } else {
                    tv_time.setText(getString(R.string.share_visitor_time) + ":" + info.creat_time);
                }
            }
        }

        mLoadingDialog = new LinkLoadingDialog.Builder(this).setCancelable(false).create();

        // Each code is found with contains. For example, "1,2,4" ticks preview, playback and talk
        // and leaves checked at 2, because preview is not counted. The listeners are not yet
        // registered, so these setChecked calls do not change checked through onCheckedChanged.
        if (info != null && !TextUtils.isEmpty(info.attr2)) {
            String auth = info.attr2;
            // 1:预览, 2:回放, 3:云台, 4:对讲, 5:声音, 6:消息推送, 7:设置
            if (auth.contains("1")) { // 预览
                sh_preview.setChecked(true);
            }
            if (auth.contains("2")) { // 回放
                ++checked;
                sh_playback.setChecked(true);
            }
            if (auth.contains("3")) { // 云台
                ++checked;
                sh_ptz.setChecked(true);
            }
            if (auth.contains("4")) { // 对讲
                ++checked;
                sh_talk.setChecked(true);
            }
            if (auth.contains("5")) { // 声音
                ++checked;
                sh_sound.setChecked(true);
            }
            if (auth.contains("6")) { // 消息推送
                ++checked;
                sh_push.setChecked(true);
            }
            if (auth.contains("7")) { // 设置
                ++checked;
                sh_set.setChecked(true);
            }
        }

        // The total is 5, or 6 when PTZ is supported, so the switch starts on only when every
        // non-preview permission is granted.
        if (checked == getAllCheckedNum()) { // 全部选中
            sh_all_check.setChecked(true);
            rl_all_check.setBackground(getResources().getDrawable(R.drawable.split_left_bg2));
        }

        // Ticking or unticking the boxes fires onCheckedChanged for each one and shifts checked;
        // the assignment afterwards resets it to the exact total.
        sh_all_check.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (sh_all_check.isChecked()) {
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
    }

    /**
     * Preview is left out of the total, and PTZ counts only when the device supports it.
     */
    private int getAllCheckedNum() {
        return isSupportPtz ? 6 : 5;
    }

    /**
     * The master switch never changes preview, and it leaves PTZ alone unless PTZ is supported.
     */
    private void setChecked(boolean check) {
        sh_sound.setChecked(check);
        sh_talk.setChecked(check);
        if (isSupportPtz) {
            sh_ptz.setChecked(check);
        }
        sh_playback.setChecked(check);
        sh_push.setChecked(check);
        sh_set.setChecked(check);

        sh_all_check.setBackground(check ? getResources().getDrawable(R.drawable.split_left_bg2) : getResources().getDrawable(R.drawable.split_right_bg2));
    }

    /**
     * Reads all seven boxes, preview and PTZ included, in code order; ticking preview, talk and
     * settings gives "1,4,7", and ticking none gives "". The final trailing comma is cut off.
     */
    private String chooseShareList() {
        StringBuilder sb = new StringBuilder();
        if (sh_preview.isChecked()) {
            sb.append("1" + ",");
        }
        if (sh_playback.isChecked()) {
            sb.append("2" + ",");
        }
        if (sh_ptz.isChecked()) {
            sb.append("3" + ",");
        }
        if (sh_talk.isChecked()) {
            sb.append("4" + ",");
        }
        if (sh_sound.isChecked()) {
            sb.append("5" + ",");
        }
        if (sh_push.isChecked()) {
            sb.append("6" + ",");
        }
        if (sh_set.isChecked()) {
            sb.append("7" + ",");
        }
        if (!TextUtils.isEmpty(sb.toString())) {
            return sb.toString().substring(0, sb.toString().length() - 1);
        }
        return "";
    }

    /**
     * Builds a new SimpleDateFormat on each call, so it takes the default locale and time zone.
     */
    public static String getDateToString(long milSecond, String pattern) {
        Date date = new Date(milSecond);
        SimpleDateFormat format = new SimpleDateFormat(pattern);
        return format.format(date);
    }

    private void update() {
        ErpServerApi.deviceShareModify(this, info.getId(), chooseShareList(), info.getDid(), info.getAccount(), mHandler);
    }

    @Override
    public void setUpListeners() {
        // The PTZ row is made visible only when the intent said PTZ is supported.
        showPtzShare();
        bt_save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mLoadingDialog.toShow();
                isDeleteShare = false;
                update();
            }
        });

        bt_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mLoadingDialog.toShow();
                isDeleteShare = true;
                delete();
            }
        });
    }

    private void showPtzShare() {
        if (isSupportPtz) {
            UIUtils.setVisibility(llPtz, true);
        }
    }

    private void delete() {
        ErpServerApi.deviceShareDelete(this, info.did, info.account, mHandler);
    }

    /**
     * Registered on the six boxes other than preview. A tick raises the count and turns the switch
     * on when it reaches the total; an untick lowers it and always turns the switch off. Because
     * setChecked on the switch does not fire its click listener, this does not recurse.
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (isChecked) {
            ++checked;
            if (checked == getAllCheckedNum()) {
                sh_all_check.setChecked(true);
                sh_all_check.setBackground(getResources().getDrawable(R.drawable.split_left_bg2));
            }
        } else {
            sh_all_check.setBackground(getResources().getDrawable(R.drawable.split_right_bg2));
            --checked;
            sh_all_check.setChecked(false);
        }
    }

    /**
     * Holds the activity only weakly, so a pending server reply does not keep a closed screen in
     * memory.
     */
    private static class MyHandler extends Handler {
        private WeakReference<LinkVisitorSettingsActivity> reference;

        public MyHandler(LinkVisitorSettingsActivity mActivity) {
            reference = new WeakReference<>(mActivity);
        }

        @Override
        public void handleMessage(Message msg) {
            LinkVisitorSettingsActivity mActivity = reference.get();
            mActivity.handleMsg(msg);
        }
    }
}
