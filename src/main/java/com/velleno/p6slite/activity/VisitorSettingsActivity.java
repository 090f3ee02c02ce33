/*
 * Edits or removes a visitor's share permissions, using the VisitorInfo passed in the intent. The
 * info fills the account, remark and creation-time texts. Its attr2 string of digits 1 to 7 sets
 * seven permission checkboxes. An "all" switch mirrors the six boxes from playback to settings
 * through the counter checked, which the box listeners and the switch's click listener keep in
 * step. Save turns the boxes back into a comma-joined digit list and sends it with
 * ErpServerApi.deviceShareModify, and delete calls deviceShareDelete. Both show the loading
 * dialog, which the main-looper handlers passed to those calls dismiss.
 */
package com.velleno.p6slite.activity;

import android.app.Dialog;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.velleno.p6slite.R;
import com.velleno.p6slite.model.VisitorInfo;
import com.velleno.p6slite.utils.ErpServerApi;
import com.velleno.p6slite.utils.ToastUtil;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class VisitorSettingsActivity extends BaseActivity implements View.OnClickListener {
    private Switch sh_all_check;
    private RelativeLayout rl_all_check;
    private CheckBox sh_preview;
    private CheckBox sh_playback;
    private CheckBox sh_ptz;
    private CheckBox sh_talk;
    private CheckBox sh_sound;
    private CheckBox sh_push;
    private CheckBox sh_set;
    private Button bt_delete;
    private Button bt_save;
    private TextView tv_name;
    private TextView tv_time;
    private TextView tv_remark;
    private View ll_remark;
    /**
     * Counts the checked boxes among the six from playback to settings. Preview is never counted,
     * so 6 means all six are on and the all switch should be on.
     */
    private int checked = 0;
    private Dialog exitDialog;
    private VisitorInfo info;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_visitor_settings;
    }

    @Override
    public void setUpView() {
        sh_all_check = (Switch) findViewById(R.id.sh_all_check);
        rl_all_check = (RelativeLayout) findViewById(R.id.rl_all_check);
        sh_preview = (CheckBox) findViewById(R.id.sh_preview);
        sh_playback = (CheckBox) findViewById(R.id.sh_playback);
        sh_ptz = (CheckBox) findViewById(R.id.sh_ptz);
        sh_talk = (CheckBox) findViewById(R.id.sh_talk);
        sh_sound = (CheckBox) findViewById(R.id.sh_sound);
        sh_push = (CheckBox) findViewById(R.id.sh_push);
        sh_set = (CheckBox) findViewById(R.id.sh_set);
        bt_delete = (Button) findViewById(R.id.bt_delete);
        bt_save = (Button) findViewById(R.id.bt_save);
        tv_name = findViewById(R.id.tv_name);
        tv_time = findViewById(R.id.tv_time);
        tv_remark = findViewById(R.id.tv_remark);
        ll_remark = findViewById(R.id.ll_remark);
        // May be null; the text block below checks for it.
        info = (VisitorInfo) getIntent().getSerializableExtra("info");
        setCommonTitle(R.string.share_visitor_settings);
        if (info != null) {
            if (!TextUtils.isEmpty(info.account)) {
                tv_name.setText(getString(R.string.account) + info.account);
            }
            String remark = info.getRemark();
            // A remark stored as the literal text null is treated like an empty one and hides its
            // row.
            if (TextUtils.isEmpty(remark) || "null".equals(remark)) {
                ll_remark.setVisibility(View.GONE);
            } else {
                ll_remark.setVisibility(View.VISIBLE);
                tv_remark.setText(getString(R.string.share_visitor_alias) + ":" + remark);
            }
            if (!TextUtils.isEmpty(info.creat_time)) {
                String timeFormat;
                // A value containing '-' is shown as it is. Any other value is parsed as epoch
                // milliseconds and formatted, so a non-numeric value without '-' makes
                // Long.parseLong throw NumberFormatException.
                if (!info.creat_time.contains("-")) {
                    timeFormat = VisitorSettingsActivity.getDateToString(Long.parseLong(info.creat_time), "yyyy-MM-dd HH:mm:ss");
                } else {
                    timeFormat = info.creat_time;
                }
                tv_time.setText(getString(R.string.share_visitor_time) + ":" + timeFormat);
            }
        }
        // One dialog serves both save and delete as the busy indicator.
        if (exitDialog == null) {
            exitDialog = new Dialog(this, R.style.CommonDialogStyle);
            exitDialog.setContentView(R.layout.dialog_layout);
            exitDialog.getWindow().setBackgroundDrawableResource(R.color.cache);
            exitDialog.setCancelable(true);
        }
        bt_save.setOnClickListener(this);
        // Digits are matched anywhere in attr2. For example "1,3,6" checks preview, PTZ and push,
        // and leaves checked at 2, because preview is not counted.
        String attr = info.attr2;
        if (attr.contains("1")) {
            sh_preview.setChecked(true);
        }
        if (attr.contains("2")) {
            sh_playback.setChecked(true);
            checked++;
        }
        if (attr.contains("3")) {
            sh_ptz.setChecked(true);
            checked++;
        }
        if (attr.contains("4")) {
            sh_talk.setChecked(true);
            checked++;
        }
        if (attr.contains("5")) {
            sh_sound.setChecked(true);
            checked++;
        }
        if (attr.contains("6")) {
            sh_push.setChecked(true);
            checked++;
        }
        if (attr.contains("7")) {
            sh_set.setChecked(true);
            checked++;
        }
        if (checked == 6) {
            sh_all_check.setChecked(true);
            rl_all_check.setBackground(getResources().getDrawable(R.drawable.split_left_bg2));
        }
        // A click listener is used rather than a checked-change listener, so setAllChecked can
        // change the switch in code without this running and toggling every box.
        sh_all_check.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (sh_all_check.isChecked()) {
                    setChecked(true);
                    rl_all_check.setBackground(getResources().getDrawable(R.drawable.split_left_bg2));
                    // Assigning the counter after setChecked overrides the increments and
                    // decrements made by the box listeners that setChecked triggered. For example,
                    // starting from 4 checked, the two newly checked boxes raise it to 6 and the
                    // assignment keeps it at 6.
                    checked = 6;
                } else {
                    rl_all_check.setBackground(getResources().getDrawable(R.drawable.split_right_bg2));
                    setChecked(false);
                    checked = 0;
                }
            }
        });
        // These listeners are attached only after the initial restore from attr2. This keeps the
        // restore from running setAllChecked and counting each box a second time.
        sh_playback.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                setAllChecked(b);
            }
        });
        sh_ptz.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                setAllChecked(b);
            }
        });
        sh_talk.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                setAllChecked(b);
            }
        });
        sh_sound.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                setAllChecked(b);
            }
        });
        sh_push.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                setAllChecked(b);
            }
        });
        sh_set.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                setAllChecked(b);
            }
        });
    }

    /**
     * Keeps checked and the all switch in step with a single box change. The switch turns on only
     * when the count reaches 6, and any single box being cleared turns it off and restores the
     * right-side background.
     */
    private void setAllChecked(boolean isChecked) {
        if (isChecked) {
            checked++;
            if (checked == 6) {
                sh_all_check.setChecked(true);
                rl_all_check.setBackground(getResources().getDrawable(R.drawable.split_left_bg2));
            }
        } else {
            rl_all_check.setBackground(getResources().getDrawable(R.drawable.split_right_bg2));
            checked--;
            // Setting the switch in code does not call its click listener, so clearing it here
            // leaves the other boxes as they are.
            sh_all_check.setChecked(false);
        }
    }

    /**
     * Interprets milSecond as epoch milliseconds in the device's default time zone. Locale.ENGLISH
     * keeps the digits and any month names in English whatever the app language.
     */
    public static String getDateToString(long milSecond, String pattern) {
        Date date = new Date(milSecond);
        SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.ENGLISH);
        return format.format(date);
    }

    @Override
    public void setUpListeners() {
        // bt_save already got this listener in setUpView, so both buttons are handled by onClick.
        bt_delete.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.bt_delete:
                // The dialog is shown before the request starts and is dismissed only by the
                // handler passed to the matching ErpServerApi call.
                exitDialog.show();
                delete();
                break;
            case R.id.bt_save:
                exitDialog.show();
                update();
                break;

        }
    }

    /**
     * Changes only the six counted boxes and never preview. Each box whose state actually changes
     * fires its listener and so calls setAllChecked.
     */
    private void setChecked(boolean isChecked) {
        if (isChecked) {
            rl_all_check.setBackground(getResources().getDrawable(R.drawable.split_left_bg2));
            sh_sound.setChecked(true);
            sh_talk.setChecked(true);
            sh_ptz.setChecked(true);
            sh_playback.setChecked(true);
            sh_push.setChecked(true);
            sh_set.setChecked(true);
        } else {
            rl_all_check.setBackground(getResources().getDrawable(R.drawable.split_right_bg2));
            sh_sound.setChecked(false);
            sh_talk.setChecked(false);
            sh_ptz.setChecked(false);
            sh_playback.setChecked(false);
            sh_push.setChecked(false);
            sh_set.setChecked(false);
        }
    }


    /**
     * Rebuilds the permission string in digit order from the boxes. For example, preview, PTZ and
     * push checked give "1,3,6," and then "1,3,6" after trimming; no box checked gives an empty
     * string.
     */
    private void update() {
        StringBuilder sb = new StringBuilder();
        if (sh_preview.isChecked()) {
            sb.append("1,");
        }
        if (sh_playback.isChecked()) {
            sb.append("2,");
        }
        if (sh_ptz.isChecked()) {
            sb.append("3,");
        }
        if (sh_talk.isChecked()) {
            sb.append("4,");
        }
        if (sh_sound.isChecked()) {
            sb.append("5,");
        }
        if (sh_push.isChecked()) {
            sb.append("6,");
        }
        if (sh_set.isChecked()) {
            sb.append("7,");
        }
        String str = "";
        if (!TextUtils.isEmpty(sb.toString())) {
            // Drops the trailing comma that every appended digit carries.
            str = sb.toString().substring(0, sb.toString().length() - 1);
        }
        ErpServerApi.deviceShareModify(this, info.getId(), str, info.getDid(), info.getAccount(), updateHandler);
    }

    /**
     * Bound to the main looper, so handleMessage runs on the UI thread whichever thread sends the
     * message. It shows the success toast for any message without reading its contents.
     */
    private Handler updateHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(@NonNull Message msg) {
            exitDialog.dismiss();
            ToastUtil.showToast(VisitorSettingsActivity.this, getResources().getString(R.string.modify_suc));
        }
    };
    /**
     * Closes the screen after any message arrives, so the visitor list is left once the delete
     * call reports back.
     */
    private Handler deleteHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(@NonNull Message msg) {
            exitDialog.dismiss();
            finish();
        }
    };

    private void delete() {
        // Delete is keyed by the share's did and account fields, while update also sends the share
        // id.
        ErpServerApi.deviceShareDelete(this, info.did, info.account, deleteHandler);
    }
}
